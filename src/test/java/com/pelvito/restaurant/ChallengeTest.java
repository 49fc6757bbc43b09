/*
 * Runs ChallengeActivity under Robolectric, with the main looper driven by hand and the default
 * time zone shifted so that local time is about ten in the morning. startChallenge builds the
 * activity from extras and lets start-up and image loading finish. slots and secondsShown read the
 * answer slots and the countdown back as values.
 */
package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvito.shadow.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest extends GameTestSupport {

    private TimeZone defaultZone;

    /** Puts the player where it is ten in the morning, before the hints of 19:25. */
    @Before
    public void setMorning() {
        defaultZone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The shift is 10 minus the UTC hour, folded into -12..11 so it is a valid GMT offset. At
        // 15:xx UTC, floorMod(10 - 15 + 12, 24) - 12 = -5, which gives GMT-05:00 and a local time
        // of 10:xx.
        int offset = Math.floorMod(10 - hour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private static ChallengeActivity startChallenge(Intent extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeActivity.class).putExtras(extras);
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
        // Three seconds of looper time let delayed main-thread work from start-up run before
        // settle waits for background loading.
        runFor(3000);
        settle();
        return challenge;
    }

    private static String slots(ChallengeActivity challenge) {
        StringBuilder text = new StringBuilder();
        for (Button slot : challenge.answerButtons) {
            // An empty slot reads as _, so an unsolved ten-letter word shows as ten underscores.
            text.append(slot.getText().length() == 0 ? "_" : slot.getText());
        }
        return text.toString();
    }

    private static long secondsShown(ChallengeActivity challenge) {
        String[] parts = challenge.countdownTimer.getText().toString().split(":");
        // Parses H:M:S into seconds, e.g. 13:59:58 is 13*3600 + 59*60 + 58 = 50398.
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    @Test
    public void countsDownToMidnight() throws Exception {
        ChallengeActivity challenge = startChallenge(new Intent());
        Calendar midnight = Calendar.getInstance();
        // The lenient Calendar rolls hour 24 over to the next day's midnight.
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long expected = (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        long shown = secondsShown(challenge);
        // Up to two seconds of difference are allowed for time passing between the two readings.
        assertTrue(shown + " vs " + expected, Math.abs(shown - expected) <= 2);
        Thread.sleep(1100);
        runFor(1000);
        assertTrue(secondsShown(challenge) < shown);
    }

    @Test
    public void solvingTheChallengeWordOpensTheSuccessScreenInChallengeMode() throws Exception {
        // With ChallengeLevel 2 the word is Lighthouse. The other tests leave it unset and get
        // BAKERY.
        RestaurantApp.getPrefs().edit().putInt("ChallengeLevel", 2).apply();
        ChallengeActivity challenge = startChallenge(new Intent());
        assertEquals("Lighthouse", challenge.levelWord);
        assertNotNull(((BitmapDrawable) ((ImageView) challenge.imagePair.getFrontView()).getDrawable()).getBitmap());
        // The share runs with storage writing granted, and the post checked below carries the
        // picture as a content Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String post = facebookPost(challenge, challenge.facebookButton).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(post, post.startsWith("Can you guess this place? _ _ _ _ _ _ _ _ _ _ (10 letters) https://"));
        assertEquals("__________", slots(challenge));
        for (char c : "Lighthouse".toCharArray()) {
            for (Button button : challenge.poolButtons) {
                // For each letter, the first visible pool button showing that letter, ignoring
                // case, is tapped, and the loop moves on.
                if (button.getVisibility() == View.VISIBLE && button.getText().toString().equalsIgnoreCase(String.valueOf(c))) {
                    button.performClick();
                    runFor(300);
                    break;
                }
            }
        }
        assertEquals("LIGHTHOUSE", slots(challenge).toUpperCase());
        runFor(100);
        SuccessActivity success = open(challenge, SuccessActivity.class);
        assertEquals(View.VISIBLE, success.claimChallengeButton.getVisibility());
        assertEquals("Lighthouse", success.levelCompletedText.getText().toString());
    }

    @Test
    public void givingUpLeadsToTheTryAgainScreen() throws Exception {
        ChallengeActivity challenge = startChallenge(new Intent());
        tap(challenge.jumpNextButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming with the reveal button also stores dont_show_again as true.
        dialog.findViewById(R.id.reveal).performClick();
        assertTrue(RestaurantApp.getPrefs().getBoolean("dont_show_again", false));
        SkipLevelActivity tryAgain = open(challenge, SkipLevelActivity.class);
        assertEquals("BAKERY", tryAgain.levelCompletedText.getText().toString());
        assertEquals(R.drawable.try_again, shadowOf(tryAgain.congratsWordImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fromSevenTwentyFiveInTheEveningTheFirstLettersAreGiven() throws Exception {
        assertEquals("______", slots(startChallenge(new Intent())));
        // Without the current_time extra no letter is given. With current_time 19, the first two
        // letters of the six-letter BAKERY appear.
        assertEquals("BA____", slots(startChallenge(new Intent().putExtra("current_time", 19))).toUpperCase());
    }
}
