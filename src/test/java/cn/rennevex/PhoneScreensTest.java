package cn.rennevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Seed;
import standin.StandInServer;

/**
 * The start on a phone of 360 x 740 dp, by touch: Login's fields and button, then each of Main's
 * tabs. On each screen every control and text that shows has a size, lies on the screen (or in
 * something that scrolls) and, where it takes a touch, is what a touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {
    @After
    public void close() {
        AppDriver.CloseAll();
        cn.rennevex.util.Util.LogoutIm();
        cn.rennevex.dao.ClientConfigDao.SetHaveLogin(false);
    }

    @Test
    public void theStartAndEachTabAreUsableByTouch() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            AppDriver.GrantPermissions();
            Login login = (Login) AppDriver.Next(AppDriver.Launch());
            Usable(login);
            Seed.User user = server.seed.users.get(0);
            Touch(login, login.findViewById(R.id.editText_eid));
            ((TextView) login.findViewById(R.id.editText_eid)).setText(server.seed.enterprise.number);
            ((TextView) login.findViewById(R.id.editText_login_name)).setText(user.account);
            ((TextView) login.findViewById(R.id.editText_login_pwd)).setText(user.password);
            Touch(login, login.findViewById(R.id.button_login));
            assertTrue("logged on", AppDriver.WaitFor(() -> cn.rennevex.im.ImManage.Instance().isLogon(), 15000));
            Activity main = AppDriver.Next(login);
            assertTrue(main instanceof Main);
            AppDriver.WaitFor(() -> false, 2000); // the data logs after sign-in
            TabHost tabs = main.findViewById(android.R.id.tabhost);
            for (int i = tabs.getTabWidget().getTabCount() - 1; i >= 0; i--) {
                Touch(main, tabs.getTabWidget().getChildTabViewAt(i));
                assertEquals("tab touched", i, tabs.getCurrentTab());
                Usable(main);
            }
        }
    }

    /** Taps the view at its middle, as a finger does, after checking that a touch there reaches it. */
    private static void Touch(Activity a, View v) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        Rect r = new Rect();
        assertTrue(Describe(v) + " shows", v.getGlobalVisibleRect(r));
        View hit = Hit(root, r.centerX(), r.centerY());
        assertTrue(Describe(v) + " reached by a touch, not " + Describe(hit), hit == v || Within(hit, v));
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        AppDriver.WaitFor(() -> false, 300);
    }

    /** Fails, naming each, on a control or text that is 0 px, off the screen, or covered where it takes a touch. */
    private static void Usable(Activity a) {
        View root = a.getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        Check(root, root, faults);
        assertTrue(a.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
    }

    private static void Check(View root, View v, List<String> faults) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        boolean shown = v.isClickable() && !(v instanceof AdapterView && ((AdapterView<?>) v).getCount() == 0)
                || v instanceof TextView && ((TextView) v).getText().length() > 0
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null;
        Rect r = new Rect();
        if (shown && (v.getWidth() == 0 || v.getHeight() == 0))
            faults.add(Describe(v) + " is 0 px");
        else if (shown && !Scrolls(v) && (!v.getGlobalVisibleRect(r) || r.width() < v.getWidth() || r.height() < v.getHeight()))
            faults.add(Describe(v) + " is off the screen");
        else if (v.isClickable() && v.getGlobalVisibleRect(r)) {
            View hit = Hit(root, r.centerX(), r.centerY());
            if (hit != v && !Within(hit, v) && !Within(v, hit))
                faults.add(Describe(v) + " is covered by " + Describe(hit));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                Check(root, ((ViewGroup) v).getChildAt(i), faults);
    }

    /** Whether the view lies in something that scrolls, where off the screen is only further down. */
    private static boolean Scrolls(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView
                    || p instanceof androidx.viewpager.widget.ViewPager || p instanceof androidx.recyclerview.widget.RecyclerView)
                return true;
        return false;
    }

    private static boolean Within(View v, View ancestor) {
        for (ViewParent p = v == null ? null : v.getParent(); p instanceof View; p = p.getParent())
            if (p == ancestor)
                return true;
        return false;
    }

    /** What a touch at (x, y) of the window reaches: the topmost view there that takes touches. */
    private static View Hit(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
            return null;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View c = ((ViewGroup) v).getChildAt(i);
                View hit = Hit(c, x + v.getScrollX() - c.getLeft() - c.getTranslationX(), y + v.getScrollY() - c.getTop() - c.getTranslationY());
                if (hit != null)
                    return hit;
            }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static String Describe(View v) {
        if (v == null)
            return "nothing";
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        return v.getClass().getSimpleName() + "#" + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "");
    }
}
