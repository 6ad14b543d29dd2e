/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point to an in-memory store. Every Realm of the same path shares one store (tables, column
 * infos and the write flag) for the life of the process. Tables are built lazily through the
 * generated proxies' initTable and validateTable, and managed objects are proxy instances.
 */
public final class Realm {

    /**
     * The shared state of one path: its tables and the ColumnInfo of each class set up so far.
     */
    private static final class Store {
        private final ImplicitTransaction oGroup;
        private final Map<Class<?>, ColumnInfo> oColumnInfos = new HashMap<>();

        private Store(String pPath) {
            oGroup = new ImplicitTransaction(pPath);
        }
    }

    private static final Map<String, Store> cStores = new HashMap<>();
    private static RealmConfiguration cDefaultConfiguration;

    private final RealmConfiguration oConfiguration;
    private final Store oStore;
    private boolean oClosed;

    private Realm(RealmConfiguration pConfiguration, Store pStore) {
        oConfiguration = pConfiguration;
        oStore = pStore;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration pConfiguration) {
        if (pConfiguration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        cDefaultConfiguration = pConfiguration;
    }

    /**
     * A Realm on the default configuration's store; throws NullPointerException when no default
     * configuration was set.
     */
    public static synchronized Realm getDefaultInstance() {
        if (cDefaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        String lPath = cDefaultConfiguration.getPath();
        Store lStore = cStores.get(lPath);
        if (lStore == null) {
            lStore = new Store(lPath);
            cStores.put(lPath, lStore);
        }
        return new Realm(cDefaultConfiguration, lStore);
    }

    public String getPath() {
        return oConfiguration.getPath();
    }

    /**
     * Opens the store's write transaction; throws IllegalStateException when one is already open
     * on this store, from any thread or instance.
     */
    public void beginTransaction() {
        oStore.oGroup.beginWrite();
    }

    /**
     * Closes the write transaction; throws IllegalStateException when none is open. Changes are
     * applied as they are made, so there is nothing else to do.
     */
    public void commitTransaction() {
        oStore.oGroup.endWrite();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> pClass) {
        checkIfValid();
        return new RealmQuery<>(this, pClass, null);
    }

    /**
     * Adds a row of default values and returns its proxy. Needs an open write transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> pClass) {
        checkIfValid();
        long lIndex = getTable(pClass).addEmptyRow();
        return newProxy(pClass, lIndex);
    }

    /**
     * Like createObject(Class), with the primary key column set to pPrimaryKey (a Number or a
     * String). Uniqueness is not checked.
     */
    public <E extends RealmObject> E createObject(Class<E> pClass, Object pPrimaryKey) {
        Table lTable = getTable(pClass);
        long lKeyColumn = lTable.getPrimaryKey();
        if (lKeyColumn == Table.NO_PRIMARY_KEY) {
            throw new IllegalArgumentException(pClass.getSimpleName() + " has no primary key");
        }
        E lObject = createObject(pClass);
        if (pPrimaryKey instanceof Number) {
            lObject.row.setLong(lKeyColumn, ((Number) pPrimaryKey).longValue());
        } else {
            lObject.row.setString(lKeyColumn, (String) pPrimaryKey);
        }
        return lObject;
    }

    /**
     * Copies an unmanaged object into the store, updating the row with the same primary key when
     * there is one; a managed object of this path is returned as it is. Goes through the proxy's
     * static copyOrUpdate.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E pObject) {
        if (pObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkIfValid();
        Class<?> lModel = modelClass(pObject.getClass());
        if (getTable(lModel.asSubclass(RealmObject.class)).getPrimaryKey() == Table.NO_PRIMARY_KEY) {
            throw new IllegalArgumentException(lModel.getSimpleName() + " has no primary key defined");
        }
        return (E) invokeStatic(proxyClass(lModel), "copyOrUpdate", this, pObject, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /** Closes this instance: it and its objects can't be used after. The store stays. */
    public void close() {
        oClosed = true;
    }

    /** Throws IllegalStateException once closed (there is no thread confinement). */
    void checkIfValid() {
        if (oClosed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    Table getTable(Class<? extends RealmObject> pClass) {
        getColumnInfo(pClass);
        return oStore.oGroup.getTable("class_" + modelClass(pClass).getSimpleName());
    }

    /**
     * The class's ColumnInfo, setting its table up on first use. With deleteRealmIfMigrationNeeded
     * a failed validation drops the whole store and sets the table up again.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmObject> pClass) {
        Class<?> lModel = modelClass(pClass);
        synchronized (oStore.oGroup) {
            ColumnInfo lInfo = oStore.oColumnInfos.get(lModel);
            if (lInfo == null) {
                try {
                    lInfo = setUpTable(lModel);
                } catch (RealmMigrationNeededException e) {
                    if (!oConfiguration.shouldDeleteRealmIfMigrationNeeded()) {
                        throw e;
                    }
                    oStore.oGroup.removeAllTables();
                    oStore.oColumnInfos.clear();
                    lInfo = setUpTable(lModel);
                }
                oStore.oColumnInfos.put(lModel, lInfo);
            }
            return lInfo;
        }
    }

    /**
     * The lock every reader and writer of this store synchronizes on.
     */
    Object getLock() {
        return oStore.oGroup;
    }

    void checkInTransaction() {
        oStore.oGroup.checkInWrite();
    }

    /**
     * A new proxy of the class bound to the given row of its table.
     */
    <E extends RealmObject> E newProxy(Class<E> pClass, long pRowIndex) {
        ColumnInfo lInfo = getColumnInfo(pClass);
        E lObject;
        try {
            Constructor<?> lConstructor = proxyClass(modelClass(pClass)).getDeclaredConstructor(ColumnInfo.class);
            lConstructor.setAccessible(true);
            lObject = pClass.cast(lConstructor.newInstance(lInfo));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a proxy for " + pClass.getName(), e);
        }
        lObject.realm = this;
        lObject.row = getTable(pClass).getUncheckedRow(pRowIndex);
        return lObject;
    }

    private ColumnInfo setUpTable(Class<?> pModel) {
        Class<?> lProxy = proxyClass(pModel);
        invokeStatic(lProxy, "initTable", oStore.oGroup);
        return (ColumnInfo) invokeStatic(lProxy, "validateTable", oStore.oGroup);
    }

    /**
     * The entity class behind a proxy class (or the class itself).
     */
    private static Class<?> modelClass(Class<?> pClass) {
        Class<?> lClass = pClass;
        while (RealmObjectProxy.class.isAssignableFrom(lClass)) {
            lClass = lClass.getSuperclass();
        }
        return lClass;
    }

    private static Class<?> proxyClass(Class<?> pModel) {
        try {
            return Class.forName("io.realm." + pModel.getSimpleName() + "RealmProxy", true, pModel.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(pModel.getSimpleName() + " is not part of the schema for this Realm", e);
        }
    }

    /**
     * Calls the static method of that name and arity, rethrowing what it throws.
     */
    private static Object invokeStatic(Class<?> pClass, String pName, Object... pArgs) {
        for (Method bMethod : pClass.getDeclaredMethods()) {
            if (bMethod.getName().equals(pName) && bMethod.getParameterTypes().length == pArgs.length) {
                try {
                    bMethod.setAccessible(true);
                    return bMethod.invoke(null, pArgs);
                } catch (InvocationTargetException e) {
                    Throwable lCause = e.getCause();
                    if (lCause instanceof RuntimeException) {
                        throw (RuntimeException) lCause;
                    }
                    if (lCause instanceof Error) {
                        throw (Error) lCause;
                    }
                    throw new IllegalStateException(lCause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException(pClass.getName() + " has no method " + pName);
    }
}
