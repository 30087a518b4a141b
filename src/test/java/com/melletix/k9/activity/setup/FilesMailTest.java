package com.melletix.k9.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.mail.Address;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.FilesHandlers;
import standin.Seed;
import standin.StandInServer;

/** The mail account against the stand-in's mail server: a wrong password is refused, a mail sent arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilesMailTest {
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int inboxCount(String user, String password) throws Exception {
        Store store = Session.getInstance(new java.util.Properties()).getStore("imap");
        store.connect("127.0.0.1", FilesHandlers.IMAP_PORT, user, password);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            int n = inbox.getMessageCount();
            inbox.close(false);
            return n;
        } finally {
            store.close();
        }
    }

    @Test
    public void wrongPasswordRefusedThenMailToAContactArrives() throws Exception {
        try (StandInServer server = new StandInServer(Seed.LoadDefault(), 0, 0)) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
            Preferences prefs = Preferences.getPreferences(app);
            Account account = prefs.newAccount();
            account.setEmail("zhangsan@" + FilesHandlers.MAIL_DOMAIN);
            account.setStoreUri("imap://zhangsan:@127.0.0.1:" + FilesHandlers.IMAP_PORT);
            account.setTransportUri("smtp://zhangsan:@127.0.0.1:" + FilesHandlers.SMTP_PORT);
            account.save(prefs);
            String[] given = new String[1];
            EcmAccountSettings.setupMailSetting(app, account, pwd -> given[0] = pwd);
            Intent started = shadowOf(app).getNextStartedActivity();
            EcmAccountSettings setup = Robolectric.buildActivity(EcmAccountSettings.class, started).setup().get();
            TextView message = setup.findViewById(R.id.message);

            ((EditText) setup.findViewById(R.id.account_password)).setText("wrong");
            setup.findViewById(R.id.next).performClick();
            waitFor(() -> message.getText().toString().contains("不正确"));
            assertEquals("用户名或密码不正确。", message.getText().toString());
            assertNull(given[0]);

            setup.findViewById(R.id.ecm_setup_mail_reset).performClick();
            ((EditText) setup.findViewById(R.id.account_password)).setText("pass101");
            setup.findViewById(R.id.next).performClick();
            waitFor(() -> given[0] != null);
            assertEquals("pass101", given[0]);

            int before = inboxCount("lisi", "pass102");
            List<Address> to = new ArrayList<>();
            to.add(new Address("lisi@" + FilesHandlers.MAIL_DOMAIN, "李四"));
            MessageActions.actionCompose(setup, Preferences.getPreferences(app).getDefaultAccount(), to);
            MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, shadowOf(setup).getNextStartedActivity()).setup().get();
            ((EditText) compose.findViewById(R.id.k9_compose_subject)).setText("周报");
            ((EditText) compose.findViewById(R.id.k9_compose_text)).setText("本周工作");
            compose.findViewById(R.id.k9_compose_send).performClick();
            waitFor(compose::isFinishing);
            assertEquals(before + 1, inboxCount("lisi", "pass102"));
        }
    }
}
