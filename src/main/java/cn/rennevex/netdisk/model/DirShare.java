/*
 * A directory shared with receivers. This class does not extend DiskObject, unlike the link
 * shares.
 */
package cn.rennevex.netdisk.model;

import java.util.Date;
import java.util.List;

public class DirShare {
    public String newId;
    public String did;
    public String dirPath;
    public List<String> receiverNames;
    public String receiverName;
    public String receiver;
    public int size;
    public Date shareTime;
}
