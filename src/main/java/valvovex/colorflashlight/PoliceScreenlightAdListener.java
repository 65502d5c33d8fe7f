/*
 * Logs each interstitial ad event of PoliceScreenlight under one debug tag. No callback changes
 * app state, and only the loading callback reads anything back from the activity.
 */
package valvovex.colorflashlight;

import android.util.Log;

import com.adclient.android.sdk.listeners.ClientAdListener;
import com.adclient.android.sdk.view.AbstractAdClientView;

class PoliceScreenlightAdListener implements ClientAdListener {
    /**
     * Held so that onLoadingAd can reach the activity's interstitial.
     */
    final PoliceScreenlight activity;

    PoliceScreenlightAdListener(PoliceScreenlight activity) {
        this.activity = activity;
    }

    public void onReceivedAd(AbstractAdClientView view) {
        Log.d("TestApp", "--> Ad received callback (interstitial).");
    }

    public void onFailedToReceiveAd(AbstractAdClientView view) {
        Log.d("TestApp", "--> Ad failed to be received callback (interstitial).");
    }

    public void onClickedAd(AbstractAdClientView view) {
        Log.d("TestApp", "--> Ad show ad screen callback (interstitial).");
    }

    public void onLoadingAd(AbstractAdClientView view, String str) {
        // Asks the interstitial, through the activity getter, whether an ad is ready, and logs
        // which case holds.
        if (activity.getAdClientInterstitialAd().isAdLoaded()) {
            Log.d("TestApp", "--> Ad loaded (interstitial).");
        } else {
            Log.d("TestApp", "--> Ad not loaded (interstitial).");
        }
    }

    public void onClosedAd(AbstractAdClientView view) {
        Log.d("TestApp", "--> Ad closed callback (interstitial).");
    }
}
