package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.util.DbHelper;

import im.AlarmRequest;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ChannelDao
{

	public static ArrayList<AlarmRequest> getChannels()
	{
		ArrayList<AlarmRequest> alarmRequestList = new ArrayList<>();
		try (DbHelper dbHelper = DbHelper.Private())
		{
			SQLiteDatabase db = dbHelper.Get();
			Cursor cursor = db.rawQuery("select Channel,Display_Count from Channel_Message_Count", new String[] {});
			while (cursor.moveToNext())
			{
				alarmRequestList.add(BuildChannel(cursor));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("Sql", "class:ChannelDao Method: getChannels,error:" + e.getMessage());
		}

		return alarmRequestList;
	}

	public static void Update(ArrayList<AlarmRequest> channels)
	{
		{
			try (DbHelper dbHelper = DbHelper.Private())
			{
				SQLiteDatabase db = dbHelper.Get();
				for (AlarmRequest channel : channels)
				{
					Cursor cursor = db.rawQuery("select * from Channel_Message_Count where Channel=?", new String[] { String.valueOf(channel.channel) });
					if (cursor.moveToNext())
					{
						db.execSQL("update Channel_Message_Count set display_count= ? where channel= ? ",
								new String[] { String.valueOf(channel.channelCount), String.valueOf(channel.channel) });
					}
					else
					{
						int nextId = 0;

						Cursor maxIdCursor = db.rawQuery("select max(id) from Channel_Message_Count", new String[] {});
						if (maxIdCursor != null)
						{
							if (maxIdCursor.moveToNext() && !maxIdCursor.isNull(0))
							{
								nextId = maxIdCursor.getInt(0) + 1;
							}
							maxIdCursor.close();
						}

						db.execSQL("insert into Channel_Message_Count (id, Channel, display_count) values (?,?,?)",
								new String[] { String.valueOf(nextId), String.valueOf(channel.channel), String.valueOf(channel.channelCount) });
					}
					cursor.close();
				}
			}
			catch (Exception e)
			{
				Log.e("Sql", "Class: ChannelDao Method: Update, channels:" + channels.toString() + " ,error:" + e.getMessage());
			}
		}
	}

	public static void Update(AlarmRequest request)
	{
		{
			try (DbHelper dbHelper = DbHelper.Private())
			{
				SQLiteDatabase db = dbHelper.Get();

				Cursor cursor = db.rawQuery("select * from Channel_Message_Count where Channel=?", new String[] { String.valueOf(request.channel) });
				if (cursor.moveToNext())
				{
					db.execSQL("update Channel_Message_Count set display_count= ? where channel= ? ",
							new String[] { String.valueOf(request.channelCount), String.valueOf(request.channel) });
				}
				else
				{
					int nextId = 0;

					Cursor maxIdCursor = db.rawQuery("select max(id) from Channel_Message_Count", new String[] {});
					if (maxIdCursor != null)
					{
						if (maxIdCursor.moveToNext() && !maxIdCursor.isNull(0))
						{
							nextId = maxIdCursor.getInt(0) + 1;
						}
						maxIdCursor.close();
					}

					db.execSQL("insert into Channel_Message_Count (id, Channel, display_count) values (?,?,?)",
							new String[] { String.valueOf(nextId), String.valueOf(request.channel), String.valueOf(request.channelCount) });
				}
				cursor.close();

			}
			catch (Exception e)
			{
				Log.e("Sql", "Class: ChannelDao Method: Update, channels:" + request.toString() + " ,error:" + e.getMessage());
			}
		}
	}

	public static int getUnreadCount(int channel)
	{
		int unReadCount = 0;

		try (DbHelper dbHelper = DbHelper.Private())
		{
			SQLiteDatabase db = dbHelper.Get();

			Cursor cursor = db.rawQuery("select Channel,Display_Count from Channel_Message_Count where channel=? ", new String[] { String.valueOf(channel) });
			if (cursor.moveToNext())
			{
				unReadCount = cursor.getInt(1);
			}
			cursor.close();

		}
		catch (Exception e)
		{
			Log.e("Sql", "class:ChannelDao Method: getUnreadCount,error:" + e.getMessage());
		}
		return unReadCount;
	}

	private static AlarmRequest BuildChannel(Cursor cursor)
	{
		AlarmRequest channel = new AlarmRequest();
		channel.setChannel(cursor.getInt(0));
		channel.setChannelCount(cursor.getInt(1));
		return channel;
	}

	public static void setUnReadCount(String channel, int unreadCount)
	{
		setUnReadCount(unreadCount, String.valueOf(OfficeDao.GetOfficeByName(channel).getId()));

	}

	public static void setUnReadCount(int unreadCount, String channel)
	{
		{
			try (DbHelper dbHelper = DbHelper.Private())
			{
				SQLiteDatabase db = dbHelper.Get();
				Cursor cursor = db.rawQuery("select * from Channel_Message_Count where Channel=?", new String[] { channel });
				if (cursor.moveToNext())
				{
					db.execSQL("update Channel_Message_Count set display_count= ? where channel= ? ", new String[] { String.valueOf(unreadCount), channel });
				}
				else
				{
					int nextId = 0;

					Cursor maxIdCursor = db.rawQuery("select max(id) from Channel_Message_Count", new String[] {});
					if (maxIdCursor != null)
					{
						if (maxIdCursor.moveToNext() && !maxIdCursor.isNull(0))
						{
							nextId = maxIdCursor.getInt(0) + 1;
						}
						maxIdCursor.close();
					}

					db.execSQL("insert into Channel_Message_Count (id, Channel, display_count) values (?,?,?)",
							new String[] { String.valueOf(nextId), channel, String.valueOf(unreadCount) });
				}
				cursor.close();
			}
			catch (Exception e)
			{
				Log.e("Sql", "Class: ChannelDao Method: setUnReadCount ,error:" + e.getMessage());
			}
		}
	}
}
