/*
 * Hands out SQLCipher database helpers as lazily built singletons: a main, private, file and
 * per-group net disk database for the current enterprise, plus one shared config database. Each
 * accessor builds the file path from the enterprise number (and, for some, the last logged-on
 * contact), drops the cached helper when that path changes, creates the schema from an asset
 * script if the file is missing, then runs numbered step scripts up to the target version.
 * Accessors return the helper holding its fair lock, and the caller releases it through close,
 * usually in try-with-resources. Get opens the connection lazily through HelperImp and ImManage.
 */
package cn.rennevex.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DbHelper implements AutoCloseable{
    static {
        // Loads the SQLCipher native libraries once, at class initialization, so they are ready
        // before any helper opens a database.
        SQLiteDatabase.loadLibs(Util.getApp());
    }
    /**
     * Serializes building and replacing the main, private, net disk and file singletons; Config
     * uses ConfigLock instead.
     */
    static final Object DbLock = new Object();
    public DbHelper(String path){
        super();
        m_DbPath = path;
        // Incremented by Lock and decremented by close; it is read only for the warning in Lock
        // and by UseCount.
        m_UseCount = new AtomicInteger(0);
    }

    private SQLiteDatabase m_Db;
    /**
     * Fair and reentrant, so one thread may take it several times, but each Lock must be matched
     * by one close.
     */
    ReentrantLock m_Lock = new ReentrantLock(true);
    HelperImp m_Helper;
    String m_DbPath;
    AtomicInteger m_UseCount;

    /**
     * Target schema versions; raising one requires the matching step scripts as assets. For
     * example, with MainDbVersion 9 and a stored version of 7, maindb_7_to_8.sql and
     * maindb_8_to_9.sql run in that order.
     */
    private static final int MainDbVersion=9;
    private static final int NetDiskVersion = 3;
    private static final int PrivateDbVersion = 12;

    static DbHelper m_Main;
    public static DbHelper Main(){
        DbHelper main;
        synchronized ( DbLock) {
            String path = GetMainDbFilePath(GetEnterpriseNumber());
            // The path depends on the current enterprise, so after a switch the old open helper is
            // closed and a new helper is built for the new file.
            if (m_Main!=null&&!m_Main.m_DbPath.equals(path)) {
                if (m_Main.m_Helper != null)
                    m_Main.m_Helper.close();
                m_Main = null;
            }
            if (m_Main == null) {
                // The new helper is locked only for setup; try-with-resources releases that hold
                // before the block ends, so the cached instance is stored unlocked and locked
                // again below for the caller.
                try (DbHelper helperMain = (new DbHelper(path)).Lock()) {
                    helperMain.CreateDb(helperMain,"createDbSQLLite.sql");
                    // The main version lives in the Log_Version row with id 7000; if that row is
                    // absent the version reads as 0 and every step script from 0 runs.
                    Cursor cursor = helperMain.Get().rawQuery("select Current_Version from Log_Version where id=7000", new String[]{});
                    int version = 0;
                    if (cursor.moveToNext()) {
                        version = cursor.getInt(0);
                    }
                    cursor.close();
                    if (version < MainDbVersion) {
                        UpdateMainDb(helperMain, version);
                    }
                    m_Main = helperMain;
                } catch (Exception ex) {
                    Log.e("Sql", "Main:" + ex.getMessage());
                    // m_Main stays null when setup throws, so the next call tries again from
                    // scratch.
                    throw new RuntimeException(ex);
                }
            }
            main = m_Main;
        }
        // Locking after leaving DbLock means a caller waiting on a busy database does not block
        // the accessors for the other databases.
        main.Lock();
        return main;
    }
    static DbHelper m_Private;
    public static DbHelper Private(){
        DbHelper helper;
        synchronized (DbLock) {
            String path = GetPrivateDbFilePath(GetEnterpriseNumber());
            if (m_Private!=null&&!m_Private.m_DbPath.equals(path)) {
                if (m_Private.m_Helper != null) {
                    m_Private.m_Helper.close();
                }
                m_Private=null;
            }
            if (m_Private == null) {
                try (DbHelper helperPrivate = (new DbHelper(path)).Lock()) {
                    helperPrivate.CreateDb(helperPrivate,"PrivateSQLiteDB.sql");
                    // The private database reads its version from row id 2000, and its path also
                    // includes the last logged-on contact id.
                    Cursor cursor = helperPrivate.Get().rawQuery("select Current_Version from Log_Version where id=2000", new String[]{});
                    int version = 0;
                    if (cursor.moveToNext()) {
                        version = cursor.getInt(0);
                    }
                    cursor.close();
                    if (version < PrivateDbVersion) {
                        UpdatePrivateDb(helperPrivate, version);
                    }
                    m_Private = helperPrivate;
                } catch (Exception ex) {
                    Log.e("Sql", "GetDataVersion:" + ex.getMessage());
                    throw new RuntimeException(ex);
                }
            }
            helper = m_Private;
        }
        helper.Lock();
        return helper;
    }
    static DbHelper m_NetDisk;
    /**
     * Each group id handed out is recorded here against the helper current at that moment, but
     * only one net disk helper, m_NetDisk, is cached at a time.
     */
    static HashMap<String, DbHelper> netDiskDbs = new HashMap<>();
    public static DbHelper NetDisk(String groupId){
        DbHelper helper;
        synchronized (DbLock) {
            String path = GetNetDiskDbFilePath(GetEnterpriseNumber(), groupId);
            // The path includes the group id, so alternating between groups closes one file and
            // opens the other on every switch.
            if (m_NetDisk!=null && !m_NetDisk.m_DbPath.equals(path)) {
                if (m_NetDisk.m_Helper != null)
                    m_NetDisk.m_Helper.close();
                m_NetDisk=null;
            }
            if (m_NetDisk == null) {
                try (DbHelper helperNetDisk = (new DbHelper(path)).Lock()) {
                    helperNetDisk.CreateDb(helperNetDisk,"NetDiskClient.sql");
                    Cursor cursor = helperNetDisk.Get().rawQuery("select Current_Version from Log_Version where id=2000", new String[]{});
                    int version = 0;
                    if (cursor.moveToNext()) {
                        version = cursor.getInt(0);
                    }
                    cursor.close();
                    if (version < NetDiskVersion) {
                        UpdateNetDiskVersion(helperNetDisk, version);
                    }
                    m_NetDisk = helperNetDisk;
                } catch (Exception ex) {
                    Log.e("Sql", "GetDataVersion:" + ex.getMessage());
                    throw new RuntimeException(ex);
                }
            }
            netDiskDbs.put(groupId, m_NetDisk);
            helper = m_NetDisk;
        }
        helper.Lock();
        return helper;
    }

    private static void UpdateMainDb(DbHelper helperDb,int fromVersion){
        // One script runs per step, starting at the stored version. A failing step is rolled back
        // and logged inside ExecuteSqlFile, not thrown, and the loop moves on to the next step.
        for(int i=fromVersion;i<MainDbVersion;++i) {
            helperDb.ExecuteSqlFile(helperDb,
                String.format("maindb_%d_to_%d.sql", i , i+1));
        }
    }

    private static void UpdateNetDiskVersion(DbHelper helperDb,int fromVersion)
    {
        for(int i=fromVersion;i<NetDiskVersion;++i) {
            helperDb.ExecuteSqlFile(helperDb,
                    String.format("NetDiskClient_%d_to_%d.sql", i, i + 1));
        }
    }
    private static void UpdatePrivateDb(DbHelper helperDb,int fromVersion) {
        for(int i=fromVersion;i<PrivateDbVersion;++i) {
            helperDb.ExecuteSqlFile(helperDb,
                    String.format("privatedb_%d_to_%d.sql", i, i + 1));
        }
    }

    static final Object ConfigLock = new Object();
    static DbHelper m_Config;
    /**
     * Config is the same for every enterprise, has its own lock and is never upgraded. Like the
     * others, it takes the caller's lock after the synchronized block.
     */
    public static DbHelper Config(){
        synchronized (ConfigLock) {
            if (m_Config == null) {
                String path = GetConfigDbFilePath();
                // The config path does not depend on enterprise or contact, so this single
                // instance is reused for the life of the process.
                m_Config = (new DbHelper(path));
                m_Config.CreateDb(m_Config,"config.sql");
            }
        }
        m_Config.Lock();
        return m_Config;
    }
    static DbHelper m_File;
    public static DbHelper File(){
        DbHelper helper;
        synchronized (DbLock){
        String path = GetFileDbFilePath(GetEnterpriseNumber());
        if (m_File!=null&&!m_File.m_DbPath.equals(path)) {
            if (m_File.m_Helper != null) {
                m_File.m_Helper.close();
            }
            m_File=null;
        }
        if (m_File == null) {
            try (DbHelper helperFile = (new DbHelper(path)).Lock()) {
                // The file database gets its schema, and then FileUtility.fillOldFileInfo, only
                // when its file does not exist yet; no version check follows.
                File f =new File(helperFile.m_DbPath);
                if (!f.exists()) {
                    helperFile.CreateDb(helperFile,"FileSQLiteDB.sql");
                    FileUtility.fillOldFileInfo();
                }
                m_File = helperFile;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        helper = m_File;
        }
        helper.Lock();
        return helper;
    }

    public DbHelper Lock()
    {
        // The count is shared by all threads, so more than five outstanding uses only triggers a
        // log line and never refuses the lock.
        m_UseCount.getAndIncrement();
        if(m_UseCount.get()>5){
            Log.i("im","may be wrong");
        }
        m_Lock.lock();
        return this;
    }

    public SQLiteDatabase Get(){
        // The connection opens on first use: a HelperImp is built with version 1 and passed to
        // ImManage, and the database object comes back from ImManage.GetDb.
        if(m_Db==null){
            if(m_Helper==null) {
                m_Helper = new HelperImp(Util.getApp(), m_DbPath, null, 1);
            }
            ImManage.Instance().SetContext(m_Helper);
            m_Db = ImManage.Instance().GetDb();
            // synchronous=OFF gives up durability for write speed. foreign_keys is a
            // per-connection setting in SQLite, so it has to be set each time a connection opens.
            m_Db.execSQL("PRAGMA synchronous=OFF");
            m_Db.execSQL("PRAGMA foreign_keys=ON");
        }
        return m_Db;
    }

    /**
     * Collects the CREATE TABLE statement and then every explicit CREATE INDEX statement for one
     * table from sqlite_master. Automatic indexes have null sql and are filtered out, and an
     * unknown table gives an empty list.
     */
    public static List<String> GetCreateTableSql(SQLiteDatabase db,String tableName){
        List<String> tables = new ArrayList<>();
        Cursor cTable = db.rawQuery("select sql from sqlite_master where tbl_name=?  and type = 'table'",new String[]{tableName});
        while (cTable.moveToNext()){
            tables.add(cTable.getString(0));
        }
        cTable.close();

        Cursor cIndexes = db.rawQuery("select sql from sqlite_master where tbl_name=?  and type = 'index'  and sql is not null",new String[]{tableName});
        while (cIndexes.moveToNext()){
            tables.add(cIndexes.getString(0));
        }
        cIndexes.close();
        return tables;
    }

    public int UseCount(){return m_UseCount.intValue();}
    static String GetDbDir()
    {
        return Util.getDbPath( "data");
    }
    static String GetMainDbFilePath(String userid)
    {
        // Enterprise "E1" gives <dir>/ecm_E1.db. The private and file paths add the contact id, so
        // contact 42 gives private_E1_42.db.
        return GetDbDir() +"/ecm_"+userid+".db";
    }
    static String GetPrivateDbFilePath(String userid)
    {
        return GetDbDir() +"/private_"+userid+"_"+ ClientConfigDao.LastLogonContactId.get() +".db";
    }
    static String GetNetDiskDbFilePath(String enterprisenumber, String groupid){
        return GetDbDir() +"/netdisk_"+enterprisenumber+"_"+groupid+".db";
    }
    static String GetConfigDbFilePath(){
        return GetDbDir() +"/config.db";
    }
    static String GetFileDbFilePath(String enterpriseNumber) {return GetDbDir() + "/file_" + enterpriseNumber + "_" + ClientConfigDao.LastLogonContactId.get() + ".db";}
    static String GetEnterpriseNumber(){
        String enterprise= ClientConfigDao.getCurrentEnterprise();
        // A null or empty enterprise maps to "_blank_", which keeps the path well formed before
        // any enterprise is chosen.
        if(enterprise==null||enterprise.length()==0)
            return "_blank_";
        return enterprise;
    }
    /**
     * Reads the whole stream as UTF-8 and ends each line with "\n"; on an I/O error it logs and
     * returns an empty string. The stream itself is left for the caller to close.
     */
    static String readUtf8Text(InputStream inputStream) {
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns at once when the file exists, so the creation script only ever runs for a new file.
     */
    private void CreateDb(DbHelper db,String sqlFile) {
        File f =new File(m_DbPath);
        if ( f.exists()) {
            return;
        }
        if(Util.getSDKVersionNumber()>22) // Android 6.0 以上
        {
            ExecuteSqlFile(db,sqlFile);
            return;
        }
       // On older SDKs, databases kept under the documents location are copied into the database
       // directory and the old folder is deleted. The script then runs only if the copy did not
       // bring this file along.
       String oldLocation=Util.getPathAtDocuments( "data");
        File foldLocation=new File(oldLocation);
        if(foldLocation.exists()){
            Util.copyDirectory(oldLocation,GetDbDir());
            Util.DeleteDir(oldLocation);
            if(!(new File(m_DbPath)).exists()){
                ExecuteSqlFile(db,sqlFile);
            }
        }
        else{
            ExecuteSqlFile(db,sqlFile);
        }
    }

    private void ExecuteSqlFile(DbHelper db,String sqlFile){
        try {
            // The directory must exist before Get lets the open helper create the database file.
            File folder = new File(GetDbDir());
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            InputStream in = Util.getApp().getAssets().open(sqlFile);
            String sql = readUtf8Text(in);
            in.close();

            SQLiteDatabase sd = db.Get();
            sd.beginTransaction();
            // Splitting on every ';' means a script may use ';' only to end statements, not inside
            // literals or trigger bodies.
            String[] sqls = sql.split(";");
            boolean error = false;
            // the part after the last ';' is not executed
            for (int i = 0; i < sqls.length - 1; i++) {
                String s = sqls[i];
                try{
                    Log.i("SQL", s);
                    sd.execSQL(s);
                }catch (SQLException ue){
                    error = true;
                    Log.e("ExecuteSqlFile", "ExecuteSqlFile error");
                    ue.printStackTrace();
                    break;
                }
            }
            if (!error) {
                sd.setTransactionSuccessful();
            }
            sd.endTransaction();
        }catch (FileNotFoundException f){
            Log.e("ExecuteSqlFile", "File not found");
            f.printStackTrace();
        }catch (IOException e){
            Log.e("ExecuteSqlFile", "IO exception");
            e.printStackTrace();
        }
    }

    public static void EraseDb()
    {
        List<ImConversation> convs = ConversationDao.GetGroupConversations();
        for(ImConversation c : convs){
            // Only groups whose net disk file exists are opened, because NetDisk would otherwise
            // create the file just to delete it. m_NetDisk is cleared afterwards so the next call
            // rebuilds the helper.
            if(FileUtility.fileExistAtPath(GetNetDiskDbFilePath(GetEnterpriseNumber(),c.Id))) {
                try (DbHelper db = NetDisk(c.Id)) {
                    db.Erase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    m_NetDisk = null;
                }
            }
        }
        netDiskDbs.clear();
        // Both helpers are locked by their accessors and closed in reverse order once erased;
        // clearing the statics afterwards forces the next accessor call to recreate the files.
        try(DbHelper main = Main(); DbHelper personal = Private()){
            main.Erase();
            personal.Erase();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            m_Main = null;
            m_Private = null;
        }
    }

    void Erase()
    {
        // Takes the lock again on top of the caller's hold, then closes the connection and the
        // open helper before deleting the file; the caller's own hold is still released by close.
        m_Lock.lock();
        if(m_Db!=null)
        {
            m_Db.close();
            m_Db=null;
        }
        if(m_Helper!=null)
        {
            m_Helper.close();
            m_Helper=null;
        }
        File f =new File(m_DbPath);
        f.delete();
        m_Lock.unlock();
    }
    public static void EraseMainDb()
    {
        try(DbHelper main = Main()) {
            main.Erase();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            m_Main= null;
        }
    }

    @Override
    public void close() throws Exception {
        // Undoes one Lock: the use count goes down and the lock is released once.
        m_UseCount.getAndDecrement();
        if(m_Lock.isLocked()) {
            m_Lock.unlock();
        }
    }

    /**
     * SQLCipher open helper whose preKey hook, run before the key is applied, hands the raw
     * database to ImManage, calls UdtHelper.ConnectPeer with ImManage, and sets
     * cipher_default_compatibility to 2. onCreate and onUpgrade are empty because the schema comes
     * from the asset scripts and the Log_Version rows.
     */
    public static class HelperImp extends SQLiteOpenHelper {

        public HelperImp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version, new SQLiteDatabaseHook() {
                @Override
                public void preKey(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
                    ImManage.Instance().SetContext(sqLiteDatabase);
                    UdtHelper.ConnectPeer("127.0.0.1", "9099", ImManage.Instance());
                    sqLiteDatabase.execSQL("PRAGMA cipher_default_compatibility = 2");
                }

                @Override
                public void postKey(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
                }
            });
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // do nothing
        }
    }
}
