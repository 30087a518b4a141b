package cn.rennevex.mail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.setup.EcmAccountSettings;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.store.RemoteStore;

import im.AppItem;
import im.AppType;

/**
 * Keeps the mail client's account in step with the enterprise's mail app. The mail app item's
 * parameter holds, separated by white space, the address, the incoming server URI and the
 * outgoing server URI in the mail client's URI form; variables such as {[user]} and {[serverip]}
 * are replaced as in app urls. The password is the one the user gave in the mail setup screen
 * (ClientConfigDao.MailPassword).
 */
public class MailManager {
    /** The mail client's message list, started by class name. */
    static final String MESSAGE_LIST = "com.melletix.k9.activity.MessageList";

    static String[] mailParameters() {
        AppItem item = PageConfigDao.getAppItemByType(AppType.Mail);
        if (item == null || TextUtils.isEmpty(item.appParm)) {
            return null;
        }
        String[] parts = UrlUtility.HandleVariables(item.appParm.trim()).split("\\s+");
        return parts.length >= 3 ? parts : null;
    }

    /**
     * Creates or updates the default account from the mail app's settings. Without a mail app the
     * accounts are disabled; without a password the account is saved disabled until the user
     * gives one in ShowMails.
     */
    public static void ConfigMailAccount() {
        Context context = Util.getContext();
        String[] p = mailParameters();
        if (p == null) {
            DisableAllAccounts();
            return;
        }
        Preferences prefs = Preferences.getPreferences(context);
        Account account = prefs.getDefaultAccount();
        if (account == null) {
            account = prefs.newAccount();
        }
        String pwd = ClientConfigDao.MailPassword.get();
        ServerSettings store = RemoteStore.decodeStoreUri(p[1]);
        ServerSettings trans = Transport.decodeTransportUri(p[2]);
        account.setEmail(p[0]);
        account.setStoreUri(RemoteStore.createStoreUri(new ServerSettings(store.type, store.host, store.port,
                store.connectionSecurity, store.authenticationType, store.username, pwd, null)));
        account.setTransportUri(Transport.createTransportUri(new ServerSettings(trans.type, trans.host, trans.port,
                trans.connectionSecurity, trans.authenticationType, trans.username, pwd, null)));
        account.setEnabled(!TextUtils.isEmpty(pwd));
        account.save(prefs);
    }

    /** On log out and exit: no account checks mail any more. */
    public static void DisableAllAccounts() {
        Preferences prefs = Preferences.getPreferences(Util.getContext());
        for (Account account : prefs.getAccounts()) {
            account.setEnabled(false);
            account.save(prefs);
        }
    }

    /**
     * Opens the mail list; the first time (no password yet) the setup screen asks for the
     * password and checks it against the incoming server, then the list opens.
     */
    public static void ShowMails() {
        Context context = Util.getContext();
        Preferences prefs = Preferences.getPreferences(context);
        if (prefs.getDefaultAccount() == null) {
            ConfigMailAccount();
        }
        Account account = prefs.getDefaultAccount();
        if (account == null) {
            Util.Alert("没有配置邮箱", "提示");
            return;
        }
        if (TextUtils.isEmpty(ClientConfigDao.MailPassword.get())) {
            EcmAccountSettings.setupMailSetting(context, account, pwd -> {
                ClientConfigDao.MailPassword.set(pwd);
                openMessageList(context);
            });
            return;
        }
        openMessageList(context);
    }

    static void openMessageList(Context context) {
        Intent intent = new Intent().setClassName(context, MESSAGE_LIST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
