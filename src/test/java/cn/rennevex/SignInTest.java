package cn.rennevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Seed;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void splashOpensLoginAndTheSeedUserSignsInToMain() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            AppDriver.GrantPermissions();
            Activity splash = AppDriver.Launch();
            Activity login = AppDriver.Next(splash);
            assertTrue(login instanceof Login);

            Seed.User user = server.seed.users.get(0);
            AppDriver.TypeLogin((Login) login, server.seed.enterprise.number, user.account, user.password);
            assertTrue("logged on", AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
            assertEquals(user.contactId, (int) ClientConfigDao.LastLogonContactId.get());
            Activity main = AppDriver.Next(login);
            assertNotNull(main);
            assertTrue(main instanceof Main);
        }
    }
}
