// Stand-in helper for Firebase Realtime Database's value mapping: turns written objects into the
// JSON tree (maps, Long, Double, String, Boolean) and tree values back into classes and beans.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts in both directions. toTree turns a written value into the stored form: maps become
 * TreeMaps in KEY_ORDER, numbers go through number, beans go through their public fields and
 * getters, and nulls and empty maps drop out. convert turns a stored value back into a requested
 * class, filling beans through setters or public fields after a no-argument constructor. copy
 * hands out fresh maps, so snapshots and the tree share no map.
 */
final class Values {

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private Values() {
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long l = Long.parseLong(key);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** A written value as stored: null, String, Boolean, Long, Double or a non-empty node map. */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> node = newNode();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                // Keys that are not strings are stored as String.valueOf of the key; Firebase
                // refuses maps with non-string keys.
                putChild(node, String.valueOf(e.getKey()), toTree(e.getValue(), now));
            }
            return node.isEmpty() ? null : node;
        }
        return beanToTree(value, now);
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) node.put(key, child);
    }

    /** Whole numbers (also whole-valued doubles) become Long, others Double. */
    static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n instanceof Float ? Double.parseDouble(n.toString()) : n.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new IllegalArgumentException("Invalid number for the database: " + n);
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) return (long) d;
            return d;
        }
        return n.longValue();
    }

    /** A bean's public fields and public getters (getX / isX), nulls left out. */
    private static Object beanToTree(Object bean, long now) {
        // Firebase's @Exclude and @PropertyName annotations are not read here or in toBean, so
        // every public field and getter is written under its plain name.
        TreeMap<String, Object> node = newNode();
        try {
            for (Field f : bean.getClass().getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                putChild(node, f.getName(), toTree(f.get(bean), now));
            }
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0
                        || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                Object child = toTree(m.invoke(bean), now);
                if (child == null) node.remove(key); else node.put(key, child);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't write " + bean.getClass().getName() + ": " + e, e);
        }
        return node.isEmpty() ? null : node;
    }

    /** A copy of a stored value, so neither callers nor later writes change each other's data. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> node = newNode();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            node.put((String) e.getKey(), copy(e.getValue()));
        }
        return node;
    }

    /** Reads a stored value as the given class, as Firebase's getValue(Class) does. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> c = boxed(type);
        Object out;
        if (c == Object.class) {
            out = copy(value);
        } else if (c == String.class || c == Boolean.class) {
            out = c.isInstance(value) ? value : fail(value, c);
        } else if (Number.class.isAssignableFrom(c)) {
            out = convertNumber(value, c);
        } else if (Map.class.isAssignableFrom(c)) {
            out = value instanceof Map ? copy(value) : fail(value, c);
        } else if (value instanceof Map) {
            out = toBean((Map<String, Object>) value, c);
        } else {
            out = fail(value, c);
        }
        return (T) out;
    }

    private static Object convertNumber(Object value, Class<?> c) {
        if (!(value instanceof Number)) return fail(value, c);
        Number n = (Number) value;
        if (c == Long.class) return n.longValue();
        if (c == Double.class) return n.doubleValue();
        if (c == Float.class) return n.floatValue();
        if (c == Integer.class) {
            double d = n.doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) return fail(value, c);
            return n.intValue();
        }
        return fail(value, c);
    }

    private static Object toBean(Map<String, Object> node, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<String, Object> e : node.entrySet()) {
                String key = e.getKey();
                Method setter = setter(c, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field f = field(c, key);
                if (f != null) f.set(bean, convert(e.getValue(), f.getType()));
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(c.getName() + " needs a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't read " + c.getName() + ": " + e, e);
        }
    }

    private static Method setter(Class<?> c, String name) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getField(name);
            int mod = f.getModifiers();
            return Modifier.isStatic(mod) || Modifier.isFinal(mod) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Class<?> boxed(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        return c;
    }

    private static Object fail(Object value, Class<?> c) {
        throw new IllegalArgumentException("Failed to convert a value of type "
                + value.getClass().getName() + " to " + c.getName());
    }
}
