// Stand-in for the Fyber SDK's RewardedVideoRequester: request() answers on the main looper with
// onAdAvailable(Intent) (ACTION_SHOW_VIDEO) once Fyber was started, else onRequestError. The host
// plays the video: it answers the Intent with RESULT_OK and EXTRA_ENGAGEMENT_STATUS set to
// STATUS_FINISHED (watched to the end) or STATUS_ABORTED (closed early).
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;

public final class RewardedVideoRequester {

    public static final String ACTION_SHOW_VIDEO = "com.fyber.ads.SHOW_REWARDED_VIDEO";
    public static final String EXTRA_ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
    public static final String STATUS_FINISHED = "CLOSE_FINISHED";
    public static final String STATUS_ABORTED = "CLOSE_ABORTED";

    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        final boolean started = Fyber.isStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                callback.onAdAvailable(new Intent(ACTION_SHOW_VIDEO));
            } else {
                callback.onRequestError(RequestError.SDK_NOT_STARTED);
            }
        });
    }
}
