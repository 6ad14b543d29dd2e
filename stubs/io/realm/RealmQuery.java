/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.LinkView;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A query over a class's table (rows in row order) or over a managed RealmList (its objects in
 * list order). Conditions chain with AND; a field may be a link path such as
 * "cdFavoriteChapters.cdId", which matches when any linked object matches.
 */
public class RealmQuery<E extends RealmObject> {

    private static final int EQUAL = 0;
    private static final int BETWEEN = 1;
    private static final int LESS_OR_EQUAL = 2;
    private static final int GREATER = 3;

    /**
     * One condition: the link columns to follow, then the column compared in the last table.
     */
    private static final class Condition {
        private final long[] oLinks;
        private final long oColumn;
        private final int oOp;
        private final Object oValue;
        private final Object oValue2;

        private Condition(long[] pLinks, long pColumn, int pOp, Object pValue, Object pValue2) {
            oLinks = pLinks;
            oColumn = pColumn;
            oOp = pOp;
            oValue = pValue;
            oValue2 = pValue2;
        }
    }

    private final Realm oRealm;
    private final Class<E> oClass;
    private final Table oTable;
    private final LinkView oView;
    private final List<Condition> oConditions = new ArrayList<>();

    /**
     * Over the whole table when pView is null, else over the list's objects.
     */
    RealmQuery(Realm pRealm, Class<E> pClass, LinkView pView) {
        oRealm = pRealm;
        oClass = pClass;
        oTable = pRealm.getTable(pClass);
        oView = pView;
    }

    public RealmQuery<E> equalTo(String pField, String pValue) {
        return addCondition(pField, ColumnType.STRING, EQUAL, pValue, null);
    }

    public RealmQuery<E> equalTo(String pField, Boolean pValue) {
        return addCondition(pField, ColumnType.BOOLEAN, EQUAL, pValue, null);
    }

    public RealmQuery<E> equalTo(String pField, Integer pValue) {
        return addCondition(pField, ColumnType.INTEGER, EQUAL, pValue == null ? null : pValue.longValue(), null);
    }

    public RealmQuery<E> equalTo(String pField, Long pValue) {
        return addCondition(pField, ColumnType.INTEGER, EQUAL, pValue, null);
    }

    /**
     * pFrom <= value <= pTo.
     */
    public RealmQuery<E> between(String pField, long pFrom, long pTo) {
        return addCondition(pField, ColumnType.INTEGER, BETWEEN, pFrom, pTo);
    }

    public RealmQuery<E> lessThanOrEqualTo(String pField, long pValue) {
        return addCondition(pField, ColumnType.INTEGER, LESS_OR_EQUAL, pValue, null);
    }

    public RealmQuery<E> greaterThan(String pField, long pValue) {
        return addCondition(pField, ColumnType.INTEGER, GREATER, pValue, null);
    }

    /**
     * Largest value of an integer field among the matches (a Long), or null when nothing matches.
     */
    public Number max(String pField) {
        long lColumn = columnIndex(oTable, pField);
        checkType(oTable, lColumn, pField, ColumnType.INTEGER);
        Long lMax = null;
        synchronized (oRealm.getLock()) {
            for (long bIndex : matches()) {
                long bValue = oTable.getUncheckedRow(bIndex).getLong(lColumn);
                if (lMax == null || bValue > lMax) {
                    lMax = bValue;
                }
            }
        }
        return lMax;
    }

    /**
     * The first match, or null.
     */
    public E findFirst() {
        synchronized (oRealm.getLock()) {
            List<Long> lMatches = matches();
            return lMatches.isEmpty() ? null : oRealm.newProxy(oClass, lMatches.get(0));
        }
    }

    public RealmResults<E> findAll() {
        synchronized (oRealm.getLock()) {
            // The matching rows are fixed here, so rows added or changed afterwards never join
            // these results; only deleted rows drop out later. This differs from Realm, whose
            // RealmResults update live.
            return new RealmResults<>(oRealm, oClass, oTable, matches());
        }
    }

    public RealmResults<E> findAllSorted(String pField) {
        return findAllSorted(pField, true);
    }

