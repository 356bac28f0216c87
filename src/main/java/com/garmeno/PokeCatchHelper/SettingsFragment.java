/*
 * Shows the preference screen from R.xml.preferences and hides some of its entries. pref_build and
 * pref_secret_code are always hidden. The debug, file-logging and ads entries stay visible only
 * when the IsTest argument from SettingsActivity is true.
 */
package com.garmeno.PokeCatchHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {

    private SettingsListener listener;
    Context context;

    public interface SettingsListener {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Bundle bundle = this.getArguments();
        // getArguments must not be null here; SettingsActivity always sets it.
        boolean isTest = bundle.getBoolean("IsTest", false);
        setPreferencesFromResource(R.xml.preferences, rootKey);

        context = getPreferenceManager().getContext();

        hidePreference("pref_build");
        hidePreference("pref_secret_code");

        if (!isTest) {
            hidePreference("pref_debug_features");
            hidePreference("pref_file_logging");
            hidePreference("pref_show_ads");
        }
    }

    /**
     * The key must exist in the preference XML, since findPreference's result is used without a
     * check.
     */
    void hidePreference(String key) {
        Preference pref = findPreference(key);
        if (pref.isVisible()) {
            pref.setVisible(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
