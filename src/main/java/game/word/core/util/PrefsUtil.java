/*
 * Static helpers that read and write single values in the prefs returned by
 * RestaurantApp.getPrefs(), so callers need no editor code.
 */
package game.word.core.util;

import android.content.Context;

import com.pelvito.restaurant.RestaurantApp;

/**
 * Reads and writes single values in the app's prefs.
 */
public class PrefsUtil {

    public static boolean getBoolean(Context context, String key) {
        // A key never written reads as false; getInt likewise falls back to 0.
        return RestaurantApp.getPrefs().getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        RestaurantApp.getPrefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return RestaurantApp.getPrefs().getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        RestaurantApp.getPrefs().edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        RestaurantApp.getPrefs().edit().putString(key, value).apply();
    }

    /**
     * The word index of the daily challenge.
     */
    public static int getLevelId(Context context) {
        // Reads 0 until a challenge level has been stored under this key.
        return RestaurantApp.getPrefs().getInt("ChallengeLevel", 0);
    }
}
