// Stand-in for the mail client's com.melletix.k9.mail.CertificateValidationException (not served):
// the server's TLS certificate was not trusted.
package com.melletix.k9.mail;

public class CertificateValidationException extends MessagingException {
    public CertificateValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
