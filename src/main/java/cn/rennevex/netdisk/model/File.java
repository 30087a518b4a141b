/*
 * A disk file record that points to its latest revision.
 */
package cn.rennevex.netdisk.model;

import java.util.Date;

public class File extends DiskObject {
    public int version;
    public String fid, name, parent;
    public Date validTime;
    public long size;
    public FileState state;
    public Revision lastRevision;
}
