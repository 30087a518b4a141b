package cn.rennevex.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.DraftInfo;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import com.google.gson.Gson;

import im.CType;
import im.ConversationSetting;
import im.MediaType;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversations of the logged-on user (table conversation of the private database), the head
 * images drawn for discussion groups (ConversationHeadImageCache), and an in-memory cache of each
 * conversation's last message.
 */
public class ConversationDao {

    /**
     * The columns BuildConversation reads, in its order. Callers that pass their own cursor
     * (FavoriteDao) select the first eleven; Draft is read only when the cursor has it.
     */
    static final String COLUMNS = "ConversationId,Create_ContactId,Create_Time,Conversation_type,Status,"
            + "Users_Account,Users_Name,Unread_Count,No_Disturb,Sort_Index,Remind,Draft";
    static final String SELECT = "select " + COLUMNS + " from conversation ";

    /** Last message of each conversation, by conversation id; filled on demand from ImMessage. */
    static final ConcurrentHashMap<String, ImMessage> g_LastMessages = new ConcurrentHashMap<>();

    public static ImConversation BuildConversation(Cursor cursor) {
        ImConversation c = new ImConversation();
        c.Id = cursor.getString(0);
        c.CreateContactId = cursor.getInt(1);
        c.CreateTime = Util.StringToDate(cursor.getString(2));
        c.ConversationType = CType.findByValue(cursor.getInt(3));
        c.Status = cursor.getString(4);
        c.UsersAccount = cursor.isNull(5) ? "" : cursor.getString(5);
        c.UsersName = cursor.isNull(6) ? "" : cursor.getString(6);
        c.Title = c.UsersName;
        c.DisplayName = c.getRemoveNoTitle();
        c.UnReadCount = cursor.getInt(7);
        c.NoDisturb = cursor.getInt(8) == 1;
        c.SortIndex = cursor.getInt(9);
        c.Remind = cursor.getString(10);
        int draft = cursor.getColumnIndex("Draft");
        if (draft >= 0 && !TextUtils.isEmpty(cursor.getString(draft))) {
            try {
                c.draft = new Gson().fromJson(cursor.getString(draft), DraftInfo.class);
            } catch (RuntimeException ex) {
                Log.e("Sql", "BuildConversation: bad draft of " + c.Id);
            }
        }
        c.SetParticipants(c.ParseParticipants());
        return c;
    }

