/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm;

import io.realm.internal.Row;

/**
 * Base class of the entities. A plain instance is unmanaged; a managed one is a generated proxy
 * bound to a row of its Realm (the fields keep the names the generated proxies use).
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * Deletes this object from its Realm and from every list holding it. Needs an open write
     * transaction.
     */
    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkIfValid();
        row.getTable().removeRow(row.getIndex());
    }

    /**
     * True for a managed object whose row still exists; false for unmanaged or deleted objects.
     */
    public boolean isValid() {
        return row != null && row.isAttached();
    }
}
