/*
 * Stand-in for Google Mobile Ads' AdListener, with the callback the screens override. No ad is
 * ever loaded, so nothing calls it.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
