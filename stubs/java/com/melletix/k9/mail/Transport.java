// Stand-in for the mail client's com.melletix.k9.mail.Transport (not served): the outgoing (SMTP)
// server; sends through Jakarta Mail (angus-mail).
package com.melletix.k9.mail;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.List;

public class Transport {
    private final ServerSettings settings;

    public Transport(ServerSettings settings) {
        this.settings = settings;
    }

    public static ServerSettings decodeTransportUri(String uri) {
        return ServerSettings.fromUri(uri);
    }

    public static String createTransportUri(ServerSettings settings) {
        return settings.toUri();
    }

    /** Sends a plain-text message from `from` to every address of `to`. */
    public void send(Address from, List<Address> to, String subject, String body) throws MessagingException {
        try {
            Session session = Session.getInstance(settings.sessionProperties());
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from.getAddress(), from.getPersonal(), "UTF-8"));
            for (Address a : to) {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(a.getAddress(), a.getPersonal(), "UTF-8"));
            }
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            try (jakarta.mail.Transport transport = session.getTransport(settings.protocol())) {
                transport.connect(settings.host, settings.port, settings.username, settings.password);
                transport.sendMessage(message, message.getAllRecipients());
            }
        } catch (jakarta.mail.MessagingException | java.io.UnsupportedEncodingException e) {
            throw ServerSettings.translate(e);
        }
    }
}
