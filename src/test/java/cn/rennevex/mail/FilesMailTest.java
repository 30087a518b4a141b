package cn.rennevex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.EmailDao;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.util.Util;

import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.activity.setup.EcmAccountSettings;
import com.melletix.k9.mail.Address;

import im.AppType;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FilesHandlers;
import standin.Seed;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilesMailTest {
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    static int inboxCount(Seed.User user) throws Exception {
        Store store = Session.getInstance(new java.util.Properties()).getStore("imap");
        store.connect(ClientConfigDao.getCurrentServiceIp(), FilesHandlers.IMAP_PORT, user.account, user.password);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            return inbox.getMessageCount();
        } finally {
            store.close();
        }
    }

    @Test
    public void mailAccountRefusesAWrongPasswordAndAMailToAContactArrives() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            assertTrue(AppDriver.WaitFor(() -> PageConfigDao.getAppItemByType(AppType.Mail) != null, 15000));
            MailManager.ShowMails();
            EcmAccountSettings setup = (EcmAccountSettings) AppDriver.Start(FilesSignIn.Started(main, EcmAccountSettings.class.getName()));
            TextView message = setup.findViewById(R.id.message);

            ((EditText) setup.findViewById(R.id.account_password)).setText("wrong");
            setup.findViewById(R.id.next).performClick();
            // the check's last word ends the sentence; "正在检查邮箱配置..." comes first
            assertTrue(AppDriver.WaitFor(() -> message.getText().toString().endsWith("。"), 15000));
            assertEquals("用户名或密码不正确。", message.getText().toString());
            assertEquals("", ClientConfigDao.MailPassword.get());

            Seed.User me = server.seed.users.get(0), lisi = server.seed.users.get(1);
            setup.findViewById(R.id.ecm_setup_mail_reset).performClick();
            ((EditText) setup.findViewById(R.id.account_password)).setText(me.password);
            setup.findViewById(R.id.next).performClick();
            assertTrue(AppDriver.WaitFor(setup::isFinishing, 15000));
            assertEquals(me.password, ClientConfigDao.MailPassword.get());
            assertTrue(FilesSignIn.Started(main, MailManager.MESSAGE_LIST) != null);

            // what the contact's detail screen does when their address is tapped
            int before = inboxCount(lisi);
            List<Address> to = new ArrayList<>();
            to.add(new Address(EmailDao.getEmailsByContactId(lisi.contactId).get(0).getContactEmail(), lisi.name));
            MessageActions.actionCompose(main, Preferences.getPreferences(Util.getContext()).getDefaultAccount(), to);
            Activity compose = AppDriver.Start(FilesSignIn.Started(main, com.melletix.k9.activity.MessageCompose.class.getName()));
            ((EditText) compose.findViewById(R.id.k9_compose_subject)).setText("周报");
            ((EditText) compose.findViewById(R.id.k9_compose_text)).setText("本周工作");
            compose.findViewById(R.id.k9_compose_send).performClick();
            assertTrue(AppDriver.WaitFor(compose::isFinishing, 15000));
            assertEquals(before + 1, inboxCount(lisi));
        }
    }
}