    /** Runs a select of COLUMNS from conversation and builds each row. */
    static ArrayList<ImConversation> query(String sql, String[] args) {
        ArrayList<ImConversation> result = new ArrayList<>();
        try (DbHelper helper = DbHelper.Private()) {
            Cursor cursor = helper.Get().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                result.add(BuildConversation(cursor));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "ConversationDao.query " + sql + ":" + ex.getMessage());
        }
        return result;
    }

    static void execute(String sql, Object[] args) {
        try (DbHelper helper = DbHelper.Private()) {
            helper.Get().execSQL(sql, args);
        } catch (Exception ex) {
            Log.e("Sql", "ConversationDao " + sql + ":" + ex.getMessage());
        }
    }

    /** The stored conversation with this id, or null. */
    public static ImConversation QueryWithId(String conversationId) {
        if (conversationId == null) {
            return null;
        }
        List<ImConversation> list = query(SELECT + "where ConversationId=?", new String[]{conversationId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The conversations of the given types. types is a comma-separated list of type values, each
     * may be quoted as callers write it ("'11'", "'11','12'"); every value is bound as a parameter.
     */
    public static List<ImConversation> GetConversationsByType(String types) {
        String[] values = types.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim().replace("'", "");
            marks.append(i == 0 ? "?" : ",?");
        }
        return query(SELECT + "where Conversation_type in (" + marks + ") and Status<>? order by Sort_Index desc, Update_Time desc",
                append(values, ImConversation.INVALID_CONVERSATION));
    }

    static String[] append(String[] values, String last) {
        String[] all = new String[values.length + 1];
        System.arraycopy(values, 0, all, 0, values.length);
        all[values.length] = last;
        return all;
    }

    /** Single chats and discussion groups, the latest first (for forwarding to a recent chat). */
    public static ArrayList<ImConversation> GetConversationsByHistory() {
        return query(SELECT + "where Conversation_type in (?,?) and Status<>? order by Update_Time desc",
                new String[]{String.valueOf(CType.Single.getValue()), String.valueOf(CType.Multiple.getValue()),
                        ImConversation.INVALID_CONVERSATION});
    }

    /** The discussion groups (Multiple conversations) the user is in. */
    public static ArrayList<ImConversation> GetDiscussionConversations() {
        return query(SELECT + "where Conversation_type=? and Status<>? order by Update_Time desc",
                new String[]{String.valueOf(CType.Multiple.getValue()), ImConversation.INVALID_CONVERSATION});
    }

    /** The conversations of groups (each group has its own net disk). */
    public static List<ImConversation> GetGroupConversations() {
        return query(SELECT + "where Conversation_type=?", new String[]{String.valueOf(CType.Group.getValue())});
    }

    /** The highest Sort_Index (pinned conversations have one above 0); 0 when none. */
    public static int GetMaxSortIndex() {
        int max = 0;
        try (DbHelper helper = DbHelper.Private()) {
            Cursor cursor = helper.Get().rawQuery("select max(Sort_Index) from conversation", new String[]{});
            if (cursor.moveToNext()) {
                max = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "GetMaxSortIndex:" + ex.getMessage());
        }
        return max;
    }

    /**
     * Key: how many conversations have unread messages; value: how many unread messages there are,
     * both as numbers in text. Conversations set to no-disturb and deleted ones are not counted.
     * Null on a database error.
     */
    public static KeyValue GetUnReadAllCountWithRow() {
        KeyValue result = null;
        try (DbHelper helper = DbHelper.Private()) {
            Cursor cursor = helper.Get().rawQuery("select count(*), ifnull(sum(Unread_Count),0) from conversation"
                    + " where Unread_Count>0 and No_Disturb=0 and Status<>?", new String[]{ImConversation.INVALID_CONVERSATION});
            if (cursor.moveToNext()) {
                result = new KeyValue(String.valueOf(cursor.getInt(0)), String.valueOf(cursor.getInt(1)));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "GetUnReadAllCountWithRow:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Writes the conversation: a new row, or the stored row's fields (its draft and last update
     * time are kept).
     */
    public static void SetConversation(ImConversation c) {
        Object[] values = new Object[]{
                c.CreateContactId,
                c.CreateTime == null ? Util.DateNowToString() : Util.DateTimeToString(c.CreateTime),
                c.ConversationType == null ? CType.Single.getValue() : c.ConversationType.getValue(),
                c.Status == null ? ImConversation.NORMAL_CONVERSATION : c.Status,
                c.UsersAccount == null ? "" : c.UsersAccount,
                c.UsersName == null ? "" : c.UsersName,
                c.UnReadCount,
                c.NoDisturb ? 1 : 0,
                c.SortIndex,
                c.Remind == null ? "0" : c.Remind,
                c.Id};
        SQLiteDatabase db = null;
        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select 1 from conversation where ConversationId=?", new String[]{c.Id});
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (exists) {
                db.execSQL("update conversation set Create_ContactId=?,Create_Time=?,Conversation_type=?,Status=?,"
                        + "Users_Account=?,Users_Name=?,Unread_Count=?,No_Disturb=?,Sort_Index=?,Remind=? where ConversationId=?", values);
            } else {
                db.execSQL("insert into conversation (Create_ContactId,Create_Time,Conversation_type,Status,Users_Account,"
                        + "Users_Name,Unread_Count,No_Disturb,Sort_Index,Remind,ConversationId,Update_Time) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                        append(values, Util.DateNowToString()));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "SetConversation:" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    static Object[] append(Object[] values, Object last) {
        Object[] all = new Object[values.length + 1];
        System.arraycopy(values, 0, all, 0, values.length);
        all[values.length] = last;
        return all;
    }

    /** Applies the no-disturb and pin settings synchronised from the server. */
    public static void SetConversationSetting(List<ConversationSetting> settings) {
        SQLiteDatabase db = null;
        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            for (ConversationSetting s : settings) {
                db.execSQL("update conversation set No_Disturb=?, Sort_Index=? where ConversationId=?",
                        new Object[]{s.NoDisturb ? 1 : 0, s.SortIndex, s.Conversation});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "SetConversationSetting:" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /** Stores the draft (DraftInfo as JSON; "" clears it). */
    public static void UpdateConversationDraft(String conversationId, String draftInfo) {
        execute("update conversation set Draft=? where ConversationId=?", new Object[]{draftInfo, conversationId});
    }

    /** The conversation was opened: its unread count and its "someone @me" flag are cleared. */
    public static void ConversationOpened(String conversationId) {
        execute("update conversation set Unread_Count=0, Remind=? where ConversationId=?",
                new Object[]{"0", conversationId});
    }

    public static void CleanUnReadCount(String conversationId) {
        execute("update conversation set Unread_Count=0 where ConversationId=?", new Object[]{conversationId});
    }

    /** Deletes the conversation row and its drawn head images; its messages stay. */
    public static void DeleteById(String conversationId) {
        SQLiteDatabase db = null;
        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            db.execSQL("delete from conversation where ConversationId=?", new Object[]{conversationId});
            db.execSQL("delete from ConversationHeadImageCache where ConversationId=?", new Object[]{conversationId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "DeleteById:" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        g_LastMessages.remove(conversationId);
    }

    /** Clears all chat records: every conversation and every message. */
    public static void RemoveAllConversations() {
        SQLiteDatabase db = null;
        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            db.execSQL("delete from ImMessage");
            db.execSQL("delete from conversation");
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "RemoveAllConversations:" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        g_LastMessages.clear();
    }

    /**
     * A message was stored or changed: it becomes the conversation's last message and the
     * conversation's update time moves on. A message received from someone else counts as
     * unread until the conversation is opened (CountsUnread).
     */
    public static void SetLastMessage(ImMessage msg) {
        g_LastMessages.put(msg.ConversationId, msg);
        execute("update conversation set Update_Time=?, Unread_Count=Unread_Count+? where ConversationId=?",
                new Object[]{Util.DateNowToString(), CountsUnread(msg) ? 1 : 0, msg.ConversationId});
    }

    /**
     * Received from someone else, and not a meeting notice's own title, content or attachment: the
     * notice counts as unread by its status until opened (MeetingNoticeDao), its comments as messages.
     * Nor a recall: its cancel message and the notice that it writes over the recalled message are no
     * new message.
     */
    public static boolean CountsUnread(ImMessage msg) {
        return !msg.IsSend && msg.MediaType_2 != MediaType.CancelMessage && msg.MediaType_2 != MediaType.SystemMessage
                && msg.MediaType_2 != MediaType.MeetingNoticeTitle
                && msg.MediaType_2 != MediaType.MeetingNoticeContent && msg.MediaType_2 != MediaType.MeetingNoticeAttachment;
    }

    /** The conversation's last message, from the cache or else from the database; null if none. */
    public static ImMessage getLastMessage(String conversationId) {
        ImMessage msg = g_LastMessages.get(conversationId);
        if (msg == null) {
            msg = ImMessageDao.GetLastMessage(conversationId);
            if (msg != null) {
                g_LastMessages.put(conversationId, msg);
            }
        }
        return msg;
    }

    /** Forgets the cached last message of one conversation (its messages were deleted). */
    public static void DeleteLastMessage(String conversationId) {
        g_LastMessages.remove(conversationId);
    }

    /** Forgets every cached last message (on log out, or after a message was deleted). */
    public static void CleanLastMessage() {
        g_LastMessages.clear();
    }

    /**
     * The names of the given contacts, joined by "、", leaving out the logged-on user and contacts
     * not known or without a name; "" when none is left.
     */
    public static String DisplayName(List<Long> participants) {
        StringBuilder sb = new StringBuilder();
        int self = ClientConfigDao.LastLogonContactId.get();
        for (Long id : participants) {
            if (id == null || id == self) {
                continue;
            }
            Contact contact = ContactDao.getContact((int) (long) id);
            if (contact == null || TextUtils.isEmpty(contact.getName())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(contact.getName());
        }
        return sb.toString();
    }

    /** The participants (ids joined by ",") the cached head image of this size was drawn from; "" if none. */
    public static String GetCachetHeadImageParticipant(String conversationId, int size) {
        String participants = "";
        try (DbHelper helper = DbHelper.Private()) {
            Cursor cursor = helper.Get().rawQuery("select Participants from ConversationHeadImageCache where ConversationId=? and ImageSize=?",
                    new String[]{conversationId, String.valueOf(size)});
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                participants = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "GetCachetHeadImageParticipant:" + ex.getMessage());
        }
        return participants;
    }

    /** The version of the cached head image of this size; 0 when none is cached. */
    public static int GetCachetHeadImageVersions(String conversationId, int size) {
        int version = 0;
        try (DbHelper helper = DbHelper.Private()) {
            Cursor cursor = helper.Get().rawQuery("select Version from ConversationHeadImageCache where ConversationId=? and ImageSize=?",
                    new String[]{conversationId, String.valueOf(size)});
            if (cursor.moveToNext()) {
                version = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "GetCachetHeadImageVersions:" + ex.getMessage());
        }
        return version;
    }

    /** Records the head image drawn for a discussion group: from which participants, at which version. */
    public static void SetCachedImage(String conversationId, String participants, int size, int version) {
        execute("insert or replace into ConversationHeadImageCache (ConversationId,ImageSize,Participants,Version) values (?,?,?,?)",
                new Object[]{conversationId, size, participants, version});
    }

    /** Debug aid behind the login logo: logs every stored conversation. */
    public static void TestConversationData() {
        for (ImConversation c : query(SELECT + "order by Update_Time desc", new String[]{})) {
            Log.i("ConversationDao", String.format("%s type=%s status=%s unread=%d users=%s name=%s",
                    c.Id, c.ConversationType, c.Status, c.UnReadCount, c.UsersAccount, c.UsersName));
        }
    }
}
