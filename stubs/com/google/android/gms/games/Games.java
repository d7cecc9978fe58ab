// Stand-in for Google Play Games (not served). Its calls need a signed-in client, which the
// stand-in GoogleApiClient never is; they do nothing.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    public static final Object API = new Object();
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void increment(GoogleApiClient client, String id, int count) {
        }

        public static void unlock(GoogleApiClient client, String id) {
        }
    }

    public static class Leaderboards {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String id) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
        }

        public static void submitScore(GoogleApiClient client, String id, long score) {
        }
    }
}
