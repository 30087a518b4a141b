/*
 * Loads the attachment records of one announcement from the main database into NoticeAttachment
 * objects. On any error, the attachments read so far are returned.
 */
package cn.rennevex.dao;

import android.database.Cursor;

import cn.rennevex.util.DbHelper;

import im.NoticeAttachment;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AnnouncementDao
{
	public static String getAddresses(String s)

	{
		return "";
	}

	public static ArrayList<NoticeAttachment> getAttachmentByAnnouncementId(int AnnouncementId)

	{
		ArrayList<NoticeAttachment> aList = new ArrayList<NoticeAttachment>();
		try (DbHelper dbHelper = DbHelper.Main())
		{
			SQLiteDatabase db = dbHelper.Get();
			// The column positions 0 to 3 used below follow this select list.
			Cursor cursor = db.rawQuery("select Attachment_File_Path,Attachment_File_Ext,md5, file_size from Announcement_Attachment where AnnouncementID=?",
					new String[] { Integer.valueOf(AnnouncementId).toString() });
			while (cursor.moveToNext())
			{
				NoticeAttachment a = new NoticeAttachment();
				a.setFileName(cursor.getString(0));
				a.setExt(cursor.getString(1));
				// The md5 column is read as raw bytes, and the file size is read as a long, so
				// sizes over the int range are kept intact.
				a.setMd5(cursor.getBlob(2));
				a.setFileSize(cursor.getLong(3));
				aList.add(a);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			// errors are ignored; whatever was read so far is returned
		}
		return aList;

	}
}
