package game.word.core.anim;

import android.util.Property;
import android.view.View;

/**
 * Moves a view sideways by a number of sizes: 0 is its place, -1 and 1 are one size off to
 * either side. The size is the one given, or the view's own width.
 */
public class XSlideProperty extends Property<View, Float> {

    private final int size;
    private final boolean vertical;

    public XSlideProperty() {
        this(0);
    }

    public XSlideProperty(int size) {
        this(size, false);
    }

    protected XSlideProperty(int size, boolean vertical) {
        super(Float.class, vertical ? "translationY" : "translationX");
        this.size = size;
        this.vertical = vertical;
    }

    private float sizeOf(View view) {
        // A given size wins; 0 or less uses the view's current width or height, which is 0 before
        // layout.
        if (size > 0) {
            return size;
        }
        return vertical ? view.getHeight() : view.getWidth();
    }

    @Override
    public Float get(View view) {
        float size = sizeOf(view);
        // Avoids dividing by zero for a view not yet laid out; reports 0 then.
        if (size == 0) {
            return 0f;
        }
        return (vertical ? view.getTranslationY() : view.getTranslationX()) / size;
    }

    @Override
    public void set(View view, Float value) {
        if (vertical) {
            // E.g. value -0.5 with size 200 moves the view 100 pixels back.
            view.setTranslationY(value * sizeOf(view));
        } else {
            view.setTranslationX(value * sizeOf(view));
        }
    }
}
