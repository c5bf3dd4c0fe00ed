// Stand-in for Realm Java (io.realm): a configuration, which here also holds its store in memory for the running process.
package io.realm;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class RealmConfiguration {

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private final String path;
    /** Objects of each model class, in insertion order. */
    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    /** Held from beginTransaction to commit or cancel: one writer at a time. */
    final ReentrantLock writeLock = new ReentrantLock();
    /** Open Realm instances, told about each commit. */
    final List<Realm> realms = new CopyOnWriteArrayList<>();
    /** The one instance of each thread, counted by its references as Realm does. */
    final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        public Builder() {
            if (Realm.context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), "default.realm").getAbsolutePath());
        }
    }

    // The store

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> objects(Class<E> clazz) {
        List<RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    synchronized <E extends RealmModel> E add(E object) {
        List<RealmModel> table = tables.get(object.getClass());
        if (table == null) {
            tables.put(object.getClass(), table = new ArrayList<>());
        }
        table.add(object);
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = this;
        }
        return object;
    }

    /** The stored object of the class whose primary key has this value, or null. */
    <E> E find(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        for (E object : objects(clazz)) {
            if (same(get(key, object), primaryKeyValue)) {
                return object;
            }
        }
        return null;
    }

    /** Removes the objects, makes them invalid and, as Realm does, drops every link to them. */
    synchronized void delete(Collection<? extends RealmModel> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(objects);
        for (Object object : gone) {
            ((RealmObject) object).deleted = true;
        }
        for (List<RealmModel> table : tables.values()) {
            table.removeIf(gone::contains);
            for (RealmModel object : table) {
                for (Field field : fields(object.getClass()).values()) {
                    if (field.getType() != RealmList.class && !RealmModel.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    Object value = get(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        set(field, object, null);
                    }
                }
            }
        }
    }

    synchronized Map<Class<?>, List<RealmModel>> snapshot() {
        Map<Class<?>, List<RealmModel>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
            copy.put(table.getKey(), new ArrayList<>(table.getValue()));
        }
        return copy;
    }

    /** Puts back the objects a cancelled transaction added or deleted; changed values stay. */
    synchronized void restore(Map<Class<?>, List<RealmModel>> snapshot) {
        tables.clear();
        tables.putAll(snapshot);
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel object : table) {
                ((RealmObject) object).deleted = false;
            }
        }
    }

    // Fields of the models, read by reflection

    /** The stored fields of a model class by name: those declared below RealmObject, but static ones. */
    static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values at the end of a field path such as "genres.id"; a list link gives one per element. */
    static List<Object> values(Object object, String path) {
        List<Object> values = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                if (value == null) {
                    continue;
                }
                Field field = fields(value.getClass()).get(name);
                if (field == null) {
                    throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + value.getClass().getSimpleName());
                }
                Object fieldValue = get(field, value);
                if (fieldValue instanceof RealmList) {
                    next.addAll((RealmList<?>) fieldValue);
                } else {
                    next.add(fieldValue);
                }
            }
            values = next;
        }
        return values;
    }

    /** The object followed by its field values, lists copied: equal as long as nothing in it changed. */
    static List<Object> state(Object object) {
        List<Object> state = new ArrayList<>();
        state.add(object);
        for (Field field : fields(object.getClass()).values()) {
            Object value = get(field, object);
            state.add(value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value);
        }
        return state;
    }

    static boolean same(Object value, Object other) {
        if (value instanceof Number && other instanceof Number) {
            return ((Number) value).longValue() == ((Number) other).longValue();
        }
        return Objects.equals(value, other);
    }
}
