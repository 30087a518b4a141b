/*
 * Pairs a local path with the revision it holds.
 */
package cn.rennevex.netdisk.model;

public class LocalRevision extends DiskObject {
    public String path;
    public Revision revision;
}
