/*
 * A view Animation that rotates a box about its vertical centre axis with a camera, over 700 ms
 * with ease-in-out. applyTransformation computes the angle and flips the two views' visibility
 * once at half time. getTransformation swaps the front and back references when the run ends, so
 * running the same animation again turns the box back. initialize resets the half-way flag before
 * each run.
 */
package game.word.core.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a box around its vertical axis: half-way the front view is hidden and the back view
 * shown, and after the turn the two swap roles.
 */
public class ImageFlipper extends Animation {

    private final Camera camera = new Camera();
    private View frontView;
    private View backView;
    private boolean flipping;
    private boolean swapped;
    private float centerX;
    private float centerY;

    public ImageFlipper(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;
        setDuration(700);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public View getFrontView() {
        return frontView;
    }

    public View getBackView() {
        return backView;
    }

    /**
     * Sets the turning direction: true turns the other way round.
     */
    public void setFlipping(boolean flipping) {
        this.flipping = flipping;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Centre of the animated view, used below to pivot the rotation around its middle.
        centerX = width / 2f;
        centerY = height / 2f;
        swapped = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // The angle jumps back by 180, so the second half runs from -90 to 0 and the back view
            // ends face-on. At time 0.75 the angle is 135 - 180 = -45.
            degrees -= 180f;
            // Guarded by swapped, so the visibility change happens once per run and not on every
            // frame after half time.
            if (!swapped) {
                swapped = true;
                frontView.setVisibility(View.INVISIBLE);
                backView.setVisibility(View.VISIBLE);
            }
        }
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the last one.
        camera.save();
        camera.rotateY(flipping ? -degrees : degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before rotating and back afterwards makes the view turn
        // about its own centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        boolean more = super.getTransformation(currentTime, outTransformation);
        // When the run ends after half time, the references swap so that the front view is again
        // the one shown.
        if (!more && swapped) {
            View shown = backView;
            backView = frontView;
            frontView = shown;
            swapped = false;
        }
        return more;
    }
}
