/*
 * A file shared with named receivers, with its path, size and share time.
 */
package cn.rennevex.netdisk.model;

import java.util.Date;
import java.util.List;

public class FileShare extends DiskObject {
    public String newId;
    public String fid;
    public String path;
    public List<String> receiverNames;
    public String receiverName;
    public String receiver;
    public int size;
    public Date shareTime;
}
