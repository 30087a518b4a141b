/*
 * Reads and writes chat messages in the imMessage table of a SQLCipher database, and keeps the
 * conversation summary, local files and UI events in step with those writes. Each static method
 * opens its own DbHelper.Private() in try-with-resources and runs its SQL. Errors are logged and
 * swallowed, so callers get an empty list, "", 0, -1 or null instead of an exception. Query
 * results are turned into ImMessage objects by BuildMessage, which reads columns by position, so
 * every select must list the columns in the same order. AddMessage is the main write path: it
 * merges friend and video-conference messages into existing rows, inserts everything else, and
 * rewrites the target of a revoke message into a system notice. Removal deletes a voice file only
 * when no other row shares its MD5.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import androidx.collection.ArrayMap;

import cn.rennevex.event.DbMessageEventArgs;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.im.TransferStatus;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageCellView;
import cn.rennevex.view.MessageListView;

import im.MediaType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * No instance state exists. Each call gets its own helper, so no transaction spans two calls, and
 * a failure in one step does not roll back earlier steps.
 */
public class ImMessageDao {

    /**
     * 设置消息状态
     * @param messageId
     */
    public static void SetMessageState(String messageId, MessageState status) {
        // An id that matches no row updates nothing and raises no error. Exceptions are only
        // logged, so the caller cannot tell whether the state was written.
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // The parameter order must follow the placeholders: the status value fills Status=?
            // and the id fills ID=?.
            List<Object> parameters = new ArrayList<Object>();
            parameters.add(status.getValue());
            parameters.add(messageId);

            db.execSQL("update immessage set Status=? where ID = ?", parameters.toArray());
        } catch (Exception e) {
            Log.v("sql", "update immessage set sataus=MessageState.SendFailed where id=" + messageId + ",error:" + e.getMessage());
        }
    }

    /**
     * 设置消息的文件名
     * @param messageId
     */
    public static void SetMessageFileName(String messageId, String filename) {
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Content holds the file name for non-text rows, but for Text and Alarm rows the same
            // column holds the message body, so calling this on a text message overwrites its
            // text.
            db.execSQL("update immessage set Content=? where ID = ?", new Object[]{filename, messageId});
        } catch (Exception e) {
            Log.v("sql", "ImMessageDao SetMessageFileName error:" + e.getMessage());
        }
    }

    /**
     * 返回传入消息的fileName
     * @param messageId
     * @return "" 该消息找不到
     */
    public static String getMessageFileNameById(String messageId) {
        // The default "" is returned when no row matches or the query fails. If a row exists with
        // a NULL Content, getString returns null, so callers can also receive null.
        String fileName = "";
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Content from ImMessage where ID = ? ",new String[]{messageId});
            // ID is treated as unique, so only the first matching row is read.
            if (cursor.moveToNext()) {
                fileName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "ImMessageDao getMessageFileName error:" + e.getMessage());
        }

        return fileName;
    }

    /**
     * 增加消息
     * @param msg
     */
    public static void AddMessage(ImMessage msg) {
        // In conversation "6000", a message with a non-empty FileName is dropped before any
        // database work: nothing is inserted and no event is fired.
        if (msg.ConversationId.equals("6000")) {
            if (msg.FileName != null && msg.FileName.length() > 0) {
                // 系统会话中带文件名的消息不保存
                return;
            }
        }
        // A missing Mid is replaced with a fresh GUID so the ID column never gets null or empty.
        // The caller's object is changed in place and keeps the new id.
        if (msg.Mid == null || msg.Mid.equals(""))
            msg.Mid = Util.generateGuid();

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // Content is filled from Text for Text and Alarm messages and from FileName for all
            // others. BuildMessage reverses this mapping when reading. IsMessageAdd stays true
            // unless a helper has already updated an existing row.
            String content = "";
            boolean IsMessageAdd = true;

            if (msg.MediaType_2 == MediaType.Text || msg.MediaType_2 == MediaType.Alarm) {
                content = msg.Text;
            } else if (msg.MediaType_2 == MediaType.AddFriend || msg.MediaType_2 == MediaType.AgreeAddFriend || msg.MediaType_2 == MediaType.RemoveFriend) {
                content = msg.FileName;
                // A non-null result means a matching friend row was found and rewritten, so no new
                // row is inserted and this method does not change the conversation's last message.
                ImMessage preMessage = HandleFriendMessage(msg);
                IsMessageAdd = preMessage == null;
            } else if (msg.MediaType_2 == MediaType.VideoConference) {
                content = msg.FileName;
                // Conference messages are merged by HandleUrl. A second message for the same
                // conference updates the stored row instead of adding a new one.
                ImMessage preMessage = HandleVideoConferenceMessage(msg);
                IsMessageAdd = preMessage == null;
            } else {
                content = msg.FileName;
            }
            if (IsMessageAdd) {
                // Values follow the column list. IsSend is stored as 1 or 0, which BuildMessage
                // reads back as the string "1". SendTime is stored as text from DateTimeToString,
                // and the range and sort queries below compare that text. Update_Time is set to
                // the current time.
                db.execSQL("insert into imMessage (ID, ConversationId,Sender,Sender_Name,Send_Time,Status,IsSend,Content,Content_Type,MD5,File_Ext,File_Length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                msg.Mid,
                                msg.ConversationId,
                                msg.Sender,
                                msg.SenderName,
                                Util.DateTimeToString(msg.SendTime),
                                msg.State.getValue(),
                                msg.IsSend ? 1 : 0,
                                content,
                                msg.MediaType_2.getValue(),
                                msg.Md5,
                                msg.FileExt,
                                msg.FileLength,
                                msg.FinishedLength,
                                msg.AlarmTitle,
                                msg.HandleUrl,
                                Util.DateNowToString()
                        });
                // The conversation's last message is updated only when a row is actually inserted.
                ConversationDao.SetLastMessage(msg);
            }

            // Fired for inserted, merged and revoke messages alike, with the flag false;
            // RemoveMessage fires the same event with true.
            UiEventManager.DbMessageChanged.Fire(new DbMessageEventArgs(msg, false));

            // In a revoke message, FileName carries the id of the message being withdrawn. The
            // revoke message itself has already been inserted above under its own Mid, with that
            // id stored as its Content.
            if (msg.MediaType_2 == MediaType.CancelMessage) {
                // 判断是不是自己撤回消息，如果是自己撤回的消息，则不处理，因为本地消息都已经处理了
                if (msg.Sender == ClientConfigDao.LastLogonContactId.get() && MessageCellView.bCancelMessage) {
                    MessageCellView.bCancelMessage = false;
                } else {
                    // Mid is switched to the target's id so that CancelBackMessage rewrites the
                    // original row, not the revoke row just inserted.
                    msg.Mid = msg.FileName;
                    // This branch is taken when the sender is the logged-on contact but the flag
                    // was not set. The original row is rewritten with a self-revoke notice, and no
                    // file is deleted.
                    if (msg.Sender == ClientConfigDao.LastLogonContactId.get())
                        msg.FileName = "你撤回了一条消息";
                    else {
                        // 删除要撤回的文件
                        ImMessage delmsg = GetMessageById(msg.FileName);
                        // isUsedMessages counts every row with the same MD5, including the target
                        // itself. For example, the target plus one forwarded copy gives 2 rows, so
                        // the file is kept. If the target is not found, the list is empty and
                        // nothing is deleted.
                        ArrayList<ImMessage> arrayList = delmsg != null ? isUsedMessages(delmsg) : new ArrayList<ImMessage>();// 查询下是否有被其他消息引用文件
                        if (delmsg != null && arrayList.size() < 2)
                            FileUtility.removeItemAtPath(delmsg.GetFilePath());
                        msg.FileName = msg.SenderName + "撤回了一条消息";
                    }
                    // The revoke becomes a Received SystemMessage whose FileName is the notice.
                    // CancelBackMessage writes this into the original row and makes it the
                    // conversation's last message.
                    msg.MediaType_2 = MediaType.SystemMessage;
                    msg.State = MessageState.Received;

                    CancelBackMessage(db, msg);
                    // The event is fired with a null first argument and Connected so views redraw
                    // the withdrawn message with its notice.
                    UiEventManager.MessageProgress.Fire(new MessageEventArgs(null, msg, TransferStatus.Connected));
                }
            }

        } catch (Exception e) {
            // If the failure happened after the Mid switch, the logged id is the target's id, not
            // the revoke message's own id.
            Log.v("sql", "insert into immessage, id=" + msg.Mid + ",error:" + e.getMessage());
        }
    }

    /**
     * 移除消息
     *
     * @param msg
     */
    public static void RemoveMessage(ImMessage msg) {
        // A null media type is treated as Text, so no file cleanup is tried for it.
        MediaType mediaType = msg.MediaType_2 != null ? msg.MediaType_2 : MediaType.Text;
        // 语音消息的文件没有被其他消息引用时一并删除
        if (mediaType != MediaType.Text && mediaType != MediaType.Avata) {
            // Of the types that pass the outer check, only VoiceMessage has its files removed
            // here; images and other files stay on disk.
            if (mediaType == MediaType.VoiceMessage) {

                String fileName = msg.GetFilePath();
                // The row being removed is still stored at this point and counts once. Fewer than
                // two rows therefore means no other message shares the voice file. Files are
                // deleted before the row, so if the delete below fails, the files are already
                // gone.
                ArrayList<ImMessage> arrayList = isUsedMessages(msg);
                if (arrayList.size() < 2) {
                    FileUtility.removeItemAtPath(fileName);
                    // A second copy is removed from the personal data path under files/ using the
                    // message's file name.
                    String localFileName = Util.GetPersonDataPath(String.format("files/%s", msg.GetFileName()));
                    FileUtility.removeItemAtPath(localFileName);
                }
            }
        }

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // Deleting by id is a no-op for an unknown id, but the summary refresh and the event
            // below still run.
            db.delete("immessage", "id=?", new String[]{msg.Mid});

            // Listeners receive a stub that carries only the Mid, with the removal flag true, so
            // they can rely only on the id.
            ImMessage deletedMessage = new ImMessage();
            deletedMessage.Mid = msg.Mid;

            // The cached last message is cleared first, then recomputed for this conversation, so
            // the summary no longer points at the deleted row.
            ConversationDao.CleanLastMessage();
            ConversationDao.getLastMessage(msg.ConversationId);

            // The message list is refreshed once for each removed message.
            MessageListView.RefreshMessages();
            UiEventManager.DbMessageChanged.Fire(new DbMessageEventArgs(deletedMessage, true));

        } catch (Exception ex) {
            Log.v("sql", "delete immessage, id=" + msg.Mid + ",error:" + ex.getMessage());
        }
    }

    /**
     * 返回接收中的消息
     *
     * @return
     */
    public static ArrayList<ImMessage> GetReceivingMessages() {
        // Returns rows whose status text is '5', in rowId order. The result is never null: on
        // error it is the empty list.
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + "from ImMessage where status='5' order by rowId ", new String[]{});
            while (cursor.moveToNext()) {
                arrayList.add(BuildMessage(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetReceivingMessages, error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 查看是否有被其他消息引用的文件
     *
     * @param msg
     * @return
     */
    private static ArrayList<ImMessage> isUsedMessages(ImMessage msg) {
        // Finds every row whose MD5 blob, written as hex, equals msg.Md5 written as hex. The
        // caller's own stored row is included, which is why callers compare the size with 2.
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select ID, ConversationId,Sender,Sender_Name,Send_Time,Status,IsSend,"
                    + "Content,Content_Type,hex(MD5) as  hexMd5,File_Ext,File_Length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + "from ImMessage where hexMd5=?", new String[]{Util.ToHexString(msg.Md5)});
            while (cursor.moveToNext()) {
                arrayList.add(BuildMessage(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: isUsedMessages, error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 移除conversationId下的所有的消息
     *
     * @param conversationId
     */
    public static void DeleteConversationAllMessages(String conversationId) {
        // All rows are loaded first, then removed one by one. Each RemoveMessage opens a
        // connection, checks files, refreshes the list and fires an event. With two voice messages
        // sharing one file, the first removal sees 2 rows and keeps the file, and the second sees
        // 1 row and deletes it.
        ArrayList<ImMessage> messages = QueryMessageWithConversationId(conversationId);
        for (ImMessage msg : messages) {
            RemoveMessage(msg);
        }
    }

    /**
     * 获取 rowId 后面的消息的数量
     *
     * @param conversationId
     * @param rowId
     */
    public static int GetMessagesAfterRow(String conversationId, int rowId) {
        // The comparison is strict, so the given row is not counted. With rows 1 to 10 in a
        // conversation and rowId 4, this returns 6 and GetMessagesBeforeRow returns 3. Returns 0
        // on error.
        int messageCount = 0;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            //  计算 rowId 后面的消息数量
            Cursor cursor = db.rawQuery("select count(*) from ImMessage where conversationId=? and rowId>?",
                    new String[]{conversationId, String.valueOf(rowId)});
            if (cursor.moveToNext()) {
                messageCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessagesAfterRow  conversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return messageCount;
    }

    /**
     * 获取 rowId 前面的消息的数量
     *
     * @param conversationId
     * @param rowId
     */
    public static int GetMessagesBeforeRow(String conversationId, int rowId) {
        // The mirror of GetMessagesAfterRow using rowId < ?, so the given row is excluded here as
        // well.
        int messageCount = 0;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            //  计算 rowId 前面的消息数量
            Cursor cursor = db.rawQuery("select count(*) from ImMessage where conversationId=? and rowId<?",
                    new String[]{conversationId, String.valueOf(rowId)});
            if (cursor.moveToNext()) {
                messageCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessagesAfterRow  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return messageCount;
    }

    /**
     * 获取会话中的消息数量
     *
     * @param conversationId
     */
    public static int GetMessagesCount(String conversationId) {
        // Returns 0 both for an unknown conversation and on error.
        int messageCount = 0;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select count(*) from ImMessage where conversationId=? ", new String[]{conversationId});
            if (cursor.moveToNext()) {
                messageCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessagesCount  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return messageCount;
    }

    /**
     * 按页获取会话中的消息
     *
     * @param page
     * @param startIndex
     * @param pageSize
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> GetMessages(int page, int startIndex, int pageSize, String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // pageStart is startIndex divided by pageSize, rounded up, and each page below it
            // moves the window back by one pageSize. Example: startIndex 45, pageSize 20 gives
            // pageStart 3. Page 3 gives offset 45, page 1 gives offset 45 - 2*20 = 5, and page 0
            // gives offset -15.
            int pageStart = (startIndex + pageSize - 1) / pageSize;
            int offset = startIndex - (pageStart - page) * pageSize;
            int limit = pageSize;
            // A negative offset means the window starts before the first row, so the window is cut
            // down to what remains. In the example, page 0 becomes limit 20 - 15 = 5 at offset 0,
            // which returns the five oldest rows.
            if (offset < 0) {
                limit = pageSize + offset;
                offset = 0;
            }

            // Columns 0 to 15 are the layout BuildMessage expects. rowId is added as column 16 and
            // read separately.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where conversationId=?  order by rowId  " + " limit ? offset ?",
                    new String[]{
                            conversationId,
                            String.valueOf(limit),
                            String.valueOf(offset)});

            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                // RowId is only filled by queries that select rowId as column 16.
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessages  conversationId:" + conversationId + ",error:" + e.getMessage());

        }

        return arrayList;
    }


    /**
     * 从 offset 开始获取 conversationId 中 limit 条消息
     *
     * @param limit
     * @param offset
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> GetMessages(int limit, int offset, String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Rows come oldest first, and offset counts from the oldest message in the
            // conversation.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where conversationId=?  order by rowId  " + " limit ? offset ?",
                    new String[]{
                            conversationId,
                            String.valueOf(limit),
                            String.valueOf(offset)});

            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessages  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return arrayList;
    }
    /**
     * 从 offset 开始获取 conversationId 中 contactId 发送的 limit 条消息
     *
     * @param limit
     * @param offset
     * @param conversationId
     * @param contactId
     * @return
     */
        public static ArrayList<ImMessage> GetMessagesByContactAccount(int limit, int offset, String conversationId, int contactId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Only messages from this sender with the listed Content_Type values are returned,
            // newest first, so offset 0 starts at that sender's latest message. The contactId is
            // bound as text.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where conversationId=? and sender = ? and Content_Type in ('0','1','5','11') order by rowId desc" + " limit ? offset ?",
                    new String[]{
                            conversationId,
                            String.valueOf(contactId),
                            String.valueOf(limit),
                            String.valueOf(offset)});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessages  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return arrayList;
    }

    /**
     * 获取conversationId中第一条消息的发送年月
     * @param conversationId
     * @return
     */
    public static String getFirstSendMonthOfConversation(String conversationId) {
        String firstSendTime = "";
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select send_Time from ImMessage " +
                    "where conversationId = ? " +
                    "and Content_Type in ('0','1','5','11')" +
                    " order by rowId limit 1", new String[]{conversationId});
            // The pattern produces a year-and-month label in the default locale. "" is returned
            // when the conversation has no message of the listed types.
            SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy年MM月");
            // The query has limit 1, so this loop runs at most once.
            while (cursor.moveToNext()) {
                firstSendTime = resultFormat.format(Util.StringToDate(cursor.getString(0)));
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return firstSendTime;
    }

    /**
     * 获取conversationId中的聊天记录的时间
     * @param conversationId
     * @return
     */
    public static ArrayMap<String,String> getChatDateRecord(String conversationId) {

        // The day string is both key and value, so several messages on the same day collapse into
        // one entry.
        ArrayMap<String,String> chatRecord = new ArrayMap<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select send_Time from ImMessage " +
                    "where conversationId = ? " +
                    "and Content_Type in ('0','1','5','11')" +
                    " order by rowId", new String[]{conversationId});
            SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy年MM月dd日");
            while (cursor.moveToNext()) {
                String day = resultFormat.format(Util.StringToDate(cursor.getString(0)));
                chatRecord.put(day, day);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return chatRecord;
    }

    /**
     * 获取conversationId中指定日期第一条消息的rowId
     * @param conversationId
     * @return
     */
    public static int getFirstRowIdOfDay(String conversationId, String date) {

        // -1 is returned when no message of the listed types falls on that day, or on error.
        int rowId = -1;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // date(?) reduces the argument to its YYYY-MM-DD part, and send_Time is compared as
            // text. A stored time on that day, such as the day followed by a clock time, sorts
            // after the bare day and before the next day's date, so it falls inside the inclusive
            // BETWEEN.
            Cursor cursor = db.rawQuery("select rowId from ImMessage " +
                    "where conversationId = ? " +
                    "and Content_Type in ('0','1','5','11') " +
                    "and send_Time between date(?) and date(?, '+1 day') " +
                    "order by rowId limit 1", new String[]{conversationId, date, date});
            while (cursor.moveToNext()) {
                rowId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return rowId;
    }

    /**
     * 获取 conversationId 中最新的 pageSize*pageCount 条消息
     *
     * @param pageSize
     * @param pageCount
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> GetMessagesLast(int pageSize, int pageCount, String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // 子查询先倒序取最新的若干条，再按 rowid 正序返回
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + "from (select rowid as id2, id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time"
                    + " from ImMessage where conversationId=?  order by rowId desc " + " limit ? ) order by id2",
                    new String[]{conversationId, String.valueOf(pageCount * pageSize)});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessages  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return arrayList;
    }


    /**
     * 获取 conversationId 中发送时间不早于 time 的消息
     *
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> GetMessagesAfterTheTime(String conversationId, String time) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // No limit is applied, so the inner descending order only matters through the outer
            // sort by id2, which returns ascending rows. The time argument is compared as text, so
            // it must use the same format as the stored send_Time.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + "from (select rowid as id2, id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time"
                    + " from ImMessage where conversationId=? and send_Time>=? order by rowId desc ) order by id2",
                    new String[]{conversationId, time});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessages  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return arrayList;
    }

    /**
     * 获取 conversationId中时间最新的limit条消息
     *
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> GetMessagesLastHistoty(int limit, String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // 子查询先倒序取最新的若干条，再按 rowid 正序返回
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + "from (select rowid as id2, id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time"
                    + " from ImMessage where conversationId=?  order by rowId desc " + " limit ? ) order by id2",
                    new String[]{conversationId, String.valueOf(limit)});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessages  conversationId:" + conversationId + ",error:" + e.getMessage());
        }
        return arrayList;
    }

    /**
     * 查询conversationId中所有的文件类消息
     *
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> QueryFileMessageWithConversationId(String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Content_Type values 1 to 5 inclusive are treated as file messages, returned in rowId
            // order.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where Content_Type > 0 and Content_Type < 6 and conversationId=? order by rowId ",
                    new String[]{conversationId});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 查询conversationId中所有的消息
     *
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> QueryMessageWithConversationId(String conversationId) {
        // List all messages in a conversation.
        ArrayList<ImMessage> arrayList = new ArrayList<>();

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where conversationId=? order by rowId ",
                    new String[]{conversationId});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 查询conversationId中所有的指定类型的文件
     *
     * @param conversationId
     * @param type
     * @return
     */
    public static ArrayList<ImMessage> QueryMessageImageConversationId(String conversationId, MediaType type) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Both the 1-to-5 range and the exact type must match, so a type whose value lies
            // outside that range always returns an empty list.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where Content_Type > 0 and Content_Type < 6 and conversationId=? and Content_Type=? order by rowId ",
                    new String[]{conversationId, String.valueOf(type.getValue())});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 查询conversationId中所有的消息,根据发送时间降序排列
     *
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> QueryMessageDescTime(String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Rows of type RemoveFriend are excluded. Sorting is by the stored send_Time text, not
            // by rowId, so the stored format decides the order.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + "from ImMessage where conversationId=? and Content_Type!=? " + " order by send_Time desc ",
                    new String[]{conversationId, String.valueOf(MediaType.RemoveFriend.getValue())});  // 对方被删除好友，不显示这条消息
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                arrayList.add(msg);
            }

            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 根据messageId 找到消息
     *
     * @param messageId
     * @return
     */
    public static ImMessage GetMessageById(String messageId) {
        // Returns null when the id is unknown or the query fails. Unlike GetMessage, this fills
        // RowId.
        ImMessage msg = null;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
				+ "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where id=?",
                    new String[]{messageId});
            if (cursor.moveToNext()) {
                msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetMessageById Error"+e.getMessage());
        }

        return msg;

    }

    /**
     * 查询conversationId中含有信息关键词的消息
     *
     * @param conversationId
     * @return
     */
    public static ArrayList<ImMessage> QueryMessageByContent(String conversationId, String keyword) {
        ArrayList<ImMessage> arrayList = new ArrayList<>();

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // The keyword is wrapped in % on both sides, so any % or _ inside it also act as
            // wildcards. At most the 30 oldest matches are returned. An empty keyword matches
            // every non-null Content of the listed types.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where conversationId=? and Content_Type in ('0','1','5','11') and Content like ? " + " order by rowId " + " limit(30)",
                    new String[]{conversationId, "%" + keyword + "%"});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: QueryMessageWithConversationId. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 按照指定时间范围、文件类型或多种类型最近查询相关的聊天文件消息
     *
     * @param beginTime
     * @param endTime     time 的格式是 2015-10-21 14:43:01
     * @param fileMediaTypes
     * @return
     */
    public static ArrayList<ImMessage> GetRecentFiles(String beginTime, String endTime, String[] fileMediaTypes) {
        ArrayList<ImMessage> arrayList = new ArrayList<ImMessage>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            List<String> args = new ArrayList<>();
            // Spans all conversations. The args list must grow in the same order as the
            // placeholders: beginTime first, then endTime if present, then one entry per file
            // extension.
            String sql = "select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where  Content_Type in ('1','2','3','4','5','10') and send_Time>=?";
            args.add(beginTime);

            // A null endTime leaves the range open at the top.
            if (endTime != null) {
                sql = String.format("%s  and send_Time<=?", sql);
                args.add(endTime);
            }

            if (fileMediaTypes != null) {
                StringBuilder strRange = new StringBuilder();
                for (String s : fileMediaTypes) {
                    strRange.append("?,");
                    args.add(s);
                }
                // Drops the trailing comma. For {"pdf","doc"}, the builder goes from "?,?," to
                // "?,?", which appends " and File_Ext in (?,?)" with both extensions added to
                // args.
                strRange.deleteCharAt(strRange.length() - 1);
                sql = sql + String.format(" and File_Ext in (%s)", strRange.toString());
            }

            // The newest matching files come first.
            sql = sql + " order by rowId desc";

            Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }

            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetRecentFiles  error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * 获取所有的图片
     */
    public static ArrayList<ImMessage> getAllChatFiles(String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<ImMessage>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Only Content_Type '5' rows of this conversation are returned, newest first, with no
            // limit.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where  Content_Type = '5'"
                    + "and conversationId=? "
                    + "order by rowId desc",
            new String[]{conversationId});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }

            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetRecentFiles  error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * The paged form of getAllChatFiles. Offset counts from the newest type '5' message, so offset
     * 0 with limit 20 returns the 20 latest.
     */
    public static ArrayList<ImMessage> getChatFiles(int limit,int offset, String conversationId) {
        ArrayList<ImMessage> arrayList = new ArrayList<ImMessage>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where  Content_Type = '5'"
                    + "and conversationId=? "
                    + "order by rowId desc "
                    + "limit ? offset ?",
                    new String[]{
                            conversationId,
                            String.valueOf(limit),
                            String.valueOf(offset)});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetRecentFiles  error:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * Filters type '5' rows by a substring of Content, which holds the file name for these
     * messages. The same wildcard behaviour applies as in QueryMessageByContent.
     */
    public static ArrayList<ImMessage> getChatFilesByContent(String conversationId,String keyword) {

        ArrayList<ImMessage> arrayList = new ArrayList<ImMessage>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time,rowId "
                    + "from ImMessage where  Content_Type = '5'"
                    + "and conversationId=? "
                    + "and Content like ? "
                    + "order by rowId desc",
                    new String[]{conversationId, "%" + keyword + "%"});
            while (cursor.moveToNext()) {
                ImMessage msg = BuildMessage(cursor);
                msg.RowId = cursor.getInt(16);
                arrayList.add(msg);
            }

            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetRecentFiles  error:" + e.getMessage());
        }

        return arrayList;
    }


    /**
     * 查询conversationId中最后一条消息
     *
     * @param conversationId
     * @return
     */
    public static ImMessage GetLastMessage(String conversationId) {
        // Get the last message in a conversation.
        ImMessage msg = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // The last message is the row with the highest rowid. null is returned for an empty
            // conversation or on error.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + " from ImMessage where conversationId=? order by rowid desc limit (1)",
                    new String[]{conversationId});
            if (cursor.moveToNext()) {
                msg = BuildMessage(cursor);
            }

            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetLastMessage. ConversationId:" + conversationId + ",error:" + e.getMessage());
        }

        return msg;
    }

    /**
     * 获取发件人的名称
     *
     * @param senderId
     * @return
     */
    public static String GetSenderName(String senderId) {
        String senderName = "";
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Looks across all conversations and returns the name stored on this sender's most
            // recent row, or "" if the sender never appears.
            Cursor cursor = db.rawQuery("select sender_name from ImMessage where sender=? order by rowid desc limit (1)",
                    new String[]{senderId});
            if (cursor.moveToNext())
                senderName = cursor.getString(0);

            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: GetSenderName. senderId:" + senderId + ",error:" + e.getMessage());
        }

        return senderName;
    }

    /**
     * 处理添加好友的消息
     *
     * @param msg
     * @return
     */
    private static ImMessage HandleFriendMessage(ImMessage msg) {
        ImMessage preMessage = null;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // Sent friend messages are keyed by FileExt and received ones by FileName. The key is
            // matched against both Content and file_ext, so the earlier row is found whichever way
            // it was stored.
            String strKey = msg.IsSend ? msg.FileExt : msg.FileName;

            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
				+ "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + " from ImMessage where conversationId=? and (Content=? or file_ext=?)",
                    new String[]{msg.ConversationId, strKey, strKey});

            // Only the first match is used, even if several rows share the key.
            if (cursor.moveToNext()) {
                preMessage = BuildMessage(cursor);
                // The returned message keeps the old row's id but carries the new time and type,
                // and AddMessage treats any non-null result as already stored.
                preMessage.SendTime = msg.SendTime;
                preMessage.MediaType_2 = msg.MediaType_2;

                // Sender, time, type, direction, content and extension on the old row are all
                // overwritten, which leaves one row per friend exchange. The incoming message's
                // own Mid is never written.
                db.execSQL("update ImMessage set sender=?, sender_name=?, Send_Time=?,Content_Type=?,IsSend=?,Update_Time=?,Content=?,file_ext=? where id=? ",
                        new Object[]{
                                msg.Sender,
                                msg.SenderName,
                                Util.DateTimeToString(preMessage.SendTime),
                                preMessage.MediaType_2.getValue(),
                                msg.IsSend ? 1 : 0,
                                Util.DateNowToString(),

                                msg.FileName,
                                msg.FileExt,
                                preMessage.Mid});
            }
            cursor.close();

        } catch (Exception ex) {
            Log.v("sql", "Method: HandleFriendMessage error:" + ex.getMessage());
        }

        return preMessage;
    }

    /**
     * 将回话中的撤回的消息更新下
     *
     * @param db
     * @param msg
     */
    private static void CancelBackMessage(SQLiteDatabase db, ImMessage msg) {
        // Uses the caller's open database so it can run inside AddMessage's helper. Errors are
        // logged here and not passed back to the caller.
        try {
            // 更新消息
            db.execSQL("update ImMessage set Content_Type=?,Content=?,status=? where id=? ",
                    new Object[]{
                            msg.MediaType_2.getValue(),
                            msg.FileName,
                            msg.State.getValue(),
                            msg.Mid});

            // 更新回话中最后一条消息
            ConversationDao.SetLastMessage(msg);

        } catch (Exception ex) {
            Log.v("sql", "Method: CancelBackMessage error:" + ex.getMessage());

        }
    }

    /**
     * 将回话中的撤回的消息更新下
     *
     * @param msg
     */
    public static void CancelBackMessage(ImMessage msg) {

        // The overload for callers that hold no database handle. It opens a helper and delegates
        // to the method above.
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            CancelBackMessage(db, msg);
        } catch (Exception e) {
            Log.v("sql", "Method: CancelBackMessage error:" + e.getMessage());
        }
    }

    /**
     * 获取message
     *
     * @param mid
     * @return
     */
    public static ImMessage GetMessage(String mid) {
        ImMessage msg = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Same as GetMessageById, except RowId is not selected, so it stays unset.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                            + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                            + " from ImMessage where id=? ",
                    new String[]{mid});

            if (cursor.moveToNext()) {
                msg = BuildMessage(cursor);
            }

            cursor.close();
        } catch (Exception ex) {
            Log.v("sql", "Method: GetLastMessage. ConversationId:" + mid + ",error:" + ex.getMessage());
        }

        return msg;
    }

    /**
     * 处理视频会议的消息
     *
     * @param msg
     * @return
     */
    private static ImMessage HandleVideoConferenceMessage(ImMessage msg) {
        ImMessage preMessage = null;

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // The match is on Handle_Url alone, across every conversation.
            Cursor cursor = db.rawQuery("select id,conversationId,sender,sender_name,send_Time,status,IsSend,"
                    + "Content,Content_Type,md5,file_ext,file_length,File_Finished_Length,Alarm_Title,Handle_Url,Update_Time "
                    + " from ImMessage where Handle_Url=?",
                    new String[]{msg.HandleUrl});

            if (cursor.moveToNext()) {
                preMessage = BuildMessage(cursor);
                preMessage.SendTime = msg.SendTime;
                // Every row with this Handle_Url gets the new time, content and status. The
                // returned preMessage only reflects the first row plus the new SendTime.
                db.execSQL("update immessage set send_Time=?, Content=?, status=? where Handle_Url=?", new String[]{Util.DateTimeToString(msg.SendTime), msg.FileName, msg.State.getValue(), msg.HandleUrl});
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: HandleVideoConferenceMessage error:" + e.getMessage());
        }

        return preMessage;
    }

    /**
     * 更新添加好友消息
     *
     * @param msg
     */
    public static void SetFriendMessage(ImMessage msg) {

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // Only the send time, type and update time change. Sender and content stay as stored,
            // and an unknown Mid updates nothing.
            db.execSQL("update ImMessage set Send_Time=?,Content_Type=?,Update_Time=? where id=? ",
                    new Object[]{
                            Util.DateTimeToString(msg.SendTime),
                            msg.MediaType_2.getValue(),
                            Util.DateNowToString(),
                            msg.Mid});

        } catch (Exception ex) {
            Log.v("sql", "Method: SetFriendMessage error:" + ex.getMessage());
        }
    }

    /**
     * 根据cursor 建ImMessage
     *
     * @param cursor
     * @return
     */
    public static ImMessage BuildMessage(Cursor cursor) {
        // Reads columns 0 to 15 by position. Every select that calls this must list id,
        // conversationId, sender, sender_name, send_Time, status, IsSend, Content, Content_Type,
        // md5, file_ext, file_length, File_Finished_Length, Alarm_Title, Handle_Url and
        // Update_Time in that order.
        ImMessage msg = new ImMessage();
        msg.Mid = cursor.getString(0);
        msg.ConversationId = cursor.getString(1);
        msg.Sender = cursor.getInt(2);
        msg.SenderName = cursor.getString(3);
        msg.SendTime = Util.StringToDate(cursor.getString(4));
        msg.State = MessageState.findByValue(cursor.getString(5));
        // IsSend is stored by AddMessage as the integer 1 or 0, which getString returns as "1" or
        // "0".
        msg.IsSend = cursor.getString(6).equals("1") ? true : false;
        msg.MediaType_2 = MediaType.findByValue(cursor.getInt(8));
        // Column 7 goes to Text for Text and Alarm messages and to FileName for all others,
        // mirroring how AddMessage filled Content.
        if (msg.MediaType_2 == MediaType.Text || msg.MediaType_2 == MediaType.Alarm)
            msg.Text = cursor.getString(7);
        else
            msg.FileName = cursor.getString(7);
        // Md5 is the raw blob. isUsedMessages matches other rows on its hex form.
        msg.Md5 = cursor.getBlob(9);
        msg.FileExt = cursor.getString(10);
        msg.FileLength = cursor.getInt(11);
        msg.FinishedLength = cursor.getLong(12);
        msg.AlarmTitle = cursor.getString(13);
        msg.HandleUrl = cursor.getString(14);
        // 未知的消息类型按文本显示升级提示
        if (msg.MediaType_2 == null) {
            msg.MediaType_2 = MediaType.Text;
            msg.Text = "未知消息类型，请升级客户端";
        }

        return msg;
    }

}
