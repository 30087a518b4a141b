/*
 * Repeats sign-in twenty times against a started server and, after each one, sends a text to
 * contact 102 from the app's IM session, checking that a second IM client logged on as lisi
 * receives it. SignIn clears the IM login and the stored login flag before each pass so that Login
 * runs again. Ready waits up to 3 s for the session's state machine to reach Ready.
 */
package cn.rennevex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rennevex.AppDriver;
import cn.rennevex.Main;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.Util;

import im.LoginImRequest;
import im.MessageType;
import im.ResponseType;
import im.SendFileRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The IM session holds after sign-in: a message sent as Main opens goes out, sign-in after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInSendTest {
    @After
    public void close() {
        AppDriver.CloseAll();
    }

    private static void SignIn(StandInServer server) throws Exception {
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
        assertTrue(AppDriver.Next(AppDriver.SignIn(server, server.seed.users.get(0))) instanceof Main);
    }

    /** The session's requests are answered: it is Ready, not waiting 8 s for an answer that came, and then dropping. */
    private static boolean Ready() throws InterruptedException {
        return AppDriver.WaitFor(() -> ImManage.Instance().getServerSession().getMachine().getCurrentState() == ServerState.Ready, 3000);
    }

    @Test
    public void twentySignInsEachSendAMessageAsMainOpensAndAllArrive() throws Exception {
        try (StandInServer server = AppDriver.StartServer(); ChatImTest.Peer lisi = new ChatImTest.Peer(server.im.getPort())) {
            LoginImRequest login = new LoginImRequest();
            login.user = "lisi";
            login.password = "pass102";
            assertEquals(ResponseType.Success, lisi.Call(MessageType.LoginIm, login).Result);
            for (int i = 0; i < 20; i++) {
                SignIn(server);
                assertTrue("ready after sign-in " + i, Ready());
                ImMessage sent = ImManage.Instance().GetConversationByContactId(102).SendText("第" + i + "条");
                // The text is compared with the fileName of what the lisi peer's Push returns for
                // SendFile, so "第" + i + "条" must arrive unchanged.
                assertEquals("第" + i + "条", lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);
                assertTrue("sent " + i, AppDriver.WaitFor(() -> sent.State == MessageState.Sended, 5000));
                assertTrue("ready " + i, Ready());
                // Every screen is closed at the end of each pass so the next SignIn starts from
                // Login; the @After close runs only once, after the loop.
                AppDriver.CloseAll();
            }
        }
    }
}
