/*
 * Groups the directories and files found in one directory listing.
 */
package cn.rennevex.netdisk.model;

import java.util.List;

public class DirInfo extends DiskObject {
    public DirInfo() {
    }

    public DirInfo(List<Dir> dirs, List<File> files) {
        this.dirs = dirs;
        this.files = files;
    }

    public List<Dir> dirs;
    public List<File> files;
}
