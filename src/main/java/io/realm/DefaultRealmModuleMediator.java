/*
 * Routes schema, object-creation, copy, insert and JSON operations for seven model classes to
 * static helpers on each class's matching proxy. Each method picks its target with an if/else
 * chain of Class.equals tests that ends in getMissingProxyClassException. Schema setup uses
 * getExpectedObjectSchemaInfoMap, createColumnInfo, getFieldNames and getTableName. newInstance
 * fills a shared object context before building a proxy and clears it afterwards, while the write
 * and detach methods work out the model class from the object passed in. MODEL_CLASSES, the schema
 * map and every chain list the same seven classes in the same order, so a model change has to
 * touch all of them.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so only code in the io.realm package can refer to or construct this mediator.
 */
@io.realm.annotations.RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Built once in the static initializer and returned as-is by getModelClasses, so every caller
     * shares this one instance. Because it is wrapped by Collections.unmodifiableSet, any attempt
     * to add or remove a class throws UnsupportedOperationException rather than changing the
     * registered models.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet, so iterating the published set does not follow the order of the add calls
        // below, and nothing that reads it should rely on that order.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(ru.fenvalin.yoradio.db.model.GenreNameRealm.class);
        modelClasses.add(ru.fenvalin.yoradio.db.model.CountryRealm.class);
        modelClasses.add(ru.fenvalin.yoradio.db.model.RadioRealm.class);
        modelClasses.add(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class);
        modelClasses.add(ru.fenvalin.yoradio.db.model.LocaleRealm.class);
        modelClasses.add(ru.fenvalin.yoradio.db.model.CountryNameRealm.class);
        modelClasses.add(ru.fenvalin.yoradio.db.model.GenreRealm.class);
        // Wrapped only after all seven adds have run, so the field is never seen partly filled and
        // no reference to the mutable set leaves this block.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh HashMap on every call, pairing each model class with the expected object
     * schema its proxy reports, so a caller that alters the returned map does not affect later
     * calls. The keys are written out here rather than taken from MODEL_CLASSES, so the two must
     * be kept in step by hand: a model present in one and absent from the other would have no
     * matching entry.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        infoMap.put(ru.fenvalin.yoradio.db.model.GenreNameRealm.class, io.realm.GenreNameRealmRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ru.fenvalin.yoradio.db.model.CountryRealm.class, io.realm.CountryRealmRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ru.fenvalin.yoradio.db.model.RadioRealm.class, io.realm.RadioRealmRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class, io.realm.BookmarkRealmRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ru.fenvalin.yoradio.db.model.LocaleRealm.class, io.realm.LocaleRealmRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ru.fenvalin.yoradio.db.model.CountryNameRealm.class, io.realm.CountryNameRealmRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ru.fenvalin.yoradio.db.model.GenreRealm.class, io.realm.GenreRealmRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Delegates column metadata creation to the requested class's proxy, passing the given
     * schemaInfo through unchanged. For example, GenreRealm.class passes checkClass, fails the
     * first six equals tests and reaches GenreRealmRealmProxy.createColumnInfo(schemaInfo). A
     * class matching none of the seven branches ends in the exception built by
     * getMissingProxyClassException.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The inherited checkClass runs before any branch here, as it also does in getFieldNames,
        // getTableName, newInstance and both JSON methods. copyOrUpdate, insert, insertOrUpdate
        // and createDetachedCopy skip it and derive the class from the object instead.
        checkClass(clazz);

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            return io.realm.GenreNameRealmRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return io.realm.CountryRealmRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return io.realm.RadioRealmRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return io.realm.BookmarkRealmRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return io.realm.LocaleRealmRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return io.realm.CountryNameRealmRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return io.realm.GenreRealmRealmProxy.createColumnInfo(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the list the matching proxy reports for that model, without copying or filtering it;
     * classes outside the seven are handled as in createColumnInfo.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            return io.realm.GenreNameRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return io.realm.CountryRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return io.realm.RadioRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return io.realm.BookmarkRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return io.realm.LocaleRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return io.realm.CountryNameRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return io.realm.GenreRealmRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the proxy's table name for the model; a RadioRealm.class argument, for instance,
     * reaches the third branch and returns RadioRealmRealmProxy.getTableName().
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            return io.realm.GenreNameRealmRealmProxy.getTableName();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return io.realm.CountryRealmRealmProxy.getTableName();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return io.realm.RadioRealmRealmProxy.getTableName();
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return io.realm.BookmarkRealmRealmProxy.getTableName();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return io.realm.LocaleRealmRealmProxy.getTableName();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return io.realm.CountryNameRealmRealmProxy.getTableName();
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return io.realm.GenreRealmRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Every proxy constructor below is called with no arguments, so the realm, row, column info,
     * default-value flag and excluded field names given here can reach the new object only through
     * the shared context fetched first. That context is filled, used for exactly one construction
     * and emptied again, which is why the whole body sits inside try/finally.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Set as the first step inside the try and ahead of checkClass, so a rejected class or
            // the final else still passes through the finally block that clears it. baseRealm
            // arrives typed as Object and is cast to BaseRealm here; a value of any other type
            // throws ClassCastException before a proxy is built.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
                // clazz.cast types the new proxy as E. It succeeds because each branch builds the
                // proxy paired with the model class it just matched, the same proxy-extends-model
                // relationship that the superclass lookups in the write methods rely on.
                return clazz.cast(new io.realm.GenreNameRealmRealmProxy());
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
                return clazz.cast(new io.realm.CountryRealmRealmProxy());
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
                return clazz.cast(new io.realm.RadioRealmRealmProxy());
            } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
                return clazz.cast(new io.realm.BookmarkRealmRealmProxy());
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
                return clazz.cast(new io.realm.LocaleRealmRealmProxy());
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
                return clazz.cast(new io.realm.CountryNameRealmRealmProxy());
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
                return clazz.cast(new io.realm.GenreRealmRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on every exit, including the missing-proxy throw, so this call's row and realm
            // never linger in the context for the next object that reads it.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself rather than a copy, so repeated calls yield the
     * same instance.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Unlike the methods above, this takes no class argument and works the class out from obj. An
     * object implementing RealmObjectProxy, such as a RadioRealmRealmProxy, yields its superclass
     * RadioRealm, while a plain RadioRealm yields its own class. Both therefore reach the third
     * branch and RadioRealmRealmProxy.copyOrUpdate. The update flag and the caller-owned cache map
     * pass through untouched, and the proxy's result is cast back to E.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // There is no checkClass here, so a class outside the seven is rejected only by the final
        // else. obj is downcast to the matched model type in each branch, which cannot fail
        // because its class was just compared for equality.
        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            return clazz.cast(io.realm.GenreNameRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.db.model.GenreNameRealm) obj, update, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return clazz.cast(io.realm.CountryRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.db.model.CountryRealm) obj, update, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return clazz.cast(io.realm.RadioRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.db.model.RadioRealm) obj, update, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return clazz.cast(io.realm.BookmarkRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.bookmarks.BookmarkRealm) obj, update, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return clazz.cast(io.realm.LocaleRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.db.model.LocaleRealm) obj, update, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return clazz.cast(io.realm.CountryNameRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.db.model.CountryNameRealm) obj, update, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return clazz.cast(io.realm.GenreRealmRealmProxy.copyOrUpdate(realm, (ru.fenvalin.yoradio.db.model.GenreRealm) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object by resolving its model class the same way as copyOrUpdate and passing it
     * to that proxy's insert. Nothing is returned, and the caller's cache map is passed through
     * untouched for the proxy helper to use.
     */
    @SuppressWarnings({"cast", "unchecked"})
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            io.realm.GenreNameRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.GenreNameRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            io.realm.CountryRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.CountryRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            io.realm.RadioRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.RadioRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            io.realm.BookmarkRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.bookmarks.BookmarkRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            io.realm.LocaleRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.LocaleRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            io.realm.CountryNameRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.CountryNameRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            io.realm.GenreRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.GenreRealm) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Routes the whole collection by its first element only. That element goes through its proxy's
     * single-object insert; if more elements remain, the same proxy's iterator-based insert
     * receives the iterator already positioned at the second element. For a list of three
     * CountryRealm objects, the first reaches CountryRealmRealmProxy.insert(realm, object, cache)
     * and the other two go to CountryRealmRealmProxy.insert(realm, iterator, cache). Later
     * elements are not classified here, so a mixed collection reaches the first element's proxy as
     * it is.
     */
    @SuppressWarnings({"cast", "unchecked"})
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache is created per call, presized to the collection size, and shared by the
        // first-element insert and the iterator insert so both see the same map. It is discarded
        // when the method returns.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: no class is resolved, no proxy is called and no
        // exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is downcast to the matched model type and inserted with the shared
            // cache; an unrecognised first element throws before this method writes anything.
            if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
                io.realm.GenreNameRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.GenreNameRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
                io.realm.CountryRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.CountryRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
                io.realm.RadioRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.RadioRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
                io.realm.BookmarkRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.bookmarks.BookmarkRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
                io.realm.LocaleRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.LocaleRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
                io.realm.CountryNameRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.CountryNameRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
                io.realm.GenreRealmRealmProxy.insert(realm, (ru.fenvalin.yoradio.db.model.GenreRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator already stands past the first element and that element is not handed on
            // again, so each element is inserted once. For a one-element collection this test is
            // false and only the single-object insert above runs.
            if (iterator.hasNext()) {
                if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
                    io.realm.GenreNameRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
                    io.realm.CountryRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
                    io.realm.RadioRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
                    io.realm.BookmarkRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
                    io.realm.LocaleRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
                    io.realm.CountryNameRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
                    io.realm.GenreRealmRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }

            }
        }
    }

    /**
     * Uses the same class resolution and routing as the single-object insert but calls each
     * proxy's insertOrUpdate, again with no checkClass and no return value. The update behaviour
     * itself lives in the proxy helper.
     */
    @SuppressWarnings({"cast", "unchecked"})
    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            io.realm.GenreNameRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.GenreNameRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            io.realm.CountryRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.CountryRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            io.realm.RadioRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.RadioRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            io.realm.BookmarkRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.bookmarks.BookmarkRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            io.realm.LocaleRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.LocaleRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            io.realm.CountryNameRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.CountryNameRealm) object, cache);
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            io.realm.GenreRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.GenreRealm) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert. The first element picks the proxy and goes through its
     * single-object insertOrUpdate, and any remaining elements go as one iterator to that proxy's
     * iterator-based insertOrUpdate. Both calls share one fresh cache presized to the collection
     * size.
     */
    @SuppressWarnings({"cast", "unchecked"})
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection returns without resolving a class, calling a proxy or throwing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
                io.realm.GenreNameRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.GenreNameRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
                io.realm.CountryRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.CountryRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
                io.realm.RadioRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.RadioRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
                io.realm.BookmarkRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.bookmarks.BookmarkRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
                io.realm.LocaleRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.LocaleRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
                io.realm.CountryNameRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.CountryNameRealm) object, cache);
            } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
                io.realm.GenreRealmRealmProxy.insertOrUpdate(realm, (ru.fenvalin.yoradio.db.model.GenreRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator already stands past the first element, so that element is never written
            // twice; a one-element collection stops here.
            if (iterator.hasNext()) {
                if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
                    io.realm.GenreNameRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
                    io.realm.CountryRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
                    io.realm.RadioRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
                    io.realm.BookmarkRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
                    io.realm.LocaleRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
                    io.realm.CountryNameRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
                    io.realm.GenreRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }

            }
        }
    }

    /**
     * Routes by the requested clazz, not by anything in the JSON, so the object's content is
     * interpreted entirely by that model's proxy. The update flag is passed through, and any
     * JSONException from the proxy propagates to the caller unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            return clazz.cast(io.realm.GenreNameRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return clazz.cast(io.realm.CountryRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return clazz.cast(io.realm.RadioRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return clazz.cast(io.realm.BookmarkRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return clazz.cast(io.realm.LocaleRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return clazz.cast(io.realm.CountryNameRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return clazz.cast(io.realm.GenreRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Also routes by the requested clazz. The reader is handed to the proxy as it is, so how far
     * the stream is consumed, and any IOException raised while reading, are left to that proxy and
     * reach the caller unchanged. Unlike the JSONObject variant, there is no update flag.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            return clazz.cast(io.realm.GenreNameRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return clazz.cast(io.realm.CountryRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return clazz.cast(io.realm.RadioRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return clazz.cast(io.realm.BookmarkRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return clazz.cast(io.realm.LocaleRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return clazz.cast(io.realm.CountryNameRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return clazz.cast(io.realm.GenreRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always takes the superclass of realmObject's runtime class, with no RealmObjectProxy check,
     * so realmObject must be a proxy instance. A RadioRealmRealmProxy maps to RadioRealm and
     * reaches RadioRealmRealmProxy.createDetachedCopy. An object whose superclass is none of the
     * seven models ends in the thrown exception.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is
        // generated by RealmProxy, whose superclass is the model type
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreNameRealm.class)) {
            // Each branch starts the copy at depth 0 and passes maxDepth and the caller's cache
            // map through, so how deep references are followed is decided inside the proxy helper.
            return clazz.cast(io.realm.GenreNameRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.db.model.GenreNameRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryRealm.class)) {
            return clazz.cast(io.realm.CountryRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.db.model.CountryRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.RadioRealm.class)) {
            return clazz.cast(io.realm.RadioRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.db.model.RadioRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.bookmarks.BookmarkRealm.class)) {
            return clazz.cast(io.realm.BookmarkRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.bookmarks.BookmarkRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.LocaleRealm.class)) {
            return clazz.cast(io.realm.LocaleRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.db.model.LocaleRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.CountryNameRealm.class)) {
            return clazz.cast(io.realm.CountryNameRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.db.model.CountryNameRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ru.fenvalin.yoradio.db.model.GenreRealm.class)) {
            return clazz.cast(io.realm.GenreRealmRealmProxy.createDetachedCopy((ru.fenvalin.yoradio.db.model.GenreRealm) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the constant true, with no per-class dispatch.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
