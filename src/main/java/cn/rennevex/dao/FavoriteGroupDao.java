/*
 * Reads and edits rows of the Private_Group table in the private SQLCipher database. Each public
 * method opens a DbHelper in try-with-resources, runs its SQL and reads rows through Build. Within
 * each Group_Type, Sort_Index holds the display order. Insert, delete and Move shift neighbouring
 * rows so that this order stays in step. Insert, update and delete wrap their writes in a
 * transaction, but Move does not. The contact lookups at the end read favorite rows from the
 * private database, then query phone or email rows joined to contact in the main database.
 * Failures are only logged, and callers see -1, null or an empty or partial list.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteGroupDao {
	/**
	 * Returns null both when no row has this id and when the query throws. The id is concatenated
	 * into the SQL text, and only the first matching row is read.
	 */
	public static FavoriteGroup GetFavoriteGroupById(int Id) {
		FavoriteGroup entity = null;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			Cursor cursor = db.rawQuery("Select id,Group_Name,Sort_Index,ConversationId,Group_Type from Private_Group where Id="+ Id + "", new String[] {});
			if (cursor.moveToNext()){
				entity = Build(cursor);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.e("Sql", "GetFavoriteGroupById:"+ ex.getMessage());
		}
		return entity;
	}
	/**
	 * Returns the groups of one Group_Type in ascending Sort_Index, so list position matches
	 * display order.
	 */
	public static List<FavoriteGroup> GetGroups(int mode) {
		List<FavoriteGroup> list = new ArrayList<FavoriteGroup>();
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			Cursor cursor = db.rawQuery("Select id,Group_Name,Sort_Index,ConversationId,Group_Type from Private_Group where Group_Type="+ mode + "  order by Sort_index", new String[] {});
			// Errors are logged, but a failure still looks like an empty or partial list to the
			// caller.
			while (cursor.moveToNext()) {
				list.add(Build(cursor));
			}
			cursor.close();
		} catch (Exception ex) {
			Log.e("Sql", "GetGroups:" + ex.getMessage());
		}

		return list;
	}

	// 联系人选择框
	public static List<FavoriteGroup> GetFavGroupNameListForSpanner(int mode) {
		// Runs the same query and mapping as GetGroups and differs only in its log tag.
		List<FavoriteGroup> list = new ArrayList<FavoriteGroup>();
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			Cursor cursor = db.rawQuery("Select id,Group_Name,Sort_Index,ConversationId,Group_Type from Private_Group where Group_Type="+ mode + "  order by Sort_index", new String[] {});
			while (cursor.moveToNext()) {
				list.add(Build(cursor));
			}
			cursor.close();
		} catch (Exception ex) {
			Log.e("Sql", "GetFavGroupNameListForSpanner:" + ex.getMessage());
		}

		return list;
	}

	/**
	 * 根据分组类型获取分组列表
	 * @param groupType
	 * @return
	 */
	public static ArrayList<FavoriteGroup> GetFavGroupList(int groupType) {
		// Runs the same query as GetGroups but returns an ArrayList.
		ArrayList<FavoriteGroup> grouplist = new ArrayList<>();
		try (DbHelper daoHelper = DbHelper.Private()) {
			SQLiteDatabase db = daoHelper.Get();
			Cursor cursor = db.rawQuery("Select id,Group_Name,Sort_Index,ConversationId,Group_Type from Private_Group where group_type="+ groupType + " order by Sort_index ", new String[] {});
			while (cursor.moveToNext()) {
				grouplist.add(Build(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql", "GetFavGroupList:" + e.getMessage());
		}
		return grouplist;
	}

	/**
	 * Reads columns by position, so every query passed here must select id, Group_Name,
	 * Sort_Index, ConversationId, Group_Type in exactly that order.
	 */
	private static FavoriteGroup Build(Cursor cursor) {
		FavoriteGroup group = new FavoriteGroup();
		group.setId(cursor.getInt(0));
		group.setName(cursor.getString(1));
		group.setSortIndex(cursor.getInt(2));
		group.setConversationId(cursor.getString(3));
		group.setGroupType(cursor.getInt(4));
		return group;
	}

	/**
	 * Returns the new id, or -1 on any failure, in which case the transaction ends unsuccessful
	 * and is rolled back. The id is max(id)+1 over the whole table, regardless of type; for
	 * example, ids 2, 3 and 5 give 6.
	 */
	public static int insertFavoriteGroup(String groupName, int sortIndex,int groupType) {
		int newid = -1;
		SQLiteDatabase db = null;
		try (DbHelper helper = DbHelper.Private()) {
			db = helper.Get();
			db.beginTransaction();
			Cursor cursor1 = db.rawQuery("select max(id) from Private_Group",new String[] {});
			if(cursor1 != null){
				// max() over an empty table still returns one row whose value is NULL, so the
				// isNull check picks 2 instead of reading that NULL.
				if(cursor1.moveToNext() &&!cursor1.isNull(0)) {
					newid = cursor1.getInt(0) + 1;
				} else {
					newid = 2;
				}
				cursor1.close();
			} else {
				newid = 2;
			}
			int total = 0;
			Cursor cursor2 = db.rawQuery("select count(*) from Private_Group where Group_Type="+ groupType, new String[] {});
			if (cursor2 != null) {
				if (cursor2.moveToNext()) {
					total = cursor2.getInt(0);
				}
				cursor2.close();
			}
			// When the requested slot lies within the existing range, every row of this type at or
			// after it moves down one to open the slot. For example, with indices 1, 2, 3 and
			// sortIndex 2 (total 3), the rows at 2 and 3 become 3 and 4, and the new row takes 2.
			// When sortIndex is greater than total, nothing shifts.
			if (sortIndex <= total) {
				String where = " where Group_Type=" + groupType +" and Sort_Index>=" + sortIndex;
				db.execSQL("update Private_Group set Sort_Index=Sort_Index+1" + where);
			}
			// Each new group gets a freshly generated ConversationId.
			db.execSQL("insert into Private_Group (Id, Group_Name,Sort_Index,ConversationId,Group_Type) values (?, ?, ?,?,?)",new Object[] { newid, groupName, sortIndex, Util.generateConversationId(), groupType });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			newid = -1;
			Log.e("Sql", "insertFavoriteGroup:" + ex.getMessage());
		} finally {
			// db is null only when helper.Get() threw before the transaction began.
			if (db != null)
				db.endTransaction();
		}
		return newid;
	}

	/**
	 * When the two ids differ, the two rows swap Sort_Index. For example, from (id 3, index 1) and
	 * to (id 4, index 2) end with id 3 at 2 and id 4 at 1. Returns from's id on success, otherwise
	 * -1.
	 */
	public static int UpdateFavoriteGroup(FavoriteGroup from, FavoriteGroup to) {
		int Id = -1;
		SQLiteDatabase db = null;
		try (DbHelper helper = DbHelper.Private()) {
			db = helper.Get();
			db.beginTransaction();
			if (from.getId() != to.getId()) { // 顺序不变不用移动
				String sql = "update Private_Group  set  Sort_Index=? where Id=?";
				db.execSQL(sql, new Object[] { to.getSortIndex(), from.getId() });
				db.execSQL(sql,new Object[] { from.getSortIndex(), to.getId() });
			}
			// The name written comes from `from`, and it is written to `from`'s row even when no
			// swap happened.
			String sql = "update Private_Group  set  Group_Name=? where Id=?";
			db.execSQL(sql, new Object[] { from.getName(), from.getId() });
			db.setTransactionSuccessful();
			// 成功后返回主键
			Id = from.getId();
		} catch (Exception ex) {
			Log.e("Sql", "UpdateFavoriteGroup:" + ex.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}
		return Id;
	}

	/**
	 * Returns 1 even when no row has this id; -1 means only that an exception was thrown. No
	 * transaction is used.
	 */
	public static int UpdateFavoriteGroupCId(int groupId, String conId) {
		int result = 1;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			String sql = "update Private_Group set ConversationId=? where id=?";
			db.execSQL(sql, new String [] {conId, String.valueOf(groupId)});
		} catch (Exception e) {
			result = -1;
			Log.e("Sql", "UpdateFavoriteGroupCId:" + e.getMessage());
		}
		return result;
	}

	/**
	 * Follows the same result rule as UpdateFavoriteGroupCId: 1 unless the statement throws.
	 */
	public static int UpdateFavoriteGroupName(int groupId, String groupName) {
		int result = 1;
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			String sql = "update Private_Group set Group_Name=? where id=?";
			db.execSQL(sql, new String [] {groupName, String.valueOf(groupId)});
		} catch (Exception e) {
			result = -1;
			Log.e("Sql", "UpdateFavoriteGroupName:" + e.getMessage());
		}
		return result;
	}

	/**
	 * 计数为1，不允许删除
	 * @param groupId
	 * @return
	 *      1  删除有效
	 *      2  删除无效
	 */
	public static int delete(int groupId) {
		// Returns -1 when an exception is thrown, in addition to the 1 and 2 values listed above.
		int result = -1;
		SQLiteDatabase db = null;
		try (DbHelper daoHelper = DbHelper.Private()) {
			int count = 0;
			db = daoHelper.Get();
			// Counts the whole table, not one Group_Type, so the last row of a type can still be
			// deleted while other types have rows.
			Cursor cursor1 = db.rawQuery("select count(*) from Private_Group",new String[]{});
			if(cursor1 != null){
				if(cursor1.moveToNext())
					count = cursor1.getInt(0);
				cursor1.close();
			}
			if (count == 1) {
				//删除无效
				result = 2;
			} else {
				db.beginTransaction();
				// Closes the gap left by the deleted row. Rows of the same type with a higher
				// Sort_Index move up one, so indices 1, 2, 3 with 2 deleted become 1, 2. An
				// unknown id matches nothing here and in the delete, yet still returns 1.
				db.execSQL("update Private_Group set Sort_Index=Sort_Index-1 where Group_Type=(select Group_Type from Private_Group where id="+ groupId + ") and Sort_Index>(select Sort_Index from Private_Group where id="+ groupId + ")");
				db.delete("Private_Group", "id="+groupId,null);
				db.setTransactionSuccessful();
				result = 1;
			}
		} catch (Exception e) {
			Log.e("sql", e.getMessage());
		} finally {
			// Only a transaction that was actually begun is ended.
			if (db != null && db.inTransaction())
				db.endTransaction();
		}
		return result;
	}

	/**
	 * 移动联系人分组
	 * @param groupId
	 * @param act      0 上移置顶，1 上移，2 下移，3 下移置底
	 * @param groupType
	 */
	public static void Move(int groupId, int act, int groupType) {
		try (DbHelper helper = DbHelper.Private()) {
			SQLiteDatabase db = helper.Get();
			// from is -1 when the id does not exist.
			int from = GetCurrentIndex(groupId, db);
			switch (act) {
				case 0: {
					int min = -1;
					Cursor cursor1 = db.rawQuery("select min(sort_index) from Private_Group where Group_Type="+ groupType, new String[] {});
					while (cursor1.moveToNext()) {
						min = cursor1.getInt(0);
					}
					cursor1.close();
					// Moving to the top only happens above a per-type threshold: from>2 for
					// CUSTOMER_GROUP_TYPE, from>1 for INERT_GROUP_TYPE, and never for any other
					// type. Rows below from shift down one and the group takes the old minimum.
					// For example, INERT indices 1..5 with from 4 leave rows 1, 2, 3 at 2, 3, 4,
					// and the group at 1.
					if ((from>2&&groupType== FavoriteGroup.CUSTOMER_GROUP_TYPE)|| (from>1&&groupType== FavoriteGroup.INERT_GROUP_TYPE)) {
						db.execSQL("update Private_Group set sort_index=sort_index+1 where Group_Type="+ groupType +" and sort_index<?", new Object[] {from});
						db.execSQL("update Private_Group set sort_index="+min+" where id=? ",new Object[] {groupId});
					}
					break;
				}
				case 1:
					if ((from>2&&groupType== FavoriteGroup.CUSTOMER_GROUP_TYPE)|| (from>1&&groupType== FavoriteGroup.INERT_GROUP_TYPE)) {
						// Swaps the group with its neighbour above. With from 3, the row at 2
						// becomes 3 and the group becomes 2.
						db.execSQL("update Private_Group set sort_index=sort_index+1 where Group_Type="+ groupType+" and  sort_index=? ",new Object[] { from - 1 });
						db.execSQL("update Private_Group set sort_index=sort_index-1 where id=?",new Object[] {groupId});
					}
					break;
				case 2: {
					int max = -1;
					// The limit is the largest sort_index within this type. A row already at that
					// index does not move.
					Cursor cursor1 = db.rawQuery("select max(sort_index) from Private_Group where Group_Type="+ groupType, new String[] {});
					while (cursor1.moveToNext()) {
						max = cursor1.getInt(0);
					}
					cursor1.close();
					if (max != -1 && from < max) {
						// Swaps the group with its neighbour below. With from 2 and max 4, the row
						// at 3 becomes 2 and the group becomes 3.
						db.execSQL("update Private_Group set sort_index=sort_index-1 where Group_Type="+ groupType +" and  sort_index=? ",new Object[] { from + 1 });
						db.execSQL("update Private_Group set sort_index=sort_index+1 where id=?",new Object[] {groupId});
					}
					break;
				}
				case 3: {
					int max = -1;
					Cursor cursor1 = db.rawQuery("select max(sort_index) from Private_Group where Group_Type="+ groupType, new String[] {});
					while (cursor1.moveToNext()) {
						max = cursor1.getInt(0);
					}
					cursor1.close();

					if (max != -1 && from < max) {
						// Moves the group to the bottom. Every later row of this type moves up one
						// and the group takes max. For example, indices 1..4 with from 2 leave
						// rows 3, 4 at 2, 3, and the group at 4.
						db.execSQL("update Private_Group set sort_index=sort_index-1 where Group_Type="+ groupType +" and  sort_index>?",new Object[] {from});
						db.execSQL("update Private_Group set sort_index="+max+" where id=? ",new Object[] {groupId});
					}
					break;
				}
			}
		} catch (Exception e) {
			// Each statement above runs on its own, so if a later statement fails, the earlier
			// shift stays applied.
			String des = "id:" + groupId+ ",action:" + act;
			Log.e("Sql", "Method: Move," + des + ",error:" + e.getMessage());
		}

	}

	/**
	 * Uses the caller's open database. Returns the sort_index of the last matching row, or -1 when
	 * the id has no row.
	 */
	private static int GetCurrentIndex(int faId, SQLiteDatabase db) {
		int index = -1;
		Cursor cursor = db.rawQuery("select sort_index from Private_Group where id="+ faId, new String[] {});
		while (cursor.moveToNext()) {
			index = cursor.getInt(0);
		}
		cursor.close();
		return index;
	}

	/**
	 * Reads collectedId values of favorite rows with type=1 in this group from the private
	 * database, then fetches their phone numbers from the main database.
	 */
	public static ArrayList<String> getMobilesById(Integer id){
		ArrayList<String> tels = new ArrayList<String>();
		ArrayList<String> contactids = new ArrayList<String>();
		try(DbHelper mHelper = DbHelper.Main(); DbHelper pHelper = DbHelper.Private();) {
			SQLiteDatabase db = mHelper.Get();
			Cursor cursor = pHelper.Get().rawQuery("select collectedId from favorite where type=1 and groupId=?",new String[]{id.toString()});
			while (cursor.moveToNext()) {
				contactids.add(cursor.getString(0));
			}
			cursor.close();
			StringBuilder sql=new StringBuilder();
			sql.append("select b.phone_number, b.phone_type from phone b, contact a where a.id=b.contact and a.id in (");
			// Builds the IN list by writing the ids comma-separated without quotes, so ids 5, 8, 9
			// give "5,8,9".
			for (int i = 0; i < contactids.size(); i++) {
				if(i<contactids.size()-1){
					sql.append(contactids.get(i));
					sql.append(",");
				}
				else{
					sql.append(contactids.get(i));
				}
			}
			sql.append(")");
			Cursor c = db.rawQuery(sql.toString(),new String[] {});
			while (c.moveToNext()) {
				String phoneNumber = c.getString(0);
				// Only when phone_type reads as the string "0" is one leading zero removed, so
				// "0123" becomes "123". An exception inside this loop ends it and returns the
				// numbers gathered so far.
				if (c.getString(1).equals("0") && phoneNumber.startsWith("0")) {
					phoneNumber = phoneNumber.substring(1);
				}
				tels.add(phoneNumber);
			}
			c.close();
		}catch (Exception e){
			Log.e("Sql", "Method: getMobilesByGroupId,error:" + e.getMessage());
		}
		return tels;
	}

	/**
	 * Uses the same two-step id lookup as getMobilesById, then returns each address formatted as
	 * "name <email>".
	 */
	public  static  ArrayList<String> getEmailsById(Integer id){
		ArrayList<String> mails = new ArrayList<String>();
		ArrayList<String> contactids = new ArrayList<String>();
		try(DbHelper mHelper = DbHelper.Main();DbHelper pHelper = DbHelper.Private();){
			SQLiteDatabase db = mHelper.Get();
			Cursor cursor = pHelper.Get().rawQuery("select collectedId from favorite where type=1 and groupId=?",new String[]{id.toString()});
			while (cursor.moveToNext()) {
				contactids.add(cursor.getString(0));
			}
			cursor.close();
			StringBuilder sql=new StringBuilder();
			sql.append("select b.contact_email,a.name from email b, contact a where a.id=b.contact and a.id in (");
			for (int i = 0; i < contactids.size(); i++) {
				if(i<contactids.size()-1){
					sql.append(contactids.get(i));
					sql.append(",");
				}
				else{
					sql.append(contactids.get(i));
				}
			}
			sql.append(")");
			Cursor c = db.rawQuery(sql.toString(),new String[] {});
			while (c.moveToNext()) {
				mails.add(c.getString(1)+" <"+c.getString(0)+">");
			}
			c.close();
		}catch (Exception e){
			Log.e("Sql", "Method: getEmailsById,error:" + e.getMessage());
		}
		return mails;
	}

	/**
	 * Runs the same query as getEmailsById but returns pairs with the address as key and the
	 * contact name as value. Its log message reuses the getEmailsById label.
	 */
	public static ArrayList<KeyValue> getEmailsValuesById(Integer id){

		ArrayList<KeyValue> mails = new ArrayList<KeyValue>();
		ArrayList<String> contactids = new ArrayList<String>();
		try(DbHelper mHelper = DbHelper.Main();DbHelper pHelper = DbHelper.Private();){
			SQLiteDatabase db = mHelper.Get();
			Cursor cursor = pHelper.Get().rawQuery("select collectedId from favorite where type=1 and groupId=?",new String[]{id.toString()});
			while (cursor.moveToNext()) {
				contactids.add(cursor.getString(0));
			}
			cursor.close();
			StringBuilder sql=new StringBuilder();
			sql.append("select b.contact_email,a.name from email b, contact a where a.id=b.contact and a.id in (");
			for (int i = 0; i < contactids.size(); i++) {
				if(i<contactids.size()-1){
					sql.append(contactids.get(i));
					sql.append(",");
				}
				else{
					sql.append(contactids.get(i));
				}
			}
			sql.append(")");
			Cursor c = db.rawQuery(sql.toString(),new String[] {});
			while (c.moveToNext()) {
				KeyValue kvp=new KeyValue();
				kvp.setKey(c.getString(0));
				kvp.setValue(c.getString(1));
				mails.add(kvp);
			}
			c.close();
		}catch (Exception e){
			Log.e("Sql", "Method: getEmailsById,error:" + e.getMessage());
		}
		return mails;
	}
}
