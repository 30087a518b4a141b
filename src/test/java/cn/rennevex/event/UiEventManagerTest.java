/*
 * Exercises the static events on UiEventManager through Add, Fire and Remove, using listeners that
 * record each call. The events are static, so each test removes its own listener to leave nothing
 * registered for the next one.
 */
package cn.rennevex.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UiEventManagerTest {
    @Test
    public void listenersGetEachFireWithTheEventAsSenderUntilRemoved() {
        final List<Object> senders = new ArrayList<Object>();
        IEventListener<EventArgs> l = new IEventListener<EventArgs>() {
            @Override
            public void EventReceived(Object sender, EventArgs e) {
                senders.add(sender);
            }
        };
        UiEventManager.FavoriteChanged.Add(l);
        // The second Add of the same listener still yields a single recorded call from the fire
        // below.
        UiEventManager.FavoriteChanged.Add(l);
        UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
        UiEventManager.FavoriteChanged.Remove(l);
        UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
        assertEquals(1, senders.size());
        // The sender handed to a listener is the event object itself.
        assertSame(UiEventManager.FavoriteChanged, senders.get(0));
    }

    @Test
    public void aListenerMayRemoveItselfWhileTheEventFires() {
        final int[] calls = {0};
        IEventListener<String> once = new IEventListener<String>() {
            @Override
            public void EventReceived(Object sender, String url) {
                calls[0]++;
                // Removing itself during dispatch must not disturb the current fire, and the
                // second fire then calls nothing.
                UiEventManager.WebViewLoadUrl.Remove(this);
            }
        };
        UiEventManager.WebViewLoadUrl.Add(once);
        UiEventManager.WebViewLoadUrl.Fire("javascript:a()");
        UiEventManager.WebViewLoadUrl.Fire("javascript:b()");
        assertEquals(1, calls[0]);
    }
}
