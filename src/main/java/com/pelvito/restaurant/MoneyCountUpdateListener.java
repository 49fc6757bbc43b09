/*
 * On each ValueAnimator frame, writes the animated value as a string into the scene's money text;
 * it drives the reveal_letter money count-up.
 */
package com.pelvito.restaurant;

import android.animation.ValueAnimator;

public class MoneyCountUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LetterAnimationListener listener;

    public MoneyCountUpdateListener(LetterAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        listener.sceneActivity.moneyText.setText(String.valueOf(animation.getAnimatedValue()));
    }
}
