/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

/**
 * Column types used by the generated proxies. A cell holds a Long, String, Boolean, byte[] or a
 * list of target row indices respectively.
 */
public enum ColumnType {
    INTEGER,
    BOOLEAN,
    STRING,
    BINARY,
    LINK_LIST
}
