// Stand-in for the mail client's com.melletix.k9.mail.AuthenticationFailedException (not served):
// the server refused the user name or password.
package com.melletix.k9.mail;

public class AuthenticationFailedException extends MessagingException {
    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
