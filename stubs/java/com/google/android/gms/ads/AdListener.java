// Stand-in for play-services-ads (com.google.android.gms.ads), which is not served: ad events (all empty).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
