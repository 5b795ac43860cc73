/*
 * Wraps one SharedPreferences with a single shared editor. put and remove only stage changes, and
 * nothing is stored until commit, which writes synchronously on the calling thread. Reads go to
 * the preferences directly, so staged values stay invisible until committed.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferencesHelper(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        // The editor is created once, so changes staged across several calls are saved together by
        // one commit.
        this.editor = preferences.edit();
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void put(String key, int value) {
        editor.putInt(key, value);
    }

    public void put(String key, long value) {
        editor.putLong(key, value);
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    public void commit() {
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Unlike the other getters, this takes no default and reads a missing key as 0.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
