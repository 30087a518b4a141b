/*
 * Exercises three custom controls without the app's start-up. AlphaSideBar must turn touch heights
 * into letters. ScrollLayout must clamp page numbers and enable only the current page's dot.
 * RefreshListView must guard refresh and handle its "more" click. Touches are built by ev at a
 * fixed x of 5.
 */
package cn.rennevex.control;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the controls need no app start-up
public class ControlsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The event time equals the down time, and x is fixed at 5, so only the height varies between
     * events.
     */
    private static MotionEvent ev(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 5, y, 0);
    }

    @Test
    public void sideBarReportsEachNewLetterOnceAndHidesTheDialogOnRelease() {
        AlphaSideBar bar = new AlphaSideBar(ctx);
        // Heights map to 10-pixel letter bands. 5 gives "A". 8 is still "A" and is not reported
        // again. 25 gives "C". 1000, past the bottom, gives the last entry "#".
        bar.layout(0, 0, 20, 270); // 27 letters, 10 px each
        TextView dialog = new TextView(ctx);
        final List<String> got = new ArrayList<>();
        bar.setTextView(dialog);
        bar.setOnTouchingLetterChangedListener(new AlphaSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                got.add(s);
            }
        });
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 8));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 25));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 1000));
        assertEquals(List.of("A", "C", "#"), got);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 1000));
        // Releasing the touch hides the dialog that the touches showed.
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    @Test
    public void scrollLayoutTurnsOnlyToExistingPagesAndMarksTheirDot() {
        ScrollLayout layout = new ScrollLayout(ctx);
        ImageView[] dots = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(ctx));
            dots[i] = new ImageView(ctx);
        }
        layout.initDots(dots);
        // With 3 pages the indices run 0 to 2, so 5 is clamped to 2 and, below, -1 to 0.
        layout.snapToScreen(5);
        assertEquals(2, layout.getCurScreen());
        assertTrue(dots[2].isEnabled());
        assertFalse(dots[0].isEnabled());
        layout.snapToScreen(-1);
        assertEquals(0, layout.getCurScreen());
        // Passes only if null dots are accepted without throwing.
        layout.initDots(null); // one page: no dots at all
    }

    @Test
    public void refreshListLoadsOnceUntilCompleteAndOpensHistoryWhenNothingIsLeft() {
        RefreshListView list = new RefreshListView(ctx);
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, List.of("a")));
        final int[] calls = new int[2];
        list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onDownRefresh() {
            }

            @Override
            public void onRefreshSize() {
            }
        });
        list.SetClickMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls[1]++;
            }
        });
        list.startRefresh();
        // The second call, made while the first refresh is still running, must not reach the
        // listener again.
        list.startRefresh();
        assertEquals(1, calls[0]);
        list.onRefreshComplete(true);
        list.SetState(RefreshListView.STATE_NOT_MORE);
        // Even after the first refresh completes, STATE_NOT_MORE keeps startRefresh from calling
        // the listener.
        list.startRefresh();
        assertEquals(1, calls[0]);
        // Position 0 of the list's adapter is a view the list places before the data row; clicking
        // it must run the SetClickMoreListener handler once.
        View header = list.getAdapter().getView(0, null, list);
        header.performClick();
        assertEquals(1, calls[1]);
    }
}
