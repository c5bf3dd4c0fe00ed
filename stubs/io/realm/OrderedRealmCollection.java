// Stand-in for Realm Java (io.realm): the list type that RealmResults is handed on as.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
