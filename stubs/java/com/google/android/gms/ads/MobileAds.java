// Stand-in for Google Mobile Ads (not served here): SDK start-up, which has nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
