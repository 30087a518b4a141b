/*
 * Models one chat conversation with its stored fields and its members, kept both as a list of ids
 * and as a comma-separated string, with ParseParticipants and ParseUsersAccount converting between
 * the two. The send methods build an outgoing ImMessage stamped with the logged-on contact from
 * ClientConfigDao and pass it, with the member list, to the server session from ImManage. AddToDb
 * fills in the derived fields before saving through ConversationDao: the type, the member string,
 * an automatic title and the default status. It then schedules a ConversationChanged UI event
 * through BatchRefresh. Parcelable support writes and reads the fields in one fixed order.
 */
package cn.rennevex.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.DraftInfo;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import im.CType;
import im.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImConversation implements Parcelable
{
	/**
	 * 无标题会话
	 */
	public final static String CONFIG_NO_TITLE = "noTitle::";

	/// <summary>
	/// 会话Id
	/// </summary>
	public String Id;

	/// <summary>
	/// 会话标题
	/// </summary>
	public String Title;

	/// <summary>
	/// 创建会话的联系人
	/// </summary>
	public int CreateContactId;

	/// <summary>
	/// 会话类型
	/// </summary>
	public CType ConversationType;

	/// <summary>
	/// 会话创建时间
	/// </summary>
	public Date CreateTime;

	/// <summary>
	/// 0:正常会话,2:已删除会议记事消息,4:删除的会话
	/// </summary>
	public String Status;

	/// <summary>
	/// 会话成员Id，以逗号分隔
	/// </summary>
	public String UsersAccount;

	/// <summary>
	/// 会话名称
	/// </summary>
	public String UsersName;

	/// <summary>
	/// 0:未屏蔽
	/// 1:有人@我
	/// </summary>
	public String Remind;
	/**
	 * 会话成员
	 */
	private List<Long> m_Participants;

	/**
	 * Returns the stored list itself, so a caller that changes it also changes what SendMessage
	 * and AddToDb see.
	 */
	public List<Long> GetParticipants()
	{
		return m_Participants;
	}

	public void SetParticipants(List<Long> value)
	{
		m_Participants = value;
	}

	public ImConversation()
	{
		
	}

	public ImConversation(List<Long> participants)
	{
		
		this.m_Participants = participants;
	}

	/// <summary>
	/// 会议记事为未读状态
	/// </summary>
	public final static String UNREAD_MEETING_NOTICE = "0";
	/// <summary>
	/// 已删除会议记事
	/// </summary>
	public final static String DELETED_MEETING_NOTICE = "2";
	/// <summary>
	/// 固定会话/普通会话
	/// </summary>
	public final static String NORMAL_CONVERSATION = "0";

	/// <summary>
	/// 有人@我
	/// </summary>
	public final static String REMIND_SOMEONE_FOR_ME = "1";
	/// <summary>
	/// 删除的会话
	/// </summary>
	public final static String INVALID_CONVERSATION = "4";
	/// <summary>
	/// 除了@我之外的消息全部不提醒
	/// </summary>
	public final static String NO_DISTURB = "1";

	/// <summary>
	/// 解析成员列表
	/// </summary>
	/// <returns></returns>
	public ArrayList<Long> ParseParticipants()
	{
		ArrayList<Long> contacts = new ArrayList<Long>();
		// UsersAccount must be non-null; split drops trailing empty pieces, so "3,5," gives the
		// pieces "3" and "5".
		String[] users = UsersAccount.split(",");
		if (users.length == 1 && Arrays.toString(users).equals(""))
		{
			return contacts;
		}
		// Empty pieces are skipped, so "" yields an empty list and "3,,5" yields [3, 5].
		for (String idText : users)
		{
			if (idText.equals(""))
				continue;
			// A piece that is not a number throws NumberFormatException.
			contacts.add(Long.parseLong(idText));
		}
		return contacts;

	}

	public static final String HAS_DISTURB = "0";

	/// <summary>
	/// 将成员列表合并为字符串
	/// </summary>
	/// <returns></returns>
	public String ParseUsersAccount()
	{
		StringBuilder contacts = new StringBuilder();

		// m_Participants must be non-null; [3, 5] builds "3,5," and the trailing comma is then
		// removed to give "3,5", while an empty list gives "".
		for (Long i : m_Participants)
		{
			contacts.append(i);
			contacts.append(",");
		}
		if (contacts.length() > 0)
			contacts.deleteCharAt(contacts.length() - 1);
		return contacts.toString();
	}

	public int SortIndex;
	public ImMessage LastMessage;
	public int UnReadCount;
	public boolean NoDisturb;
	public String DisplayName;
	/**
	 * 草稿信息
	 */
	public DraftInfo draft;

	/// <summary>
	/// 发送文本记录消息
	/// </summary>
	/// <param name="vtext"></param>
	public void HistoryRecords(String vtext, int order, String imUserType)
	{
		// Builds the same plain text message as SendText but does not return it.
		ImMessage message = new ImMessage();
		message.Mid = Util.generateGuid();
		message.ConversationId = this.Id;
		message.Sender = ClientConfigDao.LastLogonContactId.get();
		message.SenderName = ClientConfigDao.LastLogonContactName.get();
		message.SendTime = new Date();
		message.State = MessageState.SendingServer;
		message.IsSend = true;
		message.Text = vtext;
		message.FileName = "";
		message.MediaType_2 = MediaType.Text;
		message.Md5 = new byte[0];
		message.FileExt = "";
		message.FileLength = 0;
		message.FinishedLength = 0;
		SendMessage(message);
	}

	/// <summary>
	/// 会议提醒评论(特殊文本类消息)
	/// </summary>
	/// <param name="text"></param>
	/// <returns></returns>
	public ImMessage SendNoticeText(String text)
	{
		ImMessage message = new ImMessage();
		message.Mid = Util.generateGuid();
		message.ConversationId = this.Id;
		message.Sender = ClientConfigDao.LastLogonContactId.get();
		message.SenderName = ClientConfigDao.LastLogonContactName.get();
		message.SendTime = new Date();
		message.State = MessageState.SendingServer;
		message.IsSend = true;
		message.Text = text;
		// The comment text goes into both Text and FileName, and the MeetingNoticeComment media
		// type marks the message as a meeting notice comment.
		message.FileName = text;
		message.MediaType_2 = MediaType.MeetingNoticeComment;
		message.Md5 = new byte[0];
		message.FileExt = "";
		message.FileLength = 0;
		message.FinishedLength = 0;
		SendMessage(message);
		return message;
	}

	/// <summary>
	/// 发送文本信息
	/// </summary>
	/// <param name="text"></param>
	/// <returns></returns>
	public ImMessage SendText(String text)
	{
		ImMessage message = new ImMessage();
		message.Mid = Util.generateGuid();
		message.ConversationId = this.Id;
		message.Sender = ClientConfigDao.LastLogonContactId.get();
		message.SenderName = ClientConfigDao.LastLogonContactName.get();
		message.SendTime = new Date();
		message.State = MessageState.SendingServer;
		message.IsSend = true;
		message.Text = text;
		message.FileName = "";
		message.MediaType_2 = MediaType.Text;
		message.Md5 = new byte[0];
		message.FileExt = "";
		message.FileLength = 0;
		message.FinishedLength = 0;
		SendMessage(message);
		return message;
	}

	/// <summary>
	/// 文件转发
	/// </summary>
	/// <param name="fileWithPath">本地文件路径</param>
	/// <param name="mediaType"></param>
	/// <returns>返回message</returns>
	public ImMessage SendFile(String fileWithPath, MediaType mediaType)
	{
		// The display file name is taken from the local path, so "/a/b/x.png" is sent as "x.png".
		String fileName = FileDao.getFileNameWithPath(fileWithPath);
		return SendFile(fileWithPath, fileName, mediaType);

	}

	/// <summary>
	/// 发送文件
	/// </summary>
	/// <param name="fileWithPath">本地文件完整路径</param>
	/// <param name="fileNameWithExt">文件名，此文件为本地文件路径去掉目录的文件名</param>
	/// <param name="mediaType"></param>
	/// <returns></returns>
	public ImMessage SendFile(String fileWithPath, String fileNameWithExt,
			MediaType mediaType)
	{
		ImMessage message = new ImMessage();
		message.Mid = Util.generateGuid();
		message.ConversationId = this.Id;
		message.Sender = ClientConfigDao.LastLogonContactId.get();
		message.SenderName = ClientConfigDao.LastLogonContactName.get();
		message.SendTime = new Date();
		message.State = MessageState.SendingServer;
		message.IsSend = true;
		message.Text = "";
		message.FileName = fileNameWithExt;
		message.MediaType_2 = mediaType;
		// MD5, extension and size all come from the local file at fileWithPath; the extension
		// ignores fileNameWithExt even when the two names differ.
		message.Md5 = FileUtility.Md5OfFile(fileWithPath);
		message.FileExt = Util.GetFileExtension(FileDao.getFileNameWithPath(fileWithPath));
		message.FileLength = FileUtility.FileSize(fileWithPath);
		message.FinishedLength = 0;
		SendMessage(message);

		return message;
	}
	
	/**
	 * Only builds the message and does not send it; it uses the given conversationId rather than
	 * this.Id and leaves the MD5, extension and length empty.
	 */
	public ImMessage BuildMessage(String conversationId, String fileNameWithExt,
			MediaType mediaType){
		ImMessage message = new ImMessage();
		message.Mid = Util.generateGuid();
		message.ConversationId = conversationId;
		message.Sender = ClientConfigDao.LastLogonContactId.get();
		message.SenderName = ClientConfigDao.LastLogonContactName.get();
		message.SendTime = new Date();
		message.State = MessageState.SendingServer;
		message.IsSend = true;
		message.Text = "";
		message.FileName = fileNameWithExt;
		message.MediaType_2 = mediaType;
		message.Md5 = new byte[0];
		message.FileExt = "";
		message.FileLength = 0;
		message.FinishedLength = 0;
		return message;
	}

	// 发送消息
	public void SendMessage(ImMessage message)
	{
		// Sends to every member in m_Participants; the overload below limits delivery to the given
		// ids.
		ImManage.Instance().getServerSession().SendMessage(this, message, m_Participants);
	}

	/// <summary>
	/// 发送指定范围内的消息
	/// </summary>
	/// <param name="message"></param>
	public void SendMessage(ImMessage message, List<Long> visiable)
	{
		ImManage.Instance().getServerSession().SendMessage(this, message, visiable);
	}

	/// <summary>
	/// 创建或者更新一个会话
	/// </summary>
	public void AddToDb()
	{
		// 会话分类：两人为单聊，否则为多聊
		if (ConversationType == null && m_Participants != null)
		{
			// The type is only derived when it is unset: [7, 9] gives Single, while [7] or [7, 8,
			// 9] gives Multiple.
			ConversationType = (m_Participants.size() == 2 ? CType.Single
					: CType.Multiple);
		}
		StringBuilder userAccount = new StringBuilder();
		if (m_Participants != null)
		{
			for (Long i : m_Participants)
			{
				// Ids are narrowed to int for the contact lookup, and members with no contact
				// record are left out of UsersAccount, so the saved string can list fewer ids than
				// m_Participants.
				Integer cid = (int) (long) i;
				Contact c = ContactDao.getContact(cid);
				if (c != null)
				{
					if (c.getName() == null || c.getName().equals(""))
					{
						// A known contact whose name is still empty triggers DownloadLogTask at
						// once; the id is kept in UsersAccount either way.
						DownloadLogTask.Instance().ExecuteNow();
					}
					userAccount.append(String.format("%d,", cid));
				}
			}
		}
		if (userAccount.length() > 0)
			userAccount.deleteCharAt(userAccount.length() - 1);
		this.UsersAccount = userAccount.toString();
		if (UsersName == null)
		{
			UsersName = "";
		}
		// A title the user set is kept, but an empty title or an automatic one is rebuilt on every
		// save, so it follows current contact names.
		if (UsersName.equals("") || isNoTitle())
		{
			SetDisplayName();
		}
		if (Status == null)
		{
			Status = NORMAL_CONVERSATION;
		}
		// The row is saved before the UI event is scheduled, so handlers of ConversationChanged
		// read the updated conversation.
		ConversationDao.SetConversation(this);
		// Calls are grouped under the key "ConversationChanged" with the value 1000, and the
		// runnable fires the UI event with empty arguments.
		BatchRefresh.PostRefreshWorker("ConversationChanged", 1000, new Runnable()
		{
			@Override
			public void run()
			{
				UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
			}
		});

	}

	/**
	 * 最多显示的用户个数
	 */
	public static int MAX_DISPLAY_NAME_COUNT = 10;

	/// <summary>
	/// 更新默认会话名称
	/// </summary>
	private void SetDisplayName()
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// i counts the names added. The logged-on user and contacts without a name are neither
		// named nor counted.
		for (Long cid : m_Participants)
		{
			if (i >= MAX_DISPLAY_NAME_COUNT)
				break;
			// Going through the decimal text gives the int id; an id outside the int range throws
			// NumberFormatException.
			int contactId = Integer.valueOf(cid.toString());
			Contact contact = ContactDao.getContact(contactId);
			if (contact != null && !TextUtils.isEmpty(contact.getName()))
			{
				// The logged-on user is skipped, so a two-person chat is titled with the other
				// person's name only.
				if (contactId != ClientConfigDao.LastLogonContactId.get())
				{
					sb.append(contact.getName());
					sb.append(" 、");
					i++;
				}
			}
		}
		if (sb.length() > 0)
		{
			// For names A and B the builder holds "A 、B 、", and this leaves "A 、B".
			sb.delete(sb.length() - 2, sb.length());
		}
		String name = sb.toString();
		// A Multiple conversation with no usable names falls back to "群聊", while a Single one is
		// left with an empty name.
		if (TextUtils.isEmpty(name) && ConversationType == CType.Multiple)
		{
			name = "群聊";
		}
		// The prefix marks the title as automatic, so isNoTitle returns true and the next AddToDb
		// rebuilds it. For example, names A and B are stored as "noTitle::A 、B".
		UsersName = String.format("%s%s", CONFIG_NO_TITLE, name);
		
	}

	public boolean isNoTitle()
	{
		// UsersName must be non-null; both an empty title and a prefixed one count as automatic.
		return UsersName.length() <= 0 || UsersName.startsWith(CONFIG_NO_TITLE);
	}

	public String getRemoveNoTitle()
	{
		// Removes every occurrence of the prefix, so "noTitle::A 、B" becomes "A 、B".
		return UsersName.replace(CONFIG_NO_TITLE, "");
	}

	/// <summary>
	/// 为本地会话创建个随机文件
	/// </summary>
	/// <param name="ext"></param>
	/// <returns></returns>
	public String GetRandomFileWithExt(String ext)
	{
		// The extension is appended as given, so the caller supplies the dot: ".jpg" yields a file
		// named with a new GUID followed by ".jpg" in the file store path.
		return Util.GetFileStorePath(String.format("%s%s",
				Util.generateGuid(), ext));
	}

	
	public void StopSendMessage(ImMessage m)
	{
		ImManage.Instance().getServerSession().StopSendMessage(m);
	}

	public void StopReceivedMessage(ImMessage m)
	{
		ImManage.Instance().getServerSession().StopReceivedMessage(m);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Fields must be written in the same order the Parcel constructor reads them. draft is not
		// written, so a copy rebuilt from a parcel has a null draft.
		dest.writeString(this.Id);
		dest.writeString(this.Title);
		dest.writeInt(this.CreateContactId);
		// -1 stands for a null type; otherwise the enum ordinal is stored, so reordering CType
		// changes how stored parcels are read back.
		dest.writeInt(ConversationType == null ? -1
				: this.ConversationType.ordinal());
		// -1 stands for a null time; a time of exactly -1 ms would also read back as null.
		dest.writeLong(CreateTime != null ? CreateTime.getTime() : -1);
		dest.writeString(this.Status);
		dest.writeString(this.UsersAccount);
		dest.writeString(this.UsersName);
		dest.writeParcelable(this.LastMessage, flags);
		dest.writeInt(this.UnReadCount);
		dest.writeString(this.DisplayName);
		dest.writeByte(this.NoDisturb ? (byte) 1 : (byte) 0);
		dest.writeInt(this.SortIndex);
		dest.writeString(this.Remind);
		// The member list is written last, and the constructor reads it back into a new ArrayList.
		dest.writeList(m_Participants);
	}

	protected ImConversation(Parcel in)
	{
		this.Id = in.readString();
		this.Title = in.readString();
		this.CreateContactId = in.readInt();
		int tmpConversationType = in.readInt();
		// The stored ordinal indexes CType.values(), so it must be a value that writeToParcel
		// produced.
		this.ConversationType = tmpConversationType == -1 ? null
				: CType.values()[tmpConversationType];
		long tmpCreateTime = in.readLong();
		this.CreateTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
		this.Status = in.readString();
		this.UsersAccount = in.readString();
		this.UsersName = in.readString();
		// ImMessage's class loader is needed so the nested Parcelable can be recreated.
		this.LastMessage = in.readParcelable(ImMessage.class
				.getClassLoader());
		this.UnReadCount = in.readInt();
		this.DisplayName = in.readString();
		this.NoDisturb = in.readByte() != 0;
		this.SortIndex = in.readInt();
		this.Remind = in.readString();
		// A fresh list is created first because readList appends into the list it is given.
		this.m_Participants = new ArrayList<Long>();
		in.readList(this.m_Participants, Long.class.getClassLoader());
	}

	/**
	 * Android uses this creator to rebuild conversations from a Parcel, through the protected
	 * constructor.
	 */
	public static final Parcelable.Creator<ImConversation> CREATOR = new Parcelable.Creator<ImConversation>()
	{
		@Override
		public ImConversation createFromParcel(Parcel source)
		{
			return new ImConversation(source);
		}

		@Override
		public ImConversation[] newArray(int size)
		{
			return new ImConversation[size];
		}
	};
}
