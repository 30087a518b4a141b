// Stand-in for the mail client's com.melletix.k9.mail.MessagingException (not served): the base of
// its mail errors.
package com.melletix.k9.mail;

public class MessagingException extends Exception {
    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
