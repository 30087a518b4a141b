/*
 * Drives the app from launch through sign-in against a server opened per test. A seeded user must
 * reach Main with six tabs and a saved login. A wrong password must leave the server's refusal on
 * Login. An empty password must raise a prompt dialog without any server. Logging out must lead
 * back to Login. Before each test the IM session and the saved-login flag are cleared, and after
 * each all activities are closed.
 */
package cn.rennevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Seed;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** The app's state outlives a test in this process: each starts signed out, as after a logout. */
    @org.junit.Before
    public void signedOut() {
        cn.rennevex.util.Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    @Test
    public void splashOpensLoginAndTheSeedUserSignsInToMain() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            AppDriver.GrantPermissions();
            Activity splash = AppDriver.Launch();
            Activity login = AppDriver.Next(splash);
            assertTrue(login instanceof Login);

            Seed.User user = server.seed.users.get(0);
            // A local version of 0 before typing shows that no earlier test's data is present, so
            // whatever loads next comes from this sign-in.
            assertEquals("a first sign-in: no data yet", 0, cn.rennevex.dao.LogVersionDao.GetLocalVersion());
            AppDriver.TypeLogin((Login) login, server.seed.enterprise.number, user.account, user.password);
            // The sign-in runs asynchronously, so the test waits on the IM logon with a 15000
            // bound instead of checking at once.
            assertTrue("logged on", AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
            assertEquals(user.contactId, (int) ClientConfigDao.LastLogonContactId.get());
            // the login answer names the net disk server
            assertEquals(server.disk.getPort(), ClientConfigDao.getNetDiskIpxLanPort());
            // Login stays up while the first data loads, then opens Main, with the service the app started
            assertTrue(AppDriver.WaitFor(login::isFinishing, 15000));
            assertNotNull(cn.rennevex.im.ImService.getInstance());
            Activity main = AppDriver.Next(login);
            assertTrue(main instanceof Main);
            // Main stays, with its six tabs, no alert, and no Login queued after it
            AppDriver.WaitFor(() -> false, 1500);
            assertTrue(!main.isFinishing() && ImManage.Instance().isLogon());
            assertEquals(6, ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
            // Null means Main started no further activity.
            assertEquals(null, AppDriver.Next(main));

            // the login is saved: the next start goes straight to Main
            AppDriver.CloseAll();
            // The saved login is not cleared between the two launches, so this time the splash
            // must go straight to Main.
            assertTrue(AppDriver.Next(AppDriver.Launch()) instanceof Main);
        }
    }

    private static Login OpenLogin() throws Exception {
        AppDriver.GrantPermissions();
        return (Login) AppDriver.Next(AppDriver.Launch());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusalOnLogin() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Login login = OpenLogin();
            Seed.User user = server.seed.users.get(0);
            AppDriver.TypeLogin(login, server.seed.enterprise.number, user.account, "wrong");
            TextView message = login.findViewById(R.id.textView_login_msg);
            assertTrue(AppDriver.WaitFor(() -> "账号或密码错误".equals(message.getText().toString()), 15000));
            assertTrue(!ImManage.Instance().isLogon());
        }
    }

    @Test
    public void anEmptyFieldShowsItsPrompt() throws Exception {
        Login login = OpenLogin();
        // No server is started: an empty password must be refused locally, before any request is
        // made.
        AppDriver.TypeLogin(login, "8001", "zhangsan", "");
        // The wait's result is ignored; the assertNotNull below reports a missing dialog.
        AppDriver.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("请先输入密码", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void loggingOutReturnsToLogin() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Login login = OpenLogin();
            // Uses the second seeded user rather than the first.
            Seed.User user = server.seed.users.get(1);
            AppDriver.TypeLogin(login, server.seed.enterprise.number, user.account, user.password);
            assertTrue(AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
            AppDriver.StartServices();
            cn.rennevex.util.Util.Logout();
            assertTrue(AppDriver.WaitFor(() -> !ImManage.Instance().isLogon(), 15000));
            Activity next = AppDriver.Next(login);
            // Steps along the chain of started activities, skipping any screens between, until a
            // Login appears or nothing further was started.
            while (next != null && !(next instanceof Login)) {
                next = AppDriver.Next(next);
            }
            assertTrue(next instanceof Login);
        }
    }
}
