/*
 * Loads a contact's instant-message entries and its security level from the database opened by
 * DbHelper.Main(). getIms joins instant_message with im_type and keeps only rows whose level is at
 * or below that of the last logged-on contact. getImLevel reads the level stored on the contact's
 * row with im_type 0. Both swallow exceptions and return what they have: a possibly empty list, or
 * 0.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.InstanceMessage;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ImDao {
    public static List<InstanceMessage> getIms(int contactId) {
        List<InstanceMessage> result = new ArrayList<>();

        try (DbHelper db = DbHelper.Main()) {
            // The select's column order must match the cursor indices 0 to 6 read below. The
            // second argument compares against Util.getLastLogonContact()'s level, so an entry
            // with level 3 is hidden from a contact with level 2.
            Cursor cursor = db.Get().rawQuery("select a.id,a.contact,a.im_number,a.is_default,a.security_level,a.im_type,b.Name  from instant_message a"
                    + " inner join im_type b on a.im_type=b.id where a.contact=? and a.[Security_Level]<=? ",
                    new String[]{Integer.valueOf(contactId).toString(), Integer.valueOf(Util.getLastLogonContact().getSecurityLevel()).toString()}
            );
            try {
            while (cursor.moveToNext()) {
                InstanceMessage im = new InstanceMessage();
                im.setImId(cursor.getInt(0));
                im.setContactId(cursor.getInt(1));
                im.setImNumber(cursor.getString(2));
                // Only the exact text "1" counts as default.
                im.setDefault(cursor.getString(3).equals("1"));
                im.setSecurityLevel(cursor.getInt(4));
                im.setImType(cursor.getInt(5));
                im.setImTypeName(cursor.getString(6));
                result.add(im);
            }
            } finally {
                // The cursor is closed even when mapping a row throws.
                cursor.close();
            }

        } catch (Exception ex) {
        }
        // An exception is caught silently, so callers get the rows mapped before the failure.
        return result;
    }
    public static int getImLevel(int contactId) {
        int securityLevel = 0;

        try (DbHelper db = DbHelper.Main()) {
            Cursor cursor = db.Get().rawQuery("select Security_Level from instant_message where contact=? and im_type=0", new String[] { String.valueOf(contactId)});
            // Only the first matching row is used; with no row the level stays 0.
            if (cursor.moveToNext()) {
                securityLevel = cursor.getInt(cursor.getColumnIndex("Security_Level"));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.v("sql", "Method: getImLevel, error:" + ex.getMessage());
        }
        return securityLevel;
    }
}
