// Stand-in for Realm Java (io.realm): a query over the objects of one model class, fields reached by paths such as "genres.id".
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND; or() starts a new alternative within the current group. A
 * condition on a list link holds when it holds for any linked object.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    final Class<E> clazz;
    /** The objects to search: the results this query narrows, or null for the whole class. */
    private final List<E> source;
    /** Open groups, innermost first; each is a list of alternatives joined by OR. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String sortField;

    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return where(field, v -> RealmConfiguration.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return where(field, v -> RealmConfiguration.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return where(field, v -> {
            for (Long value : values) {
                if (RealmConfiguration.same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> contains(String field, String value) {
        return where(field, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        final List<List<Predicate<Object>>> group = groups.pop();
        return add(object -> matches(group, object));
    }

    public RealmQuery<E> sort(String field) {
        sortField = field;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, true);
    }

    /** The results load on this thread's Looper; their listeners are told when they have. */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(realm, this, false);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    /** The matching objects as the store holds them now. */
    @SuppressWarnings("unchecked")
    List<E> run() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (E object : source != null ? new ArrayList<>(source) : realm.configuration.objects(clazz)) {
            if (matches(groups.peekLast(), object)) {
                found.add(object);
            }
        }
        if (sortField != null) {
            found.sort(Comparator.comparing(
                    object -> (Comparable<Object>) RealmConfiguration.values(object, sortField).get(0),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return found;
    }

    private RealmQuery<E> where(final String field, final Predicate<Object> condition) {
        return add(object -> {
            for (Object value : RealmConfiguration.values(object, field)) {
                if (condition.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(condition -> condition.test(object))) {
                return true;
            }
        }
        return false;
    }
}
