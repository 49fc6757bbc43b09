/*
 * Drives SceneActivity, the picture puzzle, from a new level-1 game: the word is "Bakery", the
 * balance is 500 coins, and there are six answer slots and sixteen pool buttons. Helpers tap pool
 * letters by their text, read the slots as a string with "_" for each empty slot, and compare the
 * visible pool as a multiset of upper-case letters. The tests then check coin costs and rewards,
 * the activities a tap starts, and what the scene shows once a child screen's result comes back.
 */
package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvito.shadow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import game.word.core.config.SizeConfigFactory;

@RunWith(RobolectricTestRunner.class)
public class SceneTest extends GameTestSupport {

    /**
     * Reassigned by each startScene, so it refers to the scene most recently started on this
     * instance; the reopen test uses it to tear the first scene down.
     */
    private ActivityController<SceneActivity> controller;

    private SceneActivity startScene() throws InterruptedException {
        controller = Robolectric.buildActivity(SceneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class).putExtra("first", true)).setup();
        runFor(3000);
        settle();
        return controller.get();
    }

    private static SceneActivity startSceneAt(int level, int money) throws InterruptedException {
        // Level and Money are written before the scene starts, so it opens on that level with that
        // balance. Because the helper is static, it starts the scene on a throwaway SceneTest, and
        // callers get the activity but no usable controller.
        RestaurantApp.getPrefs().edit().putInt("Level", level).putInt("Money", money).apply();
        return new SceneTest().startScene();
    }

    /** Taps a visible pool button showing the letter and lets it fly into its slot. */
    private static void tapLetter(SceneActivity scene, String letter) {
        // Searches in pool order and takes the first visible match, ignoring case; used buttons
        // are hidden, so a repeated letter takes the next copy.
        for (Button button : scene.poolButtons) {
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equalsIgnoreCase(letter)) {
                button.performClick();
                runFor(300);
                return;
            }
        }
        // If no visible button shows the letter, the test fails at once instead of silently
        // leaving a slot empty.
        throw new AssertionError("no pool letter " + letter);
    }

    private static void spell(SceneActivity scene, String word) {
        // Spaces are dropped because the answer has no slot for them: "Gas Station" is typed as
        // ten letters.
        for (char c : word.replace(" ", "").toCharArray()) {
            tapLetter(scene, String.valueOf(c));
        }
    }

    private static String slots(SceneActivity scene) {
        StringBuilder text = new StringBuilder();
        for (Button slot : scene.answerButtons) {
            // An empty slot prints as "_": after B and A on a six-letter word the result is
            // "BA____".
            text.append(slot.getText().length() == 0 ? "_" : slot.getText());
        }
        return text.toString();
    }

    private static List<String> visiblePool(SceneActivity scene) {
        List<String> letters = new ArrayList<>();
        for (Button button : scene.poolButtons) {
            if (button.getVisibility() == View.VISIBLE) {
                letters.add(button.getText().toString().toUpperCase());
            }
        }
        return letters;
    }

    private static boolean poolHoldsWord(List<String> pool, String word) {
        // Works on a copy and removes one entry per letter, so a repeated letter needs a repeated
        // button; for "Bakery", a pool with no Y returns false when it reaches the Y.
        List<String> left = new ArrayList<>(pool);
        for (char c : word.replace(" ", "").toUpperCase().toCharArray()) {
            if (!left.remove(String.valueOf(c))) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void levelShowsPictureNumberCoinsAndAPoolOfTwoRows() throws Exception {
        SceneActivity scene = startScene();
        assertNotNull(scene.mainImage.getDrawable());
        assertEquals("1", scene.levelText.getText().toString());
        assertEquals("500", scene.moneyText.getText().toString());
        assertEquals(6, scene.answerButtons.length);
        assertEquals(16, scene.poolButtons.length);
        assertTrue(poolHoldsWord(visiblePool(scene), "Bakery"));
        for (int i = 0; i < 16; i++) {
            // getRules is indexed by verb and holds a non-zero value for each rule that is set:
            // buttons 0-7 sit on the parent's bottom edge and buttons 8-15 are placed above
            // another view, which gives two rows of eight.
            int[] rules = ((RelativeLayout.LayoutParams) scene.poolButtons[i].getLayoutParams()).getRules();
            assertEquals(i < 8, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
            assertEquals(i >= 8, rules[RelativeLayout.ABOVE] != 0);
        }
    }

    @Test
    public void poolLetterFillsTheNextSlotAndASlotGivesItBack() throws Exception {
        SceneActivity scene = startScene();
        tapLetter(scene, "B");
        tapLetter(scene, "A");
        assertEquals("BA____", slots(scene));
        // Tapping a filled slot returns its letter to the pool, and the next pool tap fills the
        // first empty slot, slot 0 here; 16 − 2 + 1 = 15 letters show.
        scene.answerButtons[0].performClick();
        runFor(300);
        assertEquals("_A____", slots(scene));
        assertEquals(16 - 1, visiblePool(scene).size());
        tapLetter(scene, "K");
        assertEquals("KA____", slots(scene));
    }

    @Test
    public void progressIsSavedAndRestoredWhenTheSceneReopens() throws Exception {
        SceneActivity scene = startScene();
        List<String> pool = visiblePool(scene);
        tapLetter(scene, "B");
        tapLetter(scene, "A");
        // The scene is fully paused, stopped and destroyed before reopening, so the restored
        // "BA____" must come from saved state and not from the live activity.
        controller.pause().stop().destroy();

        SceneActivity reopened = startScene();
        assertEquals("BA____", slots(reopened));
        assertEquals(pool.size() - 2, visiblePool(reopened).size());
    }

    @Test
    public void rightWordEarnsACoinPerLetterAndNextFlipsToTheNextLevel() throws Exception {
        SceneActivity scene = startScene();
        spell(scene, "Bakery");
        runFor(100);
        // The reward is one coin per letter: 500 + 6 for "Bakery".
        assertEquals(506, money());
        Intent successIntent = started(scene);
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, successIntent).setup().get();
        assertEquals("Bakery", success.levelCompletedText.getText().toString());
        assertEquals("+ 6", success.successCoinsText.getText().toString());
        tap(success.nextLevelButton);
        runFor(700);
        assertTrue(success.isFinishing());

        // The scene reacts to the success screen's result, RESULT_CANCELED here, by loading level
        // 2, "Library", with seven empty slots; the new picture shows in otherImage while
        // mainImage is hidden.
        shadowOf(scene).receiveResult(successIntent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Library", scene.currentWord);
        assertEquals("2", scene.levelText.getText().toString());
        assertEquals("_______", slots(scene));
        assertEquals(View.VISIBLE, scene.otherImage.getVisibility());
        assertEquals(View.INVISIBLE, scene.mainImage.getVisibility());
        assertNotNull(scene.otherImage.getDrawable());
        assertNotSame(scene.mainImage.getDrawable(), scene.otherImage.getDrawable());
        assertEquals("506", scene.moneyText.getText().toString());
    }

    @Test
    public void wrongWordFailsAndGivesItsLastLetterBack() throws Exception {
        SceneActivity scene = startScene();
        spell(scene, "Baker");
        List<String> pool = visiblePool(scene);
        // Any pool letter except Y makes the sixth slot spell a wrong word; after 600 ms that
        // letter leaves the slot again, so 16 − 5 letters stay visible.
        pool.removeIf("Y"::equals);
        tapLetter(scene, pool.get(0));
        runFor(600);
        assertEquals("BAKER_", slots(scene));
        assertEquals(16 - 5, visiblePool(scene).size());
        assertEquals(500, money());
        assertNull(shadowOf(scene).getNextStartedActivity());
    }

    @Test
    public void solvingTheLastLevelOpensTheAllLevelsScreen() throws Exception {
        // Level 14 is "Gas Station"; solving it opens the all-levels screen instead of the success
        // screen.
        SceneActivity scene = startSceneAt(14, 500);
        assertEquals("Gas Station", scene.currentWord);
        spell(scene, "Gas Station");
        runFor(100);
        assertEquals(LevelCompletedActivity.class.getName(), started(scene).getComponent().getClassName());
    }

    @Test
    public void revealLetterCostsFiftyCoinsAndLocksTheLetter() throws Exception {
        SceneActivity scene = startScene();
        tap(scene.revealLetterButton);
        runFor(2500);
        assertEquals(450, money());
        assertEquals("450", scene.moneyText.getText().toString());
        String slots = slots(scene);
        assertEquals(1, slots.replace("_", "").length());
        // The single filled slot is found by its letter: for "__K___" the letter is "K" at index
        // 2, which must equal "BAKERY".charAt(2), and tapping that slot afterwards leaves the
        // slots unchanged.
        int index = slots.indexOf(slots.replace("_", ""));
        assertEquals("BAKERY".charAt(index), slots.charAt(index));
        scene.answerButtons[index].performClick();
        runFor(300);
        assertEquals(slots, slots(scene));
    }

    @Test
    public void aSecondTapWithinHalfASecondIsIgnored() throws Exception {
        SceneActivity scene = startScene();
        tap(scene.revealLetterButton);
        // The second tap comes with no wait and is charged nothing (450); after 500 ms a third tap
        // is charged again (400).
        tap(scene.revealLetterButton);
        runFor(500);
        assertEquals(450, money());
        tap(scene.revealLetterButton);
        runFor(500);
        assertEquals(400, money());
    }

    @Test
    public void removeWrongLettersCostsFiftyCoinsAndKeepsTheWord() throws Exception {
        SceneActivity scene = startScene();
        tap(scene.revealWordButton);
        runFor(300);
        assertEquals(450, money());
        List<String> pool = visiblePool(scene);
        // Removing wrong letters hides three of the sixteen buttons, and the thirteen that remain
        // still spell the word.
        assertEquals(13, pool.size());
        assertTrue(poolHoldsWord(pool, "Bakery"));
    }

    @Test
    public void removeOnATwoWordLevelLeavesExactlyTheLettersOfTheOpenSlots() throws Exception {
        // The pool holds a second copy of each letter of the word after the space.
        RestaurantApp.getPrefs().edit().putString("Coffee Shop",
                "[\"C\",\"O\",\"F\",\"F\",\"E\",\"E\",\"S\",\"H\",\"O\",\"P\",\"S\",\"H\",\"O\",\"P\",\"Z\",\"X\"]").apply();
        // Level 11 starts with 5000 coins so that the loops below never run short.
        SceneActivity scene = startSceneAt(11, 5000);
        // Reveals letters until at least one of the four slots after the space, indices 6-9 of
        // "COFFEESHOP", is filled.
        while (slots(scene).substring(6).equals("____")) {
            tap(scene.revealLetterButton);
            runFor(2500);
        }
        // before starts at 0, so at least one removal runs; the loop stops at the first tap that
        // leaves the balance unchanged.
        for (int before = 0; before != money(); ) {
            before = money();
            tap(scene.revealWordButton);
            runFor(600);
        }
        List<String> open = new ArrayList<>();
        // Collects the letters of the slots that are still empty; sorting both lists compares them
        // as multisets, so no leftover duplicate from the second word may remain.
        for (int i = 0; i < 10; i++) {
            if (slots(scene).charAt(i) == '_') {
                open.add(String.valueOf("COFFEESHOP".charAt(i)));
            }
        }
        List<String> pool = visiblePool(scene);
        java.util.Collections.sort(open);
        java.util.Collections.sort(pool);
        assertEquals(open, pool);
    }

    @Test
    public void hintsWithTooFewCoinsOpenTheNotEnoughCoinsScreen() throws Exception {
        // 40 coins is below the 50 that each hint costs, so both hints start
        // NotEnoughCoinsActivity.
        SceneActivity scene = startSceneAt(1, 40);
        for (Button hint : new Button[]{scene.revealLetterButton, scene.revealWordButton}) {
            tap(hint);
            runFor(600);
            assertEquals(NotEnoughCoinsActivity.class.getName(), started(scene).getComponent().getClassName());
        }
        // 299 is one coin short of the 300-coin skip, and the refused skip charges nothing.
        setMoney(299);
        tap(scene.skipLevelButton);
        assertEquals(NotEnoughCoinsActivity.class.getName(), started(scene).getComponent().getClassName());
        assertEquals(299, money());
    }

    @Test
    public void skipCostsThreeHundredCoinsThroughTheSkipScreen() throws Exception {
        SceneActivity scene = startScene();
        tap(scene.skipLevelButton);
        Intent skipIntent = started(scene);
        SkipLevelActivity skip = Robolectric.buildActivity(SkipLevelActivity.class, skipIntent).setup().get();
        assertEquals("BAKERY", skip.levelCompletedText.getText().toString());
        // Confirming on the skip screen charges 300 once: 500 − 300 = 200.
        tap(skip.nextLevel);
        // Back during the closing animation charges nothing more.
        skip.onBackPressed();
        runFor(700);
        assertTrue(skip.isFinishing());
        assertEquals(200, money());

        // As with the success screen, a cancelled result from the skip screen moves the scene to
        // level 2 and saves Level = 2.
        shadowOf(scene).receiveResult(skipIntent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Library", scene.currentWord);
        assertEquals(2, RestaurantApp.getPrefs().getInt("Level", 1));
    }

    @Test
    public void rewardedVideoGivesHundredCoins() throws Exception {
        SceneActivity scene = startScene();
        tap(scene.watchVideoImage);
        assertEquals(600, money());
        assertEquals("You earned 100 coins!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingSendsThePictureWithThePuzzleAndZoomShowsIt() throws Exception {
        SceneActivity scene = startScene();
        tap(scene.shareButton);
        // The share button starts a chooser that wraps an ACTION_SEND whose text shows one "_ "
        // per letter plus the letter count, with the picture attached as a content URI.
        Intent chooser = startedLater(scene);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Can you guess this place? _ _ _ _ _ _ (6 letters)"));
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Permissions are granted before the Twitter button is pressed; its share URL carries the
        // same puzzle text percent-encoded, with a space as %20 and "?" as %3F.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK, "com.android.alarm.permission.SET_ALARM");
        scene.twitterButton.performClick();
        String tweet = startedLater(scene).getDataString();
        assertTrue(tweet, tweet.startsWith("http://twitter.com/share?text=Can%20you%20guess%20this%20place%3F"));

        String post = facebookPost(scene, scene.facebookButton).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(post, post.startsWith("Can you guess this place? _ _ _ _ _ _ (6 letters) https://"));

        // Tapping the box opens a dialog that shows the very same drawable object as the main
        // image.
        scene.boxLayout.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertSame(scene.mainImage.getDrawable(), ((ImageView) zoom.findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void optionsRemoveLettersRevealALetterAndShowTheHint() throws Exception {
        SceneActivity scene = startScene();
        // Calls onActivityResult directly with request code 4: result 2 leaves six visible
        // letters, exactly the word's length, and result 1 reveals one letter; together they cost
        // 100 coins, 500 → 400.
        scene.onActivityResult(4, 2, null);
        assertEquals(6, visiblePool(scene).size());
        scene.onActivityResult(4, 1, null);
        runFor(500);
        assertEquals(400, money());
        assertEquals(1, slots(scene).replace("_", "").length());

        // Result 6 opens HintActivity with the level's hint text, and tapping the hint layout
        // finishes it.
        scene.onActivityResult(4, 6, null);
        HintActivity hint = open(scene, HintActivity.class);
        assertEquals("Bread and cakes", ((android.widget.TextView) hint.findViewById(R.id.hint_text)).getText().toString());
        hint.findViewById(R.id.hint_layout).performClick();
        assertTrue(hint.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void sizeConfigurationFollowsTheDisplayType() throws Exception {
        SceneActivity scene = startScene();
        assertEquals("large", scene.displayTypeButton.getText().toString());
        assertEquals(SizeConfigFactory.create(scene, "large").toString(), scene.sizeConfig.toString());
        assertFalse(SizeConfigFactory.create(scene, "normal").toString().equals(scene.sizeConfig.toString()));
    }
}
