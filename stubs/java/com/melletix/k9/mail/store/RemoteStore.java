// Stand-in for the mail client's com.melletix.k9.mail.store.RemoteStore (not served): the incoming
// server (IMAP or POP3, as its ServerSettings say), checked by logging in and opening INBOX through
// Jakarta Mail (angus-mail).
package com.melletix.k9.mail.store;

import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;

public class RemoteStore {
    private final ServerSettings settings;

    public RemoteStore(ServerSettings settings) {
        this.settings = settings;
    }

    public static ServerSettings decodeStoreUri(String uri) {
        return ServerSettings.fromUri(uri);
    }

    public static String createStoreUri(ServerSettings settings) {
        return settings.toUri();
    }

    /** INBOX's messages, newest first: each its sender and subject. */
    public java.util.List<String[]> listInbox() throws MessagingException {
        java.util.List<String[]> list = new java.util.ArrayList<>();
        withInbox(inbox -> {
            for (jakarta.mail.Message m : inbox.getMessages()) {
                jakarta.mail.Address[] from = m.getFrom();
                // the sender's name decoded (a header holds it as RFC 2047 text), then the address
                jakarta.mail.internet.InternetAddress a = from == null || from.length == 0 ? null : (jakarta.mail.internet.InternetAddress) from[0];
                list.add(0, new String[] {a == null ? "" : a.getPersonal() == null ? a.getAddress() : a.getPersonal() + " <" + a.getAddress() + ">", m.getSubject()});
            }
        });
        return list;
    }

    /** Logs in and opens INBOX read-only; fails with the client's exception types. */
    public void checkSettings() throws MessagingException {
        withInbox(inbox -> { });
    }

    private interface InboxWork {
        void run(Folder inbox) throws jakarta.mail.MessagingException;
    }

    /** Logs in, opens INBOX read-only for the work, and closes both. */
    private void withInbox(InboxWork work) throws MessagingException {
        try {
            Store store = Session.getInstance(settings.sessionProperties()).getStore(settings.protocol());
            store.connect(settings.host, settings.port, settings.username, settings.password);
            try {
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_ONLY);
                work.run(inbox);
                inbox.close(false);
            } finally {
                store.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            throw ServerSettings.translate(e);
        }
    }
}
