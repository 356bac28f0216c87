/*
 * Reads single values from the app's default shared preferences and returns the given default when
 * the key is absent; TimingTracker uses it for pref_file_logging and pref_debug_features.
 */
package com.garmeno.PokeCatchHelper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static String getStringPref(Context context, String prefName, String defaultValue) {
        SharedPreferences preferences =
                android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  preferences.getString(prefName, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String prefName, boolean defaultValue) {
        SharedPreferences preferences =
                android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  preferences.getBoolean(prefName, defaultValue);
    }
}
