/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.exceptions;

/**
 * Thrown by a proxy's validateTable when a stored table does not match its class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    private final String oPath;

    public RealmMigrationNeededException(String pPath, String pMessage) {
        super(pMessage);
        oPath = pPath;
    }

    /**
     * Path of the store whose schema did not match.
     */
    public String getPath() {
        return oPath;
    }
}
