/*
 * The common Serializable base type for the disk model classes.
 */
package cn.rennevex.netdisk.model;

import java.io.Serializable;

public class DiskObject implements Serializable {
}
