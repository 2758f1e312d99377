/*
 * Static getters and setters over Android SharedPreferences, each opened in private mode from the
 * Context that Utils.getApp() returns. Every type has a two-argument form using the "SP_Default"
 * file and a three-argument form that names the file. Each call fetches the preferences anew, but
 * the platform returns the same cached instance for a name within a process. Writes go through
 * commit, which blocks until the value is on disk and returns whether it succeeded.
 */
package com.ixrador.jxiaoxi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public final class SharedPreferenceUtils {

    // 默认存储
    private static final String DEFAULT = "SP_Default";

    /**
     * Throws so the class cannot be instantiated, even by reflection.
     */
    private SharedPreferenceUtils() {
        throw new IllegalStateException();
    }

    public static int getInt(@NonNull String key, int defaultValue) {
        return getInt(DEFAULT, key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is absent. A key stored under another type makes the
     * platform getter throw ClassCastException.
     */
    public static int getInt(@NonNull String name, String key, int defaultValue) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static float getFloat(@NonNull String key, float defaultValue) {
        return getFloat(DEFAULT, key, defaultValue);
    }

    /**
     * A value saved with putFloat must be read here; getInt or getLong on the same key throw
     * instead of converting.
     */
    public static float getFloat(@NonNull String name, String key, float defaultValue) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getLong(DEFAULT, key, defaultValue);
    }

    public static long getLong(@NonNull String name, String key, long defaultValue) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return getBoolean(DEFAULT, key, defaultValue);
    }

    public static boolean getBoolean(@NonNull String name, String key, boolean defaultValue) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(@NonNull String key, String defaultValue) {
        return getString(DEFAULT, key, defaultValue);
    }

    /**
     * defaultValue may be null, in which case a missing key yields null.
     */
    public static String getString(@NonNull String name, String key, String defaultValue) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static boolean putInt(@NonNull String key, int value) {
        return putInt(DEFAULT, key, value);
    }

    /**
     * Each put opens its own editor and commits one key, so writing several keys this way costs
     * one disk write per key.
     */
    public static boolean putInt(@NonNull String name, @NonNull String key, int value) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.edit().putInt(key, value).commit();
    }

    public static boolean putFloat(@NonNull String key, float value) {
        return putFloat(DEFAULT, key, value);
    }

    public static boolean putFloat(@NonNull String name, @NonNull String key, float value) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.edit().putFloat(key, value).commit();
    }

    public static boolean putLong(@NonNull String key, long value) {
        return putLong(DEFAULT, key, value);
    }

    public static boolean putLong(@NonNull String name, @NonNull String key, long value) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.edit().putLong(key, value).commit();
    }

    public static boolean putBoolean(@NonNull String key, boolean value) {
        return putBoolean(DEFAULT, key, value);
    }

    public static boolean putBoolean(@NonNull String name, @NonNull String key, boolean value) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean putString(@NonNull String key, String value) {
        return putString(DEFAULT, key, value);
    }

    /**
     * A null value makes the editor remove the key, so a later getString returns its default.
     */
    public static boolean putString(@NonNull String name, @NonNull String key, String value) {
        SharedPreferences preferences =  Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.edit().putString(key, value).commit();
    }
}
