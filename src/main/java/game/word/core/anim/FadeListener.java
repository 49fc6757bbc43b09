/*
 * Each listener takes one direction and a fixed array of views at construction, so one listener
 * serves one fade. Both callbacks funnel into setVisibility, which applies the same value to every
 * view.
 */
package game.word.core.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows the views when a showing animation starts (after the delay), hides them when a hiding
 * animation ends.
 */
public class FadeListener extends AnimatorListenerAdapter {

    private final boolean show;
    private final long delayMs;
    private final View[] views;

    public FadeListener(boolean show, View... views) {
        // No delay, so the views appear as soon as the animation starts.
        this(show, 0L, views);
    }

    public FadeListener(boolean show, long delayMs, View... views) {
        this.show = show;
        this.delayMs = delayMs;
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (show) {
            // Posted on the main looper so the change runs on the UI thread. The post is never
            // cancelled, so the views turn visible even if the animation is cancelled first.
            new Handler(Looper.getMainLooper()).postDelayed(() -> setVisibility(View.VISIBLE), delayMs);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!show) {
            // INVISIBLE rather than GONE keeps the views' space in the layout, so the surrounding
            // views do not move.
            setVisibility(View.INVISIBLE);
        }
    }

    private void setVisibility(int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
