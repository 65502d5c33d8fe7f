// Stand-in for the ad SDK's interstitial: there is no ad network here, so every load reports to
// the listener that no ad was received, and no ad is ever loaded or shown.
package com.adclient.android.sdk.view;

import android.content.Context;

import com.adclient.android.sdk.listeners.ClientAdListener;

public class AdClientInterstitial extends AbstractAdClientView {
    private ClientAdListener clientAdListener;

    public AdClientInterstitial(Context context) {
        super(context);
    }

    public void setClientAdListener(ClientAdListener clientAdListener) {
        this.clientAdListener = clientAdListener;
    }

    public void load() {
        if (clientAdListener != null) {
            clientAdListener.onFailedToReceiveAd(this);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
