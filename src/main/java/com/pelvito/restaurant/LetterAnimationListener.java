/*
 * Finishes a letter-fill animation on one answer button of a SceneActivity. It sets the button's
 * letter and background, records which letter-pool index filled the slot, and counts the filled
 * slots. When that count reaches the number of answer buttons, it either awards coins and
 * schedules the level-success runnable, or shows the answer layout and schedules a
 * DelayedLetterRunnable that clicks the same slot half a second later. It then starts a two-second
 * ValueAnimator: for reveal_letter a MoneyCountUpdateListener counts the money text up, and
 * otherwise a NoOpUpdateListener is attached. All shared state lives in public SceneActivity
 * fields.
 */
package com.pelvito.restaurant;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.pelvito.shadow.R;

import game.word.core.CoinManager;

public class LetterAnimationListener implements Animation.AnimationListener {
    /**
     * 所在的SceneActivity
     */
    public final SceneActivity sceneActivity;
    /**
     * 对应于Button的Text的 字母
     */
    public final String letter;
    /**
     * Button的下标
     */
    public final int index;
    /**
     * Compared case-insensitively with "reveal_letter" to pick the revealed text colour and the
     * money count-up; any other value takes the plain path, and the value must not be null.
     */
    public final String animationType;
    /**
     * Stored in poolIndexMap under the button's tag, so the slot remembers which pool letter
     * filled it.
     */
    public final Integer poolIndex;

    public LetterAnimationListener(SceneActivity sceneActivity, int index, String letter, String animationType, Integer poolIndex) {
        this.sceneActivity = sceneActivity;
        this.index = index;
        this.letter = letter;
        this.animationType = animationType;
        this.poolIndex = poolIndex;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        sceneActivity.answerButtons[index].setText(letter + "");
        //判断是否为 揭晓答案
        if (animationType.equalsIgnoreCase("reveal_letter")) {
            sceneActivity.answerButtons[index].setBackgroundResource(R.drawable.btn_letter);
            sceneActivity.answerButtons[index]
                    .setTextColor(sceneActivity.getResources().getColor(R.color.background_button));
        } else {
            sceneActivity.answerButtons[index].setBackgroundResource(R.drawable.btn_letter);
        }

        //写入pool的下标
        sceneActivity.poolIndexMap.put((Integer) sceneActivity.answerButtons[index].getTag(), poolIndex);
        // The solved check below runs only on the animation that brings this count exactly to
        // answerButtons.length, so each slot's animation is expected to finish once per fill.
        sceneActivity.filledCount++;
        //若当前是所有Button的最后一个
        if (sceneActivity.filledCount == sceneActivity.answerButtons.length) {
            //若拼接的字符串正确
            if (sceneActivity.isWordSolved()) {
                // The money is saved before addCoins, so lastMoney holds the total from before the
                // award.
                sceneActivity.lastMoney = sceneActivity.getMoney();
                Log.d("SceneActivity", String.format("onAnimationEnd: last money: %d", sceneActivity.lastMoney));
                // Spaces earn no coins; for example, a word "ICE CREAM" gives 8 coins, not 9.
                int coinsToAdd = sceneActivity.currentWord.replace(" ", "").length();
                Log.d("SceneActivity", String.format("onAnimationEnd: coins to add: %d", coinsToAdd));
                CoinManager.getInstance().addCoins(coinsToAdd, false);
                sceneActivity.handler.postDelayed(sceneActivity.levelSuccessRunnable, 10);
            } else {
                sceneActivity.answerLayout.setVisibility(View.VISIBLE);
                // On a wrong full answer, the slot whose animation ended is clicked again after
                // 500 ms through onAnswerSlotClicked.
                DelayedLetterRunnable delayedLetterRunnable = new DelayedLetterRunnable(this);
                sceneActivity.handler.postDelayed(delayedLetterRunnable, 500);
            }
        }
        //若当前为揭晓一个letter
        if (animationType.equalsIgnoreCase("reveal_letter")) {
            Log.e("===", "get money == " + sceneActivity.getMoney());
            // Counts from lastMoney to the current money over 2000 ms, with each frame written to
            // moneyText by the update listener.
            ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(sceneActivity.lastMoney, sceneActivity.getMoney());
            MoneyCountUpdateListener updateListener = new MoneyCountUpdateListener(this);
            animator.addUpdateListener(updateListener);
            animator.setDuration(2000);
            animator.start();
        } else {
            ValueAnimator animator = new ValueAnimator();
            // Start and end are the same value and the listener ignores frames, so the money text
            // is left unchanged.
            animator.setObjectValues(sceneActivity.getMoney(), sceneActivity.getMoney());
            NoOpUpdateListener listener = new NoOpUpdateListener(this);
            animator.addUpdateListener(listener);
            animator.setDuration(2000);
            animator.start();
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
