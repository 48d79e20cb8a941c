/*
 * Wraps one SharedPreferences file behind static getters and setters and stores arbitrary objects
 * as Gson JSON strings. init must be called before any other method, because every accessor
 * dereferences the preferences field. The primitive puts and remove use apply and return
 * immediately, while putObject uses commit and can report the result.
 */
package com.bravolin.base.library.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences存储(BaseManager.init 时初始化); 对象以JSON保存
 */
public class PreferencesUtils {
    private static SharedPreferences sPreferences;
    /**
     * A single Gson instance is shared by every object read and write.
     */
    private static final Gson sGson = new Gson();

    public interface Callback {
        /**
         * Receives the boolean returned by commit.
         */
        void apply(Boolean success);
    }

    public static void init(Context context, String name) {
        sPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    /**
     * 未保存或解析失败时返回null
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        // Reading with a null default distinguishes a missing key from a stored value.
        String json = sPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return sGson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static void putObject(String key, Object value) {
        putObject(key, value, null);
    }

    /**
     * 同步写入, callback 收到是否写入成功
     */
    public static void putObject(String key, Object value, Callback callback) {
        // Putting a null string removes the key, so passing a null value deletes the entry. commit
        // writes on the calling thread and returns whether the write succeeded.
        boolean success = sPreferences.edit().putString(key, value == null ? null : sGson.toJson(value)).commit();
        if (callback != null) {
            callback.apply(success);
        }
    }

    public static void remove(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