    /**
     * Matches sorted on an integer, String or boolean field (nulls first when ascending); ties
     * keep their unsorted order.
     */
    public RealmResults<E> findAllSorted(String pField, boolean pAscending) {
        final long lColumn = columnIndex(oTable, pField);
        ColumnType lType = oTable.getColumnType(lColumn);
        // Only integer, String and boolean fields can be sorted in this stub. Realm also sorts on
        // float, double and date fields.
        if (lType != ColumnType.INTEGER && lType != ColumnType.STRING && lType != ColumnType.BOOLEAN) {
            throw new IllegalArgumentException("Field '" + pField + "' of type " + lType + " cannot be sorted");
        }
        synchronized (oRealm.getLock()) {
            List<Long> lMatches = matches();
            Comparator<Long> lOrder = new Comparator<Long>() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public int compare(Long pLeft, Long pRight) {
                    Comparable lLeft = (Comparable) value(oTable, pLeft, lColumn);
                    Comparable lRight = (Comparable) value(oTable, pRight, lColumn);
                    if (lLeft == null || lRight == null) {
                        return lLeft == lRight ? 0 : (lLeft == null ? -1 : 1);
                    }
                    return lLeft.compareTo(lRight);
                }
            };
            Collections.sort(lMatches, pAscending ? lOrder : Collections.reverseOrder(lOrder));
            return new RealmResults<>(oRealm, oClass, oTable, lMatches);
        }
    }

    private RealmQuery<E> addCondition(String pField, ColumnType pType, int pOp, Object pValue, Object pValue2) {
        String[] lParts = pField.split("\\.");
        long[] lLinks = new long[lParts.length - 1];
        Table lTable = oTable;
        for (int i = 0; i < lLinks.length; i++) {
            lLinks[i] = columnIndex(lTable, lParts[i]);
            // Each step of a link path must be a list link in this stub, so a path through a
            // single-object link is rejected as the wrong type. Realm follows both single-object
            // links and list links in queries.
            checkType(lTable, lLinks[i], lParts[i], ColumnType.LINK_LIST);
            lTable = lTable.getLinkTarget(lLinks[i]);
        }
        long lColumn = columnIndex(lTable, lParts[lParts.length - 1]);
        checkType(lTable, lColumn, pField, pType);
        oConditions.add(new Condition(lLinks, lColumn, pOp, pValue, pValue2));
        return this;
    }

    /**
     * Row indices of the matches, in row order or list order. Caller holds the lock.
     */
    private List<Long> matches() {
        List<Long> lMatches = new ArrayList<>();
        long lCount = oView != null ? oView.size() : oTable.size();
        for (long i = 0; i < lCount; i++) {
            long bIndex = oView != null ? oView.getTargetRowIndex(i) : i;
            if (oTable.isRowAttached(bIndex) && matchesAll(bIndex)) {
                lMatches.add(bIndex);
            }
        }
        return lMatches;
    }

    private boolean matchesAll(long pIndex) {
        for (Condition bCondition : oConditions) {
            if (!matches(bCondition, oTable, pIndex, 0)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Condition pCondition, Table pTable, long pIndex, int pDepth) {
        if (pDepth < pCondition.oLinks.length) {
            LinkView lLinks = pTable.getUncheckedRow(pIndex).getLinkList(pCondition.oLinks[pDepth]);
            Table lTarget = lLinks.getTargetTable();
            for (long i = 0; i < lLinks.size(); i++) {
                if (matches(pCondition, lTarget, lLinks.getTargetRowIndex(i), pDepth + 1)) {
                    return true;
                }
            }
            return false;
        }
        Object lValue = value(pTable, pIndex, pCondition.oColumn);
        if (pCondition.oOp == EQUAL) {
            return Objects.equals(lValue, pCondition.oValue);
        }
        if (!(lValue instanceof Long)) {
            return false;
        }
        long lLong = (Long) lValue;
        switch (pCondition.oOp) {
            case BETWEEN:
                return lLong >= (Long) pCondition.oValue && lLong <= (Long) pCondition.oValue2;
            case LESS_OR_EQUAL:
                return lLong <= (Long) pCondition.oValue;
            default:
                return lLong > (Long) pCondition.oValue;
        }
    }

    /**
     * The cell as a Long, String or Boolean.
     */
    private static Object value(Table pTable, long pIndex, long pColumn) {
        Row lRow = pTable.getUncheckedRow(pIndex);
        switch (pTable.getColumnType(pColumn)) {
            case INTEGER:
                return lRow.getLong(pColumn);
            case BOOLEAN:
                return lRow.getBoolean(pColumn);
            default:
                return lRow.getString(pColumn);
        }
    }

    /**
     * Column of a field: through the class's ColumnInfo for the queried table, by name for a
     * linked table.
     */
    private long columnIndex(Table pTable, String pField) {
        Long lIndex;
        if (pTable == oTable) {
            lIndex = oRealm.getColumnInfo(oClass).getIndicesMap().get(pField);
        } else {
            lIndex = pTable.getColumnIndex(pField);
        }
        if (lIndex == null || lIndex == Table.NO_MATCH) {
            throw new IllegalArgumentException("Field '" + pField + "' does not exist.");
        }
        return lIndex;
    }

    private static void checkType(Table pTable, long pColumn, String pField, ColumnType pType) {
        if (pTable.getColumnType(pColumn) != pType) {
            throw new IllegalArgumentException("Field '" + pField + "' is not of type " + pType);
        }
    }
}
