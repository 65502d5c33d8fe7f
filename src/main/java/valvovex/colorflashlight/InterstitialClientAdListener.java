/*
 * Logs each callback of the AdClient interstitial under the tag TestApp and does nothing else with
 * them. It holds the Flashlight activity only so onLoadingAd can ask the activity's
 * AdClientInterstitial whether its ad has loaded, and log either result.
 */
package valvovex.colorflashlight;

import android.util.Log;

import com.adclient.android.sdk.listeners.ClientAdListener;
import com.adclient.android.sdk.view.AbstractAdClientView;

class InterstitialClientAdListener implements ClientAdListener {
    final Flashlight flashlight;

    InterstitialClientAdListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    @Override
    public void onReceivedAd(AbstractAdClientView abstractAdClientView) {
        String message = "--> Ad received callback (interstitial).";
        Log.d("TestApp", message);
    }

    @Override
    public void onFailedToReceiveAd(AbstractAdClientView abstractAdClientView) {
        String message = "--> Ad failed to be received callback (interstitial).";
        Log.d("TestApp", message);
    }

    @Override
    public void onClickedAd(AbstractAdClientView abstractAdClientView) {
        String message = "--> Ad show ad screen callback (interstitial).";
        Log.d("TestApp", message);
    }

    @Override
    public void onClosedAd(AbstractAdClientView abstractAdClientView) {
        String message = "--> Ad closed callback (interstitial).";
        Log.d("TestApp", message);
    }

    /**
     * Checks the load state on the activity's own interstitial, not on the view passed in; the url
     * is not used.
     */
    public void onLoadingAd(AbstractAdClientView abstractAdClientView, String url) {
        if (flashlight.getAdClientInterstitialAd().isAdLoaded()) {
            Log.d("TestApp", "--> Ad loaded (interstitial).");
        } else {
            Log.d("TestApp", "--> Ad not loaded (interstitial).");
        }
    }
}
