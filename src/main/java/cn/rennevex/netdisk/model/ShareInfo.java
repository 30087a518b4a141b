/*
 * Groups the file shares and directory shares into one result object.
 */
package cn.rennevex.netdisk.model;

import java.util.List;

public class ShareInfo extends DiskObject {
    public List<FileShare> fileShares;
    public List<DirShare> dirShares;
}
