/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The result of a query: the matching rows as found, minus those deleted since. Elements are
 * proxies bound to the rows, so they show later changes to field values.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm oRealm;
    private final Class<E> oClass;
    private final Table oTable;
    private final List<Long> oIndices;

    RealmResults(Realm pRealm, Class<E> pClass, Table pTable, List<Long> pIndices) {
        oRealm = pRealm;
        oClass = pClass;
        oTable = pTable;
        oIndices = new ArrayList<>(pIndices);
    }

    @Override
    public E get(int pLocation) {
        synchronized (oRealm.getLock()) {
            prune();
            return oRealm.newProxy(oClass, oIndices.get(pLocation));
        }
    }

    @Override
    public int size() {
        synchronized (oRealm.getLock()) {
            prune();
            return oIndices.size();
        }
    }

    /**
     * Deletes every object of these results from the Realm (and from the lists holding them).
     * Needs an open write transaction.
     */
    @Override
    public void clear() {
        synchronized (oRealm.getLock()) {
            oRealm.checkInTransaction();
            prune();
            for (long bIndex : new LinkedHashSet<>(oIndices)) {
                oTable.removeRow(bIndex);
            }
            oIndices.clear();
            modCount++;
        }
    }

    /**
     * Drops the indices of rows deleted since the query ran.
     */
    private void prune() {
        Iterator<Long> lIterator = oIndices.iterator();
        while (lIterator.hasNext()) {
            if (!oTable.isRowAttached(lIterator.next())) {
                lIterator.remove();
            }
        }
    }
}
