// Stand-in for the Google Mobile Ads SDK's AdListener: ad lifecycle callbacks, all optional.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
