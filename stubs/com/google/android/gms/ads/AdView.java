// Stand-in for the ads SDK: the real library is an ad service that can't be had here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner that a layout can hold. loadAd fetches nothing.
 */
public class AdView extends View {
    /**
     * A plain View here, unlike the ads library's AdView, which is a ViewGroup.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
