/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

/**
 * Accessor for one row of a Table. Setters need an open write transaction; every access throws
 * IllegalStateException once the row has been deleted.
 */
public class Row {

    private final Table oTable;
    private final long oIndex;

    Row(Table pTable, long pIndex) {
        oTable = pTable;
        oIndex = pIndex;
    }

    public Table getTable() {
        return oTable;
    }

    public long getIndex() {
        return oIndex;
    }

    /**
     * False once the row has been deleted (or its store dropped).
     */
    public boolean isAttached() {
        return oTable.isRowAttached(oIndex);
    }

    public long getLong(long pColumn) {
        Object lValue = oTable.get(oIndex, pColumn, ColumnType.INTEGER);
        return lValue == null ? 0L : (Long) lValue;
    }

    public void setLong(long pColumn, long pValue) {
        oTable.set(oIndex, pColumn, ColumnType.INTEGER, pValue);
    }

    public String getString(long pColumn) {
        return (String) oTable.get(oIndex, pColumn, ColumnType.STRING);
    }

    public void setString(long pColumn, String pValue) {
        if (pValue == null) {
            setNull(pColumn);
            return;
        }
        oTable.set(oIndex, pColumn, ColumnType.STRING, pValue);
    }

    public boolean getBoolean(long pColumn) {
        return Boolean.TRUE.equals(oTable.get(oIndex, pColumn, ColumnType.BOOLEAN));
    }

    public void setBoolean(long pColumn, boolean pValue) {
        oTable.set(oIndex, pColumn, ColumnType.BOOLEAN, pValue);
    }

    /**
     * A copy of the stored bytes, or null.
     */
    public byte[] getBinaryByteArray(long pColumn) {
        byte[] lValue = (byte[]) oTable.get(oIndex, pColumn, ColumnType.BINARY);
        return lValue == null ? null : lValue.clone();
    }

    public void setBinaryByteArray(long pColumn, byte[] pValue) {
        if (pValue == null) {
            setNull(pColumn);
            return;
        }
        oTable.set(oIndex, pColumn, ColumnType.BINARY, pValue.clone());
    }

    /**
     * Stores null; throws IllegalArgumentException on a non-nullable column.
     */
    public void setNull(long pColumn) {
        oTable.set(oIndex, pColumn, null, null);
    }

    /**
     * A live view of the link list held by the cell; never null for a live row.
     */
    public LinkView getLinkList(long pColumn) {
        oTable.linkList(oIndex, pColumn);
        return new LinkView(oTable, oIndex, pColumn);
    }
}
