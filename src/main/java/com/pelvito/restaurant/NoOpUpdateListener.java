/*
 * Update listener that ignores every frame; it is attached to the flat money animator outside the
 * reveal_letter case.
 */
package com.pelvito.restaurant;

import android.animation.ValueAnimator;

public class NoOpUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LetterAnimationListener listener;

    public NoOpUpdateListener(LetterAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // no-op
    }
}
