package cn.rennevex.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One event: a list of listeners, each called with the delegate itself as sender.
 */
public class EventDelegate<T> {
    private final CopyOnWriteArrayList<IEventListener<T>> m_Listeners = new CopyOnWriteArrayList<IEventListener<T>>();

    /** Adding a listener that is already there does nothing, so it is called once per Fire. */
    public void Add(IEventListener<T> listener) {
        if (listener != null)
            m_Listeners.addIfAbsent(listener);
    }

    public void Remove(IEventListener<T> listener) {
        m_Listeners.remove(listener);
    }

    /**
     * Calls every listener on the caller's thread before returning (callers that touch views post
     * to the UI thread first, as UpdateLoginStatusDelegate does). A listener may add or remove
     * listeners while it runs: the loop works on a snapshot.
     */
    public void Fire(T e) {
        for (IEventListener<T> listener : m_Listeners)
            listener.EventReceived(this, e);
    }
}
