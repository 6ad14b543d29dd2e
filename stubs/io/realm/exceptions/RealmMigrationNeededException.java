/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.exceptions;

/**
 * Thrown by a proxy's validateTable when a stored table does not match its class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String pPath, String pMessage) {
        super(pPath + ": " + pMessage);
    }
}
