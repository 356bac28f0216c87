/*
 * Initializes the Google Mobile Ads SDK once when the app process starts, before any activity or
 * service runs.
 */
package com.garmeno.PokeCatchHelper;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class PokeCatchHelperApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }
}
