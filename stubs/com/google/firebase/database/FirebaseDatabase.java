// Stand-in for Firebase Realtime Database (not served from Maven Central): an in-memory tree shared by the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One tree of HashMaps per process, shared by every reference. Leaves are Strings, Longs
 * (int, long, short, byte), Doubles (float, double) and Booleans. A bean is stored as a map of its
 * getter properties ({@code getX()} and boolean {@code isX()} give "x"; null properties are left
 * out). Empty maps are never kept: deleting a node also removes parents left empty.
 *
 * <p>Listeners get the value at their path when added and after each write that changes it,
 * posted to the main looper; each delivery is a copy. A listener runs as the user who was signed
 * in when it was added (see FirebaseAuth.runAs), so two devices can share one process. {@code getReference("")} or
 * {@code getReference("/")} is the root, so {@code getReference("/").setValue(null)} clears all.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, splitPath(path));
    }

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    void write(List<String> path, Object value) {
        Object stored = toStored(value);
        List<Runnable> deliveries = new ArrayList<>();
        synchronized (this) {
            store(path, stored);
            for (Registration registration : registrations) {
                Object now = read(registration.path);
                if (!Objects.equals(now, registration.lastValue)) {
                    registration.lastValue = now;
                    deliveries.add(delivery(registration, now));
                }
            }
        }
        post(deliveries);
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        Runnable delivery;
        synchronized (this) {
            registration.lastValue = read(path);
            registrations.add(registration);
            delivery = delivery(registration, registration.lastValue);
        }
        post(Collections.singletonList(delivery));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Puts a stored value (null deletes) at path, creating parents and removing emptied ones. */
    private void store(List<String> path, Object stored) {
        if (path.isEmpty()) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll(asMap(stored));
            } else if (stored != null) {
                throw new IllegalArgumentException("Only a map can be stored at the root");
            }
        } else if (stored == null) {
            delete(root, path, 0);
        } else {
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object next = node.get(key);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(key, next);
                }
                node = asMap(next);
            }
            node.put(path.get(path.size() - 1), stored);
        }
    }

    /** Removes the node at path below node; returns whether node is left empty. */
    private static boolean delete(Map<String, Object> node, List<String> path, int depth) {
        String key = path.get(depth);
        if (depth == path.size() - 1) {
            node.remove(key);
        } else {
            Object child = node.get(key);
            if (child instanceof Map && delete(asMap(child), path, depth + 1)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    /** A copy of the value at path, or null. */
    private Object read(List<String> path) {
        Object node = root.isEmpty() ? null : root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = asMap(node).get(key);
        }
        return copy(node);
    }

    /** The callback telling the registration about value, skipped if it is removed by then. */
    private static Runnable delivery(Registration registration, Object value) {
        Object delivered = copy(value);
        return () -> {
            if (registration.active) {
                FirebaseAuth.getInstance().runAs(registration.owner,
                        () -> registration.listener.onDataChange(new DataSnapshot(delivered)));
            }
        };
    }

    /** Posts callbacks to the main thread, outside the lock, as the real database delivers them. */
    private static void post(List<Runnable> deliveries) {
        if (deliveries.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable delivery : deliveries) {
            handler.post(delivery);
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : asMap(value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** Converts a value to its stored form; null for nothing to store (null or an empty map). */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return value;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            throw new IllegalArgumentException("Lists and arrays are not supported: " + value.getClass());
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String property = propertyName(method);
                if (property != null && !map.containsKey(property)) {
                    putStored(map, property, invoke(method, value));
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    /** "x" for a public instance getter getX() or boolean isX(), else null. */
    static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.isSynthetic() || method.getDeclaringClass() == Object.class) {
            return null;
        }
        Class<?> type = method.getReturnType();
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && type != void.class) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && (type == boolean.class || type == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        if (rest.isEmpty()) {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Object invoke(Method method, Object bean) {
        try {
            if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                method.setAccessible(true);
            }
            return method.invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + method + " of " + bean.getClass(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        /** Who was signed in when the listener was added: the device it runs on. */
        final FirebaseUser owner = FirebaseAuth.getInstance().getCurrentUser();
        volatile boolean active = true;
        Object lastValue;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
