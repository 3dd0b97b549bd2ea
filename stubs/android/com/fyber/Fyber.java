// Stand-in for the Fyber SDK's entry point: Fyber.with(appId, activity).withSecurityToken(..).start()
// marks the SDK started, which rewarded-video requests need.
package com.fyber;

import android.app.Activity;

public final class Fyber {

    private static volatile boolean started;

    private final String appId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String token) {
        return this;
    }

    public void start() {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("Fyber app id is missing");
        }
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
