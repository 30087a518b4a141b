package cn.rennevex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.rennevex.im.ImManage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Seed;
import standin.StandInServer;

/**
 * The start (README): starts the stand-in server, then the app from its manifest's launcher as a
 * user would: grants the permissions the splash asks for, types the seed's first account into
 * Login, and visits each tab of Main. Each screen reached is written to target/screens/NN-Name.png
 * and its texts are printed. Not a test: run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Counts the pictures taken in this run; Show raises it before naming each file.
     */
    private int shot;

    @After
    public void close() {
        // Closes every screen AppDriver opened, even when start ends early or throws.
        AppDriver.CloseAll();
    }

    @Test
    public void start() throws Exception {
        // The server is closed when the block ends, including the early return below.
        try (StandInServer server = AppDriver.StartServer()) {
            System.out.printf("stand-in server: enterprise %s, IM on port %d%n", server.seed.enterprise.number, server.im.getPort());
            AppDriver.GrantPermissions();
            Activity splash = AppDriver.Launch();
            Show(splash, "");
            Activity login = AppDriver.Next(splash);
            Show(login, "");
            Seed.User user = server.seed.users.get(0);
            AppDriver.TypeLogin((Login) login, server.seed.enterprise.number, user.account, user.password);
            System.out.printf("typed enterprise %s, account %s and the password, tapped login%n", server.seed.enterprise.number, user.account);
            // The results of these waits are not checked; the tour goes on either way and the next
            // step shows what came of it.
            AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000);
            // Login shows the first data's progress, then opens Main
            AppDriver.WaitFor(login::isFinishing, 15000);
            Activity main = AppDriver.Next(login);
            // When Login opened nothing, the Login screen is shown as it stands and the tour ends.
            if (main == null) {
                Show(login, "");
                return;
            }
            // A condition that never holds makes WaitFor run the main thread's work for the whole
            // 3 s.
            AppDriver.WaitFor(() -> false, 3000); // the data logs after sign-in
            TabHost tabs = main.findViewById(android.R.id.tabhost);
            // Without a tab host, or without its tab widget, count is 0.
            int count = tabs == null || tabs.getTabWidget() == null ? 0 : tabs.getTabWidget().getTabCount();
            // Math.max makes at least one pass, so Main is shown once even with no tabs.
            for (int i = 0; i < Math.max(count, 1); i++) {
                if (count > 0) {
                    tabs.setCurrentTab(i);
                    AppDriver.WaitFor(() -> false, 300);
                }
                Show(main, count > 0 ? "-tab" + i : "");
            }
        }
    }

    private void Show(Activity a, String suffix) throws Exception {
        View root = a.getWindow().getDecorView();
        // The screen is measured and laid out at exactly 480 by 800 so it can be drawn into a
        // bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third picture of Main on tab 0 becomes "03-Main-tab0.png".
        File f = new File(dir, String.format("%02d-%s%s.png", ++shot, a.getClass().getSimpleName(), suffix));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        Texts(root, texts);
        System.out.println("== " + a.getClass().getName() + suffix + " -> " + f + "\n   " + String.join(" | ", texts));
    }

    private static void Texts(View v, List<String> out) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out of the printed line.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Texts(g.getChildAt(i), out);
            }
        }
    }
}
