/*
 * Applies one type evaluator to several object animators in a single call.
 */
package game.word.core.anim;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;

public class AnimatorHelper {

    /**
     * With no animators passed, the loop does nothing.
     */
    public static void setEvaluator(TypeEvaluator evaluator, ObjectAnimator... animators) {
        for (ObjectAnimator animator : animators) {
            animator.setEvaluator(evaluator);
        }
    }
}
