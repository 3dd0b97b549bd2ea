/*
 * Reports analytics events and errors. logEvent copies the caller's parameters and adds the
 * player's level, rubles, coins and moves when both the game manager and the user-data manager
 * exist. It then sends the same map to Firebase Analytics as a Bundle and to Flurry. logError goes
 * to Flurry only.
 */
package com.zalrotro.schoolboy.api;

import android.os.Bundle;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static Bundle fromHashMap(final HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        for (String param : params.keySet()) {
            bundle.putString(param, params.get(param));
        }

        return bundle;
    }

    public static void logError(final String errorMessage, final Throwable error) {
        // The message doubles as the Flurry error id.
        FlurryAgent.onError(errorMessage, errorMessage, error);
    }

    public static void logEvent(final String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(final String eventId, final Map<String, String> params) {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance());

        // Copied so the caller's map is never changed; a null params gives an empty map.
        HashMap<String, String> map = new HashMap<>();
        if (params != null) {
            map = new HashMap<>(params);
        }

        GameManager gm = App.getInstance().getGameManager();
        UserDataManager dm = App.getInstance().getUserDataManager();
        // These four keys overwrite any caller values of the same name, and they are left out
        // entirely before both managers exist.
        if (gm != null && dm != null) {
            map.put("level", String.valueOf(gm.getCurrentLevel().getLevel()));
            map.put("rubles", String.valueOf(dm.getRubParam().getValue()));
            map.put("coins", String.valueOf(dm.getGoldParam().getValue()));
            map.put("moves", String.valueOf(dm.getStepsParam().getValue()));
        }

        firebaseAnalytics.logEvent(eventId, fromHashMap(map));

        FlurryAgent.logEvent(eventId, map);
    }
}
