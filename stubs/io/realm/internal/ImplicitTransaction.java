/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-memory store of one Realm path: its tables by name and its write-transaction flag. This
 * object is also the lock that every table, row and link list of the store synchronizes on.
 */
public class ImplicitTransaction {

    private final String oPath;
    private final Map<String, Table> oTables = new LinkedHashMap<>();
    private boolean oInWrite;

    public ImplicitTransaction(String pPath) {
        oPath = pPath;
    }

    public String getPath() {
        return oPath;
    }

    public synchronized boolean hasTable(String pName) {
        return oTables.containsKey(pName);
    }

    /**
     * Returns the named table, creating an empty one (no columns) when it does not exist yet.
     */
    public synchronized Table getTable(String pName) {
        Table lTable = oTables.get(pName);
        if (lTable == null) {
            lTable = new Table(this, pName);
            oTables.put(pName, lTable);
        }
        return lTable;
    }

    /**
     * Drops every table; objects bound to their rows become invalid. The write flag is kept.
     */
    public synchronized void removeAllTables() {
        for (Table bTable : oTables.values()) {
            bTable.detachAllRows();
        }
        oTables.clear();
    }

    /**
     * Opens the write transaction; throws IllegalStateException when one is already open.
     */
    public synchronized void beginWrite() {
        if (oInWrite) {
            throw new IllegalStateException("The Realm is already in a write transaction for " + oPath);
        }
        oInWrite = true;
    }

    /**
     * Closes the write transaction; throws IllegalStateException when none is open.
     */
    public synchronized void endWrite() {
        if (!oInWrite) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        oInWrite = false;
    }

    /**
     * Throws IllegalStateException unless a write transaction is open.
     */
    public synchronized void checkInWrite() {
        if (!oInWrite) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized Collection<Table> getTables() {
        return new ArrayList<>(oTables.values());
    }
}
