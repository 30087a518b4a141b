package cn.rennevex.event;

/**
 * Base of the app's event arguments. Events that carry no data fire the shared {@link #Empty}.
 */
public class EventArgs {
    public static final EventArgs Empty = new EventArgs();
}
