/*
 * Drives the mail app end to end against a started server. A mail is first posted over SMTP from
 * the second seeded user to the first. The account setup screen must then reject a wrong password
 * and accept the right one, and the inbox list must show the posted mail. Finally, a new mail to
 * the second user, addressed through the organisation tab and the contact detail, must raise that
 * user's IMAP inbox count by one. inboxCount, rows, tap, shows and detail are the helpers these
 * steps share.
 */
package cn.rennevex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.view.DeptView;
import cn.rennevex.view.OrganizationView;

import com.melletix.k9.R;
import com.melletix.k9.activity.setup.EcmAccountSettings;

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
public class MailTest {
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    /**
     * Opens a fresh IMAP connection with the user's account and password and reads the INBOX
     * message count read-only. The store is closed in finally, so a failing folder open does not
     * leave the connection up.
     */
    static int inboxCount(Seed.User user) throws Exception {
        Store store = Session.getInstance(new java.util.Properties()).getStore("imap");
        store.connect(StandInServer.QUERY_HOST, FilesHandlers.IMAP_PORT, user.account, user.password);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            return inbox.getMessageCount();
        } finally {
            store.close();
        }
    }

    /**
     * Turns each adapter item into what the tests compare: a Contact or Organization becomes its
     * name, and anything else stays as it is. A list with no adapter gives an empty list.
     */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            rows.add(o instanceof Contact ? ((Contact) o).getName() : o instanceof Organization ? ((Organization) o).getName() : o);
        }
        return rows;
    }

    /** Taps the list's row of that name as the user does. */
    static void tap(ListView list, String name) {
        int i = rows(list).indexOf(name);
        assertTrue(name, i >= 0);
        // The row view is built through the adapter rather than taken from the on-screen children,
        // so a row that is not laid out can still be tapped. The click goes to list_container when
        // the row has one.
        View row = list.getAdapter().getView(i, null, list);
        View container = row.findViewById(cn.rennevex.R.id.list_container);
        (container != null ? container : row).performClick();
    }

    /**
     * True only when the detail screen exists, shows the person's name and has at least one email
     * entry. A null detail counts as not shown, so the retry loop in detail taps at least once.
     */
    static boolean shows(Activity detail, String person) {
        return detail != null && person.equals(((TextView) detail.findViewById(cn.rennevex.R.id.tv_contact_detail_name)).getText().toString())
                && ((ViewGroup) detail.findViewById(cn.rennevex.R.id.ll_contact_email)).getChildCount() > 0;
    }

    /** The Organization tab: the department, then the person's detail screen. */
    static Activity detail(Activity main, String department, String person) throws Exception {
        cn.rennevex.control.NavigationController org = ((cn.rennevex.Main) main).getOrganizationNavigation();
        ListView[] list = new ListView[1];
        // Waits up to 15 s for the DeptView's list to hold the department, finding both views
        // again on each try because they may not exist yet.
        assertTrue(AppDriver.WaitFor(() -> {
            View dept = FilesSignIn.Find(org, v -> v instanceof DeptView);
            list[0] = dept == null ? null : (ListView) FilesSignIn.Find(dept, v -> v instanceof ListView);
            return list[0] != null && rows(list[0]).contains(department);
        }, 15000));
        tap(list[0], department);
        ListView people = (ListView) FilesSignIn.Find(FilesSignIn.Find(org, v -> v instanceof OrganizationView), v -> v instanceof ListView);
        // opening a detail starts a log download; a detail read while that holds the database shows
        // nothing until the download's end redraws it, or the user taps again
        Activity detail = null;
        // Taps at most eight times. Each pass finishes the previous detail that showed nothing,
        // taps the person again and waits up to 6 s for the name and emails. The last detail is
        // returned even if it never filled.
        for (int i = 0; i < 8 && !shows(detail, person); i++) {
            if (detail != null)
                detail.finish();
            tap(people, person);
            detail = AppDriver.Next(main);
            Activity shown = detail;
            AppDriver.WaitFor(() -> shows(shown, person), 6000);
        }
        return detail;
    }

    @Test
    public void mailAccountRefusesAWrongPasswordAndAMailToAContactArrives() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Seed.User me = server.seed.users.get(0), lisi = server.seed.users.get(1);
            // 李四 has written to 张三 before
            jakarta.mail.internet.MimeMessage mail = new jakarta.mail.internet.MimeMessage(Session.getInstance(new java.util.Properties()));
            mail.setFrom(new jakarta.mail.internet.InternetAddress(lisi.account + "@" + FilesHandlers.MAIL_DOMAIN, lisi.name, "UTF-8"));
            mail.setRecipients(jakarta.mail.Message.RecipientType.TO, me.account + "@" + FilesHandlers.MAIL_DOMAIN);
            mail.setSubject("会议纪要", "UTF-8");
            mail.setText("见附件", "UTF-8");
            try (jakarta.mail.Transport smtp = Session.getInstance(new java.util.Properties()).getTransport("smtp")) {
                // With a null user and password, the SMTP connection is made without
                // authentication.
                smtp.connect(StandInServer.QUERY_HOST, FilesHandlers.SMTP_PORT, null, null);
                smtp.sendMessage(mail, mail.getAllRecipients());
            }
            Activity main = FilesSignIn.ToMain(server);
            FilesSignIn.TapApp(main, "邮件");
            EcmAccountSettings setup = (EcmAccountSettings) AppDriver.Start(FilesSignIn.Started(main, EcmAccountSettings.class.getName()));
            TextView message = setup.findViewById(R.id.message);

            ((EditText) setup.findViewById(R.id.account_password)).setText("wrong");
            setup.findViewById(R.id.next).performClick();
            // the check's last word ends the sentence; "正在检查邮箱配置..." comes first
            assertTrue(AppDriver.WaitFor(() -> message.getText().toString().endsWith("。"), 15000));
            assertEquals("用户名或密码不正确。", message.getText().toString());
            // A refused check leaves the stored mail password empty.
            assertEquals("", ClientConfigDao.MailPassword.get());

            setup.findViewById(R.id.ecm_setup_mail_reset).performClick();
            ((EditText) setup.findViewById(R.id.account_password)).setText(me.password);
            setup.findViewById(R.id.next).performClick();
            // The setup screen finishing is the sign that the check passed, and the stored
            // password then equals the user's.
            assertTrue(AppDriver.WaitFor(setup::isFinishing, 15000));
            assertEquals(me.password, ClientConfigDao.MailPassword.get());
            // then the inbox list opens, with 李四's mail
            Activity list = AppDriver.Start(FilesSignIn.Started(main, MailManager.MESSAGE_LIST));
            ListView inbox = (ListView) FilesSignIn.Find(list.getWindow().getDecorView(), v -> v instanceof ListView);
            // Inbox rows are neither Contacts nor Organizations, so rows() keeps them as objects
            // and the match is made on their toString text, which carries subject= and from=
            // fields.
            assertTrue(AppDriver.WaitFor(() -> rows(inbox).toString().contains("subject=会议纪要"), 15000));
            assertTrue(rows(inbox).toString(), rows(inbox).toString().contains("from=" + lisi.name + " <" + lisi.account + "@"));

            // 李四 picked from the organisation: 研发部, his detail, his address
            int before = inboxCount(lisi);
            // (the organisation's addresses arrive with the update log after sign-in)
            assertTrue(AppDriver.WaitFor(() -> !cn.rennevex.dao.EmailDao.getEmailsByContactId(lisi.contactId).isEmpty(), 30000));
            Activity detail = detail(main, "研发部", lisi.name);
            assertTrue(shows(detail, lisi.name));
            ((ViewGroup) detail.findViewById(cn.rennevex.R.id.ll_contact_email)).getChildAt(0).performClick();
            Activity compose = AppDriver.Start(FilesSignIn.Started(detail, com.melletix.k9.activity.MessageCompose.class.getName()));
            // his name typed into To: a suggestion shows him and his address
            android.widget.ListAdapter suggestions = ((android.widget.AutoCompleteTextView) compose.findViewById(R.id.k9_compose_to)).getAdapter();
            ((android.widget.Filterable) suggestions).getFilter().filter(lisi.name);
            // Exactly one suggestion must match the typed name; its text1 shows the name and its
            // text2 the address.
            assertTrue(AppDriver.WaitFor(() -> suggestions.getCount() == 1, 10000));
            View suggestion = suggestions.getView(0, null, null);
            assertEquals(lisi.name, ((TextView) suggestion.findViewById(cn.rennevex.R.id.text1)).getText().toString());
            assertTrue(((TextView) suggestion.findViewById(cn.rennevex.R.id.text2)).getText().toString().startsWith(lisi.account + "@"));
            ((EditText) compose.findViewById(R.id.k9_compose_subject)).setText("周报");
            ((EditText) compose.findViewById(R.id.k9_compose_text)).setText("本周工作");
            compose.findViewById(R.id.k9_compose_send).performClick();
            assertTrue(AppDriver.WaitFor(compose::isFinishing, 15000));
            // The compose screen closing means the send started. The count taken before sending
            // must now be one higher, which is relative to whatever the inbox already held.
            assertEquals(before + 1, inboxCount(lisi));
        }
    }
}
