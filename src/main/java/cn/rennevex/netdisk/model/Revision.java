/*
 * One revision of a file: its name, editor, edit time, hash and size.
 */
package cn.rennevex.netdisk.model;

import java.util.Date;

public class Revision extends DiskObject {

    public int rid;
    public String fid;
    public int index;
    public String name;
    public String parent;
    public String editor;
    public Date editTime;
    public FileState state;
    public String hash;
    public long contentSize;
}
