/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An in-memory table: named, typed columns and rows of cells. A deleted row leaves a tombstone
 * (null) so every other row keeps its index. Row data access synchronizes on the owning store.
 */
public class Table {

    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;

    /**
     * One column's definition.
     */
    private static final class Column {
        private final String oName;
        private final ColumnType oType;
        private final boolean oNullable;
        private final Table oLinkTarget;
        private boolean oIndexed;

        private Column(String pName, ColumnType pType, boolean pNullable, Table pLinkTarget) {
            oName = pName;
            oType = pType;
            oNullable = pNullable;
            oLinkTarget = pLinkTarget;
        }
    }

    private final ImplicitTransaction oGroup;
    private final String oName;
    private final List<Column> oColumns = new ArrayList<>();
    private final List<Object[]> oRows = new ArrayList<>();
    private long oPrimaryKey = NO_PRIMARY_KEY;

    Table(ImplicitTransaction pGroup, String pName) {
        oGroup = pGroup;
        oName = pName;
    }

    public String getName() {
        return oName;
    }

    /*
     * Schema members. The schema is written only while a class's table is set up, under the store
     * lock in Realm.getColumnInfo, and every reader passes that lock first, so these need no
     * locking of their own.
     */

    public long addColumn(ColumnType pType, String pName, boolean pNullable) {
        oColumns.add(new Column(pName, pType, pNullable, null));
        return oColumns.size() - 1;
    }

    public long addColumnLink(ColumnType pType, String pName, Table pTarget) {
        oColumns.add(new Column(pName, pType, false, pTarget));
        return oColumns.size() - 1;
    }

    public void addSearchIndex(long pColumn) {
        column(pColumn).oIndexed = true;
    }

    public boolean hasSearchIndex(long pColumn) {
        return column(pColumn).oIndexed;
    }

    public void setPrimaryKey(String pColumnName) {
        long lIndex = getColumnIndex(pColumnName);
        column(lIndex);
        oPrimaryKey = lIndex;
    }

    /**
     * Index of the primary key column, or NO_PRIMARY_KEY.
     */
    public long getPrimaryKey() {
        return oPrimaryKey;
    }

