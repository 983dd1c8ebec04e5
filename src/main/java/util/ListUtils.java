/*
 * Gives one null-or-empty test for any value type, plus a null check that logs a warning.
 */
package util;

import android.content.Context;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;

/** Null and emptiness checks for lists, strings, maps, JSON arrays and other objects. */
public class ListUtils {

    /**
     * True for null, an empty string, collection, map or JSON array. Any other object is empty
     * only when it is null.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // A string of spaces has a nonzero length, so it is not empty.
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() == 0;
        }
        // Arrays and JSONObject land here, so an empty array or {} counts as non-empty.
        return false;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /** True when the object is there; a missing one is logged with the context's class name. */
    public static boolean checkNotNull(Object value, Context context) {
        if (value == null) {
            // The tag is the caller's class name, or "ListUtils" when there is no context.
            LogUtil.w(context != null ? context.getClass().getSimpleName() : "ListUtils", "object is null");
            return false;
        }
        return true;
    }
}
