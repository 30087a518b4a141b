package cn.rennevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The app's lock: with the start password on, every screen but Splash and Login asks for it when it
 * comes back to the front (BasicActivity.onStart); the right one lets the user on, a wrong one is
 * refused and signs them out to the login screen. The app has no screen that turns it on or sets a new password, so the test
 * sets them through ClientConfigDao as such a setting would.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @org.junit.After
    public void close() {
        ClientConfigDao.setStartNeedPassword(false);
        ClientConfigDao.setLastLogonPassword("");
        AppDriver.CloseAll();
    }

    /** The user leaves the app and comes back to it. */
    static AlertDialog comeBack(Activity screen, String password) throws Exception {
        FilesSignIn.Started(screen, "");  // what was opened before
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.runOnMainSync(() -> {
            app.callActivityOnPause(screen);
            app.callActivityOnStop(screen);
            app.callActivityOnRestart(screen);
            app.callActivityOnStart(screen);
            app.callActivityOnResume(screen);
        });
        AlertDialog ask = FilesSignIn.Alert("请输入登录密码", 5000);
        ((EditText) FilesSignIn.Find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.WaitFor(() -> !ask.isShowing(), 5000);
        return ask;
    }

    static boolean refused() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "输入密码不正确".equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage())))
                return true;
        return false;
    }

    @Test
    public void theLockAsksForThePasswordOnReturnLetsTheRightOneInAndSignsOutOnAWrongOne() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            ClientConfigDao.setLastLogonPassword("2468");
            ClientConfigDao.setStartNeedPassword(true);

            comeBack(main, "2468");
            assertFalse(refused());
            assertTrue(ImManage.Instance().isLogon());

            comeBack(main, "1357");
            assertTrue(AppDriver.WaitFor(LockTest::refused, 5000));
            // signed out (BootReceiver's teardown, through the IM service) and back at the login screen
            assertTrue(FilesSignIn.Started(main, Login.class.getName()) != null);
        }
    }
}
