package game.word.core.anim;

/**
 * Moves a view up or down by a number of sizes: the size given, or the view's own height.
 */
public class YSlideProperty extends XSlideProperty {

    public YSlideProperty() {
        this(0);
    }

    public YSlideProperty(int size) {
        // Vertical mode of the parent: translationY and the view's height.
        super(size, true);
    }
}
