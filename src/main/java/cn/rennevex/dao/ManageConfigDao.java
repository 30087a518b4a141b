/*
 * Reads values from manage_config by key. ReadString returns defValue when the key is absent or
 * the query fails. ReadInt returns defValue when the value is missing or null, or when it is not
 * an integer. For example, "42" gives 42 and "abc" gives defValue.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.util.DbHelper;

public class ManageConfigDao {

    public static String ReadString(String key, String defValue) {
        String value = defValue;
        try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select config_value from manage_config where config_key = ?", new String[]{key});
            if (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "ManageConfigDao.ReadString:" + ex.getMessage());
        }
        return value;
    }
    public static int ReadInt(String key, int defValue) {
        int value = defValue;
        String strValue = ReadString(key, null);
        if (strValue == null) return defValue;

        try {
            value = Integer.parseInt(strValue);
        } catch (NumberFormatException ex) {

        }
        return value;
    }
}
