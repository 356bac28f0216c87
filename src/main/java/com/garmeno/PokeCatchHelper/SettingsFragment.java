package com.garmeno.PokeCatchHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;

public class SettingsFragment extends android.support.v7.preference.g {

    private SettingsListener listener;
    Context context;

    public interface SettingsListener {
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        Bundle bundle = this.i();
        // The IsTest argument is set by SettingsActivity and defaults to false when absent.
        boolean isTest = bundle.getBoolean("IsTest", false);
        int layout = R.xml.preferences;
        a(layout, rootKey);

        context = c().H();

        // Build and secret code are always hidden. The debug, logging and ads entries show only
        // when IsTest is true.
        hidePreference("pref_build");
        hidePreference("pref_secret_code");

        if (!isTest) {
            hidePreference("pref_debug_features");
            hidePreference("pref_file_logging");
            hidePreference("pref_show_ads");
        }
    }

    void hidePreference(String key) {
        Preference pref = a(key);
        if (pref.B()) {
            pref.a(false);
        }
    }

    @Override
    public void d() {
        super.d();
        listener = null;
    }
}
