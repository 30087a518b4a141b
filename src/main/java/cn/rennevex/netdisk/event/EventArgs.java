/*
 * Shared payload for events that carry no data; empty is one reusable instance.
 */
package cn.rennevex.netdisk.event;

public class EventArgs {
    public static final EventArgs empty = new EventArgs();
}
