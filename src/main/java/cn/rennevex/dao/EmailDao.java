/*
 * Reads email addresses from the local SQLCipher database, joining the email table with contacts
 * and email types. Each method opens the main DbHelper in try-with-resources so the helper is
 * closed on every path, and each turns a failure into a null or a possibly partial list instead of
 * throwing.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.model.Contact;
import cn.rennevex.model.Email;
import cn.rennevex.util.DbHelper;

import com.melletix.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EmailDao {

	/**
	 * Finds the contact that owns the given address and fills only its id and image version; if
	 * several rows match, only the first is used. Returns null for a null address, no match or any
	 * database error.
	 */
	public static Contact GetContactIdEmail(String email)
	{
		if(email==null) return null;
		Contact info=null;
		try(DbHelper helper = DbHelper.Main()){
			SQLiteDatabase dataBase= helper.Get();
			Cursor cursor= dataBase.rawQuery("select c.id, c.Image_Version from email e inner join contact c on e.contact=c.id where  contact_email=?",new String[]{email});
			if (cursor.moveToNext()) {
				info =new Contact();
				info.setId(cursor.getInt(0));
				info.setImageVersion(cursor.getInt(1));
			}
			cursor.close();
		}catch (Exception ax) {
			return null;
		}
		return info;
	}

	public static List<Email> getEmailsByContactId(int contactId) {
		List<Email> list = new ArrayList<Email>();

		try(DbHelper helper = DbHelper.Main()){
			SQLiteDatabase dataBase= helper.Get();

			// Addresses above the logged-on contact's security level are left out, so a level of 2
			// returns only rows at level 2 or below.
			int securityLevel=ContactDao.getLastLogonContact().getSecurityLevel();
			Cursor cursor=dataBase.rawQuery("select a.id,a.contact,a.contact_email,a.is_default,a.[Security_Level],a.[Email_Type],b.[Name]  from email a inner join email_type b on a.Email_Type=b.id where a.[Contact]=? and a.[Security_Level]<=?",new String[]{Integer.valueOf(contactId).toString(),Integer.valueOf(securityLevel).toString()});
			Email email;
			try {
			while (cursor.moveToNext()) { //若存在下一条数据
				email=new Email();
				email.setEid(cursor.getInt(0));
				email.setContactId(cursor.getInt(1));
				email.setContactEmail(cursor.getString(2));
				// is_default is read as text and only the exact string "1" counts as default.
				email.setDefault(cursor.getString(3).equals("1"));
				email.setSecurityLevel(cursor.getInt(4));
				email.setEmailType(cursor.getInt(5));
				email.setEmailTypeName(cursor.getString(6));
				list.add(email);
			}
			} finally {
				cursor.close();
			}
		}catch (Exception ex) {}
		return list;
	}

	/**
	 * Returns up to 10 addresses whose email, contact name, simple_spell or full_spell contains
	 * the given text, each pairing the email with the contact name; a null constraint gives an
	 * empty list.
	 */
	public static List<Address> search(CharSequence constraint) {

		List<Address> list = new ArrayList<Address>();

		if (constraint == null) {
			return list;
		}

		try (DbHelper helper = DbHelper.Main()){
			SQLiteDatabase dataBase = helper.Get();
			// Wrapping in % makes LIKE a substring match, e.g. "li" becomes "%li%"; any % or _ in
			// the input still acts as a wildcard.
			String newConstraint = "%" + constraint + "%";
			String sql = "select a.contact_email,b.name  from email a inner join contact b on a.contact=b.id where a.contact_email like ? or b.name like ? or b.simple_spell like ? or b.full_spell like ? limit (10)";
			Cursor cursor = dataBase.rawQuery(sql, new String[]{newConstraint, newConstraint, newConstraint, newConstraint});
			while (cursor.moveToNext()) { //若存在下一条数据
				Address address = new Address(
						cursor.getString(0),
						cursor.getString(1));
				list.add(address);
			}
			cursor.close();
		} catch (Exception e) {
			// The failure is only logged, and the rows read so far are returned.
			Log.e("Sql", "EmailDao search" + constraint + ",getContactsByFilter:" + e.getMessage());
		}
		return list;
	}
}
