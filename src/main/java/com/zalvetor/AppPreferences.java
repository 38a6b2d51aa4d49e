/*
 * Holds the app's settings in static fields that load() copies from a SharedPreferences store,
 * using a default for each absent key; the fields keep their last loaded values until load runs
 * again and read as false or null before the first call.
 */
package com.zalvetor;

import android.content.SharedPreferences;

public class AppPreferences {
    public static boolean radiansMode;
    public static boolean checkForUpdates;
    public static boolean slowAssistanceMessages;
    public static boolean rotateScientific;
    public static boolean casioStylePercentage;
    public static boolean vibrateFeedback;
    public static String theme;
    public static String numberFormat;
    public static String locale;

    public static void load(SharedPreferences prefs) {
        // angleType is stored as a string; any value other than "radians", including the default
        // "degrees", leaves radiansMode false.
        radiansMode = prefs.getString("angleType", "degrees").equals("radians");
        checkForUpdates = prefs.getBoolean("checkForUpdates", true);
        slowAssistanceMessages = prefs.getBoolean("slowAsistanceMessages", true);
        rotateScientific = prefs.getBoolean("rotateScientific", true);
        casioStylePercentage = prefs.getBoolean("casioStylePercentage", false);
        vibrateFeedback = prefs.getBoolean("vibrateFeedback", true);
        theme = prefs.getString("theme", "Watermelon");
        numberFormat = prefs.getString("numberFormat", "Auto");
        locale = prefs.getString("locale", "auto");
    }
}
