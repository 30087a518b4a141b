/*
 * Groups the link shares of directories and files into one result object.
 */
package cn.rennevex.netdisk.model;

import java.util.List;

public class DirLinkInfo extends DiskObject {
    public DirLinkInfo() {
    }

    public DirLinkInfo(List<DirLinkShare> dirLinkShares, List<FileLinkShare> fileLinkShares) {
        this.dirLinkShares = dirLinkShares;
        this.fileLinkShares = fileLinkShares;
    }

    public List<DirLinkShare> dirLinkShares;
    public List<FileLinkShare> fileLinkShares;

}
