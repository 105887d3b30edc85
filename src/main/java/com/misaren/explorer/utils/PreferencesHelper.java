/*
 * Stores simple values, plus objects or lists serialised to JSON by Gson, in one private
 * SharedPreferences file reached through a lazily created singleton. Each accessor asks the
 * application for the file again. Each write goes through edit().apply(), so it returns before the
 * data reaches disk but later reads see it at once. The object and list helpers are built on
 * putString and getString, so a key written as JSON must be read back with a matching type.
 */
package com.misaren.explorer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.misaren.explorer.MainApp;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 封装；对象和列表以 JSON 保存。每次都取当前 Application 的 SharedPreferences（系统会缓存它）。
 */
public class PreferencesHelper {

    private static final String FILE_NAME = "explorer_preferences";
    private static PreferencesHelper sInstance;

    private final Gson mGson = new Gson();

    /**
     * Synchronized so that two threads calling this for the first time still create only one
     * instance.
     */
    public static synchronized PreferencesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PreferencesHelper();
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        return MainApp.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public void putObject(String key, Object object) {
        // A null object stores a null string, which SharedPreferences treats as removing the key,
        // so getObject then returns null.
        putString(key, object == null ? null : mGson.toJson(object));
    }

    public <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        return json == null ? null : mGson.fromJson(json, cls);
    }

    /** null 列表会删除该键 */
    public <T> void setDataList(String key, List<T> list) {
        if (list == null) {
            remove(key);
        } else {
            putString(key, mGson.toJson(list));
        }
    }

    public <T> List<T> getDataList(String key, Class<T> cls) {
        // The result is never null: it is an empty list when the key is missing.
        List<T> list = new ArrayList<>();
        String json = getString(key, null);
        if (json != null) {
            // Each element is converted with cls on its own, because erasure hides the element
            // type of List<T>. For example, [{"a":1},{"a":2}] yields two cls instances. Stored
            // text that is not a JSON array makes getAsJsonArray throw.
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                list.add(mGson.fromJson(element, cls));
            }
        }
        return list;
    }
}
