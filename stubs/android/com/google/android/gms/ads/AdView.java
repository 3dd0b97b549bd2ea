// Stand-in for the Google Mobile Ads SDK's AdView: a banner view usable in layout XML. loadAd
// finishes on the main looper and reports onAdLoaded to the listener (none after destroy()); a tap
// on a loaded banner opens its ad (onAdOpened, then onAdLeftApplication).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loading;
    private boolean destroyed;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        loading = true;
        handler.post(() -> {
            if (destroyed || !loading) {
                return;
            }
            loading = false;
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && !destroyed && adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
        return handled;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The stand-in banner does not refresh by itself, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loading = false;
        handler.removeCallbacksAndMessages(null);
    }
}
