// Stand-in for java-unrar's de.innosystec.unrar.exception.RarException (not served): wraps the
// exception of junrar (com.github.junrar), which does the work.
package de.innosystec.unrar.exception;

public class RarException extends Exception {
    public RarException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
