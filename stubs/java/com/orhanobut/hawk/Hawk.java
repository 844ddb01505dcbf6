/*
 * Replacement for the Hawk key-value store (com.orhanobut:hawk is not served here): only the
 * members the app calls. Values are kept as JSON in SharedPreferences, each with the class of the
 * value (and of a collection's elements, a map's keys and values), so they come back with the
 * types they were put with and survive a restart.
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Hawk {

    private static final Gson gson = new Gson();
    static SharedPreferences storage;

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    public static <T> boolean put(String key, T value) {
        if (value == null) {
            return remove(key);
        }
        return storage.edit().putString(key, typeOf(value) + "@" + gson.toJson(value)).commit();
    }

    public static <T> T get(String key) {
        String stored = storage.getString(key, null);
        if (stored == null) {
            return null;
        }
        int at = stored.indexOf('@');
        try {
            return gson.fromJson(stored.substring(at + 1), parseType(stored.substring(0, at)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Hawk: unknown type stored under " + key, e);
        }
    }

    public static <T> T get(String key, T defaultValue) {
        T value = get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean contains(String key) {
        return storage.contains(key);
    }

    public static boolean remove(String key) {
        return storage.edit().remove(key).commit();
    }

    /** "java.util.ArrayList<com.x.Track>", "java.util.HashMap<java.lang.Long,java.lang.String>". */
    private static String typeOf(Object value) {
        String name = value.getClass().getName();
        if (value instanceof Map) {
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
            Map.Entry<?, ?> first = it.hasNext() ? it.next() : null;
            return name + "<" + classOf(first == null ? null : first.getKey()) + ","
                    + classOf(first == null ? null : first.getValue()) + ">";
        }
        if (value instanceof Collection) {
            Iterator<?> it = ((Collection<?>) value).iterator();
            return name + "<" + classOf(it.hasNext() ? it.next() : null) + ">";
        }
        return name;
    }

    private static String classOf(Object element) {
        return element == null ? Object.class.getName() : element.getClass().getName();
    }

    private static Type parseType(String type) throws ClassNotFoundException {
        int open = type.indexOf('<');
        if (open < 0) {
            return load(type);
        }
        Class<?> raw = load(type.substring(0, open));
        // A plain HashMap comes back as a LinkedHashMap, so the order it was stored in is kept.
        if (raw == HashMap.class) {
            raw = LinkedHashMap.class;
        }
        String[] args = type.substring(open + 1, type.length() - 1).split(",");
        Type[] argTypes = new Type[args.length];
        for (int i = 0; i < args.length; i++) {
            argTypes[i] = load(args[i]);
        }
        return TypeToken.getParameterized(raw, argTypes).getType();
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Hawk.class.getClassLoader());
    }
}
