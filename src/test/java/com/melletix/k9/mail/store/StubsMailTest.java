package com.melletix.k9.mail.store;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.ServerSettings.AuthType;
import com.melletix.k9.mail.ServerSettings.ConnectionSecurity;
import com.melletix.k9.mail.ServerSettings.Type;
import com.melletix.k9.mail.Transport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * EcmAccountSettings' account check (incoming server settings through their URI, as the account
 * stores them) and MessageCompose's sending, against GreenMail; the app's screens wait for their
 * layouts. Plain JUnit: under Robolectric's sandbox GreenMail 2.0.1's com.sun.mail classes fail
 * verification.
 */
public class StubsMailTest {
    private GreenMail mail;

    @Before
    public void start() {
        mail = new GreenMail(new ServerSetup[]{ServerSetupTest.IMAP.dynamicPort(), ServerSetupTest.SMTP.dynamicPort()});
        mail.start();
        mail.setUser("ann@example.test", "ann", "p@ss:word");
    }

    @After
    public void stop() {
        mail.stop();
    }

    private RemoteStore store(String password) {
        return new RemoteStore(RemoteStore.decodeStoreUri(RemoteStore.createStoreUri(new ServerSettings(Type.IMAP,
                "127.0.0.1", mail.getImap().getPort(), ConnectionSecurity.NONE, AuthType.PLAIN, "ann", password, null))));
    }

    @Test
    public void checksTheIncomingServerAndSends() throws Exception {
        store("p@ss:word").checkSettings();
        new Transport(Transport.decodeTransportUri(Transport.createTransportUri(new ServerSettings(Type.SMTP,
                "127.0.0.1", mail.getSmtp().getPort(), ConnectionSecurity.NONE, AuthType.PLAIN, "ann", "p@ss:word", null))))
                .send(new Address("ann@example.test", "Ann"), List.of(new Address("ann@example.test", null)), "Hi", "Body");
        assertEquals("Hi", mail.getReceivedMessages()[0].getSubject());
    }

    @Test(expected = AuthenticationFailedException.class)
    public void aWrongPasswordIsAnAuthenticationFailure() throws Exception {
        store("wrong").checkSettings();
    }
}
