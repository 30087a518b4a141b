/*
 * A file shared by link: its share id, URL, password, times and size.
 */
package cn.rennevex.netdisk.model;

import java.util.Date;

public class FileLinkShare extends DiskObject {
    public String sid;
    public String fid;
    public String dirPath;
    public String shareId;
    public String shareUrl;
    public String sharePassword;
    public Date shareTime;
    public Date validTime;
    public long shareSize;
}
