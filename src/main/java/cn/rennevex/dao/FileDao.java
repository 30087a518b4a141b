/*
 * Stores per-path file metadata (name, hash, size, state and a show flag) in the encrypted File
 * table, and keeps two in-memory maps keyed by path for state and name. Each method opens and
 * closes its own DbHelper, so calls need no setup order. Errors are logged and the caller gets a
 * default value: null, 0, the input path or an empty list. setFileInfo and setState write the
 * state cache as well as the table, and getState and getFileNameWithPath check a cache before
 * querying. deleteFile, deleteAllFiles and clearFileTable drop the matching cache entries.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class FileDao
{
    /**
     * Both caches are keyed by path and shared by all threads. Entries are removed by deleteFile
     * and cleared by the table-clearing methods, but not removed by deleteDirec.
     */
    private static ConcurrentHashMap<String, Integer> g_StateCache = new ConcurrentHashMap<>();
    /**
     * Only setFileInfo adds entries here; getFileNameWithPath reads it but does not store names it
     * finds in the table.
     */
    private static ConcurrentHashMap<String, String> g_FileNameCache = new ConcurrentHashMap<>();

    /**
     * Upsert keyed on path: a select decides between updating the existing row and inserting a new
     * one. The insert is positional, so its six values fill the table's columns in declared order.
     * The flag is stored as "1" or "0", which is what listFiles' ShowType=1 filter matches.
     */
    public static void setFileInfo(String filePath, String fileName, String hash, long fileSize, int state, boolean showType)
    {
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            g_StateCache.put(filePath, state);
            g_FileNameCache.put(filePath, fileName);
            Cursor cursor = db.rawQuery("select * from file where path=?", new String[]{filePath});
            if(cursor.moveToNext()) {
                db.execSQL("update file set name=?,hash=?,size=?,state=?, ShowType=? where path=?", new String[]{fileName, hash, String.valueOf(fileSize), String.valueOf(state), showType? "1":"0", filePath});
            }
            else{
                db.execSQL("insert into file values (?,?,?,?,?,?)", new String[]{filePath, fileName, hash, String.valueOf(fileSize), String.valueOf(state), showType? "1":"0"});
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "setFileInfo:" + e.getMessage());
        }
    }

    /**
     * Cache first; on a miss the row's State is read and cached. When no row exists nothing is
     * cached, so every later call for that path queries again and returns 0.
     */
    public static int getState(String filePath) {
        int state = 0;
        Integer gSate = g_StateCache.get(filePath);
        if(gSate != null) {
            state = gSate;
        } else {
            try(DbHelper dbHelper = DbHelper.File())
            {
                SQLiteDatabase db = dbHelper.Get();
                Cursor cursor = db.rawQuery("select State from File where Path=?", new String[]{filePath});
                if(cursor.moveToNext())
                {
                    state = cursor.getInt(cursor.getColumnIndex("State"));
                    g_StateCache.put(filePath, state);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("Sql", "getState:" + e.getMessage());
            }
        }
        // Unknown stored values are reported as 0
        switch(state){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }

    }

    public static void setState(String filePath, int fileState) {
        int state = 0;
        // Same range rule as getState: for example 5 is saved as 0, so only 0 to 3 are ever
        // written.
        switch(fileState) {
            case 0:
                state = 0;
                break;
            case 1:
                state = 1;
                break;
            case 2:
                state = 2;
                break;
            case 3:
                state = 3;
                break;
            default:
                state = 0;
                break;
        }
        // The cache is set even when the path has no row. The update then changes nothing, yet
        // getState still returns the cached value until it is cleared.
        g_StateCache.put(filePath, state);
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            db.execSQL("update file set state=? where path=?", new Object[]{String.valueOf(state), filePath});
        } catch (Exception e) {
            Log.e("Sql", "setState:" + e.getMessage());
        }
    }

    /**
     * Returns the first row whose hash matches. If several rows share a hash, SQLite's row order
     * decides which path comes back. Returns null when there is no match or on error.
     */
    public static String getPath(String hash) {
        String path = null;
        try(DbHelper dbHelper = DbHelper.File())
        {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Path from file where hash=?", new String[]{hash});
            if(cursor.moveToNext())
            {
                path = cursor.getString(cursor.getColumnIndex("Path"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "getPath:" + e.getMessage());
        }
        return path;
    }

    /**
     * Looks up by stored Name rather than by path. With duplicate names only the first row found
     * is used, and the result is null if none match.
     */
    public static String getPathWithFileName(String fileName) {
        String path = null;
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Path from file where Name=?", new String[]{fileName});
            if(cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("Path"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "getPathWithFileName:" + e.getMessage());
        }
        return path;
    }

    /**
     * Same first-match rule as getPath, returning the Name column instead; null when the hash is
     * absent.
     */
    public static String getFileNameWithHash(String hash) {
        String name = null;
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Name from file where hash=?", new String[]{hash});
            if(cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("Name"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "getFileNameWithHash:" + e.getMessage());
        }
        return name;
    }

    /**
     * Paths rejected by FileUtility.isFilesDir are returned as-is without any lookup. Otherwise
     * the name comes from the cache or the table, and the path itself is the fallback when neither
     * has one.
     */
    public static String getFileNameWithPath(String path) {
        String name = null;
        if (!FileUtility.isFilesDir(path))
            return path;
        name = g_FileNameCache.get(path);
        if (name == null) {
            try (DbHelper dbHelper = DbHelper.File()) {
                SQLiteDatabase db = dbHelper.Get();
                Cursor cursor = db.rawQuery("select Name from file where path=?", new String[]{path});
                if (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("Name"));
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("Sql", "getFileNameWithPath:" + e.getMessage());
            }
        }
        if (name != null)
            return name;
        return path;
    }

    /**
     * Returns null for an unknown path or on a database error.
     */
    public static String getHash(String path) {
        String hash = null;
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Hash from file where path=?", new String[]{path});
            if(cursor.moveToNext()) {
                hash = cursor.getString(cursor.getColumnIndex("Hash"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "getHash:" + e.getMessage());
        }
        return hash;
    }

    /**
     * A missing row or an error both yield 0, which a caller cannot tell apart from a stored size
     * of 0.
     */
    public static long getFileSize(String path) {
        long size = 0;
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Size from file where path=?", new String[]{path});
            if(cursor.moveToNext()) {
                size = cursor.getLong(cursor.getColumnIndex("Size"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Sql", "getFileSize:" + e.getMessage());
        }
        return size;
    }

    public static void deleteFile(String path) {
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            // An encrypted path is reduced to its plain form before deleting, so the row is looked
            // up under the path without the encrypted extension. The cache keys removed below use
            // that same reduced path.
            if(FileUtility.isEncryptedFile(path))
                path = FileUtility.deleteEncryptExtension(path);
            db.execSQL("delete from file where path=?", new String[]{path});
            g_StateCache.remove(path);
            g_FileNameCache.remove(path);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Sql", "deleteFile:" + e.getMessage());
        }
    }

    /**
     * Runs only when the directory still exists on disk; for a path already removed, its rows stay
     * in the table.
     */
    public static void deleteDirec(String path) {
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            File f = new File(path);
            if(f.exists()) {
                // Removes the directory's own row and rows under it. Any '%' or
                // '_' inside the path also acts as a wildcard.
                String prefix = path.endsWith("/") ? path : path + "/";
                db.execSQL("delete from file where path=? or path like ?", new String[]{path, prefix + "%"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Sql", "deleteDirec:" + e.getMessage());
        }
    }

    /**
     * Returns only rows with ShowType=1, optionally limited to paths under the My Document
     * directory. Matching uses the Name column, not Path. Example: with extensions {".pdf"},
     * "x.pdf" and "x.pdf.encrypted" match. With revert set, the non-matching rows are returned
     * instead.
     */
    public static List<FileInfo> listFiles(boolean isMyDocument, String[] extensions, boolean revert) {
        List<FileInfo> fileInfoList = new ArrayList<>();
        try(DbHelper dbHelper = DbHelper.File()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = null;
            if (isMyDocument) {
                // The directory path is used as a LIKE prefix as returned by Util, with no
                // separator added.
                cursor = db.rawQuery("select Path, Name, Size from file where ShowType=1 and Path like ?", new String[]{Util.GetMyDocumentDirPath() + "%"});
            }
            else {
                cursor = db.rawQuery("select Path, Name, Size from file where ShowType=1", new String[]{});
            }
            boolean exist = false;
            while (cursor.moveToNext()) {
                String fullPathName = cursor.getString(0);
                String shortPathName = cursor.getString(1);
                long shortSize = cursor.getLong(2);
                // Reset for each row. With an empty extensions array nothing matches, so the
                // result is empty, or every shown row when revert is true.
                exist = false;
                for (String fileExtension : extensions) {
                    if (shortPathName.endsWith(fileExtension) || shortPathName.endsWith(fileExtension + ".encrypted")) {
                        exist = true;
                        break;
                    }
                }
                if (revert) {
                    exist = !exist;
                }
                if (exist) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.filePath = fullPathName;
                    fileInfo.fileName = shortPathName;
                    fileInfo.fileSize = shortSize;
                    // The modification date is read from disk for each listed row rather than from
                    // the table.
                    fileInfo.ModifiedDate = FileUtility.fileModificationDate(fullPathName);
                    fileInfoList.add(fileInfo);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "getPath:" + e.getMessage());
        }
        return fileInfoList;
    }
    /**
     * 清空主表
     */
    public static void deleteAllFiles(){
        // Drops and recreates the table instead of deleting its rows. The CREATE statements are
        // read from the schema before the drop so they can be replayed afterwards, and the caches
        // are cleared in between.
        try(DbHelper dbHelper = DbHelper.File()){
            SQLiteDatabase db = dbHelper.Get();
            List<String> creates = DbHelper.GetCreateTableSql(db, "File");
            db.execSQL("drop table File");
            g_StateCache.clear();
            g_FileNameCache.clear();
            for (String s : creates){
                db.execSQL(s);
            }
        }catch (Exception e){
            Log.e("Sql" , "Method: deleteAllFiles ,error:" + e.getMessage());
        }
    }

    /***
     * 清空表 重新设置主键的值
     *
     */
    public static void clearFileTable(){
        // Deletes all rows, clears both caches, then resets the autoincrement counter through
        // revertSeq, which opens its own DbHelper.
        try(DbHelper dbHelper = DbHelper.File()){
            SQLiteDatabase db = dbHelper.Get();
            db.execSQL("DELETE FROM File;");
            g_StateCache.clear();
            g_FileNameCache.clear();
            revertSeq();
        }catch (Exception e){
            Log.e("Sql" , "Method: deleteAllFiles ,error:" + e.getMessage());
        }
    }
    /**
     * Sets the File entry in sqlite_sequence to 0, so the next autoincrement id starts at 1. If
     * sqlite_sequence does not exist, which SQLite allows when no table uses AUTOINCREMENT, the
     * error is logged and nothing else happens.
     */
    private static void revertSeq() {
        try(DbHelper dbHelper = DbHelper.File()){
            SQLiteDatabase db = dbHelper.Get();
            String sql = "update sqlite_sequence set seq=0 where name='File'";
            db.execSQL(sql);
        }catch (Exception e){
            Log.e("Sql" , "Method: revertSeq ,error:" + e.getMessage());
        }
    }
}
