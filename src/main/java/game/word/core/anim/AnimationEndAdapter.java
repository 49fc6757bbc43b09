/*
 * An Animation listener with empty bodies, so subclasses override only the callbacks they need.
 */
package game.word.core.anim;

import android.view.animation.Animation;

public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
