// Stand-in for the VK SDK's VKAccessTokenTracker: told when the current token changes (login,
// logout) once startTracking() was called.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {

    private static final List<VKAccessTokenTracker> TRACKERS = new ArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        synchronized (TRACKERS) {
            if (!TRACKERS.contains(this)) {
                TRACKERS.add(this);
            }
        }
    }

    static void notifyChanged(VKAccessToken oldToken, VKAccessToken newToken) {
        List<VKAccessTokenTracker> copy;
        synchronized (TRACKERS) {
            copy = new ArrayList<>(TRACKERS);
        }
        for (VKAccessTokenTracker t : copy) {
            t.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
