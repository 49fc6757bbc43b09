/*
 * Stand-in for Google Play Games (see Games).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboard_id", leaderboardId));
    }

    /**
     * Only logs here; the real client submits the score.
     */
    public void submitScore(String leaderboardId, long score) {
        Log.i("Games", "score " + score + " for " + leaderboardId);
    }
}
