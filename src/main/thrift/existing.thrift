include "im_base.thrift"

namespace java im

struct AnouncementRequest {
  1: string Title,
  2: string Content,
  3: string From,
  4: string To,
  5: string CopyTo,
  6: string IssuedDay,
  7: i32 Type,
  8: list<string> NotifyTypes,
  9: list<im_base.NoticeReceiver> Receivers,
  10: list<im_base.NoticeAttachment> Attachments,
  11: bool IsCheck,
}

struct AnouncementResponse {
  1: list<string> NotifyTypes,
  2: list<im_base.NoticeReceiver> Receivers,
  3: bool NoPublishRight,
}

struct BatchMessageRequest {
  1: list<im_base.OneMessage> Messages,
}

enum CType {
  Single = 0,
  Multiple = 1,
  Call = 2,
  CallConference = 3,
  Group = 4,
  Department = 5,
  MeetingNotice = 6,
  News = 7,
  System = 8,
  Announcement = 9,
  Avata = 10,
  Customer = 11,
  ServiceNumber = 12,
  Service = 13,
  Monitor = 14,
  NetDiskShare = 15,
  GroupAssistant = 16,
}

enum CallMessageType {
  CreateConference = 1001,
  AddPerson = 1002,
  Call = 1003,
  RemovePerson = 1004,
  EnterConference = 1005,
  EndConference = 1006,
}

struct CancelMessageRequest {
  1: string messageId,
}

struct ChatConfig {
  1: bool canCreate,
  2: bool canDelete,
  3: bool canChange,
  4: list<string> defaultConversations,
  5: list<string> hideConversations,
}

struct FriendRequest {
  1: string Conversation,
  2: string ConversationName,
  3: string MessageId,
  4: i64 Sender,
  5: string SenderName,
  6: list<i64> Participants,
  7: string RequestAccount,
  8: string FriendAccount,
  9: string SendTime,
  10: CType Type,
}

enum MessageType {
  Announcement = 0,
  LoginIm = 1,
  LogoutIm = 2,
  SetImStatus = 3,
  QueryClientInfo = 4,
  InviteRequest = 5,
  ApplicationVersion = 6,
  GetFile = 7,
  SetMonitor = 8,
  ChangePassword = 9,
  UpdateLogVersion = 10,
  GetUpdateLog = 11,
  GetUpdateLogContinue = 12,
  QuerySnapShot = 13,
  QueryAuthority = 14,
  QueryPageConfig = 15,
  ChangePersonalInfo = 16,
  SendStream = 17,
  GetStream = 18,
  GetMessages = 19,
  CancelMessage = 20,
  QueryDevices = 21,
  DeviceControl = 22,
  Subscribe = 23,
  UnSubscribe = 24,
  AddFriend = 25,
  RemoveFriend = 26,
  AgreeAddFriend = 27,
  QueryFriend = 28,
  QuerySubscribe = 29,
  AddFavorite = 30,
  DeleteFavorite = 31,
  CreateTag = 32,
  DeleteTag = 33,
  RenameTag = 34,
  AddUrlParameter = 35,
  AddContactFavorite = 36,
  DeleteContactFavorite = 37,
  AddChatFavorite = 38,
  DeleteChatFavorite = 39,
  SyncDataVersion = 40,
  GetSyncDateLog = 41,
  Notify = 101,
  NotifyStatus = 102,
  SendText = 103,
  SendFile = 104,
  SendFileContent = 105,
  SetSessionStatus = 106,
  InviteForwardRequest = 107,
  SystemMessage = 108,
  StatusChange = 109,
  StatusAlarm = 110,
  MeetingNotice = 111,
  SendLocation = 112,
  SendLink = 113,
  SendEvent = 114,
  SendMusic = 115,
  SendNews = 116,
  MeetingNoticeComment = 117,
  BatchMessage = 118,
  NewMessage = 119,
  DeviceStatusChange = 120,
  NewArticle = 121,
  NewComment = 122,
  QueryConversation = 133,
  DataChange = 134,
  UploadContent = 201,
  DownloadContent = 202,
  AddFile = 203,
  AddRevision = 204,
  DeleteFile = 205,
  CopyFile = 206,
  Share = 207,
  MoveFile = 208,
  QueryFileDetail = 209,
  QueryFileVersion = 210,
  QueryFilesVersion = 211,
  AddDir = 212,
  RenameDir = 213,
  DeleteDir = 214,
  CopyDir = 215,
  MoveDir = 216,
  QueryDirDetail = 217,
  QueryDirVersion = 218,
  QueryDirsVersion = 219,
  SyncDir = 220,
  DirChanged = 221,
  QueryUsage = 222,
  NetDiskStream = 223,
  RenameFile = 224,
  QueryShare = 225,
  StopShare = 226,
  ShareLink = 227,
  StopShareLink = 228,
  QueryShareLink = 229,
  SaveFileToDisk = 230,
  QueryNetDiskPermission = 231,
  QueryNetDiskConfig = 232,
  QueryOthersShare = 233,
  DeleteShare = 234,
  SaveShareFileToDisk = 235,
  GetPersonalData = 301,
  SetConversationSetting = 302,
  DeleteConversationSetting = 303,
  NotifyPersonalDataChange = 304,
  ServerRegister = 401,
  ServerNotifyNewMessage = 402,
  ServerStatus = 403,
  StartService = 501,
  StopService = 502,
  SendNavigation = 503,
  SubscribeQueueInfo = 504,
  UnSubscribeQueueInfo = 505,
  SendQueueInfo = 506,
  SendCommand = 507,
  SetAgentStatus = 508,
  SendAgentInfo = 509,
  AgentRealtimeInfo = 510,
  QueryServiceConversation = 511,
  SendConversationInfo = 512,
  UnreadCountChange = 513,
  GetRemoteControlAccount = 514,
  ReleaseRemoteControlAccount = 515,
  FakeMessage = 516,
  TransferConversation = 517,
  StartConversation = 518,
  ServiceCallout = 519,
  SendQueuePosition = 520,
  QueryRecommendation = 521,
  Extension = 1000,
  InstallApp = 601,
  UnInstallApp = 602,
  QueryContactApps = 603,
}

