/*
 * Stores, orders and looks up favorites in an SQLCipher-encrypted SQLite database, and also
 * handles a separate Server_Favorite table and a conversation search by name. Each public method
 * opens its own DbHelper.Private() in try-with-resources, runs its SQL, then logs and swallows any
 * exception, returning a default instead. Rows in the favorite table belong to a group and carry a
 * sort_index. insertFavorite places new rows after or before the group's current range.
 * UpdateFavorite makes a group match a list of ids by calling insertFavorite and DeleteById. Move
 * rewrites sort_index values to shift one row to the top, up, down or bottom.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.im.ImConversation;
import cn.rennevex.model.Favorite;
import cn.rennevex.util.DbHelper;

import im.FavoriteInfo;
import im.TagType;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteDao {

    /**
     * 根据GroupId获取Favorite
     */
    public static ArrayList<Favorite> GetFavoritesByGroupId(int groupId) {
        // Returned as is on error, so the caller gets an empty list, or only the rows read before
        // the failure.
        ArrayList<Favorite> result = new ArrayList<>();
        try {
            try (DbHelper helper = DbHelper.Private()) {
                // groupId is an int, so concatenating it yields a plain number. Ordering by
                // sort_index ascending gives display order. Column positions 0 to 4 here are the
                // ones read by the getters below.
                String sql = "select ID,GroupID,Type,CollectedID,Sort_Index from favorite where GroupID=" + groupId + " order by sort_index";
                Cursor cursor = helper.Get().rawQuery(sql, new String[]{});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Favorite f = new Favorite();
                        f.setId(cursor.getInt(0));
                        f.setGroupId(cursor.getInt(1));
                        f.setType(cursor.getString(2));
                        f.setCollectedID(cursor.getInt(3));
                        f.setSortIndex(cursor.getInt(4));
                        result.add(f);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e("Sql", "groupid:" + groupId + ",GetFavoritesByGroupId:" + e.getMessage());
        }
        return result;
    }

    /**
     * @param collectedID 重复收藏的唯一ID,这个是fromId,或者是GroupId
     * @param groupId     收藏组id
     */
    public static int DeleteById(int collectedID, int groupId) {
        // Stays -1 only if an exception is thrown; a delete that matches no row still returns 1.
        int result = -1;
        try (DbHelper helper = DbHelper.Private()) {
            SQLiteDatabase db = helper.Get();
            // Remaining rows keep their sort_index values, so the group's indexes are not
            // renumbered after a removal.
            db.execSQL(" delete from Favorite where GroupID=" + groupId + " and CollectedID=" + collectedID);
            result = 1;
        } catch (Exception e) {
            Log.v("sql", e.getMessage());
        }
        return result;
    }

    /**
     * Returns the existing row id when the (collectedID, groupId) pair is already stored, groupId
     * after a new insert, or 1 on an exception. For example, if the pair exists with id 7, it
     * returns 7 and writes nothing.
     */
    public static int insertFavorite(String type, int collectedID, int groupId, boolean isDown) {
        SQLiteDatabase db = null;
        int result = 1;

        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            // The duplicate check runs on the same connection inside the transaction. When the
            // pair exists, setTransactionSuccessful is never called, so the finally block rolls
            // back the empty transaction.
            result = GetIdByProperty(collectedID, groupId, db);
            if (result < 0) {
                // The new id is max(id) + 1 across all groups: a table whose highest id is 12
                // gives 13. An empty table yields NULL, which the isNull check turns into id 0.
                int id = 0;
                Cursor cursor = db.rawQuery("select max(id) from Favorite", new String[0]);
                if (cursor.moveToNext() && !cursor.isNull(0)) {
                    id = cursor.getInt(0);
                    ++id;
                }
                cursor.close();

                int newIndex = 0;
                // isDown appends after the group's largest sort_index; otherwise the row goes
                // before the smallest. With indexes 0 to 4, isDown gives 5 and the other branch
                // gives -1.
                if (isDown) {//从上向下就是正序
                    cursor = db.rawQuery("select max(sort_index) from Favorite where GroupId=?", new String[]{String.valueOf(groupId).toString()});
                    if (cursor.moveToNext()) {
                        newIndex = cursor.getInt(0) + 1;
                    }
                    cursor.close();
                } else {
                    cursor = db.rawQuery("select min(sort_index) from Favorite where GroupId=?", new String[]{String.valueOf(groupId).toString()});
                    if (cursor.moveToNext()) {
                        newIndex = cursor.getInt(0) - 1;
                    }
                    cursor.close();
                }
                db.execSQL(" insert into favorite (id, groupId,type,collectedId,sort_index) values(?, ?, ?, ?, ?)", new Object[]{id, groupId, type, collectedID, newIndex});
                // Reached only after the insert succeeds, so a failed insert is rolled back in the
                // finally block.
                db.setTransactionSuccessful();
                result = groupId;
            }
        } catch (Exception ex) {
            // An error returns 1, the same value as a successful insert into group 1.
            result = 1;
            Log.e("Sql", "Method: insertFavorite,error:" + ex.getMessage());
        } finally {
            if (db != null) {
                // endTransaction commits if setTransactionSuccessful was reached and rolls back
                // otherwise.
                db.endTransaction();
            }
        }
        return result;
    }


    /**
     * Makes a group's favorites equal to collectIds. Ids missing from the group are inserted, and
     * stored rows whose collectedID is absent from the list are deleted. Failures inside
     * insertFavorite and DeleteById are logged there and do not change the result, so this returns
     * -1 only for an exception raised in this method itself.
     */
    public static int UpdateFavorite(String type, List<Long> collectIds, int groupId, boolean isDown) {
        int result = 1;
        try {
            ArrayList<Favorite> favorites = GetFavoritesByGroupId(groupId);
            for (Long item : collectIds) {
                boolean isNew = true;
                for (Favorite temp : favorites) {
                    // The Long is unboxed and compared numerically with the int collectedID, not
                    // by reference.
                    if (item == temp.getCollectedID()) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    // Each insert opens its own connection and transaction, so a failure midway
                    // leaves the earlier inserts committed.
                    insertFavorite(type, item.intValue(), groupId, isDown);
                }
            }

            // favorites is the snapshot taken before the inserts. Rows just added are not scanned
            // here, and they are in collectIds anyway.
            for (Favorite item : favorites) {
                boolean isRemove = true;
                for (Long temp : collectIds) {
                    if (temp.intValue() == item.getCollectedID()) {
                        isRemove = false;
                        break;
                    }
                }
                if (isRemove) {
                    DeleteById(item.getCollectedID(), groupId);
                }
            }
        } catch (Exception ex) {
            Log.e("Sql", "Method: UpdateFavorite,error:" + ex.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * @param collectId 要移动的id,也可能是groupId
     * @param groupId   属于哪个组
     * @param type      移动方式
     */
    public static void Move(int collectId, Integer groupId, int type) {
        try (DbHelper helper = DbHelper.Private()) {
            SQLiteDatabase db = helper.Get();
            // Is -1 when the pair has no row.
            int oldIndex = GetCurrentIndex(collectId, groupId, db);
            switch (type) {
                // The rows above the moved one each shift down by one, and the moved row takes the
                // old minimum. For indexes 0,1,2,3, moving the row at 2 turns 0,1 into 1,2 and
                // gives the moved row 0.
                case 0://top
                {
                    Integer minIndex = null;
                    Cursor cursor = db.rawQuery("select min(sort_index) from Favorite where GroupId=" + groupId, new String[]{});
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(0)) {
                            minIndex = cursor.getInt(0);
                        }
                    }
                    cursor.close();

                    // Null only when the group has no rows, and then nothing is updated.
                    if (minIndex != null) {
                        db.execSQL("update Favorite set sort_index=sort_index+1 where GroupId=? and sort_index<?", new Object[]{groupId, oldIndex});
                        db.execSQL("update Favorite set sort_index=" + minIndex + " where GroupId=? and collectedid=?", new Object[]{groupId, collectId});
                    }
                }
                break;
                case 1://up
                    // Swaps with the row at oldIndex - 1. The neighbour is updated first: if the
                    // moved row were decremented first, the second update would match both rows.
                    // For example, moving the row at 3 makes the row at 2 become 3 and the moved
                    // row become 2. A row at index 0 or below is left in place.
                    if (oldIndex != -1 && oldIndex > 0) {
                        db.execSQL("update Favorite set sort_index=sort_index+1 where GroupId=? and sort_index=?", new Object[]{groupId, oldIndex - 1});
                        db.execSQL("update Favorite set sort_index=sort_index-1 where GroupId=? and collectedid=?", new Object[]{groupId, collectId});
                    }
                    break;
                case 2://down
                    // Mirror of the up case. The neighbour at oldIndex + 1 is decremented first,
                    // then the moved row is incremented. For example, moving the row at 1 makes
                    // the row at 2 become 1 and the moved row become 2.
                    if (oldIndex != -1) {
                        db.execSQL("update Favorite set sort_index=sort_index-1 where GroupId=? and sort_index=?", new Object[]{groupId, oldIndex + 1});
                        db.execSQL("update Favorite set sort_index=sort_index+1 where GroupId=? and collectedid=?", new Object[]{groupId, collectId});
                    }
                    break;
                // The rows below the moved one each shift up by one, and the moved row takes the
                // old maximum. For indexes 0,1,2,3, moving the row at 1 turns 2,3 into 1,2 and
                // gives the moved row 3.
                case 3://bottom
                {
                    Integer maxIndex = null;
                    Cursor cursor = db.rawQuery("select max(sort_index) from Favorite where GroupId=" + groupId, new String[]{});
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(0)) {
                            maxIndex = cursor.getInt(0);
                        }
                    }
                    cursor.close();

                    if (maxIndex != null) {
                        db.execSQL("update Favorite set sort_index=sort_index-1 where GroupId=? and sort_index>?", new Object[]{groupId, oldIndex});
                        db.execSQL("update Favorite set sort_index=" + maxIndex + " where GroupId=? and collectedid=?", new Object[]{groupId, collectId});
                    }
                }
                break;
            }
        } catch (Exception e) {
            // The method returns nothing, so this log line is the only trace of a failed move.
            String str = "collectedId:" + collectId + ",groupId:" + groupId + ",action:" + type;
            Log.e("Sql", "Method: Move," + str + ",error:" + e.getMessage());
        }
    }

    /**
     * Runs on the caller's connection. Returns the sort_index of the last matching row, or -1 when
     * none matches.
     */
    private static int GetCurrentIndex(int collectdId, Integer groupId, SQLiteDatabase db) {
        int index = -1;
        Cursor cursor = db.rawQuery("select sort_index from Favorite where GroupId=" + groupId + " and collectedid=" + collectdId, new String[]{});
        while (cursor.moveToNext()) {
            index = cursor.getInt(0);
        }
        cursor.close();
        return index;
    }

    /**
     * Reads on the caller's connection, so it sees that transaction's state. Returns the last
     * matching id, or -1 if there is none.
     */
    private static int GetIdByProperty(int collectedId, int groupId, SQLiteDatabase db) {
        int id = -1;
        Cursor cursor = db.rawQuery("select id from favorite where collectedId=? and groupId=?", new String[]{String.valueOf(collectedId), String.valueOf(groupId)});
        while (cursor.moveToNext()) {
            if (!cursor.isNull(0)) {
                id = cursor.getInt(0);
            }
        }
        cursor.close();
        return id;
    }

    public static void insertServerFavorite(FavoriteInfo message) {
        SQLiteDatabase db = null;
        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            // Contact and Content are both filled from getContent(), and the enum fields are
            // stored as their integer values.
            db.execSQL("insert into Server_Favorite (ID,Contact,Type,Content,FileSize,CreateTime,FavoriteType) values(?,?,?,?,?,?,?)",
                    new Object[]{message.getFavoriteId(), message.getContent(), message.getMedia().getValue(), message.getContent(),
                            message.getFileSize(), message.getCreateTime(), message.getType().getValue()});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "Method: insertFavorite,error:" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Newest rows come first by CreateTime. Only type and content are filled, read by position
     * from select *: column 10 as the type and column 3 as the content. These positions depend on
     * the table's column order.
     */
    public static ArrayList<FavoriteInfo> getServerFavorit() {
        ArrayList<FavoriteInfo> result = new ArrayList<>();
        try {
            try (DbHelper helper = DbHelper.Private()) {
                String sql = "select * from Server_Favorite order by CreateTime desc";
                Cursor cursor = helper.Get().rawQuery(sql, new String[]{});
                while (cursor.moveToNext()) {
                    FavoriteInfo f = new FavoriteInfo();
                    f.setType(TagType.findByValue(cursor.getInt(10)));
                    f.setContent(cursor.getString(3));
                    result.add(f);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("Sql", "Method: selectServerFavorite,error:" + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the last matching row, or null when nothing matches or an exception occurs. Column 0
     * supplies the favorite id.
     */
    public static FavoriteInfo getFavorite(String to, TagType tagType) {
        FavoriteInfo result = null;
        try {
            try (DbHelper helper = DbHelper.Private()) {
                String sql = "select * from Server_Favorite where Contact=? and FavoriteType=? ";
                Cursor cursor = helper.Get().rawQuery(sql, new String[]{to, String.valueOf(tagType.getValue())});
                while (cursor.moveToNext()) {
                    result = new FavoriteInfo();
                    result.setFavoriteId(cursor.getInt(0));
                    result.setType(TagType.findByValue(cursor.getInt(10)));
                    result.setContent(cursor.getString(3));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("Sql", "Method: selectFavorite,error:" + e.getMessage());
        }

        return result;
    }

    /**
     * Removes every Server_Favorite row for this contact and type inside one transaction.
     */
    public static void deleteServerFavorit(TagType type, String id) {
        SQLiteDatabase db = null;
        try (DbHelper helper = DbHelper.Private()) {
            db = helper.Get();
            db.beginTransaction();
            db.execSQL("delete from Server_Favorite where Contact=? and FavoriteType=?", new Object[]{id, type.getValue()});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "Method: DeleteServerFavorite,error:" + ex.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Substring match on Users_Name: "li" becomes "%li%". A % or _ inside name also acts as a LIKE
     * wildcard, and a null name becomes the text "%null%". The selected column order is what
     * ConversationDao.BuildConversation receives.
     */
    public static ArrayList<ImConversation> getContactsByFilter(String name) {
        ArrayList<ImConversation> contacts = new ArrayList<>();
        try {
            try (DbHelper helper = DbHelper.Private()) {
                String sql = "select ConversationId,Create_ContactId,Create_Time,Conversation_type,Status,Users_Account,Users_Name," +
                        "Unread_Count,No_Disturb,Sort_Index,Remind from conversation where Users_Name like ?";

                Cursor cursor = helper.Get().rawQuery(sql, new String[]{"%" + name + "%"});
                while (cursor.moveToNext()) {
                    ImConversation contact = ConversationDao.BuildConversation(cursor);
                    contacts.add(contact);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("Sql", "Method: ,error:" + ex.getMessage());
        }
        return contacts;
    }
}
