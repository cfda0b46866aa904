/*
 * Stand-in for com.obvitro.storage.Storage, ObviTro's storage library, which no registry serves.
 * Written from this app's calls only: items are kept by id, in memory (up to the number given to
 * init) and as serialized files in the Context's private files; named lists keep ids in order.
 * Every change to a list, and every push of an item a list holds, calls that list's subscribers.
 */
package com.obvitro.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Storage<T> {

    public interface Subscription {
        enum Action { ADD, REMOVE, UPDATE }

        void onUpdate(Action action);
    }

    private final Context context;
    private File dir;
    private Map<String, T> items = new HashMap<String, T>();
    private final Map<String, List> lists = new HashMap<String, List>();

    public Storage(Context context) {
        this.context = context;
    }

    public abstract String id(T object);

    public abstract Class<T> classname();

    public synchronized void init(final int inMemory) {
        dir = new File(context.getFilesDir(), "storage-" + classname().getName());
        dir.mkdirs();
        items = new LinkedHashMap<String, T>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
                return size() > inMemory;
            }
        };
    }

    public synchronized T get(String id) {
        T item = items.get(id);
        if (item == null) {
            item = classname().cast(read(itemFile(id)));
            if (item != null) items.put(id, item);
        }
        return item;
    }

    public void push(T object) {
        String id = id(object);
        ArrayList<List> holding = new ArrayList<List>();
        synchronized (this) {
            items.put(id, object);
            write(itemFile(id), (Serializable) object);
            for (List list : lists.values()) {
                if (list.ids.contains(id)) holding.add(list);
            }
        }
        for (List list : holding) list.notifySubscribers(Subscription.Action.UPDATE);
    }

    public synchronized List obtainList(String name) {
        List list = lists.get(name);
        if (list == null) {
            list = new List(name);
            lists.put(name, list);
        }
        return list;
    }

    private static String itemFile(String id) {
        return "item-" + URLEncoder.encode(id, StandardCharsets.UTF_8);
    }

    private Object read(String file) {
        File f = new File(dir, file);
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private void write(String file, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, file)))) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new RuntimeException("could not store " + file, e);
        }
    }

    public class List {
        private final String name;
        private final ArrayList<String> ids;
        private final ArrayList<Subscription> subscribers = new ArrayList<Subscription>();

        @SuppressWarnings("unchecked")
        List(String name) {
            this.name = name;
            ArrayList<String> stored = (ArrayList<String>) read("list-" + name);
            ids = stored != null ? stored : new ArrayList<String>();
        }

        public void add(int index, T object) {
            push(object);
            synchronized (Storage.this) {
                ids.remove(id(object));
                ids.add(index, id(object));
                write("list-" + name, ids);
            }
            notifySubscribers(Subscription.Action.ADD);
        }

        public T get(int index) {
            synchronized (Storage.this) {
                return Storage.this.get(ids.get(index));
            }
        }

        public int size() {
            synchronized (Storage.this) {
                return ids.size();
            }
        }

        public void removeById(String id) {
            synchronized (Storage.this) {
                if (!ids.remove(id)) return;
                write("list-" + name, ids);
            }
            notifySubscribers(Subscription.Action.REMOVE);
        }

        public synchronized void subscribe(Subscription subscription) {
            subscribers.add(subscription);
        }

        public synchronized void unsubscribeAll() {
            subscribers.clear();
        }

        void notifySubscribers(Subscription.Action action) {
            ArrayList<Subscription> current;
            synchronized (this) {
                current = new ArrayList<Subscription>(subscribers);
            }
            for (Subscription subscription : current) subscription.onUpdate(action);
        }
    }
}
