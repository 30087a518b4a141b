/*
 * Reads page and app-item configuration rows from the local SQLite database through
 * DbHelper.Main() and maps them into AppPage and AppItem objects. Each page row carries a Base64
 * text column that, when it decodes to a non-empty array, is read with TBinaryProtocol into an
 * AppConfig. Each page loader first calls getAppItems(), which opens its own connection. It then
 * attaches to each page the items whose appGroup equals the page's appGroup, so items are read
 * once per call and filtered in memory. Exceptions are logged under tag "Sql" and swallowed; each
 * method returns what it had built when the failure happened.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.util.Base64;
import cn.rennevex.util.DbHelper;

import im.AppConfig;
import im.AppItem;
import im.AppPage;
import im.AppPageType;
import im.AppSourceType;
import im.AppType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

public class PageConfigDao {
    /**
     * Looks up a page with Page_Type 2 and the given Page_Number, using only the first matching
     * row. When no row matches, or the query fails before a row is read, the caller gets the blank
     * AppPage created up front, so the result is never null.
     */
    public static AppPage GetSubPage(int index)
    {
        List<AppItem> app=getAppItems();

        AppPage record = new AppPage();
        try (DbHelper db = DbHelper.Main())
        {
            // The index is bound as a query argument rather than concatenated into the SQL text.
            Cursor cursor = db.Get().rawQuery("select Page_Type, Name, Page_Number, Icon, Selected_Icon, App_Source, App_Id, App_Group, App_Param from App_Config where Page_Type = 2 and Page_Number=?", new String[]{String.valueOf(index)});
            if (cursor != null)
            {
                try {
                // moveToNext on a fresh cursor lands on the first row, so this reads at most one
                // row.
                if (cursor.moveToNext())
                {
                    record.pageType = AppPageType.findByValue(cursor.getInt(0));
                    record.name = cursor.getString(1);
                    record.pageNumber=cursor.getShort(2);
                    record.icon=ToBuffer(cursor.getBlob(3));
                    record.selectedIcon=ToBuffer(cursor.getBlob(4));
                    record.appSource=AppSourceType.findByValue(cursor.getInt(5));
                    record.appId=cursor.getString(6);
                    record.appGroup=cursor.getInt(7);
                    // Only a non-empty decoded array produces a pageConfig; otherwise pageConfig
                    // stays unset on the record.
                    byte[] buff = Base64.decode(cursor.getString(8), 0);
                    int len=buff.length;
                    if (0 < len) {
                        AppConfig config = new AppConfig();
                        // The bytes are written into an in-memory transport sized to the data, and
                        // config.read then consumes them from that transport through the binary
                        // protocol.
                        TMemoryBuffer buffer = new TMemoryBuffer(len);
                        buffer.write(buff, 0, len);
                        TProtocol protocol = new TBinaryProtocol(buffer);
                        config.read(protocol);
                        record.pageConfig = config;
                    }
                    // Items are matched by appGroup, e.g. a page with appGroup 3 receives every
                    // item whose appGroup is 3. They keep the Sort_Index order that getAppItems
                    // returns.
                    record.items=new ArrayList<AppItem>();
                    for (AppItem item : app) {
                        if (item.appGroup==record.appGroup){
                            record.items.add(item);
                        }
                    }
                }
                } finally {
                    // The finally block closes the cursor even when the Thrift read throws; that
                    // exception then reaches the outer catch.
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            // Because the exception is swallowed here, the returned record may be partly filled
            // with the fields set before the failure.
            Log.e("Sql", "PageConfigDao.GetPages exception:" + ex.getMessage());
        }
        return record;

    }
    /**
     * Returns every Page_Type 0 page except the one whose app_id is 'Login', where Device_Type is
     * exactly '0' or contains '1'. When ClientConfigDao.UiGroup holds a non-empty value, only
     * pages whose id appears in ui_group_config for that right_id are kept.
     */
    public static List<AppPage> getPagesAfterLogin()
    {
        List<AppItem> app=getAppItems();
        List<AppPage> records = new ArrayList<>();
        try (DbHelper db = DbHelper.Main())
        {
            String sql = "";
            String[] args = new String[]{};
            // An empty group string means no group restriction, and args stays empty because that
            // SQL has no placeholder.
            if (ClientConfigDao.UiGroup.get().equals("")) {
                sql = "select Page_Type, Name, Page_Number, Icon, Selected_Icon, App_Source, App_Id, App_Group, App_Param from App_Config where app_id !='Login' and  Page_Type = 0  and (Device_Type like '0' or Device_Type like '%1%') ";
            } else {
                sql = "select Page_Type, Name, Page_Number, Icon, Selected_Icon, App_Source, App_Id, App_Group, App_Param from App_Config where app_id !='Login' and  Page_Type = 0  and (Device_Type like '0' or Device_Type like '%1%') ";
                // restrict to the apps of the current UI group
                sql += "and id in (select u.app_id from ui_group_config u where u.right_id=?)";
                // This single argument fills the one placeholder added by the subquery above.
                args = new String[]{ClientConfigDao.UiGroup.get()};
            }
            Cursor cursor = db.Get().rawQuery(sql, args);
            if (cursor != null) {
                try {
                // Each row gets its own AppPage. There is no ORDER BY, so pages come in the order
                // the database returns them.
                while (cursor.moveToNext()) {
                    AppPage record = new AppPage();
                    record.pageType = AppPageType.findByValue(cursor.getInt(0));
                    record.name = cursor.getString(1);
                    record.pageNumber = cursor.getShort(2);
                    record.icon=ToBuffer(cursor.getBlob(3));
                    record.selectedIcon=ToBuffer(cursor.getBlob(4));
                    record.appSource=AppSourceType.findByValue(cursor.getInt(5));
                    record.appId=cursor.getString(6);
                    record.appGroup=cursor.getInt(7);
                    byte[] buff = Base64.decode(cursor.getString(8), 0);
                    int len=buff.length;
                    if (0 < len) {
                        AppConfig config = new AppConfig();
                        TMemoryBuffer buffer = new TMemoryBuffer(len);
                        buffer.write(buff, 0, len);
                        TProtocol protocol = new TBinaryProtocol(buffer);
                        config.read(protocol);
                        record.pageConfig = config;
                    }
                    record.items=new ArrayList<AppItem>();
                    for (AppItem item : app) {
                        if (item.appGroup==record.appGroup){
                            record.items.add(item);
                        }
                    }

                    // A record is added only after its config and items are built. An exception
                    // mid-row drops that row and every later row, while earlier rows are still
                    // returned.
                    records.add(record);
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Log.e("Sql", "PageConfigDao.GetPages exception:" + ex.getMessage());
        }
        return records;
    }
    /**
     * Returns the first Page_Type 0 page with the given number, applying no Login, Device_Type or
     * UI-group filter. It returns null when no row matches or when an exception occurs before a
     * row is read.
     */
    public static AppPage getPageAfterLoginByPageNumber(int pageNumber)
    {
        List<AppItem> app=getAppItems();
        AppPage record = null;
        try (DbHelper db = DbHelper.Main())
        {
            String sql = "";
            // The int is concatenated as its decimal text, e.g. 3 gives "Page_Number=3", which is
            // why the argument array passed below is empty.
            sql = "select Page_Type, Name, Page_Number, Icon, Selected_Icon, App_Source, App_Id, App_Group, App_Param from App_Config where Page_Type = 0 and Page_Number="+String.valueOf(pageNumber);
            Cursor cursor = db.Get().rawQuery(sql, new String[]{});
            if (cursor != null) {
              try {
                if (cursor.moveToNext()) {
                    record = new AppPage();
                    record.pageType = AppPageType.findByValue(cursor.getInt(0));
                    record.name = cursor.getString(1);
                    record.pageNumber = cursor.getShort(2);
                    record.icon=ToBuffer(cursor.getBlob(3));
                    record.selectedIcon=ToBuffer(cursor.getBlob(4));
                    record.appSource=AppSourceType.findByValue(cursor.getInt(5));
                    record.appId=cursor.getString(6);
                    record.appGroup=cursor.getInt(7);
                    byte[] buff = Base64.decode(cursor.getString(8), 0);
                    int len=buff.length;
                    if (0 < len) {
                        AppConfig config = new AppConfig();
                        TMemoryBuffer buffer = new TMemoryBuffer(len);
                        buffer.write(buff, 0, len);
                        TProtocol protocol = new TBinaryProtocol(buffer);
                        config.read(protocol);
                        record.pageConfig = config;
                    }
                    record.items=new ArrayList<AppItem>();
                    for (AppItem item : app) {
                        if (item.appGroup==record.appGroup){
                            record.items.add(item);
                        }
                    }
                }
              } finally {
                cursor.close();
              }
            }
        } catch (Exception ex) {
            Log.e("Sql", "PageConfigDao.GetPages exception:" + ex.getMessage());
        }
        return record;
    }
    /**
     * Returns the matching item with the lowest Sort_Index among Announcement_Type rows with id
     * above 1, or null when none matches or the query fails. Its device filter accepts any
     * Device_Type containing '0', unlike the exact '0' used by getAppItems. Description is not
     * selected, so content is left unset.
     */
    public static AppItem getAppItemByType(AppType appType)
    {
        AppItem record = null;
        try (DbHelper db = DbHelper.Main())
        {
            String sql="select Name, Display_Name, Sort_Index, Icon_Pic, Type, Parm, App_Group from Announcement_Type where id>1 and Type=? and (Device_Type like '%0%' or Device_Type like '%1%') order by Sort_Index";
            // A null appType throws NullPointerException here; the catch below swallows it and the
            // method returns null.
            Cursor cursor = db.Get().rawQuery(sql, new String[]{String.valueOf(appType.getValue())});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    record = new AppItem();
                    record.Name = cursor.getString(0);
                    record.displayName = cursor.getString(1);
                    record.sortIndex = cursor.getInt(2);
                    record.iconPic=ToBuffer(cursor.getBlob(3));
                    record.type=AppType.findByValue(cursor.getInt(4));
                    record.appParm=cursor.getString(5);
                    record.appGroup=cursor.getInt(6);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("Sql", "PageConfigDao.getAppItems exception:" + ex.getMessage());
        }
        return record;
    }
    /**
     * Loads all Announcement_Type rows with id above 1 whose Device_Type is exactly '0' or
     * contains '1', ordered by Sort_Index, with Description stored in content. Each page loader
     * calls this for grouping; on failure it returns the items read before the error.
     */
    public static List<AppItem> getAppItems()
    {
        List<AppItem> records = new ArrayList<>();
        try (DbHelper db = DbHelper.Main())
        {
            String sql="select Name, Display_Name, Sort_Index, Icon_Pic, Type, Parm, App_Group,Description from Announcement_Type where id>1 and (Device_Type like '0' or Device_Type like '%1%') order by Sort_Index";
            Cursor cursor = db.Get().rawQuery(sql, new String[]{});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppItem record = new AppItem();
                    record.Name = cursor.getString(0);
                    record.displayName = cursor.getString(1);
                    record.sortIndex = cursor.getInt(2);
                    record.iconPic=ToBuffer(cursor.getBlob(3));
                    record.type=AppType.findByValue(cursor.getInt(4));
                    record.appParm=cursor.getString(5);
                    record.appGroup=cursor.getInt(6);
                    record.content=cursor.getString(7);
                    records.add(record);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("Sql", "PageConfigDao.getAppItems exception:" + ex.getMessage());
        }
        return records;
    }
    /**
     * Runs the same query and mapping as getAppItems, except that column 6 is the row id rather
     * than App_Group. That id is stored in appGroup, so callers reading appGroup from these items
     * get the database id.
     */
    public static List<AppItem> getAppItemHasIds()
    {
        List<AppItem> records = new ArrayList<>();
        try (DbHelper db = DbHelper.Main())
        {
            String sql="select Name, Display_Name, Sort_Index, Icon_Pic, Type, Parm, id,Description from Announcement_Type where id>1 and (Device_Type like '0' or Device_Type like '%1%') order by Sort_Index";
            Cursor cursor = db.Get().rawQuery(sql, new String[]{});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppItem record = new AppItem();
                    record.Name = cursor.getString(0);
                    record.displayName = cursor.getString(1);
                    record.sortIndex = cursor.getInt(2);
                    record.iconPic=ToBuffer(cursor.getBlob(3));
                    record.type=AppType.findByValue(cursor.getInt(4));
                    record.appParm=cursor.getString(5);
                    record.appGroup=cursor.getInt(6);
                    record.content=cursor.getString(7);
                    records.add(record);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("Sql", "PageConfigDao.getAppItems exception:" + ex.getMessage());
        }
        return records;
    }
    /**
     * ByteBuffer.wrap shares the blob array instead of copying it. A NULL column yields a null
     * blob, which maps to null so the field stays unset.
     */
    private static ByteBuffer ToBuffer(byte[] bytes)
    {
        if (bytes != null)
        {
            return ByteBuffer.wrap(bytes);
        }
        return null;
    }
}
