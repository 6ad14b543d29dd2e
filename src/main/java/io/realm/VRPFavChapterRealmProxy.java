/*
 * Backs the VRPFavChapter entity with a row of the Realm table "class_VRPFavChapter", so each
 * getter and setter reads or writes a column of that row instead of a Java field. initTable
 * creates the three-column table with cdId as the indexed primary key, and validateTable checks an
 * existing table against that same shape and returns the column indices a proxy is built with.
 * Objects enter the table through the two JSON factories or through copyOrUpdate, which either
 * reuses the row with a matching cdId or copies a new one in. The inherited realm and row fields
 * must be assigned before any accessor runs, and each accessor first calls realm.checkIfValid.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.vellarix.vrpbase.entities.VRPFavChapter;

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

public class VRPFavChapterRealmProxy extends VRPFavChapter
    implements RealmObjectProxy {

    /**
     * Looks up each field's column index once per table, so accessors address columns by number
     * rather than by name; the map given to setIndicesMap links each name to the same index stored
     * in the matching field.
     */
    static final class VRPFavChapterColumnInfo extends ColumnInfo {
        public final long cdIdIndex;
        public final long tStartIndex;
        public final long nmTitleIndex;

        VRPFavChapterColumnInfo(String path, Table table) {
            // The capacity of 3 matches the three persisted fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.cdIdIndex = getValidColumnIndex(path, table, "VRPFavChapter", "cdId");
            indicesMap.put("cdId", this.cdIdIndex);
            this.tStartIndex = getValidColumnIndex(path, table, "VRPFavChapter", "tStart");
            indicesMap.put("tStart", this.tStartIndex);
            this.nmTitleIndex = getValidColumnIndex(path, table, "VRPFavChapter", "nmTitle");
            indicesMap.put("nmTitle", this.nmTitleIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The constructor casts its argument to this type, so a ColumnInfo of any other class fails
     * there with a ClassCastException.
     */
    private final VRPFavChapterColumnInfo columnInfo;
    /**
     * Lists the fields in the same order initTable creates their columns; the list is wrapped as
     * unmodifiable, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("cdId");
        fieldNames.add("tStart");
        fieldNames.add("nmTitle");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Leaves realm and row unset; callers such as createOrUpdateUsingJsonObject and copyOrUpdate
     * assign both right after construction.
     */
    VRPFavChapterRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (VRPFavChapterColumnInfo) columnInfo;
    }


    @SuppressWarnings("cast")
    public long getCdId() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.cdIdIndex);
    }

    public void setCdId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.cdIdIndex, value);
    }

    @SuppressWarnings("cast")
    public long gettStart() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.tStartIndex);
    }

    public void settStart(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.tStartIndex, value);
    }

    @SuppressWarnings("cast")
    public String getNmTitle() {
        realm.checkIfValid();
        // The nmTitle column is created nullable, so this can return null.
        return (java.lang.String) row.getString(columnInfo.nmTitleIndex);
    }

    public void setNmTitle(String value) {
        realm.checkIfValid();
        // A null title is stored through setNull rather than being passed to setString.
        if (value == null) {
            row.setNull(columnInfo.nmTitleIndex);
            return;
        }
        row.setString(columnInfo.nmTitleIndex, value);
    }

    /**
     * Builds the columns only when the table is absent; an existing table is returned as it is,
     * and its shape is left for validateTable to check. The last argument of addColumn is
     * nullability, so only nmTitle accepts null, and cdId gets its search index before it is made
     * the primary key.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_VRPFavChapter")) {
            Table table = transaction.getTable("class_VRPFavChapter");
            table.addColumn(ColumnType.INTEGER, "cdId", false);
            table.addColumn(ColumnType.INTEGER, "tStart", false);
            table.addColumn(ColumnType.STRING, "nmTitle", true);
            table.addSearchIndex(table.getColumnIndex("cdId"));
            table.setPrimaryKey("cdId");
            return table;
        }
        return transaction.getTable("class_VRPFavChapter");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch it finds, so a table passes only
     * if it has exactly the layout initTable would create.
     */
    public static VRPFavChapterColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_VRPFavChapter")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The VRPFavChapter class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_VRPFavChapter");
        // Any extra or missing column fails here; adding a field to the entity means changing this
        // count, the loop bound and the checks below together.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Maps each column name to its type so the checks below can look fields up by name
        // whatever order the columns are in.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the field checks because the nullability tests need the resolved indices.
        final VRPFavChapterColumnInfo columnInfo = new VRPFavChapterColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("cdId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cdId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cdId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'cdId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.cdIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cdId' does support null values in the existing Realm file. Use corresponding boxed type for field 'cdId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key must be the cdId column itself, not merely some column.
        if (table.getPrimaryKey() != table.getColumnIndex("cdId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'cdId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("cdId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'cdId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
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
        if (!columnTypes.containsKey("nmTitle")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nmTitle' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nmTitle") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nmTitle' in existing Realm file.");
        }
        // nmTitle must be nullable, matching the nullable column initTable creates.
        if (!table.isColumnNullable(columnInfo.nmTitleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nmTitle' is required. Either set @Required to field 'nmTitle' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_VRPFavChapter";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Locates or creates one row, then copies in only the keys present in the JSON, so absent keys
     * keep their stored values. For example, with update true, {"cdId":5,"nmTitle":null} and an
     * existing row with cdId 5, that row is reused, tStart is left unchanged and nmTitle becomes
     * null. A null cdId or tStart throws IllegalArgumentException after the row has already been
     * located or created.
     */
    public static VRPFavChapter createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        VRPFavChapter obj = null;
        if (update) {
            Table table = realm.getTable(VRPFavChapter.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is also true when the key is missing, so JSON without a cdId
            // always goes on to create a new object.
            if (!json.isNull("cdId")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("cdId"));
                if (rowIndex != -1L) {
                    obj = new VRPFavChapterRealmProxy(realm.getColumnInfo(VRPFavChapter.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Created here without a primary key value; the cdId, if present, is written by the
            // setter below.
            obj = realm.createObject(VRPFavChapter.class);
        }
        if (json.has("cdId")) {
            if (json.isNull("cdId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cdId to null.");
            } else {
                // On a reused row this writes back the same key the row was found by.
                obj.setCdId((long) json.getLong("cdId"));
            }
        }
        if (json.has("tStart")) {
            if (json.isNull("tStart")) {
                throw new IllegalArgumentException("Trying to set non-nullable field tStart to null.");
            } else {
                obj.settStart((long) json.getLong("tStart"));
            }
        }
        if (json.has("nmTitle")) {
            if (json.isNull("nmTitle")) {
                obj.setNmTitle(null);
            } else {
                obj.setNmTitle((String) json.getString("nmTitle"));
            }
        }
        return obj;
    }

    /**
     * Always creates a new row before reading, with no lookup by cdId. Keys may come in any order,
     * names it does not recognize are skipped, and a key repeated later overwrites the earlier
     * value.
     */
    public static VRPFavChapter createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        VRPFavChapter obj = realm.createObject( VRPFavChapter.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("cdId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is thrown.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cdId to null.");
                } else {
                    obj.setCdId((long) reader.nextLong());
                }
            } else if (name.equals("tStart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field tStart to null.");
                } else {
                    obj.settStart((long) reader.nextLong());
                }
            } else if (name.equals("nmTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNmTitle(null);
                } else {
                    obj.setNmTitle((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object whose realm has the same path as the target is returned unchanged, with no copy
     * made. With update true the row is looked up by cdId: if it is found, a proxy wrapping it is
     * cached and then overwritten through update; otherwise the call falls through to copy.
     */
    public static VRPFavChapter copyOrUpdate(Realm realm, VRPFavChapter object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        VRPFavChapter realmObject = null;
        if (update) {
            Table table = realm.getTable(VRPFavChapter.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getCdId());
            if (rowIndex != -1L) {
                realmObject = new VRPFavChapterRealmProxy(realm.getColumnInfo(VRPFavChapter.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // Clearing the flag sends the branch below to copy, which then also receives
                // false.
                update = false;
            }
        }

        if (update) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static VRPFavChapter copy(Realm realm, VRPFavChapter newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The row is created with its primary key value, and the cache entry is recorded before
        // any field is set.
        VRPFavChapter realmObject = realm.createObject(VRPFavChapter.class, Long.valueOf(newObject.getCdId()));
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // This writes the same key that createObject was already given.
        realmObject.setCdId(newObject.getCdId());
        realmObject.settStart(newObject.gettStart());
        realmObject.setNmTitle(newObject.getNmTitle());
        return realmObject;
    }

    /**
     * Leaves cdId alone because the row was found by it; the realm and cache arguments are not
     * used.
     */
    static VRPFavChapter update(Realm realm, VRPFavChapter realmObject, VRPFavChapter newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.settStart(newObject.gettStart());
        realmObject.setNmTitle(newObject.getNmTitle());
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object is reported without touching its row; a valid one prints, for example,
        // "VRPFavChapter = [{cdId:5},{tStart:120},{nmTitle:null}]".
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("VRPFavChapter = [");
        stringBuilder.append("{cdId:");
        stringBuilder.append(getCdId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tStart:");
        stringBuilder.append(gettStart());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nmTitle:");
        stringBuilder.append(getNmTitle() != null ? getNmTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the Realm path, the table name and the row index, starting at 17 and multiplying
        // by 31 at each step, so the result depends on where the row lives, not on its field
        // values.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR-ing its high and low halves; for index 2^32+1
        // the shift gives 1, the XOR gives 2^32, and the int cast gives 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a plain VRPFavChapter is never equal to a proxy, even with
        // the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        VRPFavChapterRealmProxy aVRPFavChapter = (VRPFavChapterRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aVRPFavChapter.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aVRPFavChapter.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they share a path, a table and a row index, which keeps this
        // consistent with hashCode; field values are never compared.
        if (row.getIndex() != aVRPFavChapter.row.getIndex()) return false;

        return true;
    }

}
