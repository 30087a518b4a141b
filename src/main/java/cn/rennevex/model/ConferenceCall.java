/*
 * Keeps one call conversation both in memory and in the VoipConversation table, and logs each
 * event as a VoipMessage row. The static Create methods reuse a conversation the lookup finds;
 * otherwise they build, insert and return a new one, and inserting also logs a creation message.
 * Add and Remove change the participant list, rewrite the stored strings and log a message. Each
 * logged message then refreshes every ConferenceCallView in the meeting navigation.
 */
package cn.rennevex.model;

import android.util.Log;

import cn.rennevex.Main;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.CallHistoryDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;
import cn.rennevex.view.ConferenceCallView;

import im.CallMessageType;
import im.ConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ConferenceCall
{
	public String m_Cid;
	public int m_CreateContactId;
	public String m_ConversationType;
	public Date m_CreateTime;
	public String m_Status;
	/**
	 * Participant ids joined by commas in sorted order, for example "3,7". m_UsersName holds the
	 * names at the matching positions.
	 */
	public String m_UsersAccount;
	public String m_UsersName;
	public int m_UnReadCount;
	public ArrayList<CallParticipant> m_Participants;
	public Date m_LastMessageTime;

	public ConferenceCall ()
	{
		m_Participants = new ArrayList<>();
	}

	public void SetUnReadCount (int unreadCount) {
		m_UnReadCount = unreadCount;
	}

	public String GetCid () { return m_Cid; }

	public int GetCreateContactId () { return m_CreateContactId; }

	public String GetConversationType () {
		return m_ConversationType;
	}

	public Date GetCreateTime () { return m_CreateTime; }

	public String GetStatus () { return m_Status; }

	public String GetUsersAccount () { return m_UsersAccount; }

	public String GetUsersName () { return m_UsersName; }

	public Date GetLastMessageTime () {
		return m_LastMessageTime;
	}

	public int GetUnReadCount () {
		return m_UnReadCount;
	}

	public ArrayList<CallParticipant> GetParticipants () { return m_Participants; }

	public static ConferenceCall Create (CallParticipant p) {

		ArrayList<CallParticipant> participants = new ArrayList<>();
		participants.add(p);

		// When the lookup returns a conversation, it is returned as is and nothing is written.
		ConferenceCall convers = CallHistoryDao.FindConversationByParticipants(participants, false);
		if (convers != null) {
			return convers;
		}
		else {

			ConferenceCall conv = new ConferenceCall();

			conv.m_Cid = Util.generateConversationId();
			conv.m_CreateTime = Util.DateNow();
			conv.m_CreateContactId = ClientConfigDao.LastLogonContactId.get();
            conv.m_ConversationType = Integer.valueOf(ConversationType.Call.getValue()).toString();
			conv.m_Status = "0";
			conv.m_UnReadCount = 0;

			conv.m_Participants.add(p);

			// Inserts the row and then logs the creation message, so m_Cid and m_CreateTime must
			// be set before this call.
			conv.SaveToDb(false);

			return conv;
		}
	}

	public static ConferenceCall Create (ArrayList<CallParticipant> participants) {

		ConferenceCall convers = CallHistoryDao.FindConversationByParticipants(participants, true);
		if (convers != null) {
			return convers;
		}
		else {

			ConferenceCall conv = new ConferenceCall();

			conv.m_Cid = Util.generateConversationId();
			conv.m_CreateTime = Util.DateNow();
			conv.m_CreateContactId = ClientConfigDao.LastLogonContactId.get();
            conv.m_ConversationType = Integer.valueOf(ConversationType.CallConference.getValue()).toString();
			conv.m_Status = "0";

			// The caller's list is kept by reference, not copied. SaveToDb sorts it in place, so
			// the caller sees its own list reordered by id and name.
			conv.m_Participants = participants;

			conv.m_UnReadCount = 0;

			conv.SaveToDb(false);

			return conv;
		}

	}

	public boolean Add (CallParticipant p) {
		
		for (CallParticipant p1 : m_Participants) {
			// A participant already present with the same Id and Name makes this return false
			// without saving or logging. A matching Id with a different name is added as a new
			// entry.
			if (p1.Id == p.Id && p1.Name.equals(p.Name)) return false;
		}
		
		m_Participants.add(p);

		SaveToDb(true);

		AddMessage(CallMessageType.AddPerson, Util.DateNow(), p, p.Name + "进入会议");

		return true;
	}

	public void Remove (CallParticipant p) {
		
		boolean isFind = false;
		// Removes only the first entry that matches on both Id and Name. When none matches, the
		// method returns before any write or message.
		for (int i = 0; i < m_Participants.size(); i++) {
			CallParticipant p1 = m_Participants.get(i);
			if (p1.Id == p.Id && p1.Name.equals(p.Name)) {
				isFind = true;
				m_Participants.remove(i);	
				
				break;
			}
		}
		if (!isFind) return;

		SaveToDb(true);

		AddMessage(CallMessageType.RemovePerson, Util.DateNow(), p, p.Name + "离开会议");
	}

	private void SaveToDb(boolean isupdate) {

		try (DbHelper dbHelper = DbHelper.Private()) {

			SQLiteDatabase db = dbHelper.Get();

			// The stored strings are rebuilt from the list on every save, and building them also
			// sorts m_Participants by id and then name.
			String[] accounts_names = GetAccountsAndNames(m_Participants);

			m_UsersAccount = accounts_names[0];
			m_UsersName = accounts_names[1];

			if (!isupdate)
			{
				List<Object> ls = new ArrayList<>();
				ls.add(m_Cid);
				ls.add(m_CreateContactId);
				ls.add(Util.DateTimeToString(m_CreateTime));
				ls.add(m_ConversationType);
				ls.add(m_Status);
				ls.add(m_UsersAccount);
				ls.add(m_UsersName);
				ls.add(m_UnReadCount);
				db.execSQL("insert into VoipConversation (ConversationId, Create_ContactId, Create_Time,Conversation_type,Status,Users_Account,Users_Name,Unread_Count)  values (?,?,?,?,?,?,?,?) ",
						ls.toArray());

			}
			else
			{
				List<Object> ls = new ArrayList<>();
				ls.add(m_UsersAccount);
				ls.add(m_UsersName);
				ls.add(m_Cid);
				db.execSQL("update VoipConversation set Users_Account=?, Users_Name=? where ConversationId=?",
							ls.toArray());
			}
		}
		catch (Exception ex) {
			Log.e("Sq", "ConferenceCall SaveToDb error:" + ex.getMessage());
		}
		// This runs after the try block, so the creation message is logged even when the insert
		// threw.
		if(!isupdate)
		{
			this.ConferenceCreated();
		}

	}

	public void UpdateParticipants () {
		// Reverses GetAccountsAndNames: position i of both strings makes one participant. For
		// "3,7" and "A,B" the list becomes Id 3 named A and Id 7 named B. An empty account string
		// splits into one empty entry, which is skipped, so the list ends up empty.
		String[] accounts = m_UsersAccount.split(",");
		String[] names = m_UsersName.split(",");

		m_Participants.clear();

		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i].length() == 0) continue;
			CallParticipant p = new CallParticipant();
			p.Id = Long.parseLong(accounts[i]);
			p.Name = names[i];

			m_Participants.add(p);
		}
	}
	
	/**
	 * Sorts the given list in place with CustomComparator, then joins ids and names with commas
	 * and drops the trailing comma. For (7,"B") and (3,"A") it returns {"3,7","A,B"}. An empty
	 * list returns two empty strings.
	 */
	public static String[] GetAccountsAndNames (ArrayList<CallParticipant> participants) {
		
		//排序
		Collections.sort(participants, new CustomComparator());
		
		StringBuilder s1 = new StringBuilder();
		StringBuilder s2 = new StringBuilder();
		for (CallParticipant p : participants) {
			s1.append(p.Id);
			s1.append(",");
			
			s2.append(p.Name);
			s2.append(",");
		}
		
		if (s1.length() > 0) {
			s1.deleteCharAt(s1.length() - 1);
		}
		
		if (s2.length() > 0) {
			s2.deleteCharAt(s2.length() - 1);
		}
		
		return new String [] { s1.toString(), s2.toString() };
	}
	
	static class CustomComparator implements Comparator <CallParticipant> {
		@Override
		public int compare (CallParticipant o1, CallParticipant o2) {
			
			// Sorts by Id ascending, and equal ids fall back to name order, so the same
			// participants always join into the same strings.
			int compareId = Long.valueOf(o1.Id).compareTo(o2.Id);
			if (compareId != 0) return compareId;
			
			return o1.Name.compareTo(o2.Name);
		}
		
	}

	/**
	 * The creation message is dated m_CreateTime rather than now, and is attributed to the
	 * logged-on contact.
	 */
	private void ConferenceCreated()
	{
		CallParticipant p = new CallParticipant();
		p.Id = ClientConfigDao.LastLogonContactId.get();
		p.Name = ClientConfigDao.LastLogonContactName.get();
		this.AddMessage(CallMessageType.CreateConference, m_CreateTime, p, "创建会议");
	}

	private void AddMessage (CallMessageType type, Date d, CallParticipant p, String content) {
		AddMessage(type, d, p, content, false, 1, 0);
	}

	private void AddMessage (CallMessageType type, Date d, CallParticipant p, String content, boolean isSend, int status, int duration) {

		try (DbHelper dbHelper = DbHelper.Private()) {

			SQLiteDatabase db = dbHelper.Get();

			// Each message gets a fresh GUID as its ID. The duration is written into both
			// File_Length and File_Finished_Length, and Update_Time is the current time.
			String messageId = Util.generateGuid();

			List<Object> ls = new ArrayList<>();

			ls.add(messageId);
			ls.add(m_Cid);
			ls.add(p.Id);
			ls.add(p.Name);
			ls.add(Util.DateTimeToString(d));
			ls.add(status);
			ls.add(isSend ? 1 : 0);
			ls.add(content);
			ls.add(Integer.valueOf(type.getValue()).toString());
			ls.add(duration);
			ls.add(duration);
			ls.add(Util.DateNowToString());

			db.execSQL("insert into VoipMessage (ID, ConversationId,Sender,Sender_Name,Send_Time,Status,IsSend,Content, Content_Type,File_Length,File_Finished_Length,Update_Time) values (?,?,?,?,?,?,?,?,?,?,?,?)",
					ls.toArray());

		} catch (Exception ex) {
			Log.e("sql CallHistory AddMessage: %s", ex.getMessage());
		}

		// With no Main instance, the refresh is skipped silently. With an instance but no meeting
		// navigation, an alert is shown and the refresh is skipped, though the row is already
		// inserted.
		if(Main.getInstance() != null)
		{
			if (Main.getInstance().getMeetingNavigation() == null) {
				Util.Alert("相关界面尚未配置，无法正常使用", "");
				return;
			}
			for (NavigationController.ViewItem view : Main.getInstance().getMeetingNavigation().getSubViews()) {
				if (view.View.getClass() == ConferenceCallView.class)
					view.View.Refresh();
			}
		}

	}

	public void EnterConference()
	{
		CallParticipant p = new CallParticipant();
		p.Id = ClientConfigDao.LastLogonContactId.get();
		p.Name = ClientConfigDao.LastLogonContactName.get();
		this.AddMessage(CallMessageType.EnterConference, Util.DateNow(), p, "进入会议");
	}
	public void EndConference()
	{
		CallParticipant p = new CallParticipant();
		p.Id = ClientConfigDao.LastLogonContactId.get();
		p.Name = ClientConfigDao.LastLogonContactName.get();
		this.AddMessage(CallMessageType.EndConference, Util.DateNow(), p, "结束会议");
	}

	public void Called(CallParticipant p, Date d, int duration, boolean isCalled, boolean isOK) {
		// isCalled true stores IsSend 0 and false stores 1. isOK maps to status 1, otherwise 0.
		this.AddMessage(CallMessageType.Call, d, p, "呼叫" + p.Name, !isCalled, isOK ? 1 : 0, duration);
	}


}
