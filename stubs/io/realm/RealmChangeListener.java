// Stand-in for Realm Java (io.realm): told after a commit that changed what it observes.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
