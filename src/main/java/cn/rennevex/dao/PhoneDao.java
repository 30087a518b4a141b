/*
 * Reads phone numbers and phone-type lookups from the local database via DbHelper.Main() and maps
 * them into Phone and SpinnerData objects for lists and spinners. getPhonesByContactId hides
 * numbers whose security level is above that of the last logged-on contact. getIpPhonesByCid
 * returns only numbers of phone type 5, the type that GetPhoneTypes leaves out of its list. Each
 * query method logs exceptions under tag "Sql" and returns whatever it had collected.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.Phone;
import cn.rennevex.model.SpinnerData;
import cn.rennevex.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneDao {
    /**
     * Joins phone to phone_type to get the type name. It keeps rows with Security_Level at or
     * below the last logon contact's level, e.g. level 2 shows phones at levels 0, 1 and 2. A
     * failure inside ContactDao.getLastLogonContact() is caught too and yields an empty list.
     */
    public static List<Phone> getPhonesByContactId(int contactId){
        List<Phone> result = new ArrayList<Phone>();

        try (DbHelper db = DbHelper.Main()) {
            String sql="select a.[Id],a.[Contact],a.[Phone_Number],a.[Is_Default],a.[Security_Level],a.[Phone_Type],b.[Name]  from phone a inner join phone_type b on a.Phone_Type=b.id where a.[Contact]=? and a.[Security_Level]<=?";
            Cursor cursor=db.Get().rawQuery(sql,new String[]{Integer.valueOf(contactId).toString(),Integer.valueOf(ContactDao.getLastLogonContact().getSecurityLevel()).toString()});
            while(cursor.moveToNext()){
                Phone p=new Phone();
                p.setPid(cursor.getInt(0));
                p.setContactId(cursor.getInt(1));
                p.setPhoneNumber(cursor.getString(2));
                // Only the exact text "1" counts as default, e.g. "0" or "true" both give false.
                p.setDefault(cursor.getString(3).equals("1"));
                p.setSecurityLevel(cursor.getInt(4));
                p.setPhoneType(cursor.getInt(5));
                p.setPhoneTypeName(cursor.getString(6));
                result.add(p);
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            Log.e("Sql","getPhonesByContactId:"+ex.getMessage());
        }
        return  result;
    }

    /**
     * Lists every phone_type except id 5, with id as the value and name as the label. The return
     * inside the try is the normal path, and the trailing return covers the exception path.
     */
    public static ArrayList<SpinnerData> GetPhoneTypes()
    {

        ArrayList<SpinnerData> list = new ArrayList<SpinnerData>();
        try (DbHelper db = DbHelper.Main())
        {
            String sql="select id,name from phone_type where  id!=5 ";
            Cursor c=db.Get().rawQuery(sql,new String[]{});
            while(c.moveToNext()){
                SpinnerData data=new SpinnerData(c.getString(0),c.getString(1));
                list.add(data);
            }
            c.close();
            return list;
        }
        catch (Exception ex)
        {
            Log.e("Sql"," GetPhoneTypes()"+ex.getMessage());
        }
        return list;
    }
    /**
     * Builds choices from 0 up to the contact's security level, e.g. level 2 gives three entries
     * for 0, 1 and 2. When no contact row exists, level stays 0 and there is a single entry; when
     * several rows exist, the last one read wins.
     */
    public static ArrayList<SpinnerData> GetPhoneSecurity(int contact)
    {

        ArrayList<SpinnerData> list = new ArrayList<SpinnerData>();
        try (DbHelper db = DbHelper.Main())
        {
            String sql="select security_level from contact where id=?";
            Cursor c=db.Get().rawQuery(sql,new String[]{String.valueOf(contact)});
            int level=0;
            while(c.moveToNext()){
                level= c.getInt(0);
            }
            c.close();
            for(int i=0;i<=level;i++){
                // The value is the level as a string and the label is the same number after a
                // fixed prefix.
                list.add(new SpinnerData(String.valueOf(i),String.format("等级：%d",i)));
            }
            return list;
        }
        catch (Exception ex)
        {
            Log.e("Sql"," GetPhoneSecurity()"+ex.getMessage());
        }
        return list;
    }
    /**
     * Produces one display string per phone in list order, the type name and number separated by
     * two spaces, e.g. "Mobile" and "123" give "Mobile  123". An empty list gives an empty array.
     */
    public static String[] ToPhoneStrings(List<Phone> phones) {
        String[] array = new String[phones.size()];
        for (int i=0;i<phones.size();i++) {
            Phone phone = phones.get(i);
            array[i] = String.format("%s  %s", phone.getPhoneTypeName(), phone.getPhoneNumber());
        }
        return array;
    }
    /**
     * Uses the same mapping as getPhonesByContactId but filters on phone type 5 instead of
     * security level, so no logon contact is consulted.
     */
    public static List<Phone> getIpPhonesByCid(int contactId){
        List<Phone> result = new ArrayList<Phone>();

        try (DbHelper db = DbHelper.Main()) {
            String sql="select a.[Id],a.[Contact],a.[Phone_Number],a.[Is_Default],a.[Security_Level],a.[Phone_Type],b.[Name]  from phone a inner join phone_type b on a.Phone_Type=b.id where a.[Contact]=? and b.id=?";
            Cursor cursor=db.Get().rawQuery(sql,new String[]{Integer.valueOf(contactId).toString(),"5"});
            while(cursor.moveToNext()){
                Phone p=new Phone();
                p.setPid(cursor.getInt(0));
                p.setContactId(cursor.getInt(1));
                p.setPhoneNumber(cursor.getString(2));
                p.setDefault(cursor.getString(3).equals("1"));
                p.setSecurityLevel(cursor.getInt(4));
                p.setPhoneType(cursor.getInt(5));
                p.setPhoneTypeName(cursor.getString(6));
                result.add(p);
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            Log.e("Sql","getPhonesByContactId:"+ex.getMessage());
        }
        return  result;
    }
}
