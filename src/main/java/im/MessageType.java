/*
 * Gives each kind of instant message a fixed integer code and converts between the constant and
 * its code in both directions. getValue encodes a constant as its code, and findByValue decodes a
 * received code back to a constant. The codes are not contiguous. They come in blocks: 0–41,
 * 101–122, 133–134, 201–235, 301–304, 401–403, 501–521, 601–603 and 1000. Every integer outside
 * these blocks decodes to null. Each constant appears twice, once in the declaration list and once
 * as a case in findByValue, so the two lists must be kept in step.
 */
package im;

import org.apache.thrift.TEnum;

/**
 * Wire code and ordinal are separate things. Only values reach the wire, so inserting or
 * reordering constants changes ordinals but not the encoded form.
 */
public enum MessageType implements TEnum {
	/**
	 * Codes 0 through 41 run without gaps. For these 42 constants, declaration position and code
	 * happen to coincide.
	 */
	Announcement (0),//发放公告消息
	LoginIm (1),//登录消息
	LogoutIm (2),//退出消息
	SetImStatus (3),//设置状态消息
	QueryClientInfo (4),//查询客户端信息
	InviteRequest (5),//邀请tryto 服务器消息
	ApplicationVersion (6),//查询应用版本号
	GetFile (7),//获取文件
	SetMonitor (8),//开始和停止接收状态信息
	ChangePassword (9),//修改密码
	UpdateLogVersion (10),//查询更新日志的版本号
	GetUpdateLog (11),//获取更新日志
	GetUpdateLogContinue (12),//继续获取更新日志
	QuerySnapShot (13),
	QueryAuthority (14),//查询系统版本权限
	QueryPageConfig (15),
	ChangePersonalInfo (16),
	
	SendStream (17),//发送文件流
	GetStream (18),
	GetMessages (19),
	CancelMessage (20),
	QueryDevices (21),
	DeviceControl (22),
	
	Subscribe (23),//订阅
	UnSubscribe (24),//取消订阅
	
	AddFriend (25),//添加用户
	RemoveFriend (26),//删除用户
	AgreeAddFriend (27),//同意添加好友
	QueryFriend (28),//查询好友
	QuerySubscribe (29),//查询日历订阅情况
	
	AddFavorite (30),//添加订阅
	DeleteFavorite (31),//去掉删除
	
	CreateTag (32),
	DeleteTag (33),
	RenameTag (34),
	
	AddUrlParameter (35),
	
	AddContactFavorite (36),//添加我的收藏
	DeleteContactFavorite (37),
	
	AddChatFavorite (38),//添加我的收藏聊天
	DeleteChatFavorite (39),
	
	SyncDataVersion (40),//同步数据的版本
	GetSyncDateLog (41),
	
	/**
	 * A new block starts here. Codes 42–100 are unassigned, so findByValue returns null for them.
	 */
	Notify (101), //通知消息
	NotifyStatus (102),
	SendText (103),//发送文本消息
	SendFile (104),
	SendFileContent (105),
	SetSessionStatus (106),
	InviteForwardRequest (107),
	
	SystemMessage (108),//发送系统消息
	StatusChange (109),//状态更改消息
	StatusAlarm (110),//接收 状态报警 消息
	
	MeetingNotice (111), //会议通知
	SendLocation (112), //发送位置
	SendLink (113), //发送链接
	SendEvent (114), //发送事件
	SendMusic (115), //发送音乐
	SendNews (116), //发送新闻
	MeetingNoticeComment (117), //会议通知评论
	BatchMessage (118), //批量消息
	NewMessage (119), //新消息
	
	DeviceStatusChange (120),// 设备状态更改消息
	NewArticle (121),// 新文章
	NewComment (122),// 新评论
	
	/**
	 * Codes 123–132 are skipped, so this block resumes at 133.
	 */
	QueryConversation (133),//查询会话列表
	DataChange (134),//数据变化
	
	/**
	 * The 201–235 block is contiguous. Any new constant in it needs a matching case near the end
	 * of findByValue's 2xx run.
	 */
	UploadContent (201),
	DownloadContent (202),
	AddFile (203),
	AddRevision (204),
	DeleteFile (205),
	CopyFile (206),
	Share (207),
	MoveFile (208),
	QueryFileDetail (209),
	QueryFileVersion (210),
	QueryFilesVersion (211),
	AddDir (212),
	RenameDir (213),
	DeleteDir (214),
	CopyDir (215),
	MoveDir (216),
	QueryDirDetail (217),
	QueryDirVersion (218),
	QueryDirsVersion (219),
	SyncDir (220),
	DirChanged (221),
	QueryUsage (222),
	NetDiskStream (223),
	RenameFile (224),
	QueryShare(225),//查询共享
	StopShare(226),//停止共享
	ShareLink(227),//分享链接
	StopShareLink(228),//取消分享链接
	QueryShareLink(229),//查询分享链接
	SaveFileToDisk(230),//另存文件
	QueryNetDiskPermission(231),//查询资源管理权限
	QueryNetDiskConfig(232),//查询资源管理配置信息
	QueryOthersShare(233),//批量查询别人共享给自己的文件详情
	DeleteShare(234),//删除共享
	SaveShareFileToDisk(235),//另存共享文件
	
