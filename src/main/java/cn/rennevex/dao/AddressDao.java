/*
 * Reads one contact's addresses from the main SQLCipher database, joined with their address type
 * names, and returns them as Address objects. Only rows whose security level is at or below that
 * of the last logged-on contact are returned. A database error ends the read, and the rows
 * gathered so far are returned.
 */
package cn.rennevex.dao;

import android.database.Cursor;

import cn.rennevex.model.Address;
import cn.rennevex.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AddressDao
{

	public static List<Address> getAddresses(int contactId)
	{
		List<Address> addresses = new ArrayList<Address>();
		try (DbHelper dbHelper = DbHelper.Main())
		{
			SQLiteDatabase db = dbHelper.Get();
			// The second argument is the logged-on contact's security level. If that level is 2,
			// rows with levels up to 2 are kept and a level 3 row is filtered out.
			Cursor cursor = db.rawQuery(
					"select a.id,a.contact,a.contact_address,a.zip_code,a.is_default,a.security_level,a.address_type,b.Name  " +
					"from address a inner join address_type b on a.address_type=b.id where a.contact=? and a.[Security_Level]<=? ",
					new String[] { Integer.valueOf(contactId).toString(), Integer.valueOf(ContactDao.getLastLogonContact().getSecurityLevel()).toString() });
			try
			{
			while (cursor.moveToNext())
			{
				Address address = new Address();
				// rowIndex walks the columns in select order, so the setters below must stay in
				// the same order as the query's column list.
				int rowIndex = 0;

				address.setAddressId(cursor.getInt(rowIndex++));
				address.setContactId(cursor.getInt(rowIndex++));
				address.setAddress(cursor.getString(rowIndex++));
				address.setZip(cursor.getString(rowIndex++));
				// is_default is read as text and counts as true only when it is exactly "1". A
				// null value throws, and the outer catch then ends the read early.
				address.setDefault(cursor.getString(rowIndex++).equals("1"));
				address.setSecurityLevel(cursor.getInt(rowIndex++));
				address.setAddressType(cursor.getInt(rowIndex++));
				address.setAddressTypeName(cursor.getString(rowIndex++));
				addresses.add(address);

			}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			// errors are ignored; whatever was read so far is returned
		}
		return addresses;
	}
}
