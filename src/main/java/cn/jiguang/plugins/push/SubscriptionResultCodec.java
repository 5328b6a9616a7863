package cn.jiguang.plugins.push;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/** Converts bundles and nested extras into React Native maps and arrays. */
public final class SubscriptionResultCodec {
    /**
     * Beyond this nesting level values are written as null; for example, a list nested inside 17
     * levels of bundles reaches encode at depth 17 and becomes null.
     */
    private static final int MAX_DEPTH = 16;

    private SubscriptionResultCodec() {
    }

    public static WritableMap fromBundle(Bundle bundle) {
        return bundleMap(bundle, 0);
    }

    private static WritableMap bundleMap(Bundle bundle, int depth) {
        WritableMap map = Arguments.createMap();
        if (bundle == null || depth > MAX_DEPTH) return map;
        for (String key : bundle.keySet()) {
            // Extras whose key begins with "intent_" are left out of the result.
            if (key.startsWith("intent_")) continue;
            put(map, key, bundle.get(key), depth + 1);
        }
        return map;
    }

    private static Object encode(Object value, int depth) {
        if (depth > MAX_DEPTH) return null;
        // A nested Bundle keeps the same depth here because bundleMap adds one for each of its
        // entries.
        if (value instanceof Bundle) return bundleMap((Bundle) value, depth);
        if (value instanceof Map) {
            WritableMap nested = Arguments.createMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Non-String keys are skipped, since WritableMap only takes string keys.
                if (entry.getKey() instanceof String && !((String) entry.getKey()).startsWith("intent_")) {
                    put(nested, (String) entry.getKey(), entry.getValue(), depth + 1);
                }
            }
            return nested;
        }
        // Object and primitive arrays are read through reflection, so an int[] and a List<Integer>
        // both become a JS array.
        if (value instanceof List || (value != null && value.getClass().isArray())) {
            WritableArray array = Arguments.createArray();
            boolean isList = value instanceof List;
            int length = isList ? ((List<?>) value).size() : Array.getLength(value);
            for (int index = 0; index < length; index++) {
                Object element = isList ? ((List<?>) value).get(index) : Array.get(value, index);
                push(array, encode(element, depth + 1));
            }
            return array;
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        // Any other type, such as Character or Parcelable, is written as null rather than dropped,
        // so the key or array slot still appears.
        return null;
    }

    /**
     * Integer, Short and Byte are stored as ints; Long, Float, Double and any other Number are
     * stored as doubles, so a Long of 5 arrives as 5.0.
     */
    private static void put(WritableMap map, String key, Object value, int depth) {
        Object encoded = encode(value, depth);
        if (encoded == null) map.putNull(key);
        else if (encoded instanceof String) map.putString(key, (String) encoded);
        else if (encoded instanceof Boolean) map.putBoolean(key, (Boolean) encoded);
        else if (encoded instanceof Integer || encoded instanceof Short || encoded instanceof Byte)
            map.putInt(key, ((Number) encoded).intValue());
        else if (encoded instanceof Number) map.putDouble(key, ((Number) encoded).doubleValue());
        else if (encoded instanceof WritableMap) map.putMap(key, (WritableMap) encoded);
        else if (encoded instanceof WritableArray) map.putArray(key, (WritableArray) encoded);
    }

    /**
     * Mirrors put for array elements; a null from encode, including from a char array element,
     * becomes a JS null.
     */
    private static void push(WritableArray array, Object value) {
        if (value == null) array.pushNull();
        else if (value instanceof String) array.pushString((String) value);
        else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
        else if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            array.pushInt(((Number) value).intValue());
        else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
        else if (value instanceof WritableMap) array.pushMap((WritableMap) value);
        else if (value instanceof WritableArray) array.pushArray((WritableArray) value);
    }
}
