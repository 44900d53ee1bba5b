/*
 * Reads and writes app preferences, choosing the typed `SharedPreferences` call from the value's
 * runtime class name: String, Integer, Boolean, Float or Long. Any other type is skipped when
 * writing and comes back as the default when reading. The bound device address is kept in the
 * `user_config` file through the application instance.
 */
package com.gardadex.common.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardadex.bodyfatscale.MyApplication;

import java.util.Map;
import java.util.Set;

public class SPUtils {

    public static final String SK = "sk";
    public static final String TOKEN = "token";
    public final static String USER_FILE = "user_config";
    /**
     * Private, so the address is reached only through the two accessor methods at the end of the
     * file.
     */
    private final static String BANDED_DEVICE = "banded_device";
    public static final String DEFAULT_BIND_DEVICE_ADDRESS = "";

    public static Object getParam(String fileName, Context ctx, String key,
                                  Object defaultValue) {
        // The type comes from `defaultValue`, so a null default throws `NullPointerException`. A
        // stored value of another type makes `SharedPreferences` throw `ClassCastException`.
        String simpleName = defaultValue.getClass().getSimpleName();
        // The same file name gives the same preferences whether the context is an activity or the
        // application.
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if ("String".equals(simpleName)) {
            return sp.getString(key, (String) defaultValue);
        } else if ("Integer".equals(simpleName)) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(simpleName)) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(simpleName)) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(simpleName)) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Reached for any type not listed, such as Double, and the stored value is never read.
        return defaultValue;
    }

    public static void setParam(String fileName, Context ctx, String key,
                                Object value) {
        String simpleName = value.getClass().getSimpleName();
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(simpleName)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(simpleName)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(simpleName)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(simpleName)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(simpleName)) {
            editor.putLong(key, (Long) value);
        }
        // `apply` writes asynchronously and reports nothing; an unsupported type still applies an
        // empty edit.
        editor.apply();
    }
    public static boolean setParams(String fileName, Context ctx, Map<String, Object> params) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<Map.Entry<String, Object>> sets = params.entrySet();
        for (Map.Entry<String, Object> entry : sets) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // A null value throws here, before anything is committed.
            String simpleName = value.getClass().getSimpleName();
            if ("String".equals(simpleName)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(simpleName)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(simpleName)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(simpleName)) {
                editor.putFloat(key, (Float) value);
            } else if ("Long".equals(simpleName)) {
                editor.putLong(key, (Long) value);
            }
        }
        // `commit` writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
    /**
     * A null address throws, because `setParam` calls `getClass()` on the value.
     */
    public static void setBandedDeviceAddress(String address) {
        SPUtils.setParam(USER_FILE, MyApplication.getInstance(), BANDED_DEVICE, address);
    }
    /**
     * Returns the empty string when no address has been saved.
     */
    public static String getBandedDeviceAddress() {
        return (String) SPUtils.getParam(USER_FILE, MyApplication.getInstance(),
                BANDED_DEVICE, DEFAULT_BIND_DEVICE_ADDRESS);
    }
}
