/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of RealmObjects. Created with new it is a plain unmanaged list; the proxies create
 * managed ones over a link list of a row, whose changes need an open write transaction.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> oUnmanagedList;
    private final Class<E> oClass;
    private final LinkView oView;
    private final Realm oRealm;

    public RealmList() {
        oUnmanagedList = new ArrayList<>();
        oClass = null;
        oView = null;
        oRealm = null;
    }

    RealmList(Class<E> pClass, LinkView pView, Realm pRealm) {
        oUnmanagedList = null;
        oClass = pClass;
        oView = pView;
        oRealm = pRealm;
    }

    /**
     * Inserts at pLocation. In a managed list an unmanaged object (or one from another path) is
     * first copied in with copyToRealmOrUpdate.
     */
    @Override
    public void add(int pLocation, E pObject) {
        if (oView == null) {
            oUnmanagedList.add(pLocation, pObject);
        } else {
            if (pObject == null) {
                throw new IllegalArgumentException("RealmList does not accept null values");
            }
            synchronized (oRealm.getLock()) {
                oRealm.checkInTransaction();
                E lObject = pObject;
                if (lObject.row == null || !lObject.realm.getPath().equals(oRealm.getPath())) {
                    lObject = oRealm.copyToRealmOrUpdate(lObject);
                }
                if (!lObject.isValid() || lObject.row.getTable() != oView.getTargetTable()) {
                    throw new IllegalArgumentException("Object is deleted or not a " + oClass.getSimpleName());
                }
                oView.insert(pLocation, lObject.row.getIndex());
            }
        }
        modCount++;
    }

    @Override
    public E get(int pLocation) {
        if (oView == null) {
            return oUnmanagedList.get(pLocation);
        }
        synchronized (oRealm.getLock()) {
            return oRealm.newProxy(oClass, oView.getTargetRowIndex(pLocation));
        }
    }

    @Override
    public int size() {
        return oView == null ? oUnmanagedList.size() : (int) oView.size();
    }

    /**
     * Removes the link at pLocation; in a managed list the object itself stays in the Realm.
     */
    @Override
    public E remove(int pLocation) {
        E lRemoved;
        if (oView == null) {
            lRemoved = oUnmanagedList.remove(pLocation);
        } else {
            synchronized (oRealm.getLock()) {
                lRemoved = get(pLocation);
                oView.remove(pLocation);
            }
        }
        modCount++;
        return lRemoved;
    }

    /**
     * Empties the list; in a managed list the objects stay in the Realm.
     */
    @Override
    public void clear() {
        if (oView == null) {
            oUnmanagedList.clear();
        } else {
            oView.clear();
        }
        modCount++;
    }

    /**
     * A query over the objects of a managed list, in list order; unmanaged lists cannot be queried.
     */
    public RealmQuery<E> where() {
        if (oView == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode");
        }
        return new RealmQuery<>(oRealm, oClass, oView);
    }
}
