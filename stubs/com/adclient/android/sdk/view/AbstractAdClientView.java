// Stand-in for the ad SDK's base view of this name.
package com.adclient.android.sdk.view;

import android.content.Context;
import android.view.View;

public abstract class AbstractAdClientView extends View {
    protected AbstractAdClientView(Context context) {
        super(context);
    }
}
