package cn.rennevex.event;

/**
 * Listener of an {@link EventDelegate}. The sender is the delegate that fired, so one listener
 * added to several events tells them apart by comparing it with the UiEventManager fields.
 */
public interface IEventListener<T> {
    void EventReceived(Object sender, T e);
}
