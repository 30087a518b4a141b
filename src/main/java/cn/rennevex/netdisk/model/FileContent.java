/*
 * A local upload or download record. It holds the source name and path, the progress sizes and the
 * transfer status, and can optionally point to a revision.
 */
package cn.rennevex.netdisk.model;

import cn.rennevex.netdisk.im.DiskTransferStatus;

public class FileContent extends DiskObject {
    public int rowId;
    public String uploadSourceName;
    public String uploadSourcePath;
    public String uploadParent;
    public int finishSize;
    public long contentSize;
    public boolean isUpload;
    public boolean isFinish;

    public Revision revision;
    public String hash;
    /**
     * DirItem treats a positive date as milliseconds; any other value falls back to the revision's
     * time.
     */
    public long date;
    public DiskTransferStatus status;
}
