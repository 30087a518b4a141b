/*
 * The selection state of a list, which can be none, partial, all or cancelled.
 */
package cn.rennevex.netdisk.model;

public enum SelectionState {
    None,
    Partial,
    All,
    Cancel
}
