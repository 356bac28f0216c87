// Stand-in for the ads SDK: the real library is an ad service that can't be had here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Stand-in: there is no ad service to set up, so nothing is done.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
