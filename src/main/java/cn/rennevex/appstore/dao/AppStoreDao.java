/*
 * Stores app store entries in the Apps table of an SQLCipher database and reads them back as
 * WebAppInfo objects. Each public method opens its own DbHelper through try-with-resources, runs
 * one statement, and logs and swallows any exception, so callers get a fallback instead: an empty
 * list, null, -1, false or 0. Insert and delete run inside an explicit transaction, which is ended
 * in finally only when a database handle was obtained. Rows are mapped back by column position,
 * and the Type column holds an AppStoreType integer, so the insert column order, BuildAppStore and
 * the enum values must stay in step.
 */
package cn.rennevex.appstore.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.appstore.model.WebAppInfo;
import cn.rennevex.im.ImManage;
import cn.rennevex.util.DbHelper;

import im.Action;
import im.ActionId;
import im.DataType;
import im.DeviceType;
import im.Flow;
import im.Param;
import im.Step;
import im.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.thrift.TEnum;

public class AppStoreDao {
    /**
     * 插入应用
     */
    public static void insertAppStore(WebAppInfo webAppInfo) {
        // Declared outside the try so that finally can reach it. Try-with-resources closes
        // dbHelper before catch and finally run, so endTransaction is called after that close.
        SQLiteDatabase database = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            database = dbHelper.Get();
            // If anything before setTransactionSuccessful throws, endTransaction rolls the
            // transaction back, so no partial row is left.
            database.beginTransaction();
            String appAuth = "";
            // Web and mini apps store a generated Url flow. Other types wrap their auth list in a
            // single-step flow, or store an empty string when the list is null or empty.
            if (webAppInfo.getAppType() == AppStoreManage.WEB_APP || webAppInfo.getAppType() == AppStoreManage.MINA_APP) {
                appAuth = BuildFlow(webAppInfo);
            } else {
                if (webAppInfo.getAppAuth() != null && webAppInfo.getAppAuth().size() > 0) {
                    // The step's name is the app name, and the raw auth list is passed through
                    // unchanged.
                    Step step = new Step(webAppInfo.getAppName(), webAppInfo.getAppAuth());
                    List<Step> steps = new ArrayList<>();
                    steps.add(step);
                    appAuth = ImManage.SerializeObject(new Flow(webAppInfo.getAppName(), steps));
                }
            }
            // The columns are listed in the same order as the positions BuildAppStore reads, 0 to
            // 11. appAuth goes into position 8 and is read back into setAppParm as the serialized
            // string.
            String sql = "insert into Apps (App_Id,App_Icon,App_Version,App_Name,App_Type,Startup,Sort,ParentId,App_Auth,App_Url,App_Key,Type) values(?,?,?,?,?,?,?,?,?,?,?,?)";
            // A null getType() throws NullPointerException here, so the error is logged and no row
            // is inserted.
            database.execSQL(sql, new Object[]{
                    webAppInfo.getAppId(), webAppInfo.getAppIcon(), webAppInfo.getVersion(),
                    webAppInfo.getAppName(), webAppInfo.getAppType(), webAppInfo.getStartup(),
                    webAppInfo.getSort(), webAppInfo.getParentId(), appAuth, webAppInfo.getUrl(), webAppInfo.getAppKey(), webAppInfo.getType().getValue()
            });
            // Reached only when execSQL succeeds. Without this call, endTransaction rolls the
            // insert back.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "Method: insert AppStore,error:" + ex.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * 获取应用
     *
     * @return 应用
     */
    public static ArrayList<WebAppInfo> getAppStore() {
        // Stays empty when the table has no rows or the query fails, because the catch returns
        // whatever was added so far.
        ArrayList<WebAppInfo> webAppInfos = new ArrayList<>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase database = dbHelper.Get();
            // Rows are ordered by Sort ascending, so the list comes back in display order.
            String sql = "select * from Apps order by sort";
            Cursor cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                webAppInfos.add(BuildAppStore(cursor));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "Method: select AppStore ,error:" + ex.getMessage());
        }
        return webAppInfos;
    }

    /**
     * 统计类型为更新的应用数量
     *
     * @return 应用数量
     */
    public static int getAppStoreType() {
        // Returns 0 both when no row has Type Update and when the query fails.
        int updateCount = 0;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase database = dbHelper.Get();
            String sql = "select * from Apps order by sort";
            Cursor cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                // Column 11 is Type, read by position, so this relies on the table's column order
                // matching BuildAppStore. It counts rows whose Type is Update.
                int storeType = cursor.getInt(11);
                if (storeType == AppStoreType.Update.getValue()) {
                    updateCount += 1;
                }
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "Method: select AppStore ,error:" + ex.getMessage());
        }
        return updateCount;
    }

    /**
     * 应用信息
     *
     * @param appId 应用id
     * @return 应用信息
     */
    public static WebAppInfo getAppStore(String appId) {
        // If several rows share the App_Id, the loop keeps the last one. The result is null when
        // nothing matches or the query fails.
        WebAppInfo webAppInfo = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase database = dbHelper.Get();
            String sql = "select * from Apps where App_Id=?";
            Cursor cursor = database.rawQuery(sql, new String[]{appId});
            while (cursor.moveToNext()) {
                webAppInfo = BuildAppStore(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "Method: select AppStore one,error:" + ex.getMessage());
        }
        return webAppInfo;
    }

    /**
     * 应用类型
     *
     * @param appId 应用id
     * @return 应用类型
     */
    public static int getAppStoreTypeById(String appId) {
        // -1 means no matching row or a failed query, and it never clashes with the enum values 0
        // to 2.
        int storeType = -1;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase database = dbHelper.Get();
            String sql = "select Type from Apps where App_Id=?";
            Cursor cursor = database.rawQuery(sql, new String[]{appId});
            while (cursor.moveToNext()) {
                storeType = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "Method: select AppStore one,error:" + ex.getMessage());
        }
        return storeType;
    }

    /**
     * 查询应用是否存在
     *
     * @param appId 应用id
     * @return 是否存在
     */
    public static boolean isAppStore(String appId) {
        // Becomes true if at least one row matches. Every column is selected even though only
        // existence is checked.
        boolean isAppStore = false;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase database = dbHelper.Get();
            String sql = "select * from Apps where App_Id=?";
            Cursor cursor = database.rawQuery(sql, new String[]{appId});
            while (cursor.moveToNext()) {
                isAppStore = true;
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "Method: select AppStore one,error:" + ex.getMessage());
        }
        return isAppStore;
    }

    /**
     * 删除应用
     *
     * @param appId 应用id
     */
    public static void deleteAppStore(String appId) {
        // Same transaction pattern as insertAppStore: the delete is committed only if execSQL
        // returns normally.
        SQLiteDatabase database = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            database = dbHelper.Get();
            database.beginTransaction();
            String sql = "delete from Apps where App_Id=?";
            // Every row with this App_Id is deleted. A missing id deletes nothing and raises no
            // error.
            database.execSQL(sql, new Object[]{appId});
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Sql", "Method: DeleteServerFavorite,error:" + ex.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * 更改应用状态
     *
     * @param appId     应用id
     * @param storeType 应用类型
     */
    public static void updateAppStoreType(String appId, AppStoreType storeType) {
        try (DbHelper dbHelper = DbHelper.Private()) {
            String sql = "update Apps set Type=? where App_Id=?";
            // Runs without an explicit transaction. A null storeType throws here and is only logged.
            dbHelper.Get().execSQL(sql, new Object[]{storeType.getValue(), appId});
        } catch (Exception ex) {
            Log.e("Sql", "SetCachedImage:" + ex.getMessage());
        }
    }

    /**
     * 构建应用
     */
    private static WebAppInfo BuildAppStore(Cursor cursor) {
        // Reads by column index from a select * cursor, so the table's physical column order must
        // be App_Id, App_Icon, App_Version, App_Name, App_Type, Startup, Sort, ParentId, App_Auth,
        // App_Url, App_Key, Type.
        WebAppInfo webAppInfo = new WebAppInfo();
        webAppInfo.setAppId(cursor.getString(0));
        webAppInfo.setAppIcon(cursor.getString(1));
        webAppInfo.setVersion(cursor.getString(2));
        webAppInfo.setAppName(cursor.getString(3));
        webAppInfo.setAppType(cursor.getInt(4));
        webAppInfo.setStartup(cursor.getString(5));
        webAppInfo.setSort(cursor.getInt(6));
        webAppInfo.setParentId(cursor.getInt(7));
        webAppInfo.setAppParm(cursor.getString(8));
        webAppInfo.setUrl(cursor.getString(9));
        webAppInfo.setAppKey(cursor.getString(10));
        // findByValue returns null for any stored value outside 0 to 2, so the returned info can
        // carry a null type.
        webAppInfo.setType(AppStoreType.findByValue(cursor.getInt(11)));
        return webAppInfo;
    }

    /**
     * 构建flow
     */
    private static String BuildFlow(WebAppInfo info) {
        // Builds the nested chain Flow, then one Step, one Action, one Param and one Value. The
        // innermost Value holds the app URL as a String, and the whole flow is serialized to a
        // string for the App_Auth column.
        Value newUrlValue = new Value();
        newUrlValue.setName("Url");
        newUrlValue.setContent(info.getUrl());
        newUrlValue.setDataType(DataType.String);
        // Extras is set to an empty list rather than left unset, so the serialized Value carries
        // an explicit empty list.
        newUrlValue.setExtras(new ArrayList<>());
        List<Value> newValue = new ArrayList<>();
        newValue.add(newUrlValue);
        Param newUrlParam = new Param();
        newUrlParam.setName("Url");
        newUrlParam.setValues(newValue);
        List<Param> newParams = new ArrayList<>();
        newParams.add(newUrlParam);
        Action newAction = new Action();
        // The action uses ActionId.Url and DeviceType.Common. The action, step and flow all take
        // the app name.
        newAction.setActionId(ActionId.Url);
        newAction.setName(info.getAppName());
        newAction.setDevice(DeviceType.Common);
        newAction.setParameters(newParams);
        List<Action> actions = new ArrayList<>();
        actions.add(newAction);
        Step step = new Step();
        step.setName(info.getAppName());
        step.setActions(actions);
        List<Step> steps = new ArrayList<>();
        steps.add(step);
        Flow flow = new Flow();
        flow.setName(info.getAppName());
        flow.setSteps(steps);
        return ImManage.SerializeObject(flow);
    }

    /**
     * Implements Thrift's TEnum, so each constant exposes a fixed integer through getValue. These
     * integers are what the Type column stores.
     */
    public enum AppStoreType implements TEnum {
        Init(0),
        Update(1),
        Undercarriage(2);

        private final int value;

        AppStoreType(int value) {
            this.value = value;
        }

        /**
         * Finds a particular AppStoreType by value.
         *
         * @param value integer value
         * @return the matching enum type
         */
        public static AppStoreType findByValue(int value) {
            // Example: a stored 1 maps to Update and a stored 2 maps to Undercarriage. A stored 3
            // maps to null, which BuildAppStore then passes straight into setType.
            switch (value) {
                case 0:
                    return Init;
                case 1:
                    return Update;
                case 2:
                    return Undercarriage;
                default:
                    return null;
            }
        }

        /**
         * Get the integer value of this enum value.
         */
        @Override
        public int getValue() {
            return value;
        }
    }
}
