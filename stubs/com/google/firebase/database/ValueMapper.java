// Stand-in for Firebase Realtime Database (not served): turns values and model objects into the
// in-process tree's JSON-like values and back, through public fields, getters and setters,
// honouring @PropertyName and @Exclude.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {

    /** Keys that are whole numbers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asIndex(a);
        Integer y = asIndex(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private ValueMapper() {
    }

    private static Integer asIndex(String key) {
        try {
            int index = Integer.parseInt(key);
            return String.valueOf(index).equals(key) ? index : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = newNode();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            node.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    /** Order of values: null, false, true, numbers, strings, then nodes. */
    static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0) {
            return byType;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    /** A value as stored: null, a node map, String, Long, Double or Boolean. Empty nodes are null. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, (String) entry.getKey(), toTree(entry.getValue()));
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    if (isGetter(method)) {
                        putChild(node, propertyName(method), toTree(method.invoke(value)));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (isMapped(field)) {
                        putChild(node, propertyName(field), toTree(field.get(value)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }

    /** A stored value as the given type; a model class is filled through its fields, then setters. */
    static Object fromTree(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // A long beyond int range is silently truncated by intValue in this stub, unlike
            // Firebase, which throws a DatabaseException for a number out of 32-bit range.
            return number(value, type).intValue();
        }
        if (type == long.class || type == Long.class) {
            return number(value, type).longValue();
        }
        if (type == double.class || type == Double.class) {
            return number(value, type).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number(value, type).floatValue();
        }
        if (type == boolean.class) {
            return fromTree(value, Boolean.class);
        }
        if (type.isEnum() && value instanceof String) {
            return enumValue(type, (String) value);
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (!(value instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                setProperty(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't create " + type.getName(), e);
        }
    }

    private static Number number(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        return (Number) value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class type, String name) {
        return Enum.valueOf(type, name);
    }

    /** A key with no field or setter of that name is skipped. */
    private static void setProperty(Object bean, String key, Object value) throws ReflectiveOperationException {
        for (Field field : bean.getClass().getFields()) {
            if (isMapped(field) && propertyName(field).equals(key)) {
                Object converted = fromTree(value, field.getType());
                if (converted != null || !field.getType().isPrimitive()) {
                    field.set(bean, converted);
                }
                return;
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            if (isSetter(method) && propertyName(method).equals(key)) {
                Object converted = fromTree(value, method.getParameterTypes()[0]);
                if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                    method.invoke(bean, converted);
                }
                return;
            }
        }
    }

    private static boolean isMapped(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.isAnnotationPresent(Exclude.class);
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        return !Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                && method.getDeclaringClass() != Object.class && !method.isAnnotationPresent(Exclude.class)
                && (name.startsWith("get") && name.length() > 3
                    || name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class);
    }

    private static boolean isSetter(Method method) {
        return !Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                && method.getName().startsWith("set") && method.getName().length() > 3
                && !method.isAnnotationPresent(Exclude.class);
    }

    private static String propertyName(Member member) {
        PropertyName annotation = ((java.lang.reflect.AccessibleObject) member).getAnnotation(PropertyName.class);
        if (annotation != null) {
            return annotation.value();
        }
        String name = member.getName();
        if (member instanceof Method) {
            name = name.substring(name.startsWith("is") ? 2 : 3);
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }
        return name;
    }
}
