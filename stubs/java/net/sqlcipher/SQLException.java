// Stand-in for SQLCipher for Android's net.sqlcipher.SQLException (its native library does not load
// on the JVM): thrown by the stand-in SQLiteDatabase where android.database.sqlite throws its own.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
