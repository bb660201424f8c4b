/*
 * Stand-in for the ads SDK's InterstitialAd (ads are not rebuilt here): no ad is ever loaded.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
