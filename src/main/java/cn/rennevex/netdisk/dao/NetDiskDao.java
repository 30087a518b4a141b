/*
 * Keeps a per-user local SQL database in step with the net disk and reads it back as model
 * objects. Each method that queries directly opens its own DbHelper for the given user in
 * try-with-resources and runs parameterised statements. It catches any Exception by logging it
 * under the "Sql" tag, so callers get an empty list, null, a blank object or partly filled data
 * instead of an error. Writers such as updateDirectory, updateShare and updateLinkShare mirror
 * server objects into the Dir, File, Revision and share tables. Readers rebuild Dir, File,
 * Revision and FileContent objects through private build helpers that pick columns by name, and
 * file readers probe local storage by content hash through DiskUtil to set a FileState. The
 * Content table records transfers, with its IsUpload and IsFinish flags stored as "0" for true and
 * "1" for false.
 */
package cn.rennevex.netdisk.dao;

import ND.DirectoryInfo;
import ND.File;
import ND.RevisionInfo;
import ND.ShareItem;
import ND.ShareLinkItem;
import ND.SubDirInfo;

import android.database.Cursor;
import android.util.Log;

import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirInfo;
import cn.rennevex.netdisk.model.DirLinkInfo;
import cn.rennevex.netdisk.model.DirLinkShare;
import cn.rennevex.netdisk.model.DirShare;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.FileLinkShare;
import cn.rennevex.netdisk.model.FileShare;
import cn.rennevex.netdisk.model.FileState;
import cn.rennevex.netdisk.model.Revision;
import cn.rennevex.netdisk.model.ShareInfo;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.FileUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A set of static queries with no fields, so no connection is kept between calls. Methods that
 * call one another, such as the per-row revision lookups, each open and close a separate DbHelper.
 */
public class NetDiskDao {

    /**
     * Mirrors one server directory listing into the tables. The directory's own row is updated,
     * its child Dir rows are reconciled against dirInfo.subDirs, and its File and Revision rows
     * are replaced. An exception stops the remaining statements and is only logged.
     */
    public static void updateDirectory(String userId, DirectoryInfo dirInfo) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            // This is an update only: if no row with this Did exists yet, nothing is written for
            // the directory itself. Numbers are bound as their String.valueOf text.
            sqLiteDatabase.execSQL("update Dir set Parent=?,Name=?,Ver=?,DirSize=?,ValidTime=? where Did=?", new String[]{dirInfo.parent, dirInfo.name, String.valueOf(dirInfo.version), String.valueOf(dirInfo.size), String.valueOf(dirInfo.validTime), dirInfo.did});

            // This is the set of children as stored before this sync. It is not re-read after the
            // inserts below, so the delete pass compares the server list only with rows that
            // existed beforehand.
            List<Dir> localDirs = getDirsWithParent(userId, dirInfo.did);
            // First pass: each server subdirectory is either updated in place or inserted.
            // Example: stored children {A, B} and server children {B, C} give B updated, C
            // inserted, and A deleted in the second pass.
            for (SubDirInfo subDirInfo :
                    dirInfo.subDirs) {
                boolean hasLocal = false;
                for (Dir dir :
                        localDirs) {
                    if (dir.did.equals(subDirInfo.did)) {
                        hasLocal = true;
                        // For an existing child, Parent is rewritten to this directory and Path is
                        // refreshed. Editor is not part of this update, so it keeps the value
                        // written when the row was inserted.
                        sqLiteDatabase.execSQL("update Dir set Parent=?,Name=?,Ver=?,DirSize=?,ValidTime=?,Path=? where Did=?", new String[]{dirInfo.did, subDirInfo.name, String.valueOf(subDirInfo.version), String.valueOf(subDirInfo.size), String.valueOf(subDirInfo.validTime), subDirInfo.path, dir.did});
                        break;
                    }
                }
                if (!hasLocal) {
                    // This is a positional insert with values in the order Did, Parent, Name, Ver,
                    // DirSize, ValidTime, Editor, Path. That order must match the table's columns,
                    // which buildDir reads by those names.
                    sqLiteDatabase.execSQL("insert into Dir values (?,?,?,?,?,?,?,?)", new String[]{subDirInfo.did, dirInfo.did, subDirInfo.name, String.valueOf(subDirInfo.version), String.valueOf(subDirInfo.size), String.valueOf(subDirInfo.validTime), subDirInfo.editor, subDirInfo.path});
                }
            }

            // Second pass: a stored child whose Did is absent from the server list loses its Dir
            // row; only that one row is deleted, not rows beneath it.
            for (Dir localDir :
                    localDirs) {
                boolean hasServer = false;
                for (SubDirInfo subDirInfo :
                        dirInfo.subDirs) {
                    if (subDirInfo.did.equals(localDir.did)) {
                        hasServer = true;
                        break;
                    }
                }
                if (!hasServer) {
                    sqLiteDatabase.execSQL("delete from Dir where Did=?", new String[]{localDir.did});
                }
            }

