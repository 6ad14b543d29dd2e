/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Where a Realm lives (its path, which keys the in-memory store) and whether a schema mismatch
 * drops the store.
 */
public class RealmConfiguration {

    private final String oPath;
    private final boolean oDeleteRealmIfMigrationNeeded;

    private RealmConfiguration(String pPath, boolean pDeleteRealmIfMigrationNeeded) {
        oPath = pPath;
        oDeleteRealmIfMigrationNeeded = pDeleteRealmIfMigrationNeeded;
    }

    public String getPath() {
        return oPath;
    }

    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return oDeleteRealmIfMigrationNeeded;
    }

    /**
     * Builds a configuration of the given name in the context's files dir.
     */
    public static class Builder {

        private final File oFolder;
        private String oName;
        private boolean oDeleteRealmIfMigrationNeeded;

        public Builder(Context pContext) {
            oFolder = pContext.getFilesDir();
        }

        public Builder name(String pName) {
            oName = pName;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            oDeleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(oFolder, oName).getAbsolutePath(), oDeleteRealmIfMigrationNeeded);
        }
    }
}
