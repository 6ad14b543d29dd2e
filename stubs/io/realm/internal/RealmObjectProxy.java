/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal;

/**
 * Marker interface implemented by every generated proxy class (io.realm.XxxRealmProxy).
 */
public interface RealmObjectProxy {
}
