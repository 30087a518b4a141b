/*
 * Marks whether a file is untouched, local or modified.
 */
package cn.rennevex.netdisk.model;

public enum FileState {
    None,
    Local,
    Modified
}
