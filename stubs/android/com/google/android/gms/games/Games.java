// Stand-in for Google Play Games' Games entry point: the API/scope for a GoogleApiClient, the
// leaderboards (submitted scores are kept per leaderboard, readable with
// Games.Leaderboards.getSubmittedScores) and the saved-game snapshots (see Snapshots).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    public static final class Leaderboards {

        /** The action of the Intent getLeaderboardIntent gives; the leaderboard id is in EXTRA_LEADERBOARD_ID. */
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
        public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

        private static final Map<String, List<Long>> SCORES = new HashMap<>();

        private Leaderboards() {
        }

        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            List<Long> list = SCORES.get(leaderboardId);
            if (list == null) {
                list = new ArrayList<>();
                SCORES.put(leaderboardId, list);
            }
            list.add(score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        /** Every score submitted to the leaderboard in this process, oldest first. */
        public static synchronized List<Long> getSubmittedScores(String leaderboardId) {
            List<Long> list = SCORES.get(leaderboardId);
            return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
        }
    }
}
