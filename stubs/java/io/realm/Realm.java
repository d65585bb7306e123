// Stand-in for the Realm database (not served): an in-memory store, shared by all instances, that keeps copies of
// the objects handed to it, finds them by class and field values, updates them by primary key and deletes them.
// The primary key of a class is its first declared field (the models carry no key annotation).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final class Store {
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();

        synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
            List<E> found = new ArrayList<>();
            List<RealmObject> stored = objects.get(clazz);
            if (stored != null) {
                for (RealmObject object : stored) {
                    found.add(clazz.cast(object));
                }
            }
            return found;
        }

        synchronized void add(RealmObject object) {
            List<RealmObject> stored = objects.get(object.getClass());
            if (stored == null) {
                stored = new ArrayList<>();
                objects.put(object.getClass(), stored);
            }
            stored.add(object);
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> stored = objects.get(object.getClass());
            if (stored != null) {
                stored.remove(object);
            }
            object.store = null;
        }
    }

    private static final Store STORE = new Store();
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;
    private boolean inTransaction;

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(STORE, clazz);
    }

    /**
     * Unlike Realm, which runs one write transaction at a time, this stub keeps only a
     * per-instance flag, so two instances can write at once.
     */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("A transaction is already in progress");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Unlike Realm, which cancels the transaction and rolls back its changes when execute throws,
     * this stub commits in finally, so changes made before the throw stay.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** Runs the transaction later on the calling thread's looper, or at once on a thread without one. */
    public void executeTransactionAsync(final Transaction transaction) {
        checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            new Realm().executeTransaction(transaction);
            return;
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                new Realm().executeTransaction(transaction);
            }
        });
    }

    /**
     * Unlike Realm, which throws on a duplicate primary key, this stub adds a second object with
     * the same first field.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copy(object, true));
        }
        return managed;
    }

    public void close() {
        closed = true;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        if (object == null || object.store == STORE) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        List<Field> fields = fields(clazz);
        E target = null;
        if (update && !fields.isEmpty()) {
            Object key = read(fields.get(0), object);
            for (E stored : STORE.all(clazz)) {
                if (Objects.equals(read(fields.get(0), stored), key)) {
                    target = stored;
                    break;
                }
            }
        }
        boolean isNew = target == null;
        try {
            if (isNew) {
                target = clazz.getDeclaredConstructor().newInstance();
            }
            for (Field field : fields) {
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = copy((RealmObject) value, update);
                }
                field.set(target, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + clazz.getName(), e);
        }
        if (isNew) {
            STORE.add(target);
        }
        return target;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName(), e);
        }
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }
}
