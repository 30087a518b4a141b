package cn.rennevex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.rennevex.im.ImManage;

import standin.Seed;
import standin.StandInServer;

/** The files/settings/mail tests' start: the app launched and the first seed user signed in to Main. */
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

    /** The intent the screen (or the app) started for the named class, skipping others; null when none. */
    public static android.content.Intent Started(Activity from, String className) {
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null
                || (i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName()))
                return i;
        return null;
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
