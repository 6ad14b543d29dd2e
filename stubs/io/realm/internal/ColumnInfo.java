/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Column indices of one class's table, resolved by name. The generated proxies subclass it; queries
 * use the name-to-index map.
 */
public abstract class ColumnInfo {

    private Map<String, Long> oIndicesMap = Collections.emptyMap();

    /**
     * Returns the index of the named column, or throws RealmMigrationNeededException when the
     * table has no such column.
     */
    protected final long getValidColumnIndex(String pPath, Table pTable, String pClassName, String pColumnName) {
        long lIndex = pTable.getColumnIndex(pColumnName);
        if (lIndex == Table.NO_MATCH) {
            throw new RealmMigrationNeededException(pPath, "Field '" + pColumnName + "' not found for type " + pClassName);
        }
        return lIndex;
    }

    protected final void setIndicesMap(Map<String, Long> pIndicesMap) {
        oIndicesMap = Collections.unmodifiableMap(new HashMap<String, Long>(pIndicesMap));
    }

    /**
     * Field name to column index, as set by the proxy; empty until setIndicesMap is called.
     */
    public Map<String, Long> getIndicesMap() {
        return oIndicesMap;
    }
}