struct MusicInfo {
  1: string MusicUrl,
  2: string HQMusicUrl,
}

struct Phone {
  1: i32 PhoneType,
  2: string PhoneNumber,
  3: bool IsDefault,
  4: i32 SecurityLevel,
  5: bool IsShow,
}

struct SendFileResponse {
  1: binary md5,
  2: i64 finishAt,
}

struct SendMusicRequest {
  1: string conversation,
  2: string conversationName,
  3: string messageId,
  4: i64 sender,
  5: string senderName,
  6: list<i64> participants,
  7: string SendTime,
  8: MusicInfo Music,
  9: CType Type,
}

struct ServiceCalloutRequest {
  1: string customerEno,
  2: string skillId,
  3: string toAppId,
  4: string companyEno,
}

enum ServiceExtenisonType {
  SendNavigation = 503,
  SendConversationInfo = 512,
  SendTemplateMessage = 550,
  SubscribeConversation = 1100,
  SubscribeBatch = 1101,
  StopSubscribe = 1102,
}

enum ServiceStopReason {
  CustomerClose = 1,
  AgentClose = 2,
  CustomerDisconnect = 3,
  AgentDisconnect = 4,
  AgentRefuse = 5,
  MonitorForce = 6,
  CustomerTimeout = 7,
  InitFinish = 8,
  QueueingFinish = 9,
  InitDisconnect = 10,
  QueueingDisconnect = 11,
}

struct SetMonitorRequest {
  1: list<i64> contactId,
  2: bool isMonitor,
}

struct StartConversationRequest {
  1: string User,
  2: string ChatType,
  3: string ToUser,
  4: string FromOrg,
  5: string FromRole,
  6: string ToOrg,
  7: string ToRole,
  8: string ToAppId,
  9: list<im_base.KeyValue> Parameters,
}

struct SyncDataVersionResponse {
  1: i32 config,
  2: i32 userData,
  3: i32 userAvatar,
  4: i32 dataVersion,
  5: bool clearPersonalData,
}

struct UserInfo {
  1: i64 ContactId,
  2: string Name,
  3: im_base.ImStatus Status,
  4: string DeviceId,
  5: list<string> lanIpList,
  6: string port,
  7: string outerIp,
  8: string outerPort,
  9: string StatusText,
  10: im_base.DeviceType deviceType,
  11: list<im_base.ExtStatus> OtherStatus,
}

