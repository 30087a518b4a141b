package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.Main;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.MeetingNotice;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;
import cn.rennevex.view.MeetingNoticeView;

import im.AppItem;
import im.AppType;
import im.CType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingNoticeDao {

	/**
	 * Returns a notice with no Conversation when no row matches, and null only when an exception
	 * is caught. Status '2' is included here, so soft-deleted notices can still be loaded by id.
	 */
	public static MeetingNotice GetMeetingNoticeById(String conversationId) {
		MeetingNotice notice = null;
		Cursor c = null;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			notice = new MeetingNotice();
			String sql = "select ConversationId,Create_ContactId,Create_Time,Conversation_type,Status,Users_Account,Users_Name,Unread_count from conversation where Status in ('0','1','2') and Conversation_type=6 and ConversationId=?";
			c = db.rawQuery(sql, new String[] { conversationId });
			if (c.moveToNext()) {
				ImConversation conversation = new ImConversation();
				conversation.Id = c.getString(0);
				conversation.CreateTime = Util.StringToDate(c.getString(2));
				conversation.ConversationType = CType.findByValue(c.getInt(3));
				conversation.Status = c.getString(4);
				conversation.UsersAccount = c.getString(5);
				conversation.UnReadCount = c.getInt(7);

				// Participants are parsed from UsersAccount, so this must run after that field is
				// set.
				conversation.SetParticipants(conversation.ParseParticipants());

				Cursor c1 = db
						.rawQuery(
								"select Content,Sender from ImMessage where conversationId=? and Content_Type=2001",
								new String[] { String.valueOf(conversation.Id) });
				// Only the first matching message is used. Type 2001 supplies the title and the
				// creator id, and type 2002 supplies the body.
				if (c1.moveToNext()) {
					notice.Title = c1.getString(c1.getColumnIndex("Content"));
					conversation.CreateContactId = c1.getInt(c1
							.getColumnIndex("Sender"));
				}
				c1.close();
				Cursor c2 = db
						.rawQuery(
								"select Content,Sender from ImMessage where conversationId=? and Content_Type=2002",
								new String[] { String.valueOf(conversation.Id) });
				if (c2.moveToNext()) {
					notice.Content = c2.getString(c1.getColumnIndex("Content"));
				}
				c2.close();

				notice.Conversation = conversation;
			}
			c.close();
		} catch (Exception e) {
			Log.e("Sql", "Method: GetMeetingNoticeById,error:" + e.getMessage());
			return null;
		}
		return notice;
	}

	/**
	 * Lists only status '0' or '1', so notices soft-deleted by DeleteById (status '2') are left
	 * out. If a query fails partway, the notices read so far are still returned.
	 */
	public static ArrayList<MeetingNotice> GetMeetingNotices() {
		ArrayList<MeetingNotice> noticeList = new ArrayList<MeetingNotice>();
		Cursor c;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			String sql = "select ConversationId,Create_ContactId,Create_Time,Conversation_type,Status,Users_Account,Users_Name,Unread_count from conversation where (Status='0' or Status='1') and Conversation_type='6' ";
			c = db.rawQuery(sql, new String[] {});
			while (c.moveToNext()) {
				MeetingNotice notice = new MeetingNotice();

				ImConversation conversation = new ImConversation();
				conversation.Id = c.getString(0);
				conversation.CreateTime = Util.StringToDate(c.getString(2));
				conversation.ConversationType = CType.findByValue(c.getInt(3));
				conversation.Status = c.getString(4);
				conversation.UsersAccount = c.getString(5);
				conversation.UnReadCount = c.getInt(7);

				conversation.SetParticipants(conversation.ParseParticipants());

				Cursor c1 = db
						.rawQuery(
								"select Content,Sender from ImMessage where conversationId=? and Content_Type=2001",
								new String[] { String.valueOf(conversation.Id) });
				if (c1.moveToNext()) {
					notice.Title = c1.getString(c1.getColumnIndex("Content"));
					conversation.CreateContactId = c1.getInt(c1
							.getColumnIndex("Sender"));
				}
				c1.close();
				Cursor c2 = db
						.rawQuery(
								"select Content,Sender from ImMessage where conversationId=? and Content_Type=2002",
								new String[] { String.valueOf(conversation.Id) });
				if (c2.moveToNext()) {
					notice.Content = c2.getString(c1.getColumnIndex("Content"));
				}
				c2.close();

				notice.Conversation = conversation;
				noticeList.add(notice);
			}
			c.close();
		} catch (Exception e) {
			Log.e("Sql", "Method: GetMeetingNotices,error:" + e.getMessage());
		}

		for (MeetingNotice notice : noticeList) {
			String users = "";
			for (Long id : notice.Conversation.GetParticipants()) {
				Contact contact = ContactDao.getContact(id.intValue());
				if (contact == null)
					continue;
				// Names are joined with ';' and the first name has no leading separator, for
				// example "Ann;Bob". Participants with no Contact are skipped, so all unknown ids
				// give an empty string.
				if (users != null && users.equals(""))
					users = contact.getName();
				else
					users = String.format("%s;%s", users, contact.getName());
			}
			notice.Conversation.UsersName = users;
		}

		// Sorted newest CreateTime first (see CustomComparator).
		Collections.sort(noticeList, new CustomComparator());

		return noticeList;
	}

	public static void ConversationOpened(String conversationId) {
		boolean updated = false;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// Moves this conversation's messages from status '6' to '8', except those with
			// Content_Type '2'. The conversation's own Status is left unchanged.
			db.execSQL(
					"update ImMessage set status='8'  where status='6' and Content_Type!='2' and ConversationId=? ",
					new String[] { conversationId });

			db.execSQL(
					"update conversation set Unread_Count=0 where ConversationId = ?",
					new String[] { conversationId });
			updated = true;
		} catch (Exception e) {
			Log.v("sql",
					"ConversationOpened conversation=" + conversationId
							+ ",error:" + e.getMessage());
		}
		// The in-memory count is reset only after both updates succeeded, so it never shows as
		// read while the stored count is still nonzero.
		if (updated) {
			ImConversation conversation = ImManage.Instance()
					.FindConversationById(conversationId);
			if (conversation != null)
				conversation.UnReadCount = 0;
		}

	}

	public static ArrayList<ImMessage> GetAttachments(String conversationId) {
		ArrayList<ImMessage> attachments = new ArrayList<ImMessage>();
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// Attachments are type 2004 in ascending Update_Time order. Comments below are type
			// 2003, newest first.
			String sql = "select id,conversationId,sender,sender_name,send_Time,status,IsSend,Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url from ImMessage where conversationId=? and Content_Type=2004  order by Update_Time";
			Cursor c = db.rawQuery(sql, new String[] { conversationId });
			while (c.moveToNext()) {
				ImMessage msg = ImMessageDao.BuildMessage(c);
				attachments.add(msg);
			}
			c.close();

		} catch (Exception e) {
			Log.e("Sql", "Method: GetAttachments,error:" + e.getMessage());
		}
		return attachments;
	}

	public static ArrayList<ImMessage> GetComments(String conversationId) {
		ArrayList<ImMessage> comments = new ArrayList<ImMessage>();
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			String sql = "select id,conversationId,sender,sender_name,send_Time,status,IsSend,Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url from ImMessage where conversationId=? and Content_Type=2003  order by Update_Time desc";
			Cursor c = db.rawQuery(sql, new String[] { conversationId });
			while (c.moveToNext()) {
				ImMessage msg = ImMessageDao.BuildMessage(c);

				comments.add(msg);
			}
			c.close();

		} catch (Exception e) {
			Log.e("Sql", "Method: GetComments,error:" + e.getMessage());
		}
		return comments;
	}

	public static int GetUnreadCount() {
		int unreadcount = 0;
		Cursor c;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// Counts notices never opened (status '0') plus opened ones (status '1') that still
			// have unread messages. Status '2' is never counted. The result is 0 on error.
			String sql = "select count(*) from conversation where (Status='0' or (Status='1' and unread_count>0 ) ) and Conversation_type='6'";
			c = db.rawQuery(sql, new String[] {});
			if (c.moveToNext()) {
				unreadcount = c.getInt(0);
			}
			c.close();
		} catch (Exception ex) {
			Log.v("sql", "Method: GetUnreadCount,error:" + ex.getMessage());
		}

		return unreadcount;
	}

	public static void DeleteById(String conversationId) {
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// This is a soft delete. Status '2' hides the row from the list and the unread count,
			// but the row stays in the table.
			db.execSQL(
					"update conversation set Status='2' , unread_count=0  where ConversationId=?",
					new String[] { conversationId });
		} catch (Exception ex) {
			Log.v("sql", "Method: GetUnreadCount,error:" + ex.getMessage());
		}
	}

	public static void RefreshUnReadCount() {
		// With no MeetingNotice app item configured, the stored channel count is not touched.
		AppItem appItem = PageConfigDao.getAppItemByType(AppType.MeetingNotice);
		if (appItem == null)
			return;
		int unreadCount = GetUnreadCount();
		ChannelDao.setUnReadCount(appItem.Name, unreadCount);
		if (Main.getInstance() != null) {
			Main.getInstance().RefreshChannelUnReadCount();
			// The view refresh is posted under the key "MeetingNotice" with a 1000 delay, and it
			// runs only if the view instance still exists then.
			BatchRefresh.PostRefreshWorker("MeetingNotice", 1000,
					new Runnable() {
						@Override
						public void run() {
							if (MeetingNoticeView.getInstance() != null)
								MeetingNoticeView.getInstance().Refresh();
						}
					});
		}

	}

	public static void SetReaded(String conversationId) {
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// Status '1' marks the notice as opened, so it counts as unread only while
			// unread_count is above 0.
			db.execSQL(
					"update conversation set Status='1' where ConversationId=?",
					new String[] { conversationId });
			GetMeetingNoticeById(conversationId);
		} catch (Exception ex) {
			Log.v("sql", "Method: SetReaded,error:" + ex.getMessage());
		}

		// Runs even when the update failed, so the channel count always reflects what is stored.
		RefreshUnReadCount();
	}

	public static void UpdateParticipants(String users, String conversationId) {
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// Only the stored Users_Account string changes. Participants already parsed into
			// memory are not updated here.
			db.execSQL(
					"update conversation set Users_Account=? where ConversationId=?",
					new String[] { users, conversationId });
		} catch (Exception ex) {
			Log.v("sql", "Method: UpdateParticipants,error:" + ex.getMessage());
		}
	}

	static class CustomComparator implements Comparator<MeetingNotice> {
		@Override
		public int compare(MeetingNotice m1, MeetingNotice m2) {
			// The comparison is reversed (m2 against m1), which gives descending CreateTime.
			return m2.Conversation.CreateTime
					.compareTo(m1.Conversation.CreateTime);
		}
	}
}
