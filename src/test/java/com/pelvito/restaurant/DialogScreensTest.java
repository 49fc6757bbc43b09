/*
 * Opens the success, not-enough-coins, skip-level and all-levels screens one at a time and checks
 * their buttons against the shared preferences Level, NoLevels, SavedLevel, SelectedLetters and
 * Money. Money reads as 500 when unset. start builds a screen from extras and lets 700 ms of
 * main-thread time pass. level supplies a finished level number and its label.
 */
package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest extends GameTestSupport {

    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runFor(700);
        return activity;
    }

    private static Intent level(int level, String label) {
        return new Intent().putExtra("success_level", level).putExtra("Label_", label);
    }

    private static SharedPreferences prefs() {
        return RestaurantApp.getPrefs();
    }

    @Test
    public void everyNinthLevelTheRateButtonOpensTheStoreAndRewardsOnce() {
        // At Level 9 the rate button shows. Two taps open the store page both times but reward
        // only once, so money goes from 500 to 600.
        prefs().edit().putInt("Level", 9).apply();
        SuccessActivity success = start(SuccessActivity.class, level(8, "Pizzeria"));
        assertEquals(View.VISIBLE, success.rateAppButton.getVisibility());
        for (int i = 0; i < 2; i++) {
            tap(success.rateAppButton);
            assertEquals("https://play.google.com/store/apps/details?id=com.pelvito.shadow", started(success).getDataString());
        }
        assertEquals(600, money());

        // Level 10 hides the button, while Level 9 here and Level 18 in the next test show it.
        prefs().edit().putInt("Level", 10).apply();
        assertEquals(View.GONE, start(SuccessActivity.class, level(9, "Stadium")).rateAppButton.getVisibility());
    }

    @Test
    public void rateOfflineOnlyToasts() {
        prefs().edit().putInt("Level", 18).apply();
        SuccessActivity success = start(SuccessActivity.class, level(17, "Pizzeria"));
        // goOffline clears the active network, so the tap only shows a toast and money stays at
        // the unset 500.
        goOffline();
        tap(success.rateAppButton);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(500, money());
    }

    @Test
    public void challengeClaimGivesThousandCoinsOnce() {
        // The challenge extra hides the next-level button and shows a 1,000 coin reward. The claim
        // pays only on the first tap: 500 + 1000 = 1500.
        SuccessActivity success = start(SuccessActivity.class, new Intent().putExtra("challenge", "challenge").putExtra("Label_", "Bakery"));
        assertEquals(View.GONE, success.nextLevelButton.getVisibility());
        assertEquals("1,000", success.successCoinsText.getText().toString());
        tap(success.claimChallengeButton);
        tap(success.claimChallengeButton);
        assertEquals(1500, money());
    }

    @Test
    public void notEnoughCoinsShopOpensTheShopAfterTheExitAnimation() {
        NotEnoughCoinsActivity dialog = start(NotEnoughCoinsActivity.class, level(3, "Castle"));
        assertEquals(View.VISIBLE, dialog.shopButton.getVisibility());
        tap(dialog.shopButton);
        // The 700 ms let the exit finish before the test checks for the shop's intent.
        runFor(700);
        assertTrue(dialog.isFinishing());
        assertEquals(InAppActivity.class.getName(), started(dialog).getComponent().getClassName());
    }

    @Test
    public void notEnoughCoinsCancelClosesAndKeepsTheLevel() {
        prefs().edit().putInt("NoLevels", 14).putInt("Level", 3).apply();
        NotEnoughCoinsActivity dialog = start(NotEnoughCoinsActivity.class, level(3, "Castle"));
        tap(dialog.cancelShopButton);
        runFor(700);
        assertTrue(dialog.isFinishing());
        // Cancel hides the alert layout and finishes without touching Level.
        assertEquals(View.INVISIBLE, dialog.alertLayout.getVisibility());
        assertEquals(3, prefs().getInt("Level", 1));
    }

    @Test
    public void atTheLastLevelTheDialogScreensRestartTheProgress() {
        // Each screen opens at Level 14 of 14 with a saved position and selected letters, then is
        // left by next level or by back.
        for (Class<? extends Activity> type : new Class[]{NotEnoughCoinsActivity.class, SkipLevelActivity.class, SuccessActivity.class}) {
            prefs().edit().putInt("NoLevels", 14).putInt("Level", 14).putInt("SavedLevel", 14)
                    .putString("SelectedLetters", "0=G").apply();
            Activity dialog = start(type, level(14, "Gas Station"));
            if (dialog instanceof SuccessActivity) {
                tap(((SuccessActivity) dialog).nextLevelButton);
            } else {
                dialog.onBackPressed();
            }
            runFor(700);
            assertTrue(type.getSimpleName(), dialog.isFinishing());
            // Leaving any of them at the last level sets Level to 1, SavedLevel to -1 and
            // SelectedLetters to empty. Money stays 500, so nothing is paid or charged.
            assertEquals(1, prefs().getInt("Level", 0));
            assertEquals(-1, prefs().getInt("SavedLevel", 0));
            assertEquals("", prefs().getString("SelectedLetters", null));
        }
        assertEquals(500, money());
    }

    @Test
    public void allLevelsScreenReturnsToTheMenuOrRestartsAtLevelOne() {
        prefs().edit().putInt("Level", 14).apply();
        LevelCompletedActivity completed = start(LevelCompletedActivity.class, new Intent());
        // Back does not finish this screen.
        completed.onBackPressed();
        assertFalse(completed.isFinishing());
        // Okay opens the menu and finishes, keeping Level at 14.
        tap(completed.okayButton);
        Intent menu = started(completed);
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(completed.isFinishing());
        assertEquals(14, prefs().getInt("Level", 0));

        completed = start(LevelCompletedActivity.class, new Intent());
        // Reset sets Level to 1 and starts the scene with first set to true.
        tap(completed.resetButton);
        Intent scene = started(completed);
        assertEquals(SceneActivity.class.getName(), scene.getComponent().getClassName());
        assertTrue(scene.getBooleanExtra("first", false));
        assertEquals(1, prefs().getInt("Level", 0));
    }
}
