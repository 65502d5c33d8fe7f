/*
 * Receives AdClient interstitial events for a Flashlight activity and only logs each one under the
 * tag "TestApp". When an ad is loading, it asks the activity's interstitial, through
 * getAdClientInterstitialAd, whether the ad has loaded and logs the answer.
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
        Log.d("TestApp", "--> Ad received callback (interstitial).");
    }

    @Override
    public void onFailedToReceiveAd(AbstractAdClientView abstractAdClientView) {
        Log.d("TestApp", "--> Ad failed to be received callback (interstitial).");
    }

    @Override
    public void onClickedAd(AbstractAdClientView abstractAdClientView) {
        Log.d("TestApp", "--> Ad show ad screen callback (interstitial).");
    }

    @Override
    public void onClosedAd(AbstractAdClientView abstractAdClientView) {
        Log.d("TestApp", "--> Ad closed callback (interstitial).");
    }

    public void onLoadingAd(AbstractAdClientView abstractAdClientView, String url) {
        if (flashlight.getAdClientInterstitialAd().isAdLoaded()) {
            Log.d("TestApp", "--> Ad loaded (interstitial).");
        } else {
            Log.d("TestApp", "--> Ad not loaded (interstitial).");
        }
    }
}
