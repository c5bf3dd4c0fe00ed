// Stand-in for Realm Java (io.realm): the live results of a query, updated after each commit.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> objects = Collections.emptyList();
    private boolean loaded;
    /** The state the listeners were last told about; null before that. */
    private List<Object> notified;

    RealmResults(Realm realm, RealmQuery<E> query, boolean load) {
        this.realm = realm;
        this.query = query;
        realm.track(this);
        // Without a handler this loads at once, whereas Realm's findAllAsync throws
        // IllegalStateException on a thread without a Looper.
        if (load || realm.handler == null) {
            update();
        } else {
            realm.handler.post(() -> {
                if (!realm.isClosed()) {
                    update();
                    notifyListeners();
                }
            });
        }
    }

    void update() {
        objects = query.run();
        loaded = true;
    }

    /** Calls the listeners when the objects, or a value in one of them, changed since they were last told. */
    void notifyListeners() {
        if (listeners.isEmpty() || !loaded) {
            return;
        }
        List<Object> state = state();
        if (!state.equals(notified)) {
            notified = state;
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                listener.onChange(this);
            }
        }
    }

    private List<Object> state() {
        List<Object> state = new ArrayList<>();
        for (E object : objects) {
            state.addAll(RealmConfiguration.state(object));
        }
        return state;
    }

    /**
     * Accepts a null listener or a thread without a Looper, unlike Realm, which throws for either.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (loaded && notified == null) {
            notified = state();
        }
        listeners.add(listener);
        realm.observed.add(this);
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, query.clazz, objects);
    }

    public Number max(String field) {
        Number max = null;
        for (E object : objects) {
            Number value = (Number) RealmConfiguration.values(object, field).get(0);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    public Number min(String field) {
        Number min = null;
        for (E object : objects) {
            Number value = (Number) RealmConfiguration.values(object, field).get(0);
            if (value != null && (min == null || value.doubleValue() < min.doubleValue())) {
                min = value;
            }
        }
        return min;
    }

    /**
     * No write-transaction check here, unlike Realm, which throws IllegalStateException when this
     * is called outside one.
     */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        realm.configuration.delete(objects);
        objects = Collections.emptyList();
        return true;
    }
}
