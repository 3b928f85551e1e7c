// Stands in for io.realm.Realm (Realm Java database): the served Realm library is native-only.
// Rows of each RealmObject class live in memory, one store per configuration file shared by every
// Realm instance of that configuration, and each commit writes the store to the file as JSON.
package io.realm;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<File, Store> STORES = new HashMap<>();
    static Context applicationContext;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The first instance of a configuration loads its file. A file whose rows no longer fit the
     * model classes throws RealmMigrationNeededException.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.file);
            if (store == null) {
                store = new Store(configuration.file);
                store.load();
                STORES.put(configuration.file, store);
            }
            return new Realm(store);
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            STORES.remove(configuration.file);
            return configuration.file.delete();
        }
    }

    /**
     * Blocks while another thread writes to the same configuration.
     */
    public void beginTransaction() {
        store.lock.lock();
    }

    public void commitTransaction() {
        store.checkInTransaction();
        try {
            store.save();
        } finally {
            store.lock.unlock();
        }
    }

    /**
     * Drops the uncommitted changes by reloading the last commit.
     */
    public void cancelTransaction() {
        store.checkInTransaction();
        try {
            store.load();
        } finally {
            store.lock.unlock();
        }
    }

    /**
     * Runs the transaction on a background thread with its own instance; it is cancelled if it
     * throws. Transactions run one after another, in the order they were handed in.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Realm realm = new Realm(store);
                realm.beginTransaction();
                try {
                    transaction.execute(realm);
                } catch (RuntimeException e) {
                    realm.cancelTransaction();
                    throw e;
                }
                realm.commitTransaction();
            }
        });
    }

    /**
     * Every instance reads the shared rows, so a committed write is already visible here.
     */
    public void refresh() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Adds a new row with every field at its default value.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a public no-argument constructor", e);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        store.checkInTransaction();
        store.add(object);
        return object;
    }

    /**
     * The rows of one configuration. Readers copy under the monitor; writers also hold the lock.
     */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final File file;
        private final Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();

        Store(File file) {
            this.file = file;
        }

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        synchronized void add(RealmObject row) {
            row.store = this;
            List<RealmObject> list = rows.get(row.getClass());
            if (list == null) {
                list = new ArrayList<>();
                rows.put(row.getClass(), list);
            }
            list.add(row);
        }

        synchronized void remove(RealmObject row) {
            List<RealmObject> list = rows.get(row.getClass());
            if (list != null) {
                list.remove(row);
            }
            row.store = null;
        }

        synchronized List<RealmObject> rowsOf(Class<?> clazz) {
            List<RealmObject> list = rows.get(clazz);
            return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
        }

        /**
         * The file holds {"class name": [row, ...]}, each row a JSON object of its properties.
         */
        synchronized void load() {
            rows.clear();
            if (!file.exists()) {
                return;
            }
            try {
                Iterator<Map.Entry<String, JsonNode>> classes = MAPPER.readTree(file).fields();
                while (classes.hasNext()) {
                    Map.Entry<String, JsonNode> entry = classes.next();
                    Class<?> clazz = Class.forName(entry.getKey());
                    for (JsonNode row : entry.getValue()) {
                        add((RealmObject) MAPPER.treeToValue(row, clazz));
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                rows.clear();
                throw new RealmMigrationNeededException(file.getPath(), "Stored rows do not fit the model classes: " + e.getMessage());
            }
        }

        synchronized void save() {
            Map<String, List<RealmObject>> byName = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : rows.entrySet()) {
                byName.put(entry.getKey().getName(), entry.getValue());
            }
            try {
                MAPPER.writeValue(file, byName);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
