/*
 * Keeps version counters in Log_Version, one row per fixed id: 6000 local, 1000 data, 2000 config
 * and 3000 user data. Each getter reads through DbHelper.Main() and returns 0 when the row is
 * absent or the query fails. The config and user-data setters write through DbHelper.Private().
 * SetLocalVersion writes through a database the caller passes in. Errors are logged and never
 * rethrown, so callers cannot tell a failed read from a stored 0.
 */
package cn.rennevex.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cn.rennevex.util.DbHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class LogVersionDao {

    /**
     * Reads row 6000, the row that SetLocalVersion writes.
     */
    public static int GetLocalVersion() {
        int rev = 0;
        try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select Current_Version from Log_Version where id=6000", new String[0]);
            if (cursor.moveToNext()) {
                rev = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "GetLocalVersion:" + ex.getMessage());
        }
        return rev;
    }

    /**
     * Reads row 1000, which no method in this class writes.
     */
    public static int GetDataVersion() {
        int rev = 0;
        try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select Current_Version from Log_Version where id=1000", new String[0]);
            if (cursor.moveToNext()) {
                rev = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "LogVersionDao.GetDataVersion Exception=" + ex.getMessage());
        }
        return rev;
    }

    /**
     * Reads row 2000, the row that SetConfigVersion writes.
     */
    public static int GetConfigVersion() {
        int rev = 0;
        try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select Current_Version from Log_Version where id=2000", new String[0]);
            if (cursor.moveToNext()) {
                rev = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "LogVersionDao.GetConfigVersion Exception=" + ex.getMessage());
        }
        return rev;
    }

    /**
     * Reads row 3000, the row that SetUserDataVersion writes.
     */
    public static int GetUserDataVersion() {
        int rev = 0;
        try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select Current_Version from Log_Version where id=3000", new String[0]);
            if (cursor.moveToNext()) {
                rev = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "GetDataVersion:" + ex.getMessage());
        }
        return rev;
    }

    public static void SetConfigVersion(int value) {
        try (DbHelper db = DbHelper.Private()) {
            // If row 2000 is absent, the update changes nothing and raises no error.
            db.Get().execSQL("update Log_Version set Current_Version=? where id = 2000", new String[]{String.valueOf(value)});
        } catch (Exception ex) {
            Log.v("sql", "LogVersionDao.SetConfigVersion Exception:" + ex.getMessage());
        }
    }

    public static void SetUserDataVersion(int value) {
        try (DbHelper db = DbHelper.Private()) {
            // Writes row 3000, the row GetUserDataVersion reads back. With no such row it changes
            // nothing.
            db.Get().execSQL("update Log_Version set Current_Version=? where id = 3000", new String[]{String.valueOf(value)});
        } catch (Exception ex) {
            Log.v("sql", "LogVersionDao.SetUserDataVersion Exception:" + ex.getMessage());
        }
    }

    /**
     * Uses the caller's database and neither opens nor closes one, so the caller owns that
     * connection.
     */
    public static void SetLocalVersion(SQLiteDatabase db, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("Current_Version", value);
            // The id is written into the where clause, so no arguments are needed. If no row
            // matches, nothing is written.
            db.update(
                "Log_Version",
                values,
                "id=6000",
                null
            );
        } catch (Exception ex) {
            Log.e("Sql", "LogVersionDao Method: SetLocalVersion ,error:" + ex.getMessage());
        }
    }
}
