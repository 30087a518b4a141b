/*
 * Feeds synthetic touch gestures to a SuperSwipeRefreshLayout holding one plain child and checks
 * that only a long enough pull refreshes. A listener logs onPullEnable and onRefresh calls into
 * one string. Two gestures go from y 0 to 2 short of, then 2 past, twice the layout's trigger
 * distance. Afterwards setRefreshing(false) has to clear the refreshing state.
 */
package cn.rennevex.netdisk.view;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the controls need no app start-up
public class SuperSwipeRefreshLayoutTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Single-pointer event at x 5, with down time and event time both set to now; only the action
     * and y change between calls.
     */
    private static MotionEvent ev(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 5, y, 0);
    }

    @Test
    public void onlyAPullPastTheTriggerRefreshes() {
        SuperSwipeRefreshLayout layout = new SuperSwipeRefreshLayout(ctx);
        layout.addView(new View(ctx));
        final StringBuilder log = new StringBuilder();
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                log.append("refresh;");
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                log.append(enable).append(';');
            }
        });
        // Both pulls are set relative to this value: with a trigger of 100 they end at 198 and
        // 202.
        int trigger = layout.triggerDistance(null);
        layout.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 0));
        layout.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 2 * trigger - 2));
        layout.onTouchEvent(ev(MotionEvent.ACTION_UP, 2 * trigger - 2));
        // The short pull reports false to onPullEnable and never calls onRefresh.
        assertEquals("false;", log.toString());
        assertFalse(layout.isRefreshing());

        layout.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 0));
        layout.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 2 * trigger + 2));
        layout.onTouchEvent(ev(MotionEvent.ACTION_UP, 2 * trigger + 2));
        // The second pull appends true and then refresh after the first gesture's "false;", so the
        // log keeps both gestures in order.
        assertEquals("false;true;refresh;", log.toString());
        assertTrue(layout.isRefreshing());
        layout.setRefreshing(false);
        assertFalse(layout.isRefreshing());
    }
}