            // Files are not reconciled one by one like subdirectories. All File rows under this
            // directory are dropped and rebuilt from dirInfo.files, so a file gone from the server
            // is simply not re-inserted.
            sqLiteDatabase.execSQL("delete from File where Parent=?", new String[]{dirInfo.did});
            for (File file :
                    dirInfo.files) {
                // The File row's Name is taken from the last element of file.revisions. With no
                // revisions it is the empty string.
                String displayName = "";
                if (file.revisions.size() > 0) {
                    displayName = file.revisions.get(file.revisions.size() - 1).name;
                }
                // This is a positional insert in the order Fid, Parent, Ver, Name, FileSize,
                // ValidTime, matching the names buildFile reads.
                sqLiteDatabase.execSQL("insert into File values (?,?,?,?,?,?)", new String[]{file.fid, dirInfo.did, String.valueOf(file.version), displayName, String.valueOf(file.size), String.valueOf(file.validTime)});
                // Revisions for this file are replaced wholesale. revision.vid becomes SortIndex,
                // which the first and latest revision queries sort on; Id is left for the database
                // to assign.
                sqLiteDatabase.execSQL("delete from Revision where Fid=?", new String[]{file.fid});
                for (RevisionInfo revision :
                        file.revisions) {
                    sqLiteDatabase.execSQL("insert into Revision (SortIndex,Fid,Name,Hash,ContentSize,Editor,EditTime) values (?,?,?,?,?,?,?)", new String[]{String.valueOf(revision.vid), file.fid, revision.name, revision.hash, String.valueOf(revision.size), revision.editor, String.valueOf(revision.editTime)});
                }
            }
        } catch (Exception ex) {
            // Only the message is logged, and the method returns normally, so the caller cannot
            // tell the sync stopped part-way.
            Log.e("Sql", "updateDirectory:" + ex.getMessage());
        }
    }

    /**
     * Returns the Dir rows whose Parent is did, newest ValidTime first. On a database error the
     * list holds whatever rows were read before the error, possibly none.
     */
    public static List<Dir> getDirsWithParent(String userId, String did) {
        List<Dir> data = new ArrayList<>();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from Dir where Parent=?", new String[]{did});
            while (cursor.moveToNext()) {
                Dir dir = buildDir(cursor);
                data.add(dir);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getDirsWithParent:" + ex.getMessage());
        }
        // The sort runs outside the try, so even a partial list is ordered. Comparing o2 against
        // o1 gives descending order.
        Collections.sort(data, new Comparator<Dir>() {
            @Override
            public int compare(Dir o1, Dir o2) {
                return o2.validTime.compareTo(o1.validTime);
            }
        });
        return data;
    }

    /**
     * Returns the first Dir row with this Did, or null when there is none or the query fails.
     */
    public static Dir getDirWithDid(String userId, String did) {
        Dir dir = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from Dir where Did=?", new String[]{did});
            if (cursor.moveToNext()) {
                dir = buildDir(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getDirWithDid:" + ex.getMessage());
        }
        return dir;
    }

    /**
     * Lists the files stored under did, each with its latest revision and a FileState worked out
     * from local storage. The list is sorted by latest edit time, newest first.
     */
    public static List<cn.rennevex.netdisk.model.File> getFilesWithParent(String userId, String did) {
        List<cn.rennevex.netdisk.model.File> data = new ArrayList<>();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from File where Parent=?", new String[]{did});
            while (cursor.moveToNext()) {
                cn.rennevex.netdisk.model.File file = buildFile(cursor);
                // Each file costs one extra query through its own DbHelper. The result is null
                // when the file has no Revision rows or no match in the join.
                file.lastRevision = getLatestRevisionWithFid(userId, file.fid);
                if (file.lastRevision != null) {
                    // The state rules are as follows. If the latest content is absent locally but
                    // some revision's content is present, the state is Modified. If the latest
                    // content is present and its on-disk size equals contentSize, the state is
                    // Local. Anything else leaves state as the new File object had it. Example:
                    // latest hash missing and an older hash on disk gives Modified.
                    if (!DiskUtil.fileExistWithHash(file.lastRevision.hash)) {
                        // This list is ordered newest SortIndex first and includes the latest
                        // revision, already known to be absent, so a match comes from one of the
                        // other revisions.
                        List<Revision> revisions = getRevisionWithFid(userId, file.fid);
                        for (Revision r :
                                revisions) {
                            if (DiskUtil.fileExistWithHash(r.hash)) {
                                file.state = FileState.Modified;
                                break;
                            }
                        }
                    } else if (FileUtility.FileSize(DiskUtil.getFilePathWithHash(file.lastRevision.hash)) == file.lastRevision.contentSize) {
                        file.state = FileState.Local;
                    }
                }
                data.add(file);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getFilesWithParent:" + ex.getMessage());
        }
        // Files with a lastRevision sort before those without, using the two null checks: o1 null
        // and o2 present gives 1 - 0 = 1, so o1 goes after; both null gives 0. Otherwise editTime
        // is compared in reverse for newest first.
        Collections.sort(data, new Comparator<cn.rennevex.netdisk.model.File>() {
            @Override
            public int compare(cn.rennevex.netdisk.model.File o1, cn.rennevex.netdisk.model.File o2) {
                if (o1.lastRevision == null || o2.lastRevision == null) {
                    return (o1.lastRevision == null ? 1 : 0) - (o2.lastRevision == null ? 1 : 0);
                }
                return o2.lastRevision.editTime.compareTo(o1.lastRevision.editTime);
            }
        });
        return data;
    }

    /**
     * Walks every row matching fid but keeps the last one, so if several rows share the Fid, the
     * final row wins. Returns null when none matches. No FileState is computed here, unlike
     * getFilesWithParent.
     */
    public static cn.rennevex.netdisk.model.File getFileWithFid(String userId, String fid) {
        cn.rennevex.netdisk.model.File file = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from File where Fid=?", new String[]{fid});
            while (cursor.moveToNext()) {
                file = buildFile(cursor);
                file.lastRevision = getLatestRevisionWithFid(userId, file.fid);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getFileWithFid:" + ex.getMessage());
        }
        return file;
    }

    /**
     * Deletes the File row of each listed file, one statement per file; an empty list runs
     * nothing. Revision rows for those files are not removed by this method.
     */
    public static void deleteFiles(String userId, List<cn.rennevex.netdisk.model.File> files) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            String query = "";
            Cursor cursor = null;
            for (cn.rennevex.netdisk.model.File file : files) {
                // The statement text is set on the first pass and reused for every file, each time
                // with that file's fid bound.
                if (query.length() == 0) {
                    query = "delete from File where Fid=?";
                }
                sqLiteDatabase.execSQL(query, new String[]{file.fid});
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception ex) {
            Log.e("Sql", "deleteFiles:" + ex.getMessage());
        }
    }

    /**
     * Replaces the whole person-to-person share cache. Both share tables are emptied first, so
     * afterwards they hold exactly the given list, or nothing for an empty list.
     */
    public static void updateShare(String userId, List<ShareItem> shares) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("delete from DirShare");
            sqLiteDatabase.execSQL("delete from FileShare");
            for (ShareItem share : shares) {
                // isDir picks the table. objId is stored as Did or Fid, and objName as DirPath or
                // FilePath.
                if (share.isDir) {
                    sqLiteDatabase.execSQL("insert into DirShare (Did,Receiver,NewId,ReceiverName,DirPath,ShareTime,ShareSize) values (?,?,?,?,?,?,?)", new String[]{share.objId, share.shareTo, share.newId, share.shareToName, share.objName, String.valueOf(share.shareTime), String.valueOf(share.shareSize)});
                } else {
                    sqLiteDatabase.execSQL("insert into FileShare (Fid,Receiver,NewId,ReceiverName,FilePath,ShareTime,ShareSize) values (?,?,?,?,?,?,?)", new String[]{share.objId, share.shareTo, share.newId, share.shareToName, share.objName, String.valueOf(share.shareTime), String.valueOf(share.shareSize)});
                }
            }
        } catch (Exception ex) {
            Log.e("Sql", "updateShare:" + ex.getMessage());
        }
    }

    /**
     * Reads all stored person-to-person shares. Rows for the same directory or file are folded
     * into one entry whose receiverNames collects every receiver. Each list is then sorted by
     * share time, newest first.
     */
    public static ShareInfo getMySharesWithRoot(String userId) {
        ShareInfo shareInfo = new ShareInfo();
        // The cursor is declared outside the try so the catch can close whichever cursor was open
        // when the error happened.
        Cursor cursor = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            // Null selection arguments, since this query has no placeholders.
            cursor = sqLiteDatabase.rawQuery("select * from DirShare", null);
            List<DirShare> dirShares = new ArrayList<>();
            while (cursor.moveToNext()) {
                DirShare dirShare = new DirShare();
                dirShare.did = cursor.getString(cursor.getColumnIndex("Did"));
                dirShare.receiver = cursor.getString(cursor.getColumnIndex("Receiver"));
                dirShare.newId = cursor.getString(cursor.getColumnIndex("NewId"));
                dirShare.receiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
                dirShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                dirShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                dirShare.size = cursor.getInt(cursor.getColumnIndex("ShareSize"));
                dirShare.receiverNames = new ArrayList<>();
                // A row whose Did was already seen only adds its ReceiverName to the first entry.
                // That entry keeps the first row's receiver, newId, shareTime and size. Example:
                // rows (D1, name A) and (D1, name B) give one DirShare for D1 with receiverNames
                // [A, B].
                boolean added = false;
                for (DirShare d :
                        dirShares) {
                    if (d.did.equals(dirShare.did)) {
                        added = true;
                        d.receiverNames.add(dirShare.receiverName);
                        break;
                    }
                }
                if (!added) {
                    dirShare.receiverNames.add(dirShare.receiverName);
                    dirShares.add(dirShare);
                }
            }
            cursor.close();

            // File shares are grouped the same way, keyed on Fid.
            cursor = sqLiteDatabase.rawQuery("select * from FileShare", null);
            List<FileShare> fileShares = new ArrayList<>();
            while (cursor.moveToNext()) {
                FileShare fileShare = new FileShare();
                fileShare.fid = cursor.getString(cursor.getColumnIndex("Fid"));
                fileShare.receiver = cursor.getString(cursor.getColumnIndex("Receiver"));
                fileShare.newId = cursor.getString(cursor.getColumnIndex("NewId"));
                fileShare.path = cursor.getString(cursor.getColumnIndex("FilePath"));
                fileShare.receiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
                fileShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                fileShare.size = cursor.getInt(cursor.getColumnIndex("ShareSize"));
                fileShare.receiverNames = new ArrayList<>();
                boolean added = false;
                for (FileShare f :
                        fileShares) {
                    if (f.fid.equals(fileShare.fid)) {
                        added = true;
                        f.receiverNames.add(fileShare.receiverName);
                        break;
                    }
                }
                if (!added) {
                    fileShare.receiverNames.add(fileShare.receiverName);
                    fileShares.add(fileShare);
                }
            }
            cursor.close();

            // Sorting happens after grouping, so each entry is placed by the shareTime of its
            // first row.
            Collections.sort(dirShares, new Comparator<DirShare>() {
                @Override
                public int compare(DirShare o1, DirShare o2) {
                    return o2.shareTime.compareTo(o1.shareTime);
                }
            });

            Collections.sort(fileShares, new Comparator<FileShare>() {
                @Override
                public int compare(FileShare o1, FileShare o2) {
                    return o2.shareTime.compareTo(o1.shareTime);
                }
            });

            // The lists are assigned only after both reads succeed. On an error, the returned
            // ShareInfo keeps whatever its constructor set for these fields.
            shareInfo.dirShares = dirShares;
            shareInfo.fileShares = fileShares;
        } catch (Exception ex) {
            // Closes the cursor left open by the failed step; the DbHelper itself is closed by
            // try-with-resources.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            Log.e("Sql", "getFilesWithParent:" + ex.getMessage());
        }

        return shareInfo;
    }

    /**
     * Returns the share rows for one directory or file, one entry per receiver with no grouping.
     * Only the list matching isDir is filled; the other stays empty. Directory entries get an
     * empty receiverNames list, while file entries leave receiverNames as constructed.
     */
    public static ShareInfo getSharesWithObjId(String userId, String objId, boolean isDir) {
        ShareInfo shareInfo = new ShareInfo();
        Cursor cursor = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            List<DirShare> dirShares = new ArrayList<>();
            List<FileShare> fileShares = new ArrayList<>();
            if (isDir) {
                cursor = sqLiteDatabase.rawQuery("select * from DirShare where Did=?", new String[]{objId});
                while (cursor.moveToNext()) {
                    DirShare dirShare = new DirShare();
                    dirShare.did = cursor.getString(cursor.getColumnIndex("Did"));
                    dirShare.receiver = cursor.getString(cursor.getColumnIndex("Receiver"));
                    dirShare.newId = cursor.getString(cursor.getColumnIndex("NewId"));
                    dirShare.receiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
                    dirShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                    dirShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                    dirShare.size = cursor.getInt(cursor.getColumnIndex("ShareSize"));
                    dirShare.receiverNames = new ArrayList<>();
                    dirShares.add(dirShare);
                }
                cursor.close();
            } else {
                cursor = sqLiteDatabase.rawQuery("select * from FileShare where Fid=?", new String[]{objId});
                while (cursor.moveToNext()) {
                    FileShare fileShare = new FileShare();
                    fileShare.fid = cursor.getString(cursor.getColumnIndex("Fid"));
                    fileShare.receiver = cursor.getString(cursor.getColumnIndex("Receiver"));
                    fileShare.newId = cursor.getString(cursor.getColumnIndex("NewId"));
                    fileShare.path = cursor.getString(cursor.getColumnIndex("FilePath"));
                    fileShare.receiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
                    fileShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                    fileShare.size = cursor.getInt(cursor.getColumnIndex("ShareSize"));
                    fileShares.add(fileShare);
                }
                cursor.close();
            }

            // Both lists are sorted newest share first; the unused one is empty, so its sort
            // changes nothing.
            Collections.sort(dirShares, new Comparator<DirShare>() {
                @Override
                public int compare(DirShare o1, DirShare o2) {
                    return o2.shareTime.compareTo(o1.shareTime);
                }
            });

            Collections.sort(fileShares, new Comparator<FileShare>() {
                @Override
                public int compare(FileShare o1, FileShare o2) {
                    return o2.shareTime.compareTo(o1.shareTime);
                }
            });

            shareInfo.dirShares = dirShares;
            shareInfo.fileShares = fileShares;
        } catch (Exception ex) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            Log.e("Sql", "getSharesWithObjId:" + ex.getMessage());
        }

        return shareInfo;

    }

    /**
     * Builds a DirInfo for one directory id from its child Dir and File rows by reusing
     * getDirsWithParent and getFilesWithParent. Both lists therefore come back sorted, and the
     * files carry their FileState.
     */
    public static DirInfo getOtherSharesWithRoot(String userId, String did) {
        DirInfo dirInfo = new DirInfo();
        dirInfo.dirs = getDirsWithParent(userId, did);
        dirInfo.files = getFilesWithParent(userId, did);
        return dirInfo;

    }

    /**
     * Returns a file's revisions, highest SortIndex first. The inner join with File leaves out
     * revisions whose file row is gone and supplies the Parent column that buildRevision reads.
     */
    public static List<Revision> getRevisionWithFid(String userId, String fid) {
        List<Revision> revisions = new ArrayList<>();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select f.Parent,r.Id,r.SortIndex,r.Fid,r.Name,r.Hash,r.ContentSize,r.Editor,r.EditTime from Revision r inner join File f on f.Fid=r.Fid where r.Fid=? order by r.SortIndex desc", new String[]{fid});
            while (cursor.moveToNext()) {
                Revision revision = buildRevision(cursor);
                // buildRevision sets Local only when the on-disk size equals contentSize. This
                // check also marks Local whenever content with the hash exists at all, whatever
                // its size.
                if (DiskUtil.fileExistWithHash(revision.hash)) {
                    revision.state = FileState.Local;
                }
                revisions.add(revision);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getRevisionWithFid:" + ex.getMessage());
        }
        return revisions;
    }

    /**
     * Ascending SortIndex with limit 1 gives the revision with the smallest index. Returns null
     * when the file has no revisions or no File row.
     */
    public static Revision getFirstRevisionWithFid(String userId, String fid) {
        Revision revision = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select f.Parent,r.Id,r.SortIndex,r.Fid,r.Name,r.Hash,r.ContentSize,r.Editor,r.EditTime from Revision r inner join File f on f.Fid=r.Fid where r.Fid=? order by r.SortIndex limit 1", new String[]{fid});
            if (cursor.moveToNext()) {
                revision = buildRevision(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getFirstRevisionWithFid:" + ex.getMessage());
        }
        return revision;
    }

    /**
     * Descending SortIndex with limit 1 picks the current revision. This is the value
     * getFilesWithParent, getFileWithFid and searchWithKey attach as lastRevision.
     */
    public static Revision getLatestRevisionWithFid(String userId, String fid) {
        Revision revision = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select f.Parent,r.Id,r.SortIndex,r.Fid,r.Name,r.Hash,r.ContentSize,r.Editor,r.EditTime from Revision r inner join File f on f.Fid=r.Fid where r.Fid=? order by r.SortIndex desc limit 1", new String[]{fid});
            if (cursor.moveToNext()) {
                revision = buildRevision(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getLatestRevisionWithFid:" + ex.getMessage());
        }
        return revision;
    }

    /**
     * Finds a revision by content hash. With several matching rows and no order by, the row
     * returned is the first one SQLite yields. buildFileContent uses this to attach a revision to
     * each transfer record.
     */
    public static Revision getRevisionWithHash(String userId, String hash) {
        Revision revision = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select f.Parent,r.Id,r.SortIndex,r.Fid,r.Name,r.Hash,r.ContentSize,r.Editor,r.EditTime from Revision r inner join File f on f.Fid=r.Fid where r.Hash=?", new String[]{hash});
            if (cursor.moveToNext()) {
                revision = buildRevision(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getRevisionWithHash:" + ex.getMessage());
        }
        return revision;
    }

    /**
     * Records one transfer, with the flags stored inverted: isUpload true becomes "0" and isFinish
     * true becomes "0", matching the equals("0") reads in buildFileContent. The insert is
     * positional, in the order Hash, ContentSize, IsUpload, IsFinish, FinishSize,
     * UploadSourcePath, UploadSourceName, UploadParent, OperatingTime.
     */
    public static void addFileContent(String userId, FileContent fileContent) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("insert into Content values (?,?,?,?,?,?,?,?,?)", new String[]{fileContent.hash, String.valueOf(fileContent.contentSize), fileContent.isUpload ? "0" : "1", (!fileContent.isFinish ? "1" : "0"), String.valueOf(fileContent.finishSize), fileContent.uploadSourcePath, fileContent.uploadSourceName, fileContent.uploadParent, String.valueOf(fileContent.date)});
        } catch (Exception ex) {
            Log.e("Sql", "addFileContent:" + ex.getMessage());
        }
    }

    /**
     * Returns the most recently inserted Content row for this hash and direction, highest rowid
     * first. rowid is selected explicitly because buildFileContent reads a column by that name.
     */
    public static FileContent getContentWithHash(String userId, String hash, boolean isUpload) {
        FileContent fileContent = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select rowid,* from Content where Hash=? and IsUpload=? Order by rowid Desc", new String[]{hash, isUpload ? "0" : "1"});
            if (cursor.moveToNext()) {
                fileContent = buildFileContent(userId, cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getContentWithHash:" + ex.getMessage());
        }
        return fileContent;
    }

    /**
     * Works like the overload above but ignores direction, so the newest record for the hash is
     * returned whether it is an upload or a download.
     */
    public static FileContent getContentWithHash(String userId, String hash) {
        FileContent fileContent = null;
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select rowid,* from Content where Hash=? Order by rowid Desc", new String[]{hash});
            if (cursor.moveToNext()) {
                fileContent = buildFileContent(userId, cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getContentWithHash:" + ex.getMessage());
        }
        return fileContent;
    }

    /**
     * Returns every Content row for the hash and direction, with no order by in the query.
     */
    public static List<FileContent> getContentsWithHash(String userId, String hash, boolean isUpload) {
        List<FileContent> data = new ArrayList<>();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select rowid,* from Content where Hash=? and IsUpload=?", new String[]{hash, isUpload ? "0" : "1"});
            while (cursor.moveToNext()) {
                FileContent fileContent = buildFileContent(userId, cursor);
                data.add(fileContent);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getContentsWithHash:" + ex.getMessage());
        }
        return data;
    }

    /**
     * Lists all transfer records in one direction, newest OperatingTime first.
     */
    public static List<FileContent> getContentsIsUpload(String userId, boolean isUpload) {
        List<FileContent> data = new ArrayList<>();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            // order by IsFinish puts finished rows ("0") ahead of unfinished ones ("1").
            // Collections.sort is stable, so that order survives among records with equal dates.
            Cursor cursor = sqLiteDatabase.rawQuery("select rowid, * from Content where IsUpload=? order by IsFinish", new String[]{isUpload ? "0" : "1"});
            while (cursor.moveToNext()) {
                FileContent fileContent = buildFileContent(userId, cursor);
                data.add(fileContent);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getContentsIsUpload:" + ex.getMessage());
        }
        // Explicit branches give descending date order for long values, where returning a
        // subtraction as an int could overflow. Example: o1.date 5 and o2.date 9 returns 1, so o2
        // comes first.
        Collections.sort(data, new Comparator<FileContent>() {
            @Override
            public int compare(FileContent o1, FileContent o2) {
                if (o2.date > o1.date) {
                    return 1;
                } else if (o2.date == o1.date) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return data;
    }

    /**
     * Sets the finished flag on every Content row with this hash and direction; isFinish true is
     * stored as "0".
     */
    public static void setContentFinishWithHash(String userId, String hash, boolean isFinish, boolean isUpload) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("update Content set IsFinish=? where Hash=? and IsUpload=? ", new String[]{isFinish ? "0" : "1", hash, isUpload ? "0" : "1"});
        } catch (Exception ex) {
            Log.e("Sql", "setContentFinishWithHash:" + ex.getMessage());
        }
    }

    /**
     * Progress is written only to rows still unfinished (IsFinish "1"). Once
     * setContentFinishWithHash marks a record finished, later size updates leave it unchanged.
     */
    public static void setContentFinishSizeWithHash(String userId, String hash, long finishSize, boolean isUpload) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("update Content set FinishSize=? where hash=? and IsUpload=? and IsFinish=?", new String[]{String.valueOf(finishSize), hash, isUpload ? "0" : "1", "1"});
        } catch (Exception ex) {
            Log.e("Sql", "setContentFinishSizeWithHash:" + ex.getMessage());
        }
    }

    /**
     * Deletes a single transfer record, identified by the rowid that buildFileContent stored in
     * FileContent.rowId.
     */
    public static void deleteContentWithRowId(String userId, int rowId) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("delete from Content where rowid=?", new String[]{String.valueOf(rowId)});
        } catch (Exception ex) {
            Log.e("Sql", "deleteContentWithRowId:" + ex.getMessage());
        }
    }

    /**
     * Removes every transfer record with this hash, uploads and downloads alike.
     */
    public static void deleteContentWithHash(String userId, String hash) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("delete from Content where hash =?", new String[]{hash});
        } catch (Exception ex) {
            Log.e("Sql", "deleteContentWithHash:" + ex.getMessage());
        }
    }

    /**
     * Deletes all File rows whose Parent equals the given id; Revision and Dir rows are not
     * touched.
     */
    public static void deleteFileWithHash(String userId, String parent) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("delete from File where Parent =?", new String[]{parent});
        } catch (Exception ex) {
            Log.e("Sql", "deleteContentWithHash:" + ex.getMessage());
        }
    }

    /**
     * Searches stored directory and file names for a substring and returns at most 50 of each, in
     * the order SQLite yields them. Both lists start empty, so a null or empty key, or a failure,
     * returns empty lists rather than null.
     */
    public static DirInfo searchWithKey(String userId, String key) {
        DirInfo dirInfo = new DirInfo(new ArrayList<>(), new ArrayList<>());

        if (key == null || key.length() == 0) {
            return dirInfo;
        }

        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            // key is wrapped in % on both sides and bound as a parameter. A % or _ inside key
            // still acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case by default.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from Dir where Name like ? limit 50", new String[]{"%" + key + "%"});
            List<Dir> dirs = new ArrayList<>();
            while (cursor.moveToNext()) {
                Dir dir = buildDir(cursor);
                dirs.add(dir);
            }
            cursor.close();

            cursor = sqLiteDatabase.rawQuery("select * from File where Name like ? limit 50", new String[]{"%" + key + "%"});
            List<cn.rennevex.netdisk.model.File> files = new ArrayList<>();
            while (cursor.moveToNext()) {
                cn.rennevex.netdisk.model.File file = buildFile(cursor);
                // Each match gets lastRevision and FileState by the same rules as
                // getFilesWithParent, with revision lookups per file.
                file.lastRevision = getLatestRevisionWithFid(userId, file.fid);
                if (file.lastRevision != null) {
                    if (!DiskUtil.fileExistWithHash(file.lastRevision.hash)) {
                        List<Revision> revisions = getRevisionWithFid(userId, file.fid);
                        for (Revision r :
                                revisions) {
                            if (DiskUtil.fileExistWithHash(r.hash)) {
                                file.state = FileState.Modified;
                                break;
                            }
                        }
                    } else if (FileUtility.FileSize(DiskUtil.getFilePathWithHash(file.lastRevision.hash)) == file.lastRevision.contentSize) {
                        file.state = FileState.Local;
                    }
                }
                files.add(file);
            }
            cursor.close();

            dirInfo.dirs = dirs;
            dirInfo.files = files;
        } catch (Exception ex) {
            Log.e("Sql", "searchWithKey:" + ex.getMessage());
        }

        return dirInfo;
    }

    /**
     * Returns up to 50 files whose current revision was edited most recently, newest first, using
     * a single join instead of one query per file.
     */
    public static List<cn.rennevex.netdisk.model.File> getRecentFilesWithRoot(String userId) {
        List<cn.rennevex.netdisk.model.File> files = new ArrayList<>();

        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            // The correlated subquery keeps, for each file, only revision rows at its highest
            // SortIndex, and group by r.Fid reduces them to one row per file. File's Fid and Name
            // are aliased to FFid and FName because Revision has columns with the same names,
            // which getColumnIndex could not tell apart.
            Cursor cursor = sqLiteDatabase.rawQuery("select f.Fid as FFid,f.Parent,f.Ver,f.Name as FName,f.FileSize,f.ValidTime,r.Id,r.SortIndex,r.Fid,r.Name,r.Hash,r.ContentSize,r.Editor,r.EditTime from File f inner join Revision r on f.Fid=r.Fid where r.SortIndex=(select max(r2.SortIndex) from Revision r2 where r2.Fid=f.Fid) group by r.Fid order by r.EditTime desc limit 50", new String[]{});


            while (cursor.moveToNext()) {
                cn.rennevex.netdisk.model.File file = new cn.rennevex.netdisk.model.File();
                file.fid = cursor.getString(cursor.getColumnIndex("FFid"));
                file.parent = cursor.getString(cursor.getColumnIndex("Parent"));
                file.name = cursor.getString(cursor.getColumnIndex("FName"));
                file.version = cursor.getInt(cursor.getColumnIndex("Ver"));
                file.size = cursor.getLong(cursor.getColumnIndex("FileSize"));
                file.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));

                // The revision is built inline instead of with buildRevision, so revision.parent
                // is not set and no on-disk size check is made. Its state stays as the new
                // Revision had it.
                Revision revision = new Revision();
                revision.rid = cursor.getInt(cursor.getColumnIndex("Id"));
                revision.index = cursor.getInt(cursor.getColumnIndex("SortIndex"));
                revision.name = cursor.getString(cursor.getColumnIndex("Name"));
                revision.fid = cursor.getString(cursor.getColumnIndex("Fid"));
                revision.hash = cursor.getString(cursor.getColumnIndex("Hash"));
                revision.contentSize = cursor.getLong(cursor.getColumnIndex("ContentSize"));
                revision.editor = cursor.getString(cursor.getColumnIndex("Editor"));
                revision.editTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("EditTime")));

                file.lastRevision = revision;

                files.add(file);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getRecentFilesWithRoot:" + ex.getMessage());
        }

        return files;
    }

    public static void getLocalFilesWithDir(String userId, String path) {
        if (path == null) {
            DiskUtil.getLocalPath();
        }
    }

    /**
     * Replaces the whole link-share cache: both link tables are emptied, then each item goes to
     * DirLinkShare or FileLinkShare by isDir. File link rows also store objName in the column
     * named DirPath.
     */
    public static void updateLinkShare(String userId, List<ShareLinkItem> shares) {
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            sqLiteDatabase.execSQL("delete from DirLinkShare");
            sqLiteDatabase.execSQL("delete from FileLinkShare");
            for (ShareLinkItem share : shares) {
                if (share.isDir) {
                    sqLiteDatabase.execSQL("insert into DirLinkShare (Did,DirPath,ShareTime,ShareSize,ValidTime,SharePassword,ShareUrl,ShareId) values (?,?,?,?,?,?,?,?)", new String[]{share.objId, share.objName, String.valueOf(share.shareTime), String.valueOf(share.shareSize), String.valueOf(share.validTime), share.password, share.url, share.shareId});
                } else {
                    sqLiteDatabase.execSQL("insert into FileLinkShare (Fid,DirPath,ShareTime,ShareSize,ValidTime,SharePassword,ShareUrl,ShareId) values (?,?,?,?,?,?,?,?)", new String[]{share.objId, share.objName, String.valueOf(share.shareTime), String.valueOf(share.shareSize), String.valueOf(share.validTime), share.password, share.url, share.shareId});
                }
            }
        } catch (Exception ex) {
            Log.e("Sql", "updateLinkShare:" + ex.getMessage());
        }
    }

    /**
     * Reads all link shares of both kinds and sorts each list newest share first. The sort runs
     * outside the try, so rows read before an error are still returned in order.
     */
    public static DirLinkInfo getLinkSharesWithRoot(String userId) {
        List<DirLinkShare> dirLinkShares = new ArrayList<>();
        List<FileLinkShare> fileLinkShares = new ArrayList<>();

        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from DirLinkShare", null);
            while (cursor.moveToNext()) {
                DirLinkShare dirLinkShare = new DirLinkShare();
                dirLinkShare.did = cursor.getString(cursor.getColumnIndex("Did"));
                dirLinkShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                dirLinkShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                dirLinkShare.shareSize = cursor.getLong(cursor.getColumnIndex("ShareSize"));
                dirLinkShare.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));
                dirLinkShare.sharePassword = cursor.getString(cursor.getColumnIndex("SharePassword"));
                dirLinkShare.shareUrl = cursor.getString(cursor.getColumnIndex("ShareUrl"));
                dirLinkShare.shareId = cursor.getString(cursor.getColumnIndex("ShareId"));
                dirLinkShares.add(dirLinkShare);
            }
            cursor.close();

            cursor = sqLiteDatabase.rawQuery("select * from FileLinkShare", null);
            while (cursor.moveToNext()) {
                FileLinkShare fileLinkShare = new FileLinkShare();
                fileLinkShare.fid = cursor.getString(cursor.getColumnIndex("Fid"));
                fileLinkShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                fileLinkShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                fileLinkShare.shareSize = cursor.getLong(cursor.getColumnIndex("ShareSize"));
                fileLinkShare.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));
                fileLinkShare.sharePassword = cursor.getString(cursor.getColumnIndex("SharePassword"));
                fileLinkShare.shareUrl = cursor.getString(cursor.getColumnIndex("ShareUrl"));
                fileLinkShare.shareId = cursor.getString(cursor.getColumnIndex("ShareId"));
                fileLinkShares.add(fileLinkShare);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getLinkSharesWithRoot:" + ex.getMessage());
        }

        Collections.sort(dirLinkShares, new Comparator<DirLinkShare>() {
            @Override
            public int compare(DirLinkShare o1, DirLinkShare o2) {
                return o2.shareTime.compareTo(o1.shareTime);
            }
        });
        Collections.sort(fileLinkShares, new Comparator<FileLinkShare>() {
            @Override
            public int compare(FileLinkShare o1, FileLinkShare o2) {
                return o2.shareTime.compareTo(o1.shareTime);
            }
        });
        return new DirLinkInfo(dirLinkShares, fileLinkShares);
    }

    /**
     * Returns a DirLinkShare for did. When no row matches, the result is a new, unfilled object.
     * When several rows match, the last row's values win, since each row overwrites the same
     * object.
     */
    public static DirLinkShare getDirLinkShareWithDid(String userId, String did) {
        DirLinkShare dirLinkShare = new DirLinkShare();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from DirLinkShare where did=?", new String[]{did});
            while (cursor.moveToNext()) {
                dirLinkShare.did = cursor.getString(cursor.getColumnIndex("Did"));
                dirLinkShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                dirLinkShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                dirLinkShare.shareSize = cursor.getLong(cursor.getColumnIndex("ShareSize"));
                dirLinkShare.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));
                dirLinkShare.sharePassword = cursor.getString(cursor.getColumnIndex("SharePassword"));
                dirLinkShare.shareUrl = cursor.getString(cursor.getColumnIndex("ShareUrl"));
                dirLinkShare.shareId = cursor.getString(cursor.getColumnIndex("ShareId"));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getDirLinkShareWithDid:" + ex.getMessage());
        }
        return dirLinkShare;
    }

    /**
     * The fid argument is matched against the Did column of DirShare, and only the first row is
     * read. receiverNames therefore ends with that single receiver name, and the local dirShares
     * list is discarded. With no match, an empty DirShare is returned.
     */
    public static DirShare getDirShareWithFid(String userId, String fid) {
        DirShare dirShare = new DirShare();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from DirShare where Did=?", new String[]{fid});
            List<DirShare> dirShares = new ArrayList<>();
            if (cursor.moveToNext()) {
                dirShare.did = cursor.getString(cursor.getColumnIndex("Did"));
                dirShare.receiver = cursor.getString(cursor.getColumnIndex("Receiver"));
                dirShare.newId = cursor.getString(cursor.getColumnIndex("NewId"));
                dirShare.receiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
                dirShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                dirShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                dirShare.size = cursor.getInt(cursor.getColumnIndex("ShareSize"));
                dirShare.receiverNames = new ArrayList<>();
                boolean added = false;
                for (DirShare d :
                        dirShares) {
                    if (d.did.equals(dirShare.did)) {
                        added = true;
                        d.receiverNames.add(dirShare.receiverName);
                        break;
                    }
                }
                if (!added) {
                    dirShare.receiverNames.add(dirShare.receiverName);
                    dirShares.add(dirShare);
                }
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getDirShareWithFid:" + ex.getMessage());
        }
        return dirShare;
    }

    /**
     * Reads only the first FileShare row for fid and leaves receiverNames unset. Returns an empty
     * FileShare when nothing matches or the query fails.
     */
    public static FileShare getFileShareWithFid(String userId, String fid) {
        FileShare fileShare = new FileShare();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from FileShare where Fid=?", new String[]{fid});
            if (cursor.moveToNext()) {
                fileShare.fid = cursor.getString(cursor.getColumnIndex("Fid"));
                fileShare.receiver = cursor.getString(cursor.getColumnIndex("Receiver"));
                fileShare.newId = cursor.getString(cursor.getColumnIndex("NewId"));
                fileShare.path = cursor.getString(cursor.getColumnIndex("FilePath"));
                fileShare.receiverName = cursor.getString(cursor.getColumnIndex("ReceiverName"));
                fileShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                fileShare.size = cursor.getInt(cursor.getColumnIndex("ShareSize"));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getFileShareWithFid:" + ex.getMessage());
        }
        return fileShare;
    }

    /**
     * Follows the same pattern as getDirLinkShareWithDid for files: the last matching row wins,
     * and no match yields an unfilled object.
     */
    public static FileLinkShare getFileLinkShareWithFid(String userId, String fid) {
        FileLinkShare fileLinkShare = new FileLinkShare();
        try (DbHelper helper = DbHelper.NetDisk(userId)) {
            SQLiteDatabase sqLiteDatabase = helper.Get();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from FileLinkShare where Fid=?", new String[]{fid});
            while (cursor.moveToNext()) {
                fileLinkShare.fid = cursor.getString(cursor.getColumnIndex("Fid"));
                fileLinkShare.dirPath = cursor.getString(cursor.getColumnIndex("DirPath"));
                fileLinkShare.shareTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ShareTime")));
                fileLinkShare.shareSize = cursor.getLong(cursor.getColumnIndex("ShareSize"));
                fileLinkShare.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));
                fileLinkShare.sharePassword = cursor.getString(cursor.getColumnIndex("SharePassword"));
                fileLinkShare.shareUrl = cursor.getString(cursor.getColumnIndex("ShareUrl"));
                fileLinkShare.shareId = cursor.getString(cursor.getColumnIndex("ShareId"));
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Sql", "getFileLinkShareWithFid:" + ex.getMessage());
        }
        return fileLinkShare;
    }

    /**
     * Maps the current cursor row to a Dir by column name, so it works for any query that selects
     * the Dir columns, including select *. ValidTime is stored as a number and converted with
     * DiskUtil.getLongSecondsToDate.
     */
    private static Dir buildDir(Cursor cursor) {
        Dir dir = new Dir();
        dir.did = cursor.getString(cursor.getColumnIndex("Did"));
        dir.parent = cursor.getString(cursor.getColumnIndex("Parent"));
        dir.name = cursor.getString(cursor.getColumnIndex("Name"));
        dir.version = cursor.getInt(cursor.getColumnIndex("Ver"));
        dir.size = cursor.getInt(cursor.getColumnIndex("DirSize"));
        dir.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));
        dir.editor = cursor.getString(cursor.getColumnIndex("Editor"));
        dir.path = cursor.getString(cursor.getColumnIndex("Path"));
        return dir;
    }

    /**
     * Maps a row with File's columns to a File model; lastRevision and state are left for the
     * caller to set.
     */
    private static cn.rennevex.netdisk.model.File buildFile(Cursor cursor) {
        cn.rennevex.netdisk.model.File file = new cn.rennevex.netdisk.model.File();
        file.fid = cursor.getString(cursor.getColumnIndex("Fid"));
        file.parent = cursor.getString(cursor.getColumnIndex("Parent"));
        file.name = cursor.getString(cursor.getColumnIndex("Name"));
        file.version = cursor.getInt(cursor.getColumnIndex("Ver"));
        file.size = cursor.getLong(cursor.getColumnIndex("FileSize"));
        file.validTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("ValidTime")));
        return file;
    }

    /**
     * Needs the Parent column besides Revision's own columns, which is why every revision query
     * joins File. Marks the revision Local only when FileUtility.FileSize of the hash's local path
     * equals contentSize. Example: a size of 40 against a contentSize of 100 leaves state unset.
     */
    private static Revision buildRevision(Cursor cursor) {
        Revision revision = new Revision();
        revision.rid = cursor.getInt(cursor.getColumnIndex("Id"));
        revision.index = cursor.getInt(cursor.getColumnIndex("SortIndex"));
        revision.name = cursor.getString(cursor.getColumnIndex("Name"));
        revision.fid = cursor.getString(cursor.getColumnIndex("Fid"));
        revision.parent = cursor.getString(cursor.getColumnIndex("Parent"));
        revision.hash = cursor.getString(cursor.getColumnIndex("Hash"));
        revision.contentSize = cursor.getLong(cursor.getColumnIndex("ContentSize"));
        revision.editor = cursor.getString(cursor.getColumnIndex("Editor"));
        revision.editTime = DiskUtil.getLongSecondsToDate(cursor.getLong(cursor.getColumnIndex("EditTime")));

        if (FileUtility.FileSize(DiskUtil.getFilePathWithHash(revision.hash)) == revision.contentSize) {
            revision.state = FileState.Local;
        }
        return revision;
    }

    /**
     * Maps a Content row, which must include rowid, and turns the stored flags back into booleans.
     * It also runs getRevisionWithHash, opening another DbHelper for every row read.
     */
    private static FileContent buildFileContent(String userId, Cursor cursor) {
        FileContent fileContent = new FileContent();
        fileContent.hash = cursor.getString(cursor.getColumnIndex("Hash"));
        fileContent.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
        fileContent.contentSize = cursor.getLong(cursor.getColumnIndex("ContentSize"));
        // Only "0" reads as true; "1" or any other text reads as false.
        fileContent.isUpload = cursor.getString(cursor.getColumnIndex("IsUpload")).equals("0");
        fileContent.isFinish = cursor.getString(cursor.getColumnIndex("IsFinish")).equals("0");
        fileContent.finishSize = cursor.getInt(cursor.getColumnIndex("FinishSize"));
        fileContent.revision = getRevisionWithHash(userId, fileContent.hash);
        fileContent.uploadSourcePath = cursor.getString(cursor.getColumnIndex("UploadSourcePath"));
        fileContent.uploadSourceName = cursor.getString(cursor.getColumnIndex("UploadSourceName"));
        fileContent.uploadParent = cursor.getString(cursor.getColumnIndex("UploadParent"));
        // OperatingTime is the date that getContentsIsUpload sorts on.
        fileContent.date = cursor.getLong(cursor.getColumnIndex("OperatingTime"));
        return fileContent;
    }


}
