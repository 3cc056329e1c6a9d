/*
 * Wraps a preference file by name only. Every read and write looks the file up again through the
 * app context, so any number of PrefsStore objects for one name share the same data. Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppContext;

/**
 * One wrapper over a named SharedPreferences file of the app.
 */
public class PrefsStore {

    private final String name;

    private PrefsStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(String name) {
        return new PrefsStore(name);
    }

    public static PrefsStore getDefault() {
        // The same file name that PreferenceManager.getDefaultSharedPreferences uses, so values
        // are shared with that API.
        return getInstance(AppContext.getContext().getPackageName() + "_preferences");
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // Reading a key stored with another type throws ClassCastException rather than returning
        // the default.
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