	GetPersonalData (301),
	SetConversationSetting (302),
	DeleteConversationSetting (303),
	NotifyPersonalDataChange (304),
	
	ServerRegister (401), //服务器注册
	ServerNotifyNewMessage (402), //通知新消息
	ServerStatus (403), //服务器状态
	
	StartService (501), //开始服务
	StopService (502), //暂停服务
	SendNavigation (503), //进入 -- 新成员// 引路消息模式
	SubscribeQueueInfo (504), //排队信息
	UnSubscribeQueueInfo (505), //排队信息
	SendQueueInfo (506), //排队
	SendCommand (507), //发送客服命令，用于转接，邀请，颗粒度为配置的角色ID
	SetAgentStatus (508), //订阅/接收客服工作状态，比如：自动应答工作，播音员实时状态
	SendAgentInfo (509), //服务器发布客服工作情况
	AgentRealtimeInfo (510), //客服当前服务对象的实时动态信息
	QueryServiceConversation (511), 
	SendConversationInfo (512), 
	UnreadCountChange (513),
	GetRemoteControlAccount (514),
	ReleaseRemoteControlAccount (515),
	FakeMessage (516),//假消息，发特定的消息个人分屏之类
	TransferConversation (517),//转接
	StartConversation(518),//开始对话
	ServiceCallout (519), //呼叫器
	SendQueuePosition (520),// 排队位置消息
	QueryRecommendation (521),//查询推荐的应用绑定情况

	/**
	 * Extension is declared before the 6xx constants although its code is higher. Enum ordering
	 * follows declaration order, not codes, so Extension.compareTo(InstallApp) is negative even
	 * though 1000 > 601.
	 */
	Extension (1000),
	
	InstallApp (601), //安装应用
	UnInstallApp (602), //停用应用
	QueryContactApps (603), //查询个人应用列表
	/**
	 * The semicolon closes the constant list. A constant added without a matching case in
	 * findByValue encodes correctly but decodes to null.
	 */
	;

	/**
	 * The code written on the wire, fixed per constant at construction. No two constants share a
	 * value, so findByValue can map each code to exactly one constant.
	 */
	private final int value;

	private MessageType(int value) {
		this.value = value;
	}

	/**
	 * Get the integer value of this enum value, as defined in the Thrift IDL.
	 */
	public int getValue() {
		// Returns the declared code, not ordinal(). For example, SendText returns 103, while its
		// ordinal is 44 because it is the 45th constant declared.
		return value;
	}

