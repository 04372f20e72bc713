/*
 * Reads and writes single values in a named SharedPreferences file opened in private mode. The
 * runtime type of the value passed in picks the typed getter or setter. Each call opens the file
 * by name again, so the class holds no state between calls.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * The type of the default picks the getter, so a default of 3 reads an int and 3L reads a
     * long. A null default, or one of any other type, returns null without reading.
     */
    public static Object get(Context context, String name, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        Object value = null;
        if (defaultValue instanceof String) {
            value = preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = preferences.getInt(key, (int) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = preferences.getFloat(key, (float) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (long) defaultValue);
        }

        return value;
    }

    /**
     * The five boxed types are stored natively; any other object is stored as its toString() text,
     * and a null value throws NullPointerException in that branch.
     */
    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get made right after already sees the new value.
        editor.apply();
    }

}
