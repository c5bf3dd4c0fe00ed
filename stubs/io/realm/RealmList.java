// Stand-in for Realm Java (io.realm): a model's list of links to other objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
