/*
 * A disk directory record: its id, name, path, parent, editor, size, version and valid time.
 */
package cn.rennevex.netdisk.model;

import java.util.Date;

public class Dir extends DiskObject {

    public int version;
    public String did, name, editor, parent, path;
    public long size;
    public Date validTime;

    public Dir() {
    }

    public Dir(String did, String name, String path) {
        this.did = did;
        this.name = name;
        this.path = path;
    }
}
