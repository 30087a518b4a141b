// Stand-in for the mail client's com.melletix.k9.mail.ServerSettings (not served): one mail server's
// protocol, address, security, login and password, as the store and transport URIs hold them.
package com.melletix.k9.mail;

public class ServerSettings {
    public enum Type { IMAP, POP3, SMTP }

    public enum ConnectionSecurity { NONE, STARTTLS_REQUIRED, SSL_TLS_REQUIRED }

    public enum AuthType { PLAIN }

    public final Type type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
                          AuthType authenticationType, String username, String password,
                          String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }

    /** "type://user:password@host:port?security=…" with user and password URL-encoded. */
    public String toUri() {
        return type.name().toLowerCase() + "://" + enc(username) + ":" + enc(password) + "@" + host + ":" + port
                + "?security=" + connectionSecurity.name();
    }

    public static ServerSettings fromUri(String uri) {
        android.net.Uri u = android.net.Uri.parse(uri);
        String info = u.getEncodedUserInfo() == null ? ":" : u.getEncodedUserInfo();
        int colon = info.indexOf(':');
        String user = dec(colon < 0 ? info : info.substring(0, colon));
        String pwd = colon < 0 ? "" : dec(info.substring(colon + 1));
        String security = u.getQueryParameter("security");
        return new ServerSettings(Type.valueOf(u.getScheme().toUpperCase()), u.getHost(), u.getPort(),
                security == null ? ConnectionSecurity.NONE : ConnectionSecurity.valueOf(security),
                AuthType.PLAIN, user, pwd, null);
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Jakarta Mail session properties for this server ("mail.<protocol>.*"). */
    public java.util.Properties sessionProperties() {
        String protocol = protocol();
        java.util.Properties p = new java.util.Properties();
        p.put("mail." + protocol + ".host", host);
        p.put("mail." + protocol + ".port", String.valueOf(port));
        p.put("mail." + protocol + ".connectiontimeout", "15000");
        p.put("mail." + protocol + ".timeout", "15000");
        if (type == Type.SMTP) {
            p.put("mail.smtp.auth", String.valueOf(username != null && !username.isEmpty()));
        }
        if (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            p.put("mail." + protocol + ".starttls.enable", "true");
            p.put("mail." + protocol + ".starttls.required", "true");
        }
        return p;
    }

    public String protocol() {
        String base = type.name().toLowerCase();
        return connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? base + "s" : base;
    }

    /** Turns a Jakarta Mail failure into the client's exception types. */
    public static MessagingException translate(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof java.security.cert.CertificateException || t instanceof javax.net.ssl.SSLHandshakeException) {
                return new CertificateValidationException(t.getMessage(), e);
            }
        }
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        return new MessagingException(e.getMessage(), e);
    }
}
