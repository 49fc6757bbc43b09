/*
 * Sends progress events to Firebase Analytics. When a Google account is signed in, it also posts
 * scores and unlocks achievements through Google Play Games. Each log method ends in logEvent with
 * a fixed event name, and each unlock method passes a string resource id to unlock. The methods
 * are static and keep no state, so their call order does not matter.
 */
package game.word.core;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvito.shadow.R;

/**
 * Reports the player's progress to analytics and, when signed in, to the game services.
 */
public class ConsumeHelper {

    public static void logLevelComplete(Activity activity, int level) {
        Bundle params = new Bundle();
        // The level number goes both into the event's parameters and, below, into the leaderboard
        // as the score.
        params.putInt("level", level);
        logEvent(activity, "level_complete", params);
        // Without a signed-in account the score is skipped silently, and only the analytics event
        // is sent.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            // The submitted score is the level number itself: finishing level 12 submits 12.
            Games.getLeaderboardsClient(activity, account)
                    .submitScore(activity.getString(R.string.leaderboard_id), level);
        }
    }

    public static void logNextLevel(Activity activity) {
        logEvent(activity, "next_level", null);
    }

    public static void logResume(Activity activity) {
        logEvent(activity, "game_resume", null);
    }

    public static void logRevealLetter(Activity activity) {
        logEvent(activity, "reveal_letter", null);
    }

    public static void logRevealWord(Activity activity) {
        logEvent(activity, "reveal_word", null);
    }

    public static void logShare(Activity activity) {
        logEvent(activity, "share", null);
    }

    public static void onLastLevelSkipped(Activity activity) {
        logEvent(activity, "last_level_skipped", null);
    }

    public static void onPurchaseConsumed(Activity activity) {
        logEvent(activity, "purchase_consumed", null);
    }

    public static void unlockNoHintsAchievement(Activity activity) {
        unlock(activity, R.string.achievement_id_no_hints);
    }

    public static void unlockAchievement1(Activity activity) {
        unlock(activity, R.string.achievement_id_1);
    }

    public static void unlockAchievement2(Activity activity) {
        unlock(activity, R.string.achievement_id_2);
    }

    public static void unlockAchievement3(Activity activity) {
        unlock(activity, R.string.achievement_id_3);
    }

    public static void unlockAchievement4(Activity activity) {
        unlock(activity, R.string.achievement_id_4);
    }

    public static void unlockAchievement5(Activity activity) {
        unlock(activity, R.string.achievement_id_5);
    }

    private static void logEvent(Activity activity, String event, Bundle params) {
        // A null params bundle logs the event with no parameters attached.
        FirebaseAnalytics.getInstance(activity).logEvent(event, params);
    }

    private static void unlock(Activity activity, int achievementId) {
        // The sign-in is checked on each call. An achievement earned while signed out is skipped
        // and not retried by this class.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            // The resource id is resolved to its string, which is the achievement id the client
            // expects.
            Games.getAchievementsClient(activity, account).unlock(activity.getString(achievementId));
        }
    }
}
