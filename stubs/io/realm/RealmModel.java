// Stand-in for Realm Java (io.realm): the marker of a model class.
package io.realm;

public interface RealmModel {
}
