package cn.rennevex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.rennevex.im.ImManage;

import standin.Seed;
import standin.StandInServer;

/** The tests' start: the app launched and the first seed user signed in to Main. */
public class FilesSignIn {
    /** Waits for a shown alert whose message is the given text. */
    public static android.app.AlertDialog Alert(String message, long timeoutMs) throws InterruptedException {
        android.app.AlertDialog[] found = new android.app.AlertDialog[1];
        AppDriver.WaitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof android.app.AlertDialog && d.isShowing()
                        && message.equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage())))
                    found[0] = (android.app.AlertDialog) d;
            return found[0] != null;
        }, timeoutMs);
        assertTrue("alert: " + message, found[0] != null);
        return found[0];
    }

    /** The intent the screen (or the app) started for the named class (null: the next one), skipping others; null when none. */
    public static android.content.Intent Started(Activity from, String className) {
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null
                || (i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (className == null || i.getComponent() != null && className.equals(i.getComponent().getClassName()))
                return i;
        return null;
    }

    /** Selects each of Main's tabs in turn until one shows a view that matches; that view. */
    @SuppressWarnings("unchecked")
    public static <T extends android.view.View> T Tab(Activity main, java.util.function.Predicate<android.view.View> match) {
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            android.view.View found = Find(tabs.getTabContentView(), match);
            if (found != null)
                return (T) found;
        }
        return null;
    }

    public static android.view.View Find(android.view.View root, java.util.function.Predicate<android.view.View> match) {
        return AppDriver.Find(root, match);
    }

    /** Taps the named app on the office tab, once the update log has put it there. */
    public static void TapApp(Activity main, String name) throws InterruptedException {
        android.widget.GridView[] grid = new android.widget.GridView[1];
        int[] at = {-1};
        assertTrue("app " + name, AppDriver.WaitFor(() -> {
            cn.rennevex.view.OfficeView office = Tab(main, v -> v instanceof cn.rennevex.view.OfficeView);
            grid[0] = office == null ? null : (android.widget.GridView) Find(office, v -> v instanceof android.widget.GridView);
            for (int i = 0; grid[0] != null && i < grid[0].getAdapter().getCount(); i++)
                if (name.equals(((im.AppItem) grid[0].getAdapter().getItem(i)).getDisplayName()))
                    at[0] = i;
            return at[0] >= 0;
        }, 15000));
        grid[0].performItemClick(null, at[0], at[0]);
    }

    /** Opens the Setting tab's row (its include id) and the screen it starts. */
    public static Activity Setting(Activity main, int row) throws Exception {
        cn.rennevex.view.SettingView setting = Tab(main, v -> v instanceof cn.rennevex.view.SettingView);
        setting.findViewById(row).performClick();
        return AppDriver.Next(main);
    }

    /** Opens the office's file app (the seed's 文件) and shows its tab at the index (0 最近, 1 本地, 2 SD卡). */
    public static Activity Files(Activity main, int tab) throws Exception {
        TapApp(main, "文件");
        android.content.Intent open;
        while ((open = Started(main, null)) != null && !"cn.rennevex.fileexplorer.FileActivity".equals(open.getAction()))
            ;
        Activity files = Resolve(open);
        cn.rennevex.control.CustomPagerView pager = (cn.rennevex.control.CustomPagerView) Find(files.getWindow().getDecorView(),
                v -> v instanceof cn.rennevex.control.CustomPagerView);
        pager.setCurrentItem(tab);
        AppDriver.WaitFor(() -> false, 200);
        return files;
    }

    /** Starts the screen an intent without a class names, as the system resolves it from the manifest. */
    public static Activity Resolve(android.content.Intent intent) throws Exception {
        android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return AppDriver.Start(new android.content.Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    public static Activity ToMain(StandInServer server) throws Exception {
        // the app's state outlives a test in this process: start signed out, as after a logout
        cn.rennevex.util.Util.LogoutIm();
        cn.rennevex.dao.ClientConfigDao.SetHaveLogin(false);
        AppDriver.GrantPermissions();
        android.content.Intent toLogin = org.robolectric.Shadows.shadowOf(AppDriver.Launch()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<Login> login = org.robolectric.Robolectric.buildActivity(Login.class, toLogin).setup();
        Seed.User user = server.seed.users.get(0);
        AppDriver.TypeLogin(login.get(), server.seed.enterprise.number, user.account, user.password);
        assertTrue("logged on", AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
        Activity main = AppDriver.Next(login.get());
        assertTrue(main instanceof Main);
        // Login finished itself when Main opened: it goes, as the system does with a finished screen
        login.pause().stop().destroy();
        return main;
    }
}
