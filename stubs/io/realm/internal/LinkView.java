/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

import java.util.List;

/**
 * Live view of one link-list cell: the ordered row indices of the target table. Changes need an
 * open write transaction.
 */
public class LinkView {

    private final Table oTable;
    private final long oRow;
    private final long oColumn;

    LinkView(Table pTable, long pRow, long pColumn) {
        oTable = pTable;
        oRow = pRow;
        oColumn = pColumn;
    }

    public Table getTargetTable() {
        return oTable.getLinkTarget(oColumn);
    }

    public long size() {
        synchronized (oTable.getGroup()) {
            return links().size();
        }
    }

    /**
     * Row index, in the target table, of the object at list position pPosition.
     */
    public long getTargetRowIndex(long pPosition) {
        synchronized (oTable.getGroup()) {
            List<Long> lLinks = links();
            checkPosition(pPosition, lLinks.size() - 1);
            return lLinks.get((int) pPosition);
        }
    }

    public void add(long pTargetRowIndex) {
        synchronized (oTable.getGroup()) {
            insert(links().size(), pTargetRowIndex);
        }
    }

    public void insert(long pPosition, long pTargetRowIndex) {
        synchronized (oTable.getGroup()) {
            List<Long> lLinks = writableLinks();
            checkPosition(pPosition, lLinks.size());
            if (!getTargetTable().isRowAttached(pTargetRowIndex)) {
                throw new IllegalArgumentException("Row " + pTargetRowIndex + " of " + getTargetTable().getName() + " does not exist");
            }
            lLinks.add((int) pPosition, pTargetRowIndex);
        }
    }

    public void remove(long pPosition) {
        synchronized (oTable.getGroup()) {
            List<Long> lLinks = writableLinks();
            checkPosition(pPosition, lLinks.size() - 1);
            lLinks.remove((int) pPosition);
        }
    }

    /**
     * Removes every link; the target objects stay in the store.
     */
    public void clear() {
        synchronized (oTable.getGroup()) {
            writableLinks().clear();
        }
    }

    private List<Long> links() {
        return oTable.linkList(oRow, oColumn);
    }

    private List<Long> writableLinks() {
        oTable.getGroup().checkInWrite();
        return links();
    }

    private static void checkPosition(long pPosition, long pMax) {
        if (pPosition < 0 || pPosition > pMax) {
            throw new IndexOutOfBoundsException("Invalid list position " + pPosition);
        }
    }
}
