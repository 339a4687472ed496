/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (the encrypted SQLite library is not served by any
 * registry). The stand-in database hands every call on to android.database.sqlite; a failing statement other
 * than a constraint violation comes back as this exception.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
