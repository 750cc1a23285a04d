/*
 * Stand-in for Google Mobile Ads' interstitial: no ad is ever loaded (isLoaded() is false), so
 * each screen takes its no-ad branch.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Empty here, whereas the real method starts loading an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
