/*
 * Keeps the app's settings as name/value rows in a SQLCipher config table, with a process-wide
 * in-memory cache in front of it. Each setting maps to a raw key at one of three scopes: global
 * (the bare name), per enterprise (current enterprise, "_", name) or per user (enterprise, last
 * logged-on contact id, name). All reads and writes go through GetConfigStringRaw and
 * SetConfigStringRaw. Typed accessors and the nested property classes sit on top of those two
 * methods. The property classes keep their own copy of the value and reload it when UiEventManager
 * fires Login or EnterpriseSwitched, while the plain accessors rebuild their key on every call.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All state is static, so the cache, the logon-status flag and every property instance are shared
 * by the whole process.
 */
public class ClientConfigDao {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // enterpriseNumbers
    public static String getEnterpriseNumbers() {
        // Stored under the bare name, so it is not affected by switching enterprise; returns an
        // empty string when nothing has been saved.
        return GetConfigStringRaw("enterpriseNumbers", "");
    }
    public static void setEnterpriseNumbers(String value) {
        SetConfigStringRaw("enterpriseNumbers", value);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CurrentEnterprise
    public static String getCurrentEnterprise() {
        // CurrentEnterprise is itself a global key and is the prefix of every enterprise and user
        // key, so changing it re-points all of them at once.
        return GetConfigStringRaw("CurrentEnterprise", "");
    }
    public static void setCurrentEnterprise(String value) {
        SetConfigStringRaw("CurrentEnterprise", value);
    }

    /**
     * The order matters: the new prefix is stored first, so the LoginToServer flag cleared next
     * lands under the new enterprise. Then the connection is dropped, the flag is cleared again
     * and the password is wiped, and only at the end are listeners told to reload.
     */
    public static void SwitchEnterprise(String NewEnterpriseNumber) {
        setCurrentEnterprise(NewEnterpriseNumber);
        SetLoginToServer(false);
        ImManage.Instance().DisconnectServer();
        SetLoginToServer(false);
        // Both the in-memory field and the stored row are cleared directly, because
        // GlobalStringProperty.set ignores empty strings and could not blank the value.
        UserPassword.m_Value = "";
        SetConfigStringRaw(UserPassword.m_Name, "");
        // EnterpriseIntProperty instances reload on this event, including LastLogonContactId,
        // whose value forms the middle part of every user-scoped key.
        UiEventManager.EnterpriseSwitched.Fire(EventArgs.Empty);
    }



    /**
     * Enterprise scope: with current enterprise "E1" and name "account" the raw key is
     * "E1_account"; an empty enterprise gives "_account".
     */
    static String GetConfigString(String name, String DefaultValue) {
         return GetConfigStringRaw(getCurrentEnterprise() + "_" + name, DefaultValue);
    }

    static void SetConfigString(String name, String value) {
        SetConfigStringRaw(getCurrentEnterprise() + "_" + name, value);
    }

    /**
     * Integers are stored as decimal text. Integer.valueOf throws NumberFormatException when the
     * stored value is not a number, and nothing here catches it.
     */
    static int GetConfigInt(String name, int DefaultValue) {
        return Integer.valueOf(GetConfigString(name, String.valueOf(DefaultValue)));
    }

    static void SetConfigInt(String name, int value) {
        SetConfigString(name, String.valueOf(value));
    }

    /**
     * User scope: enterprise "E1", contact id 42 and name "isRingTone" give "E1_42_isRingTone".
     * Before any contact id has been saved, the default -1 gives "E1_-1_isRingTone".
     */
    static String GetConfigStringUser(String name, String DefaultValue) {
        return GetConfigStringRaw(String.format("%s_%d_%s", getCurrentEnterprise(), LastLogonContactId.get(), name), DefaultValue);
    }

    static void SetConfigStringUser(String name, String value) {
        SetConfigStringRaw(String.format("%s_%d_%s", getCurrentEnterprise(), LastLogonContactId.get(), name), value);
    }
    static int GetConfigIntUser(String name, int DefaultValue) {
        return Integer.valueOf(GetConfigStringUser(name, String.valueOf(DefaultValue)));
    }
    static void SetConfigIntUser(String name, int value) {
        SetConfigStringUser(name, String.valueOf(value));
    }

    /**
     * Keyed by raw name. Only values found in the table are cached, so a name with no row is
     * looked up in the database on every read.
     */
    static ConcurrentHashMap<String, String> g_Cached = new ConcurrentHashMap<String, String>();
    /**
     * Returns the cached value, else the first row for the name, else DefaultValue; any exception
     * is logged and also yields DefaultValue.
     */
    static String GetConfigStringRaw(String name, String DefaultValue) {
        try {
            String value = g_Cached.get(name);
            if (value != null) return value;

            try (DbHelper db = DbHelper.Config()) {
                Cursor dr = db.Get().rawQuery("select Value from config where Name=?", new String[]{name});
                if (dr.moveToNext()) {
                    value = dr.getString(0);
                    // A row holding SQL NULL counts as absent: it is not cached and the default is
                    // returned.
                    if (value != null) {
                        g_Cached.put(name, value);
                        // Reusing DefaultValue as the result lets the single return below serve
                        // the hit, miss and error paths.
                        DefaultValue = value;
                    }
                }
                dr.close();
            }
        }
        catch(Exception exc) {
            Log.e("Sql", "name=" + name + ",GetConfigStringRaw:" + exc.getMessage());
        }

        return DefaultValue;
    }

    /**
     * Upserts by counting matching rows first. A null value removes the cache entry and stores
     * NULL, which later reads treat as missing.
     */
    static void SetConfigStringRaw(String name, String value) {
        try {
            try (DbHelper db = DbHelper.Config()) {
                // The cache is updated before the database is touched. If the write then throws,
                // the exception is only logged and readers in this process still see the new
                // value.
                if (value != null) g_Cached.put(name, value); else g_Cached.remove(name);

                SQLiteDatabase database = db.Get();
                // Stays -1 when the cursor is null or has no row, which falls through to the
                // insert branch.
                int count = -1;
                Cursor dr = database.rawQuery("select count(*) from config where Name=?", new String[]{name});
                if (dr != null) {
                    if (dr.moveToNext()) {
                        count = dr.getInt(0);
                    }
                    dr.close();
                }
                if (count > 0) {
                    // SQLite table names are case-insensitive, so Config and config name the same
                    // table.
                    database.execSQL("update Config set Value=? where Name=?", new Object[]{value, name});
                } else {
                    database.execSQL("insert into Config (Name, Value) values (?, ?)", new Object[]{name, value});
                }
            }
        }
        catch(Exception exc) {
            Log.e("Sql", "name=" + name + ",SetConfigStringRaw:" + exc.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Account
    public static String GetAccount() {
        return GetConfigString("account", "");
    }

    public static void SetAccount(String account) {
        SetConfigString("account", account);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // LoginAccount
    public static String GetLoginAccount() {
        // An empty or unset loginAccount falls back to the plain account value.
        if (TextUtils.isEmpty(GetConfigString("loginAccount", "")))
        {
            return GetAccount();
        }
        else
        {
            return GetConfigString("loginAccount", "");
        }
    }
    public static void SetLoginAccount(String account) {
        SetConfigString("loginAccount", account);
    }

    /**
     * Per-user switches are stored as 1 or 0, and any non-zero stored number reads as true.
     */
    public static boolean getDeviceShake() {
        return GetConfigIntUser("deviceShake", 0) != 0;
    }

    public static void SetDeviceShake(boolean value)
    {
        SetConfigIntUser("deviceShake", value ?  1 : 0);
    }

    public static boolean getIsRingTone() {
        return GetConfigIntUser("isRingTone", 0) != 0;
    }

    public static void SetIsRingTone(boolean value)
    {
        SetConfigIntUser("isRingTone", value ?  1 : 0);
    }

    public static void SetIsReceiverMode(boolean value)
    {
        SetConfigIntUser("isReceiverMode", value ?  1 : 0);
    }

    public static boolean getIsReceiverMode()
    {
        return GetConfigIntUser("isReceiverMode", 0) != 0;
    }

    public static void SetStartEmail(boolean value)
    {
        SetConfigIntUser("isStartEmail", value ?  1 : 0);
    }

    public static boolean GetStartEmail()
    {
        // Unlike the other switches here, this one defaults to on (1) when the user has no stored
        // value.
        return GetConfigIntUser("isStartEmail", 1) != 0;
    }


    /**
     * A stored "0", which is also the default, means no id exists yet. The first call generates
     * one and persists it under the current enterprise, and later calls return it.
     */
    public static String GetUniqueId() {
        String uniqueId = GetConfigString("uniqueId", "0");
        if (uniqueId.equals("0")) {
            uniqueId = Util.generateDeviceId();
            SetConfigString("uniqueId", uniqueId);
        }
        return uniqueId;
    }
    /**
     * Stores the given id only when none exists yet; otherwise the existing id wins and is
     * returned, so the caller always gets the id actually in effect.
     */
    public static String SetUniqueId(String uniqueId) {
        String old = GetConfigString("uniqueId", "0");

        if (old.equals("0")) {
            SetConfigString("uniqueId", uniqueId);
        } else {
            uniqueId = old;
        }
        return uniqueId;
    }

    public static String GetLoginStatus() {

        // Without an application context the stored value is not read, and the not-logged-in
        // default text is returned instead.
        if (Util.getContext() != null) {
            return GetConfigString("loginStatus", "未登录");
        }else {
            return "未登录";
        }
    }
    /**
     * The last logon state reported to ImService; UpdateStatus runs only when ImManage's isLogon
     * differs from it.
     */
    static Boolean g_LastLogonStatus  = false;
    public static void SetLoginStatus(String status) {
        SetConfigString("loginStatus", status);
        // Skipped while no ImService instance exists, and g_LastLogonStatus is then not updated
        // either.
        if (ImService.getInstance() != null && g_LastLogonStatus != ImManage.Instance().isLogon()) {
            g_LastLogonStatus = ImManage.Instance().isLogon();
            ImService.getInstance().UpdateStatus();
        }
    }

    public static String GetLoginTime() {

        return GetConfigString("loginTime", "没登录记录");
    }
    public static void SetLoginTime(String status) {
        SetConfigString("loginTime", status);
    }

    public static String GetLoginSuccessTime() {
        return GetConfigString("loginSuccessTime", "没登录记录");
    }

    public static void SetLoginSuccessTime(String status) {
        SetConfigString("loginSuccessTime", status);
    }
    public static String GetFinishTime() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.add(Calendar.DAY_OF_MONTH, -3);
        // Default when nothing is stored: the current moment minus three days, formatted as
        // yyyy-MM-dd HH:mm:ss in the default time zone.
        String defaultTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime());
        return GetConfigString("FinishTime", defaultTime);
    }
    public static void SetFinishTime(String status) {
        SetConfigString("FinishTime", status);
    }
    public static void SetLoginToServer(boolean value) {
        // The read goes through the cache, so comparing first avoids a database write when the
        // flag is unchanged.
        if (getLoginToServer() == value) return;

        SetConfigInt("LoginToServer", value ? 1 : 0);
    }

    public static boolean getLoginToServer() {
        return GetConfigInt("LoginToServer", 0) != 0;
    }






    public static void SetHaveLogin(boolean value) {

        if (getHaveLogin() == value) return;

        SetConfigInt("HaveLogin", value ? 1 : 0);
    }
    public static boolean getHaveLogin() {
        return GetConfigInt("HaveLogin", 0) != 0;
    }

    public static void SetIsNoSleep(boolean value) {

        // Per-user like the other switches, with the same skip when the value is unchanged.
        if (IsNoSleep() == value) return;

        SetConfigIntUser("IsNoSleep", value ? 1 : 0);
    }
    public static boolean IsNoSleep() {
        return GetConfigIntUser("IsNoSleep", 0) != 0;
    }

    public static String getLastLogonPassword() {
        return GetConfigString("LastLogonPassword", "");
    }
    public static void setLastLogonPassword(String value) {
        SetConfigString("LastLogonPassword", value);
    }

    public static boolean getIsLocked() {
        return GetConfigInt("isLocked", 0) != 0;
    }
    public static void setIsLocked(boolean value) {
        SetConfigInt("isLocked", value ? 1 : 0);
        // Logout happens only when locking; unlocking just stores 0.
        if (value) {
            Util.Logout("您的设备已被远程锁定，请联系管理员解锁后重新登录!");
        }
    }

    public static void setChannels(String text) {
        SetConfigStringUser("Channels", text);
    }
    public static String getChannels() {
        return GetConfigStringUser("Channels", "");
    }

    public static boolean getOfflineMessageOnly() {
        return GetConfigIntUser("OfflineMessageOnly", 0) != 0;
    }

    public static void setOfflineMessageOnly(boolean value) {
        SetConfigIntUser("OfflineMessageOnly", value ? 1 : 0);
    }


    /**
     * Resets login-related settings for the current enterprise and user; the display-number switch
     * goes back to its default of on.
     */
    public static void ClearConfig() {

        SetAccount("");
        SetLoginAccount("");
        setDisplayNumber(true);

        UserPassword.set("");

        setOuterServiceIp("");
        setLanServiceIp("");

        SetLoginToServer(false);
        setStartNeedPassword(false);
    }


    /**
     * Must stay declared before every Personal property, because static fields initialise in
     * textual order and the Personal constructors build user keys from this value.
     */
    public static final EnterpriseIntProperty LastLogonContactId = new EnterpriseIntProperty("LastLogonContactId", -1);
    public static PersonalStringProperty Channels = new PersonalStringProperty("Channels", "");
    /**
     * The default keeps a {[serverIp]} placeholder; no code here replaces it.
     */
    public static EnterpriseStringProperty FriendCircleUrl = new EnterpriseStringProperty("friendCircleUrl", "http://{[serverIp]}:8092");
    public static EnterpriseStringProperty DiskLoginStatus  = new EnterpriseStringProperty("diskLoginStatus", ""); //文件服务器,服务器
    public static EnterpriseStringProperty DiskCurrentServiceIp  = new EnterpriseStringProperty("diskCurrentServiceIp", "");     //文件当前服务器的IP
    public static EnterpriseStringProperty DiskCurrentServicePort  = new EnterpriseStringProperty("diskCurrentServicePort", "");     // 文件当前服务器的端口
    public static EnterpriseStringProperty FileKeySeed  = new EnterpriseStringProperty("FileKeySeed", "");


    public static PersonalIntProperty OfflineTimeType = new PersonalIntProperty("offlineTimeType", 1); //最后在线时间的格式

    public static PersonalStringProperty MailPassword = new PersonalStringProperty("MailPassword", "");

    // 最后一个接收到的消息ID
    public static PersonalIntProperty LastReceivedMessageId =
            new PersonalIntProperty("LastReceivedMessageId", 0);

    // 按用户保存的整数列表，以逗号分隔存储
    public static class PersonalIntListProperty
    {
        /**
         * Null means not yet loaded. get fills it lazily, and the Login listener resets it so the
         * next get reads the new user's list.
         */
        List<Integer> m_Value;
        private final String m_Name;
        public PersonalIntListProperty(String name) {
            m_Name = name;
            UiEventManager.Login.Add(new IEventListener<EventArgs>() {
                @Override
                public void EventReceived(Object o, EventArgs args) {
                    m_Value = null;
                }
            });
        }

        public List<Integer> get() {
            if (m_Value != null) return m_Value;

            m_Value = new ArrayList<Integer>();
            // Stored as comma-separated decimals, e.g. "3,5" gives [3, 5]. An empty stored value
            // splits to one empty item, which is skipped, giving an empty list; a non-numeric item
            // throws NumberFormatException.
            String[] items = ClientConfigDao.GetConfigStringUser(m_Name, "").split(",");
            for (String item : items) {
                if (item.length() == 0) continue;
                m_Value.add(Integer.parseInt(item));
            }

            return m_Value;
        }

        /**
         * Duplicates are not checked, so adding 5 twice keeps both entries.
         */
        public void Add(int id)
        {
            List<Integer> lst = get();
            lst.add(id);

            SaveValue(lst);

        }

        public void Remove(Integer id)
        {
            List<Integer> lst = get();
            // Passing an Integer selects List.remove(Object), which removes the first equal
            // element rather than an element by index.
            lst.remove(id);
            SaveValue(lst);
        }

        public void set(List<Integer> value)
        {
            // The caller's list becomes the cache itself, so later changes the caller makes show
            // in get but are only persisted on the next save.
            m_Value = value;
            SaveValue(value);
        }

        public void Clear()
        {
            List<Integer> lst = get();
            lst.clear();
            SaveValue(lst);
        }

        private void SaveValue(List<Integer> value)
        {
            // Each id is followed by a comma and the last comma is trimmed: [3, 5] becomes "3,5,"
            // and then "3,5"; an empty list stores "".
            StringBuilder builder = new StringBuilder();
            for (int id : value) {
                builder.append(id);
                builder.append(",");
            }

            if (builder.length() > 0)
                builder.delete(builder.length() - 1, builder.length());

            ClientConfigDao.SetConfigStringUser(m_Name, builder.toString());
        }
    }

    public static PersonalIntListProperty SendedMessages = new PersonalIntListProperty("SendedMessages");

    public static PersonalIntProperty LastPersonDataStartId =
        new PersonalIntProperty("LastPersonDataStartId", 0);

    public static PersonalIntProperty UpdateType = new PersonalIntProperty("updateType", 2);
    public static PersonalIntProperty FoldingMyDept = new PersonalIntProperty("foldingMyDept", 0);
    public static PersonalIntProperty FoldingMyGroup = new PersonalIntProperty("foldingMyGroup", 0);
    public static PersonalIntProperty FoldingMyDiscussion = new PersonalIntProperty("foldingMyDiscussion", 0);
    public static PersonalIntProperty RingTone = new PersonalIntProperty("ringTone",0);
    public static GlobalStringProperty UserPassword = new GlobalStringProperty("password",""); // 用户登录密码
    public static PersonalBooleanProperty WpsSharePlayUseInternal = new PersonalBooleanProperty("WpsSharePlayUseInternal", true);

    public static PersonalBooleanProperty MyDevicesExpand = new PersonalBooleanProperty("MyDevicesExpand", true);
    public static PersonalStringProperty UiGroup = new PersonalStringProperty("DefaultUiGroup", ""); // 记录ui的group

    public static final EnterpriseStringProperty LastLogonContactName = new EnterpriseStringProperty("LastLogonContactName", ""); // 用户姓名


    /* 存放Int类型配置，需区分 个人，企业， 全局*/
    public static class EnterpriseIntProperty
    {
        private final String m_Name;
        private final int m_Default;
        private int m_Value;
        /**
         * Reads the enterprise-scoped value once at construction and again on every
         * EnterpriseSwitched event, so get never touches the database.
         */
        public EnterpriseIntProperty(String name, int defaultValue) {
            m_Name = name;
            m_Default = defaultValue;

            m_Value = ClientConfigDao.GetConfigInt(m_Name, m_Default);

            UiEventManager.EnterpriseSwitched.Add(new IEventListener<EventArgs>() {
                @Override
                public void EventReceived(Object o, EventArgs args) {
                    m_Value = ClientConfigDao.GetConfigInt(m_Name, m_Default);
                }
            });
        }

        public int get() {
            return m_Value;
        }

        public void set(int value) {
            // Writes only when the value changes, and the in-memory copy is updated before the
            // store.
            if (value != m_Value) {
                m_Value = value;
                ClientConfigDao.SetConfigInt(m_Name, value);
            }
        }
    }

    public static PersonalIntProperty LastVersionCheckDay = new PersonalIntProperty("LastVersionCheckDay", 0);
    public static PersonalStringProperty FriendCircleHistoryComment = new PersonalStringProperty("HistoryCircleComment", "");
    public static PersonalStringProperty FriendCircleUnReadComment = new PersonalStringProperty("UnReadCircleComment", "");
    public static PersonalStringProperty FriendCircleNewArticle = new PersonalStringProperty("NewArticleCircleComment", "");

    public static class PersonalIntProperty
    {
        private final String m_Name;
        private final int m_Default;
        private int m_Value;
        /**
         * Same caching scheme as EnterpriseIntProperty, but keyed per user and reloaded on Login,
         * when LastLogonContactId may refer to a different user.
         */
        public PersonalIntProperty(String name, int defaultValue) {
            m_Name = name;
            m_Default = defaultValue;

            m_Value = ClientConfigDao.GetConfigIntUser(m_Name, m_Default);

            UiEventManager.Login.Add(new IEventListener<EventArgs>() {
                @Override
                public void EventReceived(Object o, EventArgs args) {
                    m_Value = ClientConfigDao.GetConfigIntUser(m_Name, m_Default);
                }
            });
        }

        public int get() {
            return m_Value;
        }

        public void set(int value) {
            if (value != m_Value) {
                m_Value = value;
                ClientConfigDao.SetConfigIntUser(m_Name, value);
            }
        }

        /**
         * Re-reads the stored value on demand, for when the row was written without going through
         * this object.
         */
        public void refresh() {
            m_Value = ClientConfigDao.GetConfigIntUser(m_Name, m_Default);
        }

    }

    public static class PersonalBooleanProperty
    {
        private final String m_Name;
        private final boolean m_Default;
        private boolean m_Value;
        public PersonalBooleanProperty(String name, boolean defaultValue) {
            m_Name = name;
            m_Default = defaultValue;

            // Stored as 1 or 0. Only a stored 1 reads as true, so any other number, e.g. 2, reads
            // as false.
            m_Value = ClientConfigDao.GetConfigIntUser(m_Name, m_Default ? 1 : 0) == 1 ? true: false;

            UiEventManager.Login.Add(new IEventListener<EventArgs>() {
                @Override
                public void EventReceived(Object o, EventArgs args) {
                    m_Value = ClientConfigDao.GetConfigIntUser(m_Name, m_Default ? 1 : 0) == 1 ? true: false;
                }
            });
        }

        public boolean get() {
            return m_Value;
        }

        public void set(boolean value) {
            if (value != m_Value) {
                m_Value = value;
                ClientConfigDao.SetConfigIntUser(m_Name, value ? 1 : 0);
            }
        }
    }

    public static class PersonalStringProperty
    {
        private String m_Name;
        private String m_Default;
        private String m_Value;
        /**
         * Loads the per-user value at construction and reloads it on Login, like the other
         * Personal properties.
         */
        public PersonalStringProperty(String name, String defaultValue) {
            m_Name = name;
            m_Default = defaultValue;

            m_Value = ClientConfigDao.GetConfigStringUser(m_Name, m_Default);

            UiEventManager.Login.Add(new IEventListener<EventArgs>() {
                @Override
                public void EventReceived(Object o, EventArgs args) {
                    m_Value = ClientConfigDao.GetConfigStringUser(m_Name, m_Default);
                }
            });
        }

        public String get() {
            return m_Value;
        }

        public void set(String value) {
            // Null or empty values are ignored, as are values equal to the current one.
            if (!TextUtils.isEmpty(value) && !value.equals(m_Value)) {
                m_Value = value;
                ClientConfigDao.SetConfigStringUser(m_Name, value);
            }
        }

        public void set(String value, Boolean force) {
            // && binds tighter than ||, so force=true writes even a null or empty value. A null
            // reaches SetConfigStringRaw, which drops the cache entry and stores NULL.
            if (!TextUtils.isEmpty(value) && !value.equals(m_Value) || force) {
                m_Value = value;
                ClientConfigDao.SetConfigStringUser(m_Name, value);
            }
        }

        /**
         * Only the in-memory copy is cleared, so get returns null until the stored value is
         * reloaded on the next Login event.
         */
        public void Clear() {
            m_Value = null;
        }
    }

    public static class GlobalStringProperty
    {
        private String m_Name;
        private String m_Default;
        private String m_Value;
        /**
         * Global scope: the bare name is used, and with no event listener the value is read only
         * once, at construction.
         */
        public GlobalStringProperty(String name, String defaultValue) {
            m_Name = name;
            m_Default = defaultValue;
            m_Value = ClientConfigDao.GetConfigStringRaw(m_Name, m_Default);
        }

        public String get() {
            return m_Value;
        }

        public void set(String value) {

            if (!TextUtils.isEmpty(value) && !value.equals(m_Value)) {
                m_Value = value;
                ClientConfigDao.SetConfigStringRaw(m_Name, value);
            }
        }

        /**
         * Routes through set, so the same empty and equal-value filters apply to the default.
         */
        public void Clear() {
            set(m_Default);
        }
    }
    public static class EnterpriseStringProperty
    {
        private String m_Name;
        private String m_Default;
        private String m_Value;
        /**
         * Enterprise-scoped but read only at construction, with no listener. After
         * SwitchEnterprise, get still returns the value read under the enterprise that was current
         * then, unless set has been called since.
         */
        public EnterpriseStringProperty(String name, String defaultValue) {
            m_Name = name;
            m_Default = defaultValue;
            m_Value = ClientConfigDao.GetConfigString(m_Name, m_Default);
        }

        public String get() {
            return m_Value;
        }

        public void set(String value) {

            if (!TextUtils.isEmpty(value) && !value.equals(m_Value)) {
                m_Value = value;
                ClientConfigDao.SetConfigString(m_Name, value);
            }
        }
    }

    public static void setServiceCenter(String value) {
        // A null or empty value is replaced with "test_group" rather than stored as empty.
        SetConfigString("ServiceGroup", value == null || value.length() <= 0 ? "test_group" : value);
    }
    public static void setServiceEno(String value) {
        SetConfigString("ServiceEno", value);
    }
    public static String getServiceEno() {
        return GetConfigString("ServiceEno", "");
    }
    public static void setServiceOriginalEno(String value) {
        SetConfigString("ServiceOriginalEno", value);
    }
    public static PersonalStringProperty LoginTokensKey = new PersonalStringProperty("LoginTokensKey", "");
    public static PersonalStringProperty LoginTokensValue = new PersonalStringProperty("LoginTokensValue", "");
    public static  String getLeavewordUrl() {
        // The live token from ImManage wins; the stored copy is the fallback when that token is
        // null or empty.
        String value = ImManage.Instance().getTokensByKey("Service:LeavewordUrl");
        if (value != null && value.length() > 0) {
            return value;
        } else {
            return GetConfigString("ServiceLeavewordUrl", "");
        }
    }
    public static void setToken() {
        // Persists the current token so getLeavewordUrl has a fallback. A null token stores NULL,
        // which reads back as the empty default.
        SetConfigString("ServiceLeavewordUrl", ImManage.Instance().getTokensByKey("Service:LeavewordUrl"));
    }
    public static String getServiceOriginalEno() {
        return GetConfigString("ServiceOriginalEno", "");
    }
    public static void setCustomerId(String value) {
        SetConfigString("CustomerId", value);
    }
    public static String getCustomerId() {
        return GetConfigString("CustomerId", "");
    }

    public static void setServiceGroupId(String value) {
        SetConfigString("ServiceGroupId", value);
    }
    public static String getServiceGroupId() {
        return GetConfigString("ServiceGroupId", "");
    }

    public static void setServiceSkillId(String value) {
        SetConfigString("ServiceSkillId", value);
    }
    public static String getServiceSkillId() {
        return GetConfigString("ServiceSkillId", "");
    }

    public static String getServiceCenter() {
        return GetConfigString("ServiceGroup", "");
    }

    public static String getOfficeViewName() {

        return GetConfigString("OfficeViewName", "办公");
    }
    public static void setOfficeViewName(String value) {
        SetConfigString("OfficeViewName", value);
    }






    // 显示企业的号码
    public static boolean getDisplayNumber() {
        return GetConfigIntUser("displayNumber", 1) != 0;
    }
    public static void setDisplayNumber(boolean value) {
        SetConfigIntUser("displayNumber", value ? 1 : 0);
    }

    // 启动时是否需要密码
    public static boolean getStartNeedPassword() {
        return GetConfigIntUser("startNeedPassword", 0) != 0;
    }
    public static void setStartNeedPassword(boolean value) {
        SetConfigIntUser("startNeedPassword", value ? 1 : 0);
    }

    public static String getLanServiceIp() {
        return GetConfigString("lanServiceIp", "192.168.1.167");
    }
    public static void setLanServiceIp(String value) {
        SetConfigString("lanServiceIp", value);
    }
    public static String getLanServicePort() {
        return GetConfigString("lanServicePort", "9090");
    }
    public static void setLanServicePort(String value) {
        SetConfigString("lanServicePort", value);
    }
    public static String getOuterServiceIp() {
        return GetConfigString("outerServiceIp", "");
    }
    public static void setOuterServiceIp(String value) {
        SetConfigString("outerServiceIp", value);
    }
    public static String getOuterServicePort() {
        // Defaults to the current service port, which itself defaults to "9090" when unset.
        return GetConfigString("outerServicePort", getCurrentServerPort());
    }
    public static void setOuterServicePort(String value) {
        SetConfigString("outerServicePort", value);
    }
    public static boolean getIsConnectToLan() {
        // Reads as true when nothing is stored.
        return GetConfigInt("IsConnectToLan", 1) != 0;
    }
    // 登录类型
    // 1内网  0外网
    public static void setIsConnectToLan(boolean isConnectToLan) {
        SetConfigInt("IsConnectToLan", isConnectToLan ? 1 : 0);
    }
    public static String getCurrentServiceIp() {
        return GetConfigString("currentServiceIp", "");
    }
    public static void setCurrentServiceIp(String value) {
        SetConfigString("currentServiceIp", value);
    }

    public static String getCurrentServerPort() {
        return GetConfigString("currentServicePort", "9090");
    }
    public static void setCurrentServicePort(String value) {
        SetConfigString("currentServicePort", value);
    }

    public static String getEnterpriseName() {
        return GetConfigString("EnterpriseName", "");
    }
    public static void setEnterpriseName(String value) {
        SetConfigString("EnterpriseName", value);
    }


    public static boolean getIpxEnabled() {
        return GetConfigInt("IpxEnabled", 0) != 0;
    }
    public static void setIpxEnabled(boolean value) {
        SetConfigInt("IpxEnabled", value ? 1 : 0);
    }
    public static String getIpxLanServer() {
        return GetConfigString("IpxLanServer", "");
    }
    public static void setIpxLanServer(String value) {
        SetConfigString("IpxLanServer", value);
    }
    public static int getIpxLanPort() {
        // Port getters go through GetConfigInt, so a non-numeric stored port throws instead of
        // falling back to the default.
        return GetConfigInt("IpxLanPort", 5060);
    }
    public static void setIpxLanPort(int value) {
        SetConfigInt("IpxLanPort", value);
    }
    public static String getIpxWanServer() {
        return GetConfigString("IpxWanServer", "");
    }
    public static void setIpxWanServer(String value) {
        SetConfigString("IpxWanServer", value);
    }
    public static int getIpxWanPort() {
        return GetConfigInt("IpxWanPort", 5060);
    }
    public static void setIpxWanPort(int value) {
        SetConfigInt("IpxWanPort", value);
    }


    public static String getNetDiskIpxLanServer() {
        return GetConfigString("NetDiskIpxLanServer", "");
    }
    public static void setNetDiskIpxLanServer(String value) {
        SetConfigString("NetDiskIpxLanServer", value);
    }
    public static int getNetDiskIpxLanPort() {
        return GetConfigInt("NetDiskIpxLanPort", 5060);
    }
    public static void setNetDiskIpxLanPort(int value) {
        SetConfigInt("NetDiskIpxLanPort", value);
    }
    public static String getNetDiskIpxWanServer() {
        return GetConfigString("NetDiskIpxWanServer", "");
    }
    public static void setNetDiskIpxWanServer(String value) {
        SetConfigString("NetDiskIpxWanServer", value);
    }
    public static int getNetDiskIpxWanPort() {
        return GetConfigInt("NetDiskIpxWanPort", 5060);
    }
    public static void setNetDiskIpxWanPort(int value) {
        SetConfigInt("NetDiskIpxWanPort", value);
    }


    public static String getHeadFileUrl() {
        return GetConfigString("HeadFileUrl", "");
    }
    public static void setHeadFileUrl(String value) {
        SetConfigString("HeadFileUrl", value);
    }

    /**
     * Only enterprise-scoped keys can be removed here. The cache entry goes first, then the row,
     * and a database error is only logged.
     */
    static public void remove(String name) {
        String key = ClientConfigDao.getCurrentEnterprise() + "_" + name;

        g_Cached.remove(key);

        try (DbHelper db = DbHelper.Config()) {
            db.Get().execSQL("delete  from config where Name=?", new Object[] { key });
        }
        catch(Exception exc) {
            Log.e("Sql", String.format("ClientConfigDao.remove: key=%s, message: %s", key, exc.getMessage()));
        }
    }
}
