/*
 * Holds the app-wide event delegates as static singletons; components add themselves to one, and
 * any code can fire it to reach them.
 */
package cn.rennevex.netdisk.event;

public class UiEventManager {
    public static final EventDelegate<EventArgs> dirFragment = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> NDRecenFileFreagement = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> NDAllFileFreagement = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> NDAllFileRefresh = new EventDelegate<EventArgs>();
    public static final EventDelegate<EventArgs> NDLocalFileRefresh = new EventDelegate<EventArgs>();
    /**
     * Only this channel carries FileEventArgs; every other delegate here takes the plain EventArgs
     * payload.
     */
    public static final EventDelegate<FileEventArgs> fileProgress = new EventDelegate<FileEventArgs>();
    public static final EventDelegate<EventArgs> loginStatus = new EventDelegate<EventArgs>();
}
