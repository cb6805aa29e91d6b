// Stand-in for play-services-ads (com.google.android.gms.ads), which is not served: initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
