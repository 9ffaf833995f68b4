/*
 * Maps model objects to and from org.json objects by reflection, where each non-static,
 * non-synthetic field, inherited ones included, becomes a key of the same name. toJson and
 * fromJson recurse through nested models and lists. parse and serialize are the public entry
 * points and turn any exception into a logged null or empty object.
 */
package com.mirabex.tunekast3.parsers;

import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a model as JSON, one key for each of its fields (strings, numbers, booleans,
 * other models and lists of them).
 */
public class Parser<T> {
    private final Class<T> type;

    public Parser(Class<T> type) {
        this.type = type;
    }

    public T parse(String json) {
        return parse(json, null);
    }

    /**
     * Null when the JSON can't be read as this model.
     */
    public T parse(String json, Object param) {
        try {
            // fromJson builds the model through its no-argument constructor, which must exist but
            // may be private.
            return type.cast(fromJson(type, new JSONObject(json)));
        } catch (Exception e) {
            LogFactory.get().e(Parser.class, "can't parse " + type.getSimpleName(), e);
            // Any failure inside, such as malformed text, a wrong value type or a missing
            // constructor, gives null rather than an exception.
            return null;
        }
    }

    public JSONObject serialize(T item, Object param) {
        try {
            // A null item passes through as null, since casting null doesn't throw; a String,
            // Number, Boolean or List item fails the cast and yields an empty object.
            return (JSONObject) toJson(item);
        } catch (Exception e) {
            LogFactory.get().e(Parser.class, "can't serialize " + type.getSimpleName(), e);
            return new JSONObject();
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Climbs up to but not including Object, so inherited fields are included, with the
        // subclass's fields first.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields and synthetic ones, such as an inner class's reference to its
                // outer instance, are skipped.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    // Opens private fields for the get and set calls in toJson and fromJson.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object toJson(Object value) throws Exception {
        // Leaf values go into JSON as they are; a null field is then dropped by putOpt, so absent
        // and null look the same when read back.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Any List becomes a JSONArray, each element converted the same way.
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                array.put(toJson(element));
            }
            return array;
        }
        // Any other object, nested models included, is converted field by field.
        JSONObject json = new JSONObject();
        for (Field field : fields(value.getClass())) {
            json.putOpt(field.getName(), toJson(field.get(value)));
        }
        return json;
    }

    private static Object fromJson(java.lang.reflect.Type type, Object json) throws Exception {
        // JSON null becomes Java null; for a primitive field, field.set then throws and the parse
        // returns null.
        if (json == JSONObject.NULL) {
            return null;
        }
        // Generic types are taken as lists whose first type argument is the element type, e.g.
        // ArrayList<MenuItem> gives MenuItem; the value must be a JSONArray or the cast throws.
        if (type instanceof ParameterizedType) {
            java.lang.reflect.Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) json;
            // Always an ArrayList, matching the models' ArrayList fields.
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(elementType, array.get(i)));
            }
            return list;
        }
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            // Any JSON value is accepted through toString, e.g. 42 becomes "42" and a nested
            // object becomes its JSON text.
            return json.toString();
        } else if (c == int.class || c == Integer.class) {
            // Numbers are narrowed, e.g. 2.9 becomes 2; a string such as "2" fails the Number
            // cast.
            return ((Number) json).intValue();
        } else if (c == long.class || c == Long.class) {
            return ((Number) json).longValue();
        } else if (c == double.class || c == Double.class) {
            return ((Number) json).doubleValue();
        } else if (c == boolean.class || c == Boolean.class) {
            // Returned as is; a non-Boolean value is only caught when field.set rejects it.
            return json;
        }
        // Types not matched above are treated as models and need a JSON object here.
        JSONObject object = (JSONObject) json;
        java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object model = constructor.newInstance();
        for (Field field : fields(c)) {
            // Keys missing from the JSON leave the field at its constructor value, e.g. an empty
            // list from a field initializer; extra JSON keys are ignored.
            if (object.has(field.getName())) {
                field.set(model, fromJson(field.getGenericType(), object.get(field.getName())));
            }
        }
        return model;
    }
}