	/**
	 * Find the enum type by its integer value, as defined in the Thrift IDL.
	 * @return null if the value is not found.
	 */
	public static MessageType findByValue(int value) { 
		// Each case mirrors one declaration above. Case order does not matter, which is why case
		// 1000 sits after 603 here even though Extension is declared before the 6xx constants.
		switch (value) {
		case 0:
			return Announcement;
		case 1:
			return LoginIm;
		case 2:
			return LogoutIm;
		case 3:
			return SetImStatus;
		case 4:
			return QueryClientInfo;
		case 5:
			return InviteRequest;
		case 6:
			return ApplicationVersion;
		case 7:
			return GetFile;
		case 8:
			return SetMonitor;
		case 9:
			return ChangePassword;
		case 10:
			return UpdateLogVersion;
		case 11:
			return GetUpdateLog;
		case 12:
			return GetUpdateLogContinue;
		case 13:
			return QuerySnapShot;
		case 14:
			return QueryAuthority;
		case 15:
			return QueryPageConfig;
		case 16:
			return ChangePersonalInfo;
		case 17:
			return SendStream;
		case 18:
			return GetStream;
		case 19:
			return GetMessages;
		case 20:
			return CancelMessage;
		case 21:
			return QueryDevices;
		case 22:
			return DeviceControl;
		case 23:
			return Subscribe;
		case 24:
			return UnSubscribe;
		case 25:
			return AddFriend;
		case 26:
			return RemoveFriend;
		case 27:
			return AgreeAddFriend;
		case 28:
			return QueryFriend;
		case 29:
			return QuerySubscribe;
		case 30:
			return AddFavorite;
		case 31:
			return DeleteFavorite;
		case 32:
			return CreateTag;
		case 33:
			return DeleteTag;
		case 34:
			return RenameTag;
		case 35:
			return AddUrlParameter;
		case 36:
			return AddContactFavorite;
		case 37:
			return DeleteContactFavorite;
		case 38:
			return AddChatFavorite;
		case 39:
			return DeleteChatFavorite;
		case 40:
			return SyncDataVersion;
		case 41:
			return GetSyncDateLog;
		case 101:
			return Notify;
		case 102:
			return NotifyStatus;
		case 103:
			return SendText;
		case 104:
			return SendFile;
		case 105:
			return SendFileContent;
		case 106:
			return SetSessionStatus;
		case 107:
			return InviteForwardRequest;
		case 108:
			return SystemMessage;
		case 109:
			return StatusChange;
		case 110:
			return StatusAlarm;
		case 111:
			return MeetingNotice;
		case 112:
			return SendLocation;
		case 113:
			return SendLink;
		case 114:
			return SendEvent;
		case 115:
			return SendMusic;
		case 116:
			return SendNews;
		case 117:
			return MeetingNoticeComment;
		case 118:
			return BatchMessage;
		case 119:
			return NewMessage;
		case 120:
			return DeviceStatusChange;
		case 121:
			return NewArticle;
		case 122:
			return NewComment;
		case 133:
			return QueryConversation;
		case 134:
			return DataChange;
		case 201:
			return UploadContent;
		case 202:
			return DownloadContent;
		case 203:
			return AddFile;
		case 204:
			return AddRevision;
		case 205:
			return DeleteFile;
		case 206:
			return CopyFile;
		case 207:
			return Share;
		case 208:
			return MoveFile;
		case 209:
			return QueryFileDetail;
		case 210:
			return QueryFileVersion;
		case 211:
			return QueryFilesVersion;
		case 212:
			return AddDir;
		case 213:
			return RenameDir;
		case 214:
			return DeleteDir;
		case 215:
			return CopyDir;
		case 216:
			return MoveDir;
		case 217:
			return QueryDirDetail;
		case 218:
			return QueryDirVersion;
		case 219:
			return QueryDirsVersion;
		case 220:
			return SyncDir;
		case 221:
			return DirChanged;
		case 222:
			return QueryUsage;
		case 223:
			return NetDiskStream;
		case 224:
			return RenameFile;
		case 225:
			return QueryShare;
		case 226:
			return StopShare;
		case 227:
			return ShareLink;
		case 228:
			return StopShareLink;
		case 229:
			return QueryShareLink;
		case 230:
			return SaveFileToDisk;
		case 231:
			return QueryNetDiskPermission;
		case 232:
			return QueryNetDiskConfig;
		case 233:
			return QueryOthersShare;
		case 234:
			return DeleteShare;	
		case 235:
			return SaveShareFileToDisk;
		case 301:
			return GetPersonalData;	
		case 302:
			return SetConversationSetting;	
		case 303:
			return DeleteConversationSetting;	
		case 304:
			return NotifyPersonalDataChange;
		case 401:
			return ServerRegister;
		case 402:
			return ServerNotifyNewMessage;
		case 403:
			return ServerStatus;
		case 501:
			return StartService;
		case 502:
			return StopService;
		case 503:
			return SendNavigation;
		case 504:
			return SubscribeQueueInfo;
		case 505:
			return UnSubscribeQueueInfo;
		case 506:
			return SendQueueInfo;
		case 507:
			return SendCommand;
		case 508:
			return SetAgentStatus;
		case 509:
			return SendAgentInfo;
		case 510:
			return AgentRealtimeInfo;
		case 511:
			return QueryServiceConversation;
		case 512:
			return SendConversationInfo;
		case 513:
			return UnreadCountChange;
		case 514:
			return GetRemoteControlAccount;
		case 515:
			return ReleaseRemoteControlAccount;
		case 516:
			return FakeMessage;
		case 517:
			return TransferConversation;
		case 518:
			return StartConversation;
		case 519:
			return ServiceCallout;
		case 520:
			return SendQueuePosition;
		case 521:
			return QueryRecommendation;
		case 601:
			return InstallApp;
		case 602:
			return UnInstallApp;
		case 603:
			return QueryContactApps;
		case 1000:
			return Extension;
		  // Unknown codes, including gap values, negatives and anything above 1000, give null
		  // rather than an exception, so callers decoding input must check for null.
		  default:
			return null;
		}
	}
}
