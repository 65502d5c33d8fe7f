// Stand-in for the ad SDK's banner view: a plain empty View, since there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network: nothing loads and nothing is shown. */
    public void loadAd(AdRequest adRequest) {
    }
}
