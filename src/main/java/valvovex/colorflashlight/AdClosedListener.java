/*
 * Forwards the AdMob interstitial's close event to the Flashlight activity, which then shows the
 * AdClient interstitial; load and open events are ignored.
 */
package valvovex.colorflashlight;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {
    final Flashlight flashlight;

    AdClosedListener(Flashlight flashlight) {
        this.flashlight = flashlight;
    }

    /**
     * Runs when the user dismisses the AdMob interstitial, so the AdClient ad appears only after
     * it.
     */
    @Override
    public void onAdClosed() {
        flashlight.displayInterstitialAdClientAds();
    }
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdOpened() {
    }
}
