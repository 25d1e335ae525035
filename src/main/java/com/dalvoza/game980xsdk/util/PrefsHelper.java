/*
 * Static wrapper over one private SharedPreferences file shared by the whole process; objects are
 * turned into JSON strings by Gson and back. init must run before any other method, because every
 * call uses the prefs field, which is null until then. Writes use apply, so the in-memory values
 * change at once while the disk write is queued.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SDK 的本地存储，对象以 JSON 保存
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "game980x_sdk";

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Takes the application context, so the stored instance holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public static void putObject(String key, Object object) {
        putString(key, gson.toJson(object));
    }

    public static <T> T getObject(String key, Class<T> cls) {
        String json = getString(key);
        // A missing key gives null without calling Gson.
        return json == null ? null : gson.fromJson(json, cls);
    }
}
