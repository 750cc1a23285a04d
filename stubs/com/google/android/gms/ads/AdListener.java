/*
 * Stand-in for Google Mobile Ads' AdListener, with the callbacks the screens override. No ad is
 * ever loaded, so nothing calls them.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void a() {
    }
}
