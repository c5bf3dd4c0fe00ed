// Stand-in for Realm Java (io.realm): an instance opened on the in-memory store of its configuration.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Managed objects are the stored instances themselves, so they show every later change. Results
 * are live: those of the committing thread are updated at once, those of a Looper thread when it
 * runs the notice posted after the commit, those of other threads at their next
 * beginTransaction. Change listeners and the callbacks of async transactions run on the Looper of
 * the thread that opened the instance.
 */
public class Realm {

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async");
        thread.setDaemon(true);
        return thread;
    });

    final RealmConfiguration configuration;
    /** Posts to the Looper of the opening thread; null on a thread without one. */
    final Handler handler;
    private final Thread thread = Thread.currentThread();
    private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();
    /** Results with listeners stay referenced here until the instance is closed. */
    final List<RealmResults<?>> observed = new ArrayList<>();
    /** The tables at beginTransaction, for cancelTransaction; null outside a transaction. */
    private Map<Class<?>, List<RealmModel>> backup;
    private boolean closed;
    /** Open references of this thread's instance: each getDefaultInstance adds one, each close drops one. */
    private int references;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        Looper looper = Looper.myLooper();
        this.handler = looper != null ? new Handler(looper) : null;
        configuration.realms.add(this);
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first");
        }
        return open(defaultConfiguration);
    }

    /** This thread's instance of the configuration, opened once more. */
    private static Realm open(RealmConfiguration configuration) {
        Realm realm = configuration.threadInstance.get();
        if (realm == null) {
            realm = new Realm(configuration);
            configuration.threadInstance.set(realm);
        }
        realm.references++;
        return realm;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Drops one reference; the last one closes the instance. */
    public void close() {
        if (closed || --references > 0) {
            return;
        }
        configuration.threadInstance.remove();
        if (backup != null) {
            cancelTransaction();
        }
        closed = true;
        configuration.realms.remove(this);
        results.clear();
        observed.clear();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    // Transactions

    public void beginTransaction() {
        checkOpen();
        configuration.writeLock.lock();
        backup = configuration.snapshot();
        // A write sees the latest data, as results on threads without a Looper do from here.
        for (RealmResults<?> live : liveResults()) {
            live.update();
        }
    }

    public void commitTransaction() {
        backup = null;
        configuration.writeLock.unlock();
        for (final Realm realm : configuration.realms) {
            final boolean sameThread = realm.thread == Thread.currentThread();
            if (sameThread) {
                for (RealmResults<?> live : realm.liveResults()) {
                    live.update();
                }
            }
            if (realm.handler != null) {
                realm.handler.post(() -> {
                    if (!realm.closed) {
                        for (RealmResults<?> live : realm.liveResults()) {
                            if (!sameThread) {
                                live.update();
                            }
                            live.notifyListeners();
                        }
                    }
                });
            }
        }
    }

    public void cancelTransaction() {
        configuration.restore(backup);
        backup = null;
        configuration.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs the transaction on a background thread with its own instance. The callbacks run on this
     * thread's Looper, after this instance's results have been updated.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        checkOpen();
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm realm = open(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            Runnable callback = () -> {
                if (error == null && onSuccess != null) {
                    onSuccess.onSuccess();
                } else if (error != null && onError != null) {
                    onError.onError(error);
                }
            };
            if (handler != null) {
                handler.post(callback);
            } else {
                callback.run();
            }
        });
    }

    // Objects

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return configuration.add(newInstance(clazz));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        if (configuration.find(clazz, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = newInstance(clazz);
        RealmConfiguration.set(RealmConfiguration.primaryKey(clazz), object, primaryKeyValue);
        return configuration.add(object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copy(object, false);
        }
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copy(object, true);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        copy(object, true);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return detach(object);
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        return configuration.realms.size();
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(detach(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        configuration.delete(configuration.objects(clazz));
    }

    // Helpers

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void track(RealmResults<?> live) {
        results.add(new WeakReference<>(live));
    }

    private List<RealmResults<?>> liveResults() {
        List<RealmResults<?>> live = new ArrayList<>();
        for (Iterator<WeakReference<RealmResults<?>>> it = results.iterator(); it.hasNext(); ) {
            RealmResults<?> one = it.next().get();
            if (one == null) {
                it.remove();
            } else {
                live.add(one);
            }
        }
        return live;
    }

    /** The stored copy of an object and of the objects it links to; with update, one with the same key is overwritten. */
    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update) {
        if (object instanceof RealmObject && ((RealmObject) object).store != null) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = RealmConfiguration.primaryKey(clazz);
        E target = key == null ? null : configuration.find(clazz, RealmConfiguration.get(key, object));
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + RealmConfiguration.get(key, object));
        }
        boolean created = target == null;
        if (created) {
            target = newInstance(clazz);
        }
        for (Field field : RealmConfiguration.fields(clazz).values()) {
            Object value = RealmConfiguration.get(field, object);
            if (value instanceof RealmModel) {
                value = copy((RealmModel) value, update);
            } else if (value instanceof RealmList) {
                RealmList<Object> links = new RealmList<>();
                for (Object link : (RealmList<?>) value) {
                    links.add(link instanceof RealmModel ? copy((RealmModel) link, update) : link);
                }
                value = links;
            }
            RealmConfiguration.set(field, target, value);
        }
        return created ? configuration.add(target) : target;
    }

    /** An unmanaged copy of an object and of the objects it links to. */
    @SuppressWarnings("unchecked")
    private static <E> E detach(E object) {
        E copy = (E) newInstance(object.getClass());
        for (Field field : RealmConfiguration.fields(object.getClass()).values()) {
            Object value = RealmConfiguration.get(field, object);
            if (value instanceof RealmModel) {
                value = detach(value);
            } else if (value instanceof RealmList) {
                RealmList<Object> links = new RealmList<>();
                for (Object link : (RealmList<?>) value) {
                    links.add(link instanceof RealmModel ? detach(link) : link);
                }
                value = links;
            }
            RealmConfiguration.set(field, copy, value);
        }
        return copy;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A model needs a constructor without arguments: " + clazz.getName(), e);
        }
    }
}
