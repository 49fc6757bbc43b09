/*
 * Exercises the main menu through one ActivityController per test. Each test opens the menu, acts
 * on a view or on activity results, and checks saved preferences, the next started Intent,
 * Appodeal log lines, toasts and the coin balance. Balances are read against a start of 500 coins,
 * so 650 means a single 150-coin reward.
 */
package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import game.word.core.CoinManager;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTestSupport {

    /**
     * JUnit builds a new test instance per method, so each test gets a fresh controller;
     * buildActivity creates nothing until openMenu calls setup().
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity openMenu() {
        MainActivity main = controller.setup().get();
        runFor(1500);
        return main;
    }

    /**
     * Compares whole messages, so "show type 8" never matches "hide type 8"; the lines come from
     * ShadowLog's capture of the Appodeal tag.
     */
    private static boolean adLogged(String message) {
        return ShadowLog.getLogsForTag("Appodeal").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void soundToggleSavesItsState() {
        MainActivity main = openMenu();
        main.soundToggle.performClick();
        // Each default is the opposite of the expected value, so a key that was never saved fails
        // the check: one click stores false, the second true.
        assertFalse(RestaurantApp.getPrefs().getBoolean("sound_setting", true));
        main.soundToggle.performClick();
        assertTrue(RestaurantApp.getPrefs().getBoolean("sound_setting", false));
    }

    @Test
    public void moreOpensTheStorePageAndBuyCoinsTheShop() {
        MainActivity main = openMenu();
        tap(main.moreButton);
        assertEquals("https://play.google.com/store/apps/developer?id=Acme+Games", started(main).getDataString());
        tap(main.buyCoinsButton);
        assertEquals(InAppActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void backLeavesTheMenu() {
        // The count is taken before the menu opens, so after destroy it must fall back by every
        // observer the menu registered.
        int observers = CoinManager.getInstance().countObservers();
        MainActivity main = openMenu();
        main.onBackPressed();
        assertFalse(main.isBackAllowed());
        assertTrue(main.isFinishing());
        controller.destroy();
        assertEquals(observers, CoinManager.getInstance().countObservers());
    }

    @Test
    public void playOpensTheSceneOnceOnOldAndroid() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK 23 takes the old-Android path; the finally block restores the real value
        // even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            MainActivity main = openMenu();
            tap(main.playButton);
            runFor(2000);
            int scenes = 0;
            // Drains every started Intent and counts only those aimed at SceneActivity, so a
            // double launch after the play tap would count 2.
            for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SceneActivity.class.getName())) {
                    scenes++;
                }
            }
            assertEquals(1, scenes);
            assertTrue(main.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void bannerShowsUntilAPremiumPurchaseRemovesTheAds() {
        openMenu();
        assertTrue(adLogged("show type 8"));
        // After this credit the banner is destroyed, and a menu opened afterwards must hide the
        // banner instead of showing it.
        CoinManager.getInstance().creditCoins(750, true, true);
        assertTrue(adLogged("destroy type 8"));

        // Clearing the log stops the first menu's "show type 8" from satisfying the checks on the
        // second menu.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(adLogged("hide type 8"));
        assertFalse(adLogged("show type 8"));
    }

    @Test
    public void twitterFollowGivesCoinsOnce() {
        MainActivity main = openMenu();
        for (int i = 0; i < 2; i++) {
            main.twitterView.performClick();
            Intent follow = started(main);
            assertEquals("https://twitter.com/acmegames", follow.getDataString());
            shadowOf(main).receiveResult(follow, Activity.RESULT_OK, null);
        }
        // Two successful follows leave 650 = 500 + 150, so only the first follow pays.
        assertEquals(650, money());
    }

    @Test
    public void facebookLikeGivesCoinsOnceOnReturn() {
        MainActivity main = openMenu();
        for (int i = 0; i < 2; i++) {
            tap(main.facebookView);
            assertEquals("https://www.facebook.com/AcmeGames", started(main).getDataString());
            // Pause then resume acts as the return from the browser; the reward is paid on that
            // return, and again only once.
            controller.pause().resume();
        }
        assertEquals(650, money());
        assertEquals("You earned 150 coins!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRewardsOnlyToast() {
        MainActivity main = openMenu();
        // Consumes the sign-in Intent the menu starts on opening, so the null check below sees
        // only what the offline taps start.
        started(main);
        goOffline();
        main.twitterView.performClick();
        tap(main.facebookView);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(500, money());
    }

    @Test
    public void leaderboardAndAchievementsNeedAConnectionAndASignIn() {
        MainActivity main = openMenu();
        // Opening the menu starts a Google sign-in request before any button is pressed.
        Intent signIn = started(main);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());

        main.leaderboardButton.performClick();
        // While the player is signed out, the leaderboard button starts the sign-in again instead
        // of the leaderboard.
        assertEquals(signIn.getAction(), started(main).getAction());
        assertFalse(main.isSignedIn());

        // An OK result carrying an account name is what turns isSignedIn to true.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        assertTrue(main.isSignedIn());
        main.leaderboardButton.performClick();
        Intent leaderboard = started(main);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", leaderboard.getAction());
        assertEquals(main.getString(com.pelvito.shadow.R.string.leaderboard_id), leaderboard.getStringExtra("leaderboard_id"));
        main.achievementsButton.performClick();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started(main).getAction());

        goOffline();
        // Offline, even a signed-in player gets only a toast and no started activity.
        main.achievementsButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledSignInLeavesThePlayerSignedOut() {
        MainActivity main = openMenu();
        // started(main) here is the sign-in request from opening the menu, answered with a cancel.
        shadowOf(main).receiveResult(started(main), Activity.RESULT_CANCELED, null);
        assertFalse(main.isSignedIn());
    }
}
