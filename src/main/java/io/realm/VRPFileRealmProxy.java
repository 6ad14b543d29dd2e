/*
 * Maps the VRPFile model onto the Realm table "class_VRPFile", with one row per object and eight
 * columns. Column positions are resolved once into VRPFileColumnInfo by validateTable, and every
 * getter and setter reads or writes the bound row through those indexes. initTable builds the
 * schema, creating the linked VRPMark and VRPFavChapter tables first. The JSON importers (object
 * and streaming) and copyOrUpdate/copy/update fill a managed object field by field, delegating
 * each list element to the matching child proxy. The inherited realm and row fields must be set
 * before any accessor runs, and equals/hashCode identify an object by realm path, table name and
 * row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.vellarix.vrpbase.entities.VRPFavChapter;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.entities.VRPMark;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRPFileRealmProxy extends VRPFile implements RealmObjectProxy {

    /**
     * Fallback lists that getMarks and getCdFavoriteChapters return when the row has no link list.
     * They are static, so every proxy hands out the same two instances. They are built with the
     * no-argument constructor and hold no LinkView.
     */
    private static RealmList<VRPMark> EMPTY_REALM_LIST_MARKS;
    private static RealmList<VRPFavChapter> EMPTY_REALM_LIST_CDFAVORITECHAPTERS;
    static {
        EMPTY_REALM_LIST_MARKS= new RealmList<VRPMark>();
        EMPTY_REALM_LIST_CDFAVORITECHAPTERS= new RealmList<VRPFavChapter>();
    }

    /**
     * Looks up each of the eight columns by name in the given table and keeps the resulting index
     * in a final field. It also registers the same name-to-index pairs with the base class through
     * setIndicesMap. The path and the class name "VRPFile" are passed along with every lookup.
     */
    static final class VRPFileColumnInfo extends ColumnInfo{

        public final long cdIdIndex;
        public final long nmPathIndex;
        public final long tStartIndex;
        public final long marksIndex;
        public final long isFavoriteIndex;
        public final long cdFavoriteChaptersIndex;
        public final long cdThumbnailIndex;
        public final long nmTitleIndex;
    
        VRPFileColumnInfo(String path, Table table){

            // The capacity of 8 matches the eight entries put below.
            Map<String, Long> indicesMap = new HashMap<String, Long>(8);
            this.cdIdIndex = getValidColumnIndex( path,  table, "VRPFile", "cdId");
            indicesMap.put("cdId", this.cdIdIndex);

            this.nmPathIndex = getValidColumnIndex( path,  table, "VRPFile", "nmPath");
            indicesMap.put("nmPath", this.nmPathIndex);

            this.tStartIndex = getValidColumnIndex( path,  table, "VRPFile", "tStart");
            indicesMap.put("tStart", this.tStartIndex);

            this.marksIndex = getValidColumnIndex( path,  table, "VRPFile", "marks");
            indicesMap.put("marks", this.marksIndex);

            this.isFavoriteIndex = getValidColumnIndex( path,  table, "VRPFile", "isFavorite");
            indicesMap.put("isFavorite", this.isFavoriteIndex);

            this.cdFavoriteChaptersIndex = getValidColumnIndex( path,  table, "VRPFile", "cdFavoriteChapters");
            indicesMap.put("cdFavoriteChapters", this.cdFavoriteChaptersIndex);

            this.cdThumbnailIndex = getValidColumnIndex( path,  table, "VRPFile", "cdThumbnail");
            indicesMap.put("cdThumbnail", this.cdThumbnailIndex);

            this.nmTitleIndex = getValidColumnIndex( path,  table, "VRPFile", "nmTitle");
            indicesMap.put("nmTitle", this.nmTitleIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Holds column indexes for this realm's VRPFile table, and every accessor indexes the row
     * through it. The constructor casts from ColumnInfo, so the caller must pass a
     * VRPFileColumnInfo.
     */
    private final VRPFileColumnInfo columnInfo;
    /**
     * Caches the RealmList built over the row's link list on the first getMarks call, so later
     * calls return the same wrapper. It stays null while the row has no link list.
     */
    private RealmList<VRPMark> marksRealmList;
    private RealmList<VRPFavChapter> cdFavoriteChaptersRealmList;

    /**
     * Holds the field names in the same order that initTable appends the columns. The list is
     * wrapped unmodifiable, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("cdId");
        fieldNames.add("nmPath");
        fieldNames.add("tStart");
        fieldNames.add("marks");
        fieldNames.add("isFavorite");
        fieldNames.add("cdFavoriteChapters");
        fieldNames.add("cdThumbnail");
        fieldNames.add("nmTitle");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Sets only the column info; the inherited realm and row fields are assigned by the caller
     * afterwards, as createOrUpdateUsingJsonObject and copyOrUpdate do. Every accessor
     * dereferences both fields, so they must be set before the object is used.
     */
    VRPFileRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (VRPFileColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public long getCdId() {
        // Each accessor first asks the owning Realm to confirm it is still usable, and only then
        // touches the row.
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.cdIdIndex);
    }

    public void setCdId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.cdIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String getNmPath() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nmPathIndex);
    }

    /**
     * nmPath is a nullable string column, so a null value is stored with setNull and is never
     * passed to setString.
     */
    public void setNmPath(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nmPathIndex);
            return;
        }
        row.setString(columnInfo.nmPathIndex, (String) value);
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

    /**
     * Returns a live list backed by the row's link list. It is built once and cached in
     * marksRealmList.
     */
    @SuppressWarnings("cast")
    public RealmList<VRPMark> getMarks() {
        realm.checkIfValid();
        // use the cached value if available
        if (marksRealmList != null) {
            return marksRealmList;
        } else {
            LinkView linkView = row.getLinkList(columnInfo.marksIndex);
            // When there is no LinkView, nothing is cached. A later call therefore asks the row
            // again instead of keeping the shared empty list.
            if (linkView == null) {
                // return a shared empty list if the object has no link list in realm
                return EMPTY_REALM_LIST_MARKS;
            } else {
                marksRealmList = new RealmList<VRPMark>(VRPMark.class, linkView, realm);
            }
            return marksRealmList;
        }
    }

    /**
     * Replaces the whole link list. It is cleared before the null check, so passing null leaves
     * the object with no marks rather than leaving them unchanged. Each element is linked by its
     * own row index, so every element must already be backed by a row in the VRPMark table.
     */
    public void setMarks(RealmList<VRPMark> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.marksIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // The cast lets the loop read the row field that each element inherits from RealmObject.
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    @SuppressWarnings("cast")
    public boolean isFavorite() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.isFavoriteIndex);
    }

    public void setIsFavorite(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.isFavoriteIndex, value);
    }

    /**
     * Works the same way as getMarks, caching a wrapper over the favorite-chapter link list. It
     * falls back to the shared empty list while no LinkView exists.
     */
    @SuppressWarnings("cast")
    public RealmList<VRPFavChapter> getCdFavoriteChapters() {
        realm.checkIfValid();
        // use the cached value if available
        if (cdFavoriteChaptersRealmList != null) {
            return cdFavoriteChaptersRealmList;
        } else {
            LinkView linkView = row.getLinkList(columnInfo.cdFavoriteChaptersIndex);
            if (linkView == null) {
                // return a shared empty list if the object has no link list in realm
                return EMPTY_REALM_LIST_CDFAVORITECHAPTERS;
            } else {
                cdFavoriteChaptersRealmList = new RealmList<VRPFavChapter>(VRPFavChapter.class, linkView, realm);
            }
            return cdFavoriteChaptersRealmList;
        }
    }

    /**
     * Clears the link list first, so null empties it; then links each chapter by its row index in
     * the original order.
     */
    public void setCdFavoriteChapters(RealmList<VRPFavChapter> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.cdFavoriteChaptersIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Reads the binary column as a byte array. The column is nullable; setCdThumbnail stores null
     * through setNull.
     */
    @SuppressWarnings("cast")
    public byte[] getCdThumbnail() {
        realm.checkIfValid();
        return (byte[]) row.getBinaryByteArray(columnInfo.cdThumbnailIndex);
    }

    public void setCdThumbnail(byte[] value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.cdThumbnailIndex);
            return;
        }
        row.setBinaryByteArray(columnInfo.cdThumbnailIndex, (byte[]) value);
    }

    @SuppressWarnings("cast")
    public String getNmTitle() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nmTitleIndex);
    }

    public void setNmTitle(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nmTitleIndex);
            return;
        }
        row.setString(columnInfo.nmTitleIndex, (String) value);
    }
    /**
     * Creates the table only when it is absent; if the table exists, it is returned without any
     * schema check, which is left to validateTable. The VRPMark and VRPFavChapter tables are
     * created before their link columns, because addColumnLink needs the target Table. Columns are
     * appended in the same order as FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table ;
        if(!transaction.hasTable("class_VRPFile")) {
            table = transaction.getTable("class_VRPFile");
            table.addColumn(ColumnType.INTEGER, "cdId", false);
            table.addColumn(ColumnType.STRING, "nmPath", true);
            table.addColumn(ColumnType.INTEGER, "tStart", false);
            if (!transaction.hasTable("class_VRPMark")){
                VRPMarkRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "marks", transaction.getTable("class_VRPMark"));
            table.addColumn(ColumnType.BOOLEAN, "isFavorite", false);
            if (!transaction.hasTable("class_VRPFavChapter")){
                VRPFavChapterRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "cdFavoriteChapters", transaction.getTable("class_VRPFavChapter"));
            table.addColumn(ColumnType.BINARY, "cdThumbnail", true);
            table.addColumn(ColumnType.STRING, "nmTitle", true);
            // The search index on cdId and its primary-key role support the findFirstLong lookups
            // in createOrUpdateUsingJsonObject and copyOrUpdate.
            table.addSearchIndex(table.getColumnIndex("cdId"));
            table.setPrimaryKey("cdId");
        } else {
            table = transaction.getTable("class_VRPFile");
        }
        return table;
    }

    /**
     * Checks that an existing table matches the model and throws RealmMigrationNeededException at
     * the first mismatch. The order is: table present, exactly eight columns, then presence, type
     * and nullability for each field in turn. cdId must also be the primary key and indexed, and
     * both link lists must point at a table with the expected schema. For example, a table with
     * nine columns fails with "expected 8 but was 9" before any field is looked at. The returned
     * column info is what the proxy constructor expects.
     */
    public static VRPFileColumnInfo validateTable(ImplicitTransaction transaction){
        if (!transaction.hasTable("class_VRPFile")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The VRPFile class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_VRPFile");
        if (table.getColumnCount() != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The column count was already checked to be 8, so this loop maps every column name to its
        // type.
        for (long i = 0; i < 8; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Resolves the index of every field by name before the per-field checks below use those
        // indexes.
        final VRPFileColumnInfo columnInfo = new VRPFileColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("cdId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cdId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cdId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'cdId' in existing Realm file.");
        }
        // cdId is a primitive long, so its column must not accept null. The nullable String
        // columns checked later must accept it.
        if (table.isColumnNullable(columnInfo.cdIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cdId' does support null values in the existing Realm file. Use corresponding boxed type for field 'cdId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares the table's primary-key column with the index of cdId; any other key column, or
        // none, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("cdId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'cdId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("cdId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'cdId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("nmPath")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nmPath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nmPath") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nmPath' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nmPathIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nmPath' is required. Either set @Required to field 'nmPath' or migrate using io.realm.internal.Table.convertColumnToNullable().");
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
        if (!columnTypes.containsKey("marks")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'marks'");
        }
        if (columnTypes.get("marks") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'VRPMark' for field 'marks'");
        }
        if (!transaction.hasTable("class_VRPMark")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_VRPMark' for field 'marks'");
        }
        Table marksTable = transaction.getTable("class_VRPMark");
        // Compares the schema of the table that the marks column actually links to with the
        // class_VRPMark table, so a link to a table with a different layout is caught.
        if (!table.getLinkTarget(columnInfo.marksIndex).hasSameSchema(marksTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'marks': '" + table.getLinkTarget(columnInfo.marksIndex).getName() + "' expected - was '" + marksTable.getName() + "'");
        }
        if (!columnTypes.containsKey("isFavorite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isFavorite' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isFavorite") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isFavorite' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isFavoriteIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'isFavorite' does support null values in the existing Realm file. Use corresponding boxed type for field 'isFavorite' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("cdFavoriteChapters")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cdFavoriteChapters'");
        }
        if (columnTypes.get("cdFavoriteChapters") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'VRPFavChapter' for field 'cdFavoriteChapters'");
        }
        if (!transaction.hasTable("class_VRPFavChapter")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_VRPFavChapter' for field 'cdFavoriteChapters'");
        }
        Table favChaptersTable = transaction.getTable("class_VRPFavChapter");
        // Does the same link-target schema comparison for the favorite chapters against
        // class_VRPFavChapter.
        if (!table.getLinkTarget(columnInfo.cdFavoriteChaptersIndex).hasSameSchema(favChaptersTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'cdFavoriteChapters': '" + table.getLinkTarget(columnInfo.cdFavoriteChaptersIndex).getName() + "' expected - was '" + favChaptersTable.getName() + "'");
        }
        if (!columnTypes.containsKey("cdThumbnail")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cdThumbnail' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cdThumbnail") != ColumnType.BINARY) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'byte[]' for field 'cdThumbnail' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.cdThumbnailIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cdThumbnail' is required. Either set @Required to field 'cdThumbnail' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("nmTitle")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nmTitle' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nmTitle") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nmTitle' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nmTitleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nmTitle' is required. Either set @Required to field 'nmTitle' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_VRPFile";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update set and a non-null cdId, reuses the row that has that primary key. Otherwise
     * (update off, cdId null or absent, or no matching row) it creates a new object. After that,
     * only the keys present in the JSON are applied: absent keys keep their current values, an
     * explicit null clears a nullable field, and an explicit null on a primitive field throws
     * IllegalArgumentException. For example, {"cdId":5,"isFavorite":true} with update on and row 5
     * present changes only isFavorite.
     */
    @SuppressWarnings("cast")
    public static VRPFile createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        VRPFile obj = null;
        if (update) {
            Table table = realm.getTable(VRPFile.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull also returns true when the key is missing, so a missing cdId skips the lookup
            // and a new object is created.
            if (!json.isNull("cdId")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("cdId"));
                if (rowIndex != -1L) {
                    // The proxy is built by hand around the found row, so realm and row are set
                    // here before any setter is called.
                    obj = new VRPFileRealmProxy(realm.getColumnInfo(VRPFile.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(VRPFile.class);
        }
        if (json.has("cdId")) {
            if (json.isNull("cdId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cdId to null.");
            } else {
                // On a reused row this writes back the same key value that was used to find it.
                obj.setCdId((long) json.getLong("cdId"));
            }
        }
        if (json.has("nmPath")) {
            if (json.isNull("nmPath")) {
                obj.setNmPath(null);
            } else {
                obj.setNmPath((String) json.getString("nmPath"));
            }
        }
        if (json.has("tStart")) {
            if (json.isNull("tStart")) {
                throw new IllegalArgumentException("Trying to set non-nullable field tStart to null.");
            } else {
                obj.settStart((long) json.getLong("tStart"));
            }
        }
        if (json.has("marks")) {
            if (json.isNull("marks")) {
                // setMarks(null) empties the link list, so a JSON null removes all marks.
                obj.setMarks(null);
            } else {
                // Clearing first makes the JSON array replace the existing marks rather than
                // append to them. Each element is created or updated by the VRPMark proxy with the
                // same update flag, then linked in array order.
                obj.getMarks().clear();
                JSONArray array = json.getJSONArray("marks");
                for (int i = 0; i < array.length(); i++) {
                    VRPMark item = VRPMarkRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getMarks().add(item);
                }
            }
        }
        if (json.has("isFavorite")) {
            if (json.isNull("isFavorite")) {
                throw new IllegalArgumentException("Trying to set non-nullable field isFavorite to null.");
            } else {
                obj.setIsFavorite((boolean) json.getBoolean("isFavorite"));
            }
        }
        if (json.has("cdFavoriteChapters")) {
            if (json.isNull("cdFavoriteChapters")) {
                obj.setCdFavoriteChapters(null);
            } else {
                // Same replace-not-append handling as marks, delegating each array element to the
                // VRPFavChapter proxy.
                obj.getCdFavoriteChapters().clear();
                JSONArray array = json.getJSONArray("cdFavoriteChapters");
                for (int i = 0; i < array.length(); i++) {
                    VRPFavChapter item = VRPFavChapterRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getCdFavoriteChapters().add(item);
                }
            }
        }
        if (json.has("cdThumbnail")) {
            if (json.isNull("cdThumbnail")) {
                obj.setCdThumbnail(null);
            } else {
                // The thumbnail arrives as a JSON string, and JsonUtils.stringToBytes turns it
                // into the bytes that are stored.
                obj.setCdThumbnail(JsonUtils.stringToBytes(json.getString("cdThumbnail")));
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
     * Always creates a new object before reading and never looks up an existing row, so the lists
     * start empty and are filled without clearing. Fields are applied in the order the stream
     * presents them. Each list element is parsed by the child proxy's createUsingJsonStream, which
     * reads one object from the same reader.
     */
    public static VRPFile createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        VRPFile obj = realm.createObject(VRPFile.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("cdId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader has moved past the
                    // value when the exception leaves.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cdId to null.");
                } else {
                    obj.setCdId((long) reader.nextLong());
                }
            } else if (name.equals("nmPath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNmPath(null);
                } else {
                    obj.setNmPath((String) reader.nextString());
                }
            } else if (name.equals("tStart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field tStart to null.");
                } else {
                    obj.settStart((long) reader.nextLong());
                }
            } else if (name.equals("marks")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setMarks(null);
                } else {
                    // The array is opened and closed here, while each child call reads exactly one
                    // element object in between.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        VRPMark item = VRPMarkRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getMarks().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("isFavorite")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field isFavorite to null.");
                } else {
                    obj.setIsFavorite((boolean) reader.nextBoolean());
                }
            } else if (name.equals("cdFavoriteChapters")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCdFavoriteChapters(null);
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        VRPFavChapter item = VRPFavChapterRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getCdFavoriteChapters().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("cdThumbnail")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCdThumbnail(null);
                } else {
                    obj.setCdThumbnail(JsonUtils.stringToBytes(reader.nextString()));
                }
            } else if (name.equals("nmTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNmTitle(null);
                } else {
                    obj.setNmTitle((String) reader.nextString());
                }
            } else {
                // An unknown key's whole value is skipped, including any nested object or array,
                // which keeps the reader aligned on the next name.
                reader.skipValue();
            }
        }
        // Closes the object, leaving the caller's reader just after it.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it already belongs to a Realm at the same path. With
     * update set, looks the object up by cdId; a match is wrapped, recorded in the cache and
     * overwritten by update, otherwise it falls back to copy. For example, update true with cdId 7
     * absent from the table sets canUpdate to false, and copy creates row 7. The cache maps source
     * objects to their managed proxies, so an object met again during the same copy reuses one
     * row.
     */
    public static VRPFile copyOrUpdate(Realm realm, VRPFile object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Only the paths are compared, so an object from another Realm instance opened on the same
        // file counts as already managed.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        VRPFile realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(VRPFile.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getCdId());
            if (rowIndex != -1L) {
                realmObject = new VRPFileRealmProxy(realm.getColumnInfo(VRPFile.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with cdId as its primary-key value and records it in the cache before any
     * lists are copied, so later references to newObject resolve to this row. Each list element
     * uses its cached proxy when there is one, and otherwise goes through the child copyOrUpdate
     * with the caller's update flag. A null source list is skipped and leaves the new row's list
     * empty.
     */
    public static VRPFile copy(Realm realm, VRPFile newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        VRPFile realmObject = realm.createObject(VRPFile.class, newObject.getCdId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // This writes the same value that createObject already received as the key.
        realmObject.setCdId(newObject.getCdId());
        realmObject.setNmPath(newObject.getNmPath());
        realmObject.settStart(newObject.gettStart());
        RealmList<VRPMark> marksList = newObject.getMarks();
        if (marksList != null) {
            RealmList<VRPMark> marksRealmList = realmObject.getMarks();
            for (int i = 0; i < marksList.size(); i++) {
                VRPMark marksItem = marksList.get(i);
                VRPMark cachemarks = (VRPMark) cache.get(marksItem);
                if(cachemarks!=null) {
                    marksRealmList.add(cachemarks);
                }else {
                marksRealmList.add(VRPMarkRealmProxy.copyOrUpdate(realm, marksList.get(i), update, cache));
                }
            }
        }
        realmObject.setIsFavorite(newObject.isFavorite());
        RealmList<VRPFavChapter> cdFavoriteChaptersList = newObject.getCdFavoriteChapters();
        if (cdFavoriteChaptersList != null) {
            RealmList<VRPFavChapter> cdFavoriteChaptersRealmList = realmObject.getCdFavoriteChapters();
            for (int i = 0; i < cdFavoriteChaptersList.size(); i++) {
                VRPFavChapter cdFavoriteChaptersItem = cdFavoriteChaptersList.get(i);
                VRPFavChapter cachecdFavoriteChapters = (VRPFavChapter) cache.get(cdFavoriteChaptersItem);
                if(cachecdFavoriteChapters!=null) {
                    cdFavoriteChaptersRealmList.add(cachecdFavoriteChapters);
                }else {
                cdFavoriteChaptersRealmList.add(VRPFavChapterRealmProxy.copyOrUpdate(realm, cdFavoriteChaptersList.get(i), update, cache));
                }
            }
        }
        realmObject.setCdThumbnail(newObject.getCdThumbnail());
        realmObject.setNmTitle(newObject.getNmTitle());
        return realmObject;
    }

    /**
     * Overwrites every field except the primary key cdId on an existing row, taking the values
     * from newObject. Both link lists are cleared and rebuilt, so a null source list leaves the
     * row with an empty list. Uncached children are passed to their copyOrUpdate with update fixed
     * to true, whatever flag the original caller used.
     */
    static VRPFile update(Realm realm, VRPFile realmObject, VRPFile newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setNmPath(newObject.getNmPath());
        realmObject.settStart(newObject.gettStart());
        RealmList<VRPMark> marksList = newObject.getMarks();
        RealmList<VRPMark> marksRealmList = realmObject.getMarks();
        marksRealmList.clear();
        if (marksList != null) {
            for (int i = 0; i < marksList.size(); i++) {
                VRPMark marksItem = marksList.get(i);
                VRPMark cachemarks = (VRPMark) cache.get(marksItem);
                if(cachemarks!=null) {
                    marksRealmList.add(cachemarks);
                }else {
                marksRealmList.add(VRPMarkRealmProxy.copyOrUpdate(realm, marksList.get(i), true, cache));
                }
            }
        }
        realmObject.setIsFavorite(newObject.isFavorite());
        RealmList<VRPFavChapter> cdFavoriteChaptersList = newObject.getCdFavoriteChapters();
        RealmList<VRPFavChapter> cdFavoriteChaptersRealmList = realmObject.getCdFavoriteChapters();
        cdFavoriteChaptersRealmList.clear();
        if (cdFavoriteChaptersList != null) {
            for (int i = 0; i < cdFavoriteChaptersList.size(); i++) {
                VRPFavChapter cdFavoriteChaptersItem = cdFavoriteChaptersList.get(i);
                VRPFavChapter cachecdFavoriteChapters = (VRPFavChapter) cache.get(cdFavoriteChaptersItem);
                if(cachecdFavoriteChapters!=null) {
                    cdFavoriteChaptersRealmList.add(cachecdFavoriteChapters);
                }else {
                cdFavoriteChaptersRealmList.add(VRPFavChapterRealmProxy.copyOrUpdate(realm, cdFavoriteChaptersList.get(i), true, cache));
                }
            }
        }
        realmObject.setCdThumbnail(newObject.getCdThumbnail());
        realmObject.setNmTitle(newObject.getNmTitle());
        return realmObject;
    }

    /**
     * An invalid object returns "Invalid object" without reading the row. Lists are shown only by
     * size, for example "{marks:RealmList<VRPMark>[3]}" for three marks.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("VRPFile = [");
        stringBuilder.append("{cdId:");
        stringBuilder.append(getCdId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nmPath:");
        stringBuilder.append(getNmPath() != null ? getNmPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tStart:");
        stringBuilder.append(gettStart());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{marks:");
        stringBuilder.append("RealmList<VRPMark>[").append(getMarks().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isFavorite:");
        stringBuilder.append(isFavorite());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cdFavoriteChapters:");
        stringBuilder.append("RealmList<VRPFavChapter>[").append(getCdFavoriteChapters().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cdThumbnail:");
        stringBuilder.append(getCdThumbnail() != null ? getCdThumbnail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nmTitle:");
        stringBuilder.append(getNmTitle() != null ? getNmTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the same three values that equals compares (realm path, table name and row index), so
     * equal proxies get equal hashes. The long row index is folded into an int by XOR-ing its high
     * and low halves; for row 5 the high half is 0, so it contributes 5. The value changes if the
     * row index changes.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equality is by location, not by field values: two proxies are equal when they share a realm
     * path, table name and row index. The getClass check means a plain VRPFile instance never
     * equals a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VRPFileRealmProxy aVRPFile = (VRPFileRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aVRPFile.realm.getPath();
        // Compares the two paths and treats two null paths as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aVRPFile.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aVRPFile.row.getIndex()) return false;

        return true;

    }


}
