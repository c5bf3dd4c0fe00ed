/*
 * Declares a realmGet$ and realmSet$ pair for a single long id.
 */
package io.realm;

public interface Rating2RealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
}
