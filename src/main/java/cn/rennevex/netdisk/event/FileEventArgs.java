/*
 * Carries one file's transfer progress: its parent disk path, id, status and sizes, the payload
 * type of UiEventManager.fileProgress.
 */
package cn.rennevex.netdisk.event;

import cn.rennevex.netdisk.im.DiskTransferStatus;

public class FileEventArgs {
    public String parent;  // 父文件，网盘相对路径。如/aaa/bbb/  或　/aaa/
    public String hash;    // 文件/文件夹Id
    public long totalSize; // 文件总长度
    public long finishedSize; //已完成长度
    public DiskTransferStatus status;

    public FileEventArgs(String parent, String id, DiskTransferStatus status, long totalSize, long finishedSize) {
        this.parent = parent;
        // The constructor's id argument is stored in the field hash.
        this.hash = id;
        this.totalSize = totalSize;
        this.finishedSize = finishedSize;
        this.status = status;
    }
}
