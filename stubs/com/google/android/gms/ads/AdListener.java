// Stand-in for the Google Mobile Ads SDK's AdListener: the app overrides onAdLoaded, which no stand-in ad ever calls.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