    /**
     * Index of the named column, or NO_MATCH.
     */
    public long getColumnIndex(String pName) {
        for (int i = 0; i < oColumns.size(); i++) {
            if (oColumns.get(i).oName.equals(pName)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long getColumnCount() {
        return oColumns.size();
    }

    public String getColumnName(long pColumn) {
        return column(pColumn).oName;
    }

    public ColumnType getColumnType(long pColumn) {
        return column(pColumn).oType;
    }

    public boolean isColumnNullable(long pColumn) {
        return column(pColumn).oNullable;
    }

    /**
     * Target table of a link column.
     */
    public Table getLinkTarget(long pColumn) {
        Column lColumn = column(pColumn);
        if (lColumn.oLinkTarget == null) {
            throw new IllegalArgumentException("Column '" + lColumn.oName + "' is not a link column");
        }
        return lColumn.oLinkTarget;
    }

    /**
     * True when both tables have the same column names and types, in the same order.
     */
    public boolean hasSameSchema(Table pOther) {
        if (pOther == null || pOther.oColumns.size() != oColumns.size()) {
            return false;
        }
        for (int i = 0; i < oColumns.size(); i++) {
            if (!oColumns.get(i).oName.equals(pOther.oColumns.get(i).oName) || oColumns.get(i).oType != pOther.oColumns.get(i).oType) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index of the first live row whose INTEGER column holds pValue, or NO_MATCH.
     */
    public long findFirstLong(long pColumn, long pValue) {
        synchronized (oGroup) {
            checkType(column(pColumn), ColumnType.INTEGER);
            for (int i = 0; i < oRows.size(); i++) {
                Object[] bCells = oRows.get(i);
                if (bCells != null && Long.valueOf(pValue).equals(bCells[(int) pColumn])) {
                    return i;
                }
            }
            return NO_MATCH;
        }
    }

    /**
     * A row accessor for the index; the index is checked when the row is used.
     */
    public Row getUncheckedRow(long pIndex) {
        return new Row(this, pIndex);
    }

    /**
     * Number of row slots, deleted ones included; live rows are those with isRowAttached true.
     */
    public long size() {
        synchronized (oGroup) {
            return oRows.size();
        }
    }

    public boolean isRowAttached(long pIndex) {
        synchronized (oGroup) {
            return pIndex >= 0 && pIndex < oRows.size() && oRows.get((int) pIndex) != null;
        }
    }

    /**
     * Appends a row of default values (0, false, null or "" and empty link lists) and returns its
     * index. Needs an open write transaction.
     */
    public long addEmptyRow() {
        synchronized (oGroup) {
            oGroup.checkInWrite();
            Object[] lCells = new Object[oColumns.size()];
            for (int i = 0; i < lCells.length; i++) {
                lCells[i] = defaultValue(oColumns.get(i));
            }
            oRows.add(lCells);
            return oRows.size() - 1;
        }
    }

    /**
     * Deletes a row: it becomes a tombstone and is removed from every link list of the store.
     * Needs an open write transaction.
     */
    public void removeRow(long pIndex) {
        synchronized (oGroup) {
            oGroup.checkInWrite();
            cells(pIndex);
            oRows.set((int) pIndex, null);
            for (Table bTable : oGroup.getTables()) {
                bTable.removeLinksTo(this, pIndex);
            }
        }
    }

    ImplicitTransaction getGroup() {
        return oGroup;
    }

    Object get(long pRow, long pColumn, ColumnType pType) {
        synchronized (oGroup) {
            checkType(column(pColumn), pType);
            return cells(pRow)[(int) pColumn];
        }
    }

    void set(long pRow, long pColumn, ColumnType pType, Object pValue) {
        synchronized (oGroup) {
            oGroup.checkInWrite();
            Column lColumn = column(pColumn);
            if (pType != null) {
                checkType(lColumn, pType);
            } else if (!lColumn.oNullable) {
                throw new IllegalArgumentException("Column '" + lColumn.oName + "' is not nullable");
            }
            cells(pRow)[(int) pColumn] = pValue;
        }
    }

    /**
     * The live list of target row indices held by a link cell.
     */
    @SuppressWarnings("unchecked")
    List<Long> linkList(long pRow, long pColumn) {
        return (List<Long>) get(pRow, pColumn, ColumnType.LINK_LIST);
    }

    void detachAllRows() {
        Collections.fill(oRows, null);
    }

    private void removeLinksTo(Table pTarget, long pIndex) {
        for (int i = 0; i < oColumns.size(); i++) {
            if (oColumns.get(i).oLinkTarget != pTarget) {
                continue;
            }
            for (Object[] bCells : oRows) {
                if (bCells != null) {
                    ((List<?>) bCells[i]).removeAll(Collections.singleton(pIndex));
                }
            }
        }
    }

    private Column column(long pColumn) {
        if (pColumn < 0 || pColumn >= oColumns.size()) {
            throw new IllegalArgumentException("No column " + pColumn + " in " + oName);
        }
        return oColumns.get((int) pColumn);
    }

    private Object[] cells(long pRow) {
        if (!isRowAttached(pRow)) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted? (row " + pRow + " of " + oName + ")");
        }
        return oRows.get((int) pRow);
    }

    private static void checkType(Column pColumn, ColumnType pType) {
        if (pColumn.oType != pType) {
            throw new IllegalArgumentException("Column '" + pColumn.oName + "' is " + pColumn.oType + ", not " + pType);
        }
    }

    private static Object defaultValue(Column pColumn) {
        switch (pColumn.oType) {
            case INTEGER:
                return pColumn.oNullable ? null : 0L;
            case BOOLEAN:
                return pColumn.oNullable ? null : Boolean.FALSE;
            case STRING:
                return pColumn.oNullable ? null : "";
            case BINARY:
                return pColumn.oNullable ? null : new byte[0];
            default:
                return new ArrayList<Long>();
        }
    }
}
