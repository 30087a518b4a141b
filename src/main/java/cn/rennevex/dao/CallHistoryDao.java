/*
 * Reads voice call conversations and call records from the private database. GetCallConversations
 * and FindConversationByParticipants build ConferenceCall objects through BuildConferenceCall.
 * Each call is then stamped by GetLastMessageDate with the send time of its latest VoipMessage,
 * and the list is sorted newest first. GetCallHistory lists call messages with content type 1003,
 * keeping one row per sender and skipping senders who are participants of the given call. Errors
 * are logged, and partial or empty results are returned.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.CallHistory;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

public class CallHistoryDao
{

	public static ArrayList<ConferenceCall> GetCallConversations()
	{
		ArrayList<ConferenceCall> calls = new ArrayList<ConferenceCall>();
		try (DbHelper dbHelper = DbHelper.Private())
		{
			SQLiteDatabase db = dbHelper.Get();
			Cursor cursor = db.rawQuery(
					"select ConversationId,Create_ContactId,Create_Time,Conversation_type,Status,Users_Account,Users_Name,Unread_Count"

							+ " from VoipConversation where Conversation_type = 3 or Conversation_type=2", new String[] {});
			while (cursor.moveToNext())
			{
				calls.add(BuildConferenceCall(cursor));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("Sql", "Method: GetCallConversations,error:" + e.getMessage());
		}

		// Each lookup opens its own DbHelper after the first one has closed. This must run before
		// sorting, because the comparator reads m_LastMessageTime.
		for (ConferenceCall call : calls)
			call.m_LastMessageTime = GetLastMessageDate(call.m_Cid);

		Collections.sort(calls, new CustomComparator());

		return calls;
	}

	public static ConferenceCall FindConversationByParticipants(
			ArrayList<CallParticipant> participants,
			boolean isGroup // 3,2
	)
	{
		// Element 0 holds the accounts string and element 1 holds the names string. A conversation
		// matches only on exact equality of both columns and the type, and only the first matching
		// row is used.
		String[] accountsAndNames = ConferenceCall.GetAccountsAndNames(participants);
		String account = accountsAndNames[0];
		String name = accountsAndNames[1];
		String conversationType = isGroup ? "3" : "2";
		ConferenceCall call = null;
		try (DbHelper dbHelper = DbHelper.Private())
		{
			SQLiteDatabase db = dbHelper.Get();
			Cursor cursor = db.rawQuery(
					"select ConversationId,Create_ContactId,Create_Time,Conversation_type,Status,Users_Account,Users_Name,Unread_Count"

							+ " from VoipConversation where Conversation_type = ?  and Users_Account = ? and Users_Name = ?",
					new String[] { conversationType, account, name });
			if (cursor.moveToNext())
			{
				call = BuildConferenceCall(cursor);
			}
			cursor.close();
			if (call != null)
			{
				// The caller's participant list replaces the one that BuildConferenceCall derived
				// through UpdateParticipants.
				call.m_Participants = participants;
			}
		}
		catch (Exception e)
		{
			Log.e("Sql", "ConferenceCall.FindConversationByParticipants error:" + e.getMessage());
		}
		if (call != null)
		{
			call.m_LastMessageTime = GetLastMessageDate(call.m_Cid);
			return call;
		}
		return null;
	}

	private static Date GetLastMessageDate(String cid)
	{
		// If no message exists or the query fails, the date defaults to the current time, so such
		// a conversation sorts as newest.
		Date lastDate = new Date();
		try (DbHelper dbHelper = DbHelper.Private())
		{
			SQLiteDatabase db = dbHelper.Get();
			// The latest row is chosen by Update_Time, but the value returned is that row's
			// send_Time.
			Cursor cursor = db.rawQuery(
					"select send_Time "

							+ " from VoipMessage where conversationId=? order by Update_Time desc limit (1)",
					new String[] { cid });
			if (cursor.moveToNext())
			{
				lastDate = Util.StringToDate(cursor.getString(0));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.v("sql", "Method: CallHistoryDao. GetLastMessageDate:" + cid + ",error:" + e.getMessage());
		}
		return lastDate;
	}

	private static ConferenceCall BuildConferenceCall(Cursor cursor)
	{
		ConferenceCall call=new ConferenceCall();

		// Columns are looked up by name, so callers' queries must select these columns, but in any
		// order.
		call.m_Cid = cursor.getString(cursor.getColumnIndex("ConversationId"));
		call.m_CreateContactId = cursor.getInt(cursor.getColumnIndex("Create_ContactId"));
		call.m_CreateTime = Util.StringToDate(cursor.getString(cursor.getColumnIndex("Create_Time")));
		call.m_ConversationType = cursor.getString(cursor.getColumnIndex("Conversation_type"));
		call.m_Status = cursor.getString(cursor.getColumnIndex("Status"));
		call.m_UsersAccount = cursor.getString(cursor.getColumnIndex("Users_Account"));
		call.m_UsersName = cursor.getString(cursor.getColumnIndex("Users_Name"));
		call.m_UnReadCount = cursor.getInt(cursor.getColumnIndex("Unread_Count"));
		// Both a missing name and the literal text "null" become an empty string.
		if (call.m_UsersName == null || call.m_UsersName.equals("null"))
			call.m_UsersName = "";

		call.UpdateParticipants();

		return call;

	}

	public static ArrayList<CallHistory> GetCallHistory(ConferenceCall call)
	{
		ArrayList<CallHistory> callHistoryList = new ArrayList<>();
		// Keys have the form "id|name". For example, participant 7 named A gives "7|A".
		// Pre-filling the table with the call's participants makes their own call rows be skipped
		// below.
		Hashtable<String, Object> names = new Hashtable<String, Object>();

		if (call != null)
		{
			for (CallParticipant p : call.GetParticipants())
			{
				names.put(String.format("%d|%s", p.Id, p.Name), p);
			}
		}

		try (DbHelper dbHelper = DbHelper.Private())
		{
			SQLiteDatabase db = dbHelper.Get();
			// With the newest Update_Time first, the first row seen for each sender key is the one
			// kept.
			Cursor cursor = db.rawQuery(
					"select sender,sender_name,send_Time,file_length" +

							" from VoipMessage where Content_Type=1003 " + "order by" + " Update_Time desc ",
					new String[] {});
			try
			{
			while (cursor.moveToNext())

			{
				CallHistory callHistory = new CallHistory();
				callHistory.getParticipant().Id = cursor.getInt(0);
				callHistory.getParticipant().Name = cursor.getString(1);

				String key = String.format("%d|%s", callHistory.getParticipant().Id, callHistory.getParticipant().Name);
				// Later rows for a sender who was already seen, or who is a participant, are
				// skipped before any other fields are read.
				if (names.containsKey(key))
					continue;
				names.put(key, callHistory);
				callHistory.setCreateDate(Util.StringToDate(cursor.getString(2)));
				callHistory.setTalkSeconds(cursor.getInt(3));
				callHistoryList.add(callHistory);
			}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			Log.v("sql", "Method: GetCallHistory, error:" + e.getMessage());
		}

		return callHistoryList;
	}

	static class CustomComparator implements Comparator<ConferenceCall>
	{

		@Override
		public int compare(ConferenceCall o1, ConferenceCall o2)
		{
			// The operands are swapped to sort in descending order. For example, a call last
			// active at 10:00 comes before one at 09:00.
			return o2.m_LastMessageTime.compareTo(o1.m_LastMessageTime);
		}
	}
}
