/*
 * Keeps one process-wide wrapper around a private SharedPreferences file, so any code can read and
 * write simple values by key. init must run before getInstance, which returns null until then, and
 * before the static saveList, which goes through getInstance. Reads fall back to null, 0 or false
 * when a key is missing. Writes use apply, so the in-memory value changes at once and reaches disk
 * later.
 */
package com.belbevo.plicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.List;

/**
 * The app's SharedPreferences ("PlickerPreferences"). init is called by PlickerApplication.
 */
public class PreferenceService {

    private static final String PREFERENCES_NAME = "PlickerPreferences";

    /** Cleared when the app is opened from a notification. */
    public static boolean launchFlag = true;

    private static PreferenceService instance;

    private final SharedPreferences preferences;

    private PreferenceService(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Holding the application context keeps the singleton from pinning whichever activity or
        // service passed its context in.
        instance = new PreferenceService(context.getApplicationContext());
    }

    public static PreferenceService getInstance() {
        return instance;
    }

    /** Stores the list as a JSON array string. */
    public static void saveList(String key, List<String> list, Context context) {
        // The list is written as JSON array text, for example ["a","b"], so a caller reads it back
        // with getString and parses it as a JSONArray.
        getInstance().putString(key, new JSONArray(list).toString());
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
