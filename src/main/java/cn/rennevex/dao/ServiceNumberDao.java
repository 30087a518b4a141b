/*
 * Reads and writes service-number rows in the Service_Number_Config table of an encrypted
 * SQLCipher database. Each method opens its own DbHelper.Main() connection in try-with-resources,
 * runs one statement and maps result rows through Build. Failures are logged under the "Sql" tag
 * rather than thrown, so callers get null, an empty or partial list, or a silent no-op. The two
 * unsubscribed listings join against the contact table, cap rows by the logged-on contact's
 * security level and skip any ID that ServiceNumberManage reports as subscribed.
 */
package cn.rennevex.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.ServiceNumber;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.ServiceNumberManage;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ServiceNumberDao {
	
	/**
	 * Maps only the first matching row and returns null when nothing matches or the query throws,
	 * including a null ID, whose toString call fails inside the try.
	 */
	public static ServiceNumber GetServiceNumberByID(Integer ServiceNumberID) {
		ServiceNumber item = null;
		try (DbHelper helper = DbHelper.Main()) {
			SQLiteDatabase db = helper.Get();
			
			Cursor cursor = db.rawQuery("select ID,Service_ID,Service_name,Service_Description,Callback_URL,Menu_Config,Keyword_Config from Service_Number_Config where ID=?", new String[]{ServiceNumberID.toString()});
			if (cursor.moveToNext()){
				item = Build(cursor);
			}
			cursor.close();
			
		} catch (Exception e) {
			Log.e("Sql"," GetServiceNumberByID:" + e.getMessage());
		}
		return item;
	}
	
    /**
     * Same lookup as by ID, but keyed on the textual Service_ID column, so the first row is
     * returned if several share one Service_ID.
     */
    public static ServiceNumber GetServiceNumberByServiceID(String ServiceID) {
        ServiceNumber item = null;
        try (DbHelper helper = DbHelper.Main()) {
            SQLiteDatabase db = helper.Get();

            Cursor cursor = db.rawQuery("select ID,Service_ID,Service_name,Service_Description,Callback_URL,Menu_Config,Keyword_Config from Service_Number_Config where Service_ID=?", new String[]{ServiceID});
            if (cursor.moveToNext()){
                item = Build(cursor);
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("Sql"," GetServiceNumberByServiceID:" + e.getMessage());
        }
        return item;
    }
	
	public static ArrayList<ServiceNumber> GetUnSubscribeServiceNumbers() {
		ArrayList<ServiceNumber> list = new ArrayList<ServiceNumber>();
		try (DbHelper helper = DbHelper.Main()) {
			SQLiteDatabase db = helper.Get();
			
			// A service number is listed only if a contact row shares its ID and that contact's
			// view_level does not exceed the current user's level; with level 3, view_level 0 to 3
			// pass and 4 is dropped. The extra view_level column is selected but Build never reads
			// it.
			Cursor cursor = db.rawQuery("select s.ID,Service_ID,Service_name,Service_Description,Callback_URL,Menu_Config,Keyword_Config,view_level from Service_Number_Config s inner join contact c on s.ID==c.id where c.view_level<=?", new String[]{String.valueOf(Util.getLastLogonContact().getSecurityLevel())});
			while (cursor.moveToNext()){
				// Column 0 is s.ID, so subscribed services are filtered in Java after the query
				// rather than in SQL.
				if(ServiceNumberManage.IsSubscribeServiceNumber(cursor.getInt(0)))
					continue;
				ServiceNumber item = Build(cursor);
				list.add(item);
			}
			cursor.close();
			
		} catch (Exception e) {
			Log.e("Sql"," GetServiceNumberByID:" + e.getMessage());
		}
		return list;
	}
	
	public static ArrayList<ServiceNumber> GetSearchUnSubscribeServiceNumbers(String name) {
		ArrayList<ServiceNumber> list = new ArrayList<ServiceNumber>();
		try(DbHelper helper = DbHelper.Main()) {
			SQLiteDatabase db = helper.Get();
			// The search text is wrapped as %text% and bound three times, one per LIKE
			// placeholder, matching contact name or either spelling column; "ab" finds "cabin".
			Cursor cursor = db.rawQuery("select s.ID,Service_ID,Service_name,Service_Description,Callback_URL,Menu_Config,Keyword_Config from Service_Number_Config s inner join contact c on s.ID==c.id where c.view_level<=? and (c.name like ? or c.simple_spell like ? or c.full_spell like ?)", 
					new String[]{
							String.valueOf(Util.getLastLogonContact().getSecurityLevel()),
							"%" + name + "%",
							"%" + name + "%",
							"%" + name + "%" });
			while (cursor.moveToNext()){
				if(ServiceNumberManage.IsSubscribeServiceNumber(cursor.getInt(0)))
					continue;
				ServiceNumber item = Build(cursor);
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Sql"," GetServiceNumberByID:" + e.getMessage());
		}
		return list;
	}
	
	public static void Insert(ServiceNumber item) {
		try (DbHelper helper = DbHelper.Main()) {
			SQLiteDatabase db = helper.Get();
			
			ContentValues values = new ContentValues();
			values.put("Service_name", item.getServiceName());
			values.put("Callback_URL", item.getCallbackURL());
			
			// Only the name and callback URL are stored; the remaining columns take whatever the
			// table defines for them.
			db.insert("Service_Number_Config", "ID" ,values);
		} catch (Exception e) {
			Log.e("Sql","InsertServiceNumberByID:" + e.getMessage());
		}
	}
	
	public static void Update(ServiceNumber item) {
		try (DbHelper helper = DbHelper.Main()) {
			SQLiteDatabase db = helper.Get();
			ContentValues values = new ContentValues();
			values.put("Callback_URL", item.getCallbackURL());
			
			// Changes only the callback URL of the row whose ID equals item.getID(); an unknown ID
			// updates nothing and reports no error.
			db.update("Service_Number_Config", values, "ID=?", new String[]{String.valueOf(item.getID())});
			
			
		} catch (Exception e) {
			Log.e("Sql","UpdateServiceNumberByID:" + e.getMessage());
		}
	}
	
	/**
	 * Reads by position, so every query feeding this must list ID, Service_ID, name, description,
	 * callback URL, menu and keyword config first and in that order.
	 */
	private static ServiceNumber Build(Cursor cursor)
	{
		ServiceNumber item = new ServiceNumber();
		item.setID(cursor.getInt(0));
		item.setServiceID(cursor.getString(1));
		item.setServiceName(cursor.getString(2));
		item.setServiceDescription(cursor.getString(3));				
		item.setCallbackURL(cursor.getString(4));
		item.setMenuConfig(cursor.getString(5));
		item.setKeywordConfig(cursor.getString(6));
		return item;
	}
}
