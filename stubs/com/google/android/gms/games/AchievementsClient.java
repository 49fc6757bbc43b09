/*
 * Stand-in for Google Play Games (see Games).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    /**
     * Only logs; the real client unlocks it.
     */
    public void unlock(String achievementId) {
        Log.i("Games", "unlock " + achievementId);
    }
}
