/*
 * Binds VRPMark objects to rows of the Realm table "class_VRPMark": each proxy reads and writes
 * its fields directly through the row it inherits, using column indexes resolved once by the
 * nested column-info class. Static helpers either create that table with five columns and cdId as
 * an indexed primary key, or check that an existing table has exactly that layout and throw a
 * migration exception if it does not. Objects enter the Realm from a JSONObject, from a streaming
 * JsonReader, or by copying an unmanaged instance. When updating is requested and a row with the
 * same cdId exists, that row is overwritten instead of a new one being created.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.vellarix.vrpbase.entities.VRPMark;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VRPMarkRealmProxy extends VRPMark
    implements RealmObjectProxy {

    /**
     * Holds the table column index of each of the five fields, looked up by field name when the
     * instance is built. The same indexes are also registered in a name-to-index map through
     * setIndicesMap, so they can be found by name as well as through these fields.
     */
    static final class VRPMarkColumnInfo extends ColumnInfo {

        public final long cdIdIndex;
        public final long nmMarkIndex;
        public final long cdColorIdIndex;
        public final long tStartIndex;
        public final long tEndIndex;

        VRPMarkColumnInfo(String path, Table table) {
            // The initial capacity of 5 matches the five fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.cdIdIndex = getValidColumnIndex(path, table, "VRPMark", "cdId");
            indicesMap.put("cdId", this.cdIdIndex);
            this.nmMarkIndex = getValidColumnIndex(path, table, "VRPMark", "nmMark");
            indicesMap.put("nmMark", this.nmMarkIndex);
            this.cdColorIdIndex = getValidColumnIndex(path, table, "VRPMark", "cdColorId");
            indicesMap.put("cdColorId", this.cdColorIdIndex);
            this.tStartIndex = getValidColumnIndex(path, table, "VRPMark", "tStart");
            indicesMap.put("tStart", this.tStartIndex);
            this.tEndIndex = getValidColumnIndex(path, table, "VRPMark", "tEnd");
            indicesMap.put("tEnd", this.tEndIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Supplied through the constructor, usually from realm.getColumnInfo; every accessor reads its
     * column index from here instead of looking columns up by name.
     */
    private final VRPMarkColumnInfo columnInfo;
    /**
     * Lists the fields in the same order initTable adds the columns; the list is unmodifiable, so
     * callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("cdId");
        fieldNames.add("nmMark");
        fieldNames.add("cdColorId");
        fieldNames.add("tStart");
        fieldNames.add("tEnd");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    VRPMarkRealmProxy(ColumnInfo columnInfo) {
        // The cast requires the ColumnInfo passed in to be a VRPMarkColumnInfo; any other subclass
        // fails here with a ClassCastException.
        this.columnInfo = (VRPMarkColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public long getCdId() {
        // Every getter and setter runs this Realm check before it touches the row.
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.cdIdIndex);
    }

    @Override
    public void setCdId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.cdIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getNmMark() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nmMarkIndex);
    }

    @Override
    public void setNmMark(String value) {
        realm.checkIfValid();
        // nmMark is the only nullable column (see initTable), so null is stored as a real null and
        // not as an empty string.
        if (value == null) {
            row.setNull(columnInfo.nmMarkIndex);
            return;
        }
        row.setString(columnInfo.nmMarkIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getCdColorId() {
        realm.checkIfValid();
        // The column is a 64-bit integer column. Because the setter widens an int on write, any
        // value stored through this class fits back into an int unchanged.
        return (int) row.getLong(columnInfo.cdColorIdIndex);
    }

    @Override
    public void setCdColorId(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.cdColorIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long gettStart() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.tStartIndex);
    }

    @Override
    public void settStart(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.tStartIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long gettEnd() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.tEndIndex);
    }

    @Override
    public void settEnd(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.tEndIndex, value);
    }

    /**
     * Creates and configures the table only when it is absent. An existing table is returned as it
     * is, with no checks; checking its layout is the job of validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_VRPMark")) {
            Table table = transaction.getTable("class_VRPMark");
            table.addColumn(ColumnType.INTEGER, "cdId", false);
            table.addColumn(ColumnType.STRING, "nmMark", true);
            table.addColumn(ColumnType.INTEGER, "cdColorId", false);
            table.addColumn(ColumnType.INTEGER, "tStart", false);
            table.addColumn(ColumnType.INTEGER, "tEnd", false);
            // Both the search index and the primary key on cdId are required later by
            // validateTable, so neither step can be dropped here without breaking validation of
            // files this method creates.
            table.addSearchIndex(table.getColumnIndex("cdId"));
            table.setPrimaryKey("cdId");
            return table;
        }
        return transaction.getTable("class_VRPMark");
    }

    /**
     * Confirms that an existing table matches the layout initTable would create, and returns the
     * resolved column indexes. Each mismatch throws a RealmMigrationNeededException naming the
     * field, and checking stops at the first mismatch.
     */
    public static VRPMarkColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_VRPMark")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The VRPMark class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_VRPMark");
        // An exact count is required, so extra columns are rejected just as missing ones are.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map for the five columns, so the checks below do not depend on the
        // order of the columns.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the per-field checks because the nullability checks need
        // its column indexes.
        final VRPMarkColumnInfo columnInfo = new VRPMarkColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("cdId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cdId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cdId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'cdId' in existing Realm file.");
        }
        // Fields backed by primitive Java types must be stored in non-nullable columns. nmMark, a
        // String, must be nullable instead (see the check further down).
        if (table.isColumnNullable(columnInfo.cdIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cdId' does support null values in the existing Realm file. Use corresponding boxed type for field 'cdId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key is compared as a column index, so the check fails if the key sits on any
        // other column or is not set at all.
        if (table.getPrimaryKey() != table.getColumnIndex("cdId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'cdId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("cdId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'cdId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("nmMark")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nmMark' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nmMark") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nmMark' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nmMarkIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nmMark' is required. Either set @Required to field 'nmMark' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("cdColorId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cdColorId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cdColorId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cdColorId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.cdColorIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cdColorId' does support null values in the existing Realm file. Use corresponding boxed type for field 'cdColorId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("tStart")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tStart' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("tStart") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'tStart' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.tStartIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'tStart' does support null values in the existing Realm file. Use corresponding boxed type for field 'tStart' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("tEnd")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tEnd' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("tEnd") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'tEnd' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.tEndIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'tEnd' does support null values in the existing Realm file. Use corresponding boxed type for field 'tEnd' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_VRPMark";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static VRPMark createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // With update set, a matching row is reused. Otherwise a new object is created, and the
        // fields present in the JSON are then applied one by one. Keys absent from the JSON leave
        // the field untouched. For example, with update=true and {"cdId":7,"tEnd":90}, an existing
        // row 7 only gets its tEnd changed to 90.
        VRPMark obj = null;
        if (update) {
            Table table = realm.getTable(VRPMark.class);
            long pkColumnIndex = table.getPrimaryKey();
            // JSONObject.isNull is also true for a missing key, so JSON without cdId skips the
            // lookup and always creates a new object.
            if (!json.isNull("cdId")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("cdId"));
                if (rowIndex != -1L) {
                    obj = new VRPMarkRealmProxy(realm.getColumnInfo(VRPMark.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(VRPMark.class);
        }
        if (json.has("cdId")) {
            // The object has already been located or created when this exception is thrown, and
            // the fields before it may already be written.
            if (json.isNull("cdId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cdId to null.");
            } else {
                obj.setCdId((long) json.getLong("cdId"));
            }
        }
        if (json.has("nmMark")) {
            if (json.isNull("nmMark")) {
                obj.setNmMark(null);
            } else {
                obj.setNmMark((String) json.getString("nmMark"));
            }
        }
        if (json.has("cdColorId")) {
            if (json.isNull("cdColorId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cdColorId to null.");
            } else {
                obj.setCdColorId((int) json.getInt("cdColorId"));
            }
        }
        if (json.has("tStart")) {
            if (json.isNull("tStart")) {
                throw new IllegalArgumentException("Trying to set non-nullable field tStart to null.");
            } else {
                obj.settStart((long) json.getLong("tStart"));
            }
        }
        if (json.has("tEnd")) {
            if (json.isNull("tEnd")) {
                throw new IllegalArgumentException("Trying to set non-nullable field tEnd to null.");
            } else {
                obj.settEnd((long) json.getLong("tEnd"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static VRPMark createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Always creates a new object, with no primary-key lookup, and applies values in the order
        // the names appear in the stream.
        VRPMark obj = realm.createObject(VRPMark.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("cdId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is thrown, so the reader has
                    // already moved past that value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cdId to null.");
                } else {
                    obj.setCdId((long) reader.nextLong());
                }
            } else if (name.equals("nmMark")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNmMark(null);
                } else {
                    obj.setNmMark((String) reader.nextString());
                }
            } else if (name.equals("cdColorId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cdColorId to null.");
                } else {
                    obj.setCdColorId((int) reader.nextInt());
                }
            } else if (name.equals("tStart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field tStart to null.");
                } else {
                    obj.settStart((long) reader.nextLong());
                }
            } else if (name.equals("tEnd")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field tEnd to null.");
                } else {
                    obj.settEnd((long) reader.nextLong());
                }
            } else {
                // Unknown names have their value skipped, which keeps the reader on the next name
                // and lets extra JSON keys pass silently.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static VRPMark copyOrUpdate(Realm realm, VRPMark object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same path is returned unchanged; no copy
        // is made.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        VRPMark realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(VRPMark.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The lookup uses the cdId of the object being copied. An index of -1 means no row has
            // that key.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getCdId());
            if (rowIndex != -1L) {
                realmObject = new VRPMarkRealmProxy(realm.getColumnInfo(VRPMark.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the source object to the managed proxy, so the same source is not
                // copied twice while a graph of objects is being copied.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // With no existing row there is nothing to update, so the object is inserted
                // through copy even though updating was requested.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static VRPMark copy(Realm realm, VRPMark newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The new row is created with its primary-key value up front. The source is put in the
        // cache before the fields are copied.
        VRPMark realmObject = realm.createObject(VRPMark.class, (long) (newObject.getCdId()));
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setCdId(newObject.getCdId());
        realmObject.setNmMark(newObject.getNmMark());
        realmObject.setCdColorId(newObject.getCdColorId());
        realmObject.settStart(newObject.gettStart());
        realmObject.settEnd(newObject.gettEnd());
        return realmObject;
    }

    /**
     * Overwrites every field except cdId, because the row was found by that key and already holds
     * it; the cache is not used here.
     */
    static VRPMark update(Realm realm, VRPMark realmObject, VRPMark newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setNmMark(newObject.getNmMark());
        realmObject.setCdColorId(newObject.getCdColorId());
        realmObject.settStart(newObject.gettStart());
        realmObject.settEnd(newObject.gettEnd());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid proxy returns a fixed text without reading any field.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("VRPMark = [");
        stringBuilder.append("{cdId:");
        stringBuilder.append(getCdId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nmMark:");
        // A null name is printed as the text null; for example, cdId 3 with no name gives "VRPMark
        // = [{cdId:3},{nmMark:null},...".
        stringBuilder.append(getNmMark() != null ? getNmMark() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cdColorId:");
        stringBuilder.append(getCdColorId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tStart:");
        stringBuilder.append(gettStart());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tEnd:");
        stringBuilder.append(gettEnd());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the identity of the row rather than its field values: two proxies on the same row
     * hash equal even after their fields change, while different rows with equal fields usually
     * differ.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves; for an index
        // of 5, the term is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means only another VRPMarkRealmProxy can be equal, never an unmanaged
        // VRPMark holding the same values.
        if (o == null || getClass() != o.getClass()) return false;

        VRPMarkRealmProxy aVRPMark = (VRPMarkRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aVRPMark.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aVRPMark.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Path and table name already match at this point, so the row index alone decides whether
        // both proxies point at the same row.
        if (row.getIndex() != aVRPMark.row.getIndex()) return false;

        return true;
    }

}
