package game.word.core.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that remembers whether the animation was cancelled.
 */
public class AnimatorEndAdapter extends AnimatorListenerAdapter {

    private boolean canceled;

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd after a cancel too, so end handlers can check isCanceled().
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
