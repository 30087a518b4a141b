/*
 * Stores and reads download records kept in a SQLCipher table named WebFile, one row per file with
 * Id, Hash, Url, Name, Size, FinishSize, State and Time. Each method opens its own DbHelper from
 * DbHelper.Private() in try-with-resources, so the helper is closed at the end of every call. Each
 * method also catches every exception, logs it under the "sql" tag and returns a default (null, an
 * empty or partial list, false or state 1) instead of throwing. Whole-row reads go through
 * BuildWebFile, which also derives a local path from the URL through TasksManager.
 */
package cn.rennevex.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.model.WebFile;
import cn.rennevex.util.DbHelper;
import cn.rennevex.webfiledownloader.TasksManager;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class WebFileDao {

    /**
     * 添加一个文件(主键冲突忽略), 同时更新
     */
    public static void addFileWithFid(String fid, String hash, String url, String fileName, long fileSize, long finishSize, int state, long time) {
        // Acts as an upsert keyed on the pair Id and Hash. A matching row gets Hash, Url,
        // FinishSize and State rewritten by Id, while Name, Size and Time keep their first
        // inserted values. A row with the same Id but a different Hash does not match, so the
        // insert branch runs for it.
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();

            // Built before the lookup but used only by the insert branch; numbers are bound as
            // their decimal strings.
            String[] parm = new String[]{fid, hash, url, fileName, String.valueOf(fileSize), String.valueOf(finishSize), String.valueOf(state), String.valueOf(time)};

            Cursor cursor = db.rawQuery("select * from WebFile where Id=? and Hash =?", new String[]{fid, hash});
            try {
            if (cursor.moveToNext()) {
                db.execSQL("update WebFile set Hash=?,Url=?,FinishSize=?,State=? where Id=?", new String[]{hash, url, String.valueOf(finishSize), String.valueOf(state), fid});
            } else {
                db.execSQL("insert into WebFile (Id,Hash,Url,Name,Size,FinishSize,State,Time) values (?,?,?,?,?,?,?,?)", parm);
            }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.v("sql", "WebFileDao addFileWithFid error:" + e.getMessage());
        }
    }

    /**
     * Uses the same Id-and-Hash match as addFileWithFid but never inserts, so when no row has both
     * values the call changes nothing.
     */
    public static void updateWebFileWithFid(String fid, String hash, String url, long finishSize, int state) {
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select * from WebFile where Id=? and Hash =?", new String[]{fid, hash});
            if (cursor.moveToNext()) {
                db.execSQL("update WebFile set Hash=?,Url=?,FinishSize=?,State=? where Id=?", new String[]{hash, url, String.valueOf(finishSize), String.valueOf(state), fid});
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "WebFileDao addFileWithFid error:" + e.getMessage());
        }
    }


    /**
     * 添加一个文件(主键冲突忽略)
     */
    public static void addFileWithModel(WebFile file) {
        // Inserts without an existence check; if the insert fails, the exception is only logged
        // and the call returns normally.
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            String[] parm = new String[]{file.getFid(), file.getHash(), file.getUrl(), file.getFileName(), String.valueOf(file.getFileSize()), String.valueOf(file.getFinishSize()), String.valueOf(file.getState()), String.valueOf(file.getTime())};
            db.execSQL("insert into WebFile (Id,Hash,Url,Name,Size,FinishSize,State,Time) values (?,?,?,?,?,?,?,?)", parm);
        } catch (Exception e) {
            Log.v("sql", "WebFileDao addFileWithModel error:" + e.getMessage());
        }
    }


    /**
     * Rows come back newest first by Time. The list is never null: on an error it holds whatever
     * rows were built before the failure, possibly none.
     */
    public static List<WebFile> getWebFiles() {
        List<WebFile> files = new ArrayList<WebFile>();
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select * from WebFile order by Time desc", new String[]{});
            while (cursor.moveToNext()) {
                files.add(BuildWebFile(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: getWebFiles, error:" + e.getMessage());
        }

        return files;
    }


    /**
     * Returns the first row for this Id, or null when there is none or the query fails; the break
     * makes the while loop read at most one row.
     */
    public static WebFile getWebFileWithFid(String fid) {

        WebFile webFile = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select * from WebFile where Id=?", new String[]{fid});
            while (cursor.moveToNext()) {
                webFile = BuildWebFile(cursor);

                break;
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: getWebFileWithFid, error:" + e.getMessage());
        }

        return webFile;
    }

    /**
     * Both Url and Name must match. With no ORDER BY, the row returned when several match is
     * whichever the database yields first.
     */
    public static WebFile getWebFileWithFileNameAndUrl(String url, String FileName) {

        WebFile webFile = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select * from WebFile where "  + " Url=? and Name=?", new String[]{url, FileName});
            while (cursor.moveToNext()) {
                webFile = BuildWebFile(cursor);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: getWebFileWithFid, error:" + e.getMessage());
        }

        return webFile;
    }

    /**
     * The query selects only Name, so column index 0 is that name; null means no row or an error.
     */
    public static String getWebFileNameWithFid(String fid) {

        String fileName = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Name from WebFile where Id=?", new String[]{fid});
            while (cursor.moveToNext()) {
                fileName = cursor.getString(0);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: getWebFileNameWithFid, error:" + e.getMessage());
        }

        return fileName;
    }

    /**
     * Looks up by Name alone and returns the first match or null.
     */
    public static WebFile getWebFileWithName(String name) {

        WebFile webFile = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select * from WebFile where Name=?", new String[]{name});
            while (cursor.moveToNext()) {
                webFile = BuildWebFile(cursor);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: getWebFileHashWithName, error:" + e.getMessage());
        }

        return webFile;
    }

    public static void deleteFileWithFid(String fid) {

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // The where clause writes id in lower case; SQLite compares column names without
            // regard to case, so it targets the Id column.
            db.delete("WebFile", "id=?", new String[]{fid});
        } catch (Exception e) {
            Log.v("sql", "delete WebFile, id=" + fid + ",error:" + e.getMessage());
        }
    }

    public static void deleteFileWithNameAndUrl(String name, String url) {

        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // The arguments are bound in the order name, then url, to match the placeholders.
            db.delete("WebFile", "Name=? and Url=?", new String[]{name, url});
        } catch (Exception e) {
            Log.v("sql", "delete WebFile, Name=? and Url=?,error:" + e.getMessage());
        }
    }


    /**
     * Updates by Id only; an unknown Id updates zero rows without any error.
     */
    public static void setFinishLengthWithFid(String fid, long finishSize) {
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            db.execSQL("update WebFile set FinishSize=? where Id=?", new String[]{String.valueOf(finishSize), fid});
        } catch (Exception e) {
            Log.v("sql", "webfiledao setFinishLengthWithFid" + e.getMessage());
        }
    }

    public static void setStateWithFid(String fid, int state) {
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            db.execSQL("update WebFile set State=? where Id=?", new String[]{String.valueOf(state), fid});
        } catch (Exception e) {
            Log.v("sql", "webfiledao setStateWithFid" + e.getMessage());
        }
    }

    public static int getStateWithFid(String fid) {
        // 1 is returned when no row exists or the query fails, so callers cannot tell either case
        // from a stored State of 1.
        int state = 1;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select State from  WebFile where Id=?", new String[]{fid});
            if (cursor.moveToNext()) {
                state = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "webfiledao setStateWithFid" + e.getMessage());
        }
        return state;
    }

    public static void setFinishedWithFid(String fid, String hash) {
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            // Marks the record finished by writing State 2 and replacing its Hash. String.valueOf
            // turns a null hash into the text "null" rather than SQL NULL.
            db.execSQL("update WebFile set Hash=?,State=? where Id=?", new String[]{String.valueOf(hash), String.valueOf(2), fid});
        } catch (Exception e) {
            Log.v("sql", "webfiledao setFinishedWithFid" + e.getMessage());
        }
    }

    /**
     * Reports whether any record other than fid carries the same hash. For example, with rows A
     * and B both holding hash h, hasSameHash(h, A) is true, while hasSameHash(h, C) is also true
     * because it still finds A and B.
     */
    public static boolean hasSameHash(String hash, String fid) {
        boolean hasSame = false;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select * from WebFile where hash=? and Id<>?", new String[]{hash, fid});
            // Any row found sets the flag; the loop still walks the remaining rows without
            // changing the result.
            while (cursor.moveToNext()) {
                hasSame = true;
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: isUsedMessages, error:" + e.getMessage());
        }

        return hasSame;
    }

    /**
     * Takes the Url of the first row with this hash and turns it into a path through
     * TasksManager.createPath. Null means no such row or an error.
     */
    public static String getfilePathwithHash(String hash) {
        String path = null;
        try (DbHelper dbHelper = DbHelper.Private()) {
            SQLiteDatabase db = dbHelper.Get();
            Cursor cursor = db.rawQuery("select Url from WebFile where hash=?", new String[]{hash});
            if (cursor.moveToNext()) {
                String urlstring = cursor.getString(0);
                path = TasksManager.getImpl().createPath(urlstring);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("sql", "Method: isUsedMessages, error:" + e.getMessage());
        }
        return path;
    }

    /**
     * Relies on the table's column order Id, Hash, Url, Name, Size, FinishSize, State, Time,
     * because callers select * and the values are read by index.
     */
    private static WebFile BuildWebFile(Cursor cursor) {
        WebFile file = new WebFile();
        file.setFid(cursor.getString(0));
        file.setHash(cursor.getString(1));
        file.setUrl(cursor.getString(2));
        file.setFileName(cursor.getString(3));
        file.setFileSize(cursor.getLong(4));
        file.setFinishSize(cursor.getLong(5));
        // State is read as text and parsed, so a NULL or non-numeric value throws
        // NumberFormatException into the caller's catch. In getWebFiles, that ends the list at the
        // row before.
        file.setState(Integer.parseInt(cursor.getString(6)));
        file.setTime(cursor.getLong(7));
        // A path is only derived when the URL is non-empty; otherwise the path is left as the
        // WebFile default.
        if (!TextUtils.isEmpty(file.getUrl()))
            file.setPath(TasksManager.getImpl().createPath(file.getUrl()));
        return file;
    }
}
