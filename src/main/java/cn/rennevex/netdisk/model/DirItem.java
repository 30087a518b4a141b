/*
 * Turns each kind of disk model object into one uniform list row, with a title, id, modification
 * time, size and directory flag. The source object is kept in obj so that later code can cast back
 * to it. Only the directory-like sources set isDir. No constructor sets isChecked or isShareType,
 * so both start false.
 */
package cn.rennevex.netdisk.model;

import cn.rennevex.netdisk.util.DiskUtil;

import java.util.Date;

public class DirItem {

    public DirItem(FileContent content) {
        obj = content;
        title = content.uploadSourceName;
        id = content.hash;
        // The time is chosen in order. A positive date in milliseconds wins, then the revision's
        // edit time, then the current time. For example, with date 0 and revision null, modifyTime
        // becomes DiskUtil.dateNow().
        if (content.date > 0) {
            modifyTime = new Date(content.date);
        } else if (content.revision != null) {
            modifyTime = content.revision.editTime;
        } else {
            modifyTime = DiskUtil.dateNow();
        }
        size = content.contentSize;
    }

    public DirItem(File file) {
        obj = file;
        title = file.name;
        id = file.fid;
        // lastRevision must not be null here.
        modifyTime = file.lastRevision.editTime;
        size = file.size;
    }

    public DirItem(Dir dir) {
        obj = dir;
        title = dir.name;
        isDir = true;
        id = dir.did;
        modifyTime = dir.validTime;
        size = dir.size;
    }

    public DirItem(FileShare share) {
        obj = share;
        // For shares, the title is the shared path, not a plain name.
        title = share.path;
        id = share.newId;
        modifyTime = share.shareTime;
        size = share.size;
    }

    public DirItem(DirShare share) {
        obj = share;
        title = share.dirPath;
        isDir = true;
        id = share.newId;
        modifyTime = share.shareTime;
        size = share.size;
    }

    public DirItem(FileLinkShare share) {
        obj = share;
        title = share.dirPath;
        id = share.fid;
        modifyTime = share.shareTime;
        size = share.shareSize;
    }

    public DirItem(DirLinkShare share) {
        obj = share;
        title = share.dirPath;
        isDir = true;
        id = share.did;
        modifyTime = share.shareTime;
        size = share.shareSize;
    }

    public DirItem(Revision revision) {
        obj = revision;
        title = revision.name;
        id = revision.fid;
        modifyTime = revision.editTime;
        size = revision.contentSize;
    }

    public Object obj;
    public String title;
    public String id;
    public Date modifyTime;
    public long size;
    public boolean isDir;
    public boolean isChecked;
    public boolean isShareType;
}
