package game.word.core.data;

/**
 * Sizes of the letter buttons for one kind of display.
 */
public class SizeConfig {

    /**
     * Every field is set once in the constructor and never changes.
     */
    private final float letterScale;
    private final float wordScale;
    private final float inputTextSize;
    private final float letterTextSize;
    /**
     * The two scales are multiplied by SizeManager's scale; text sizes are in sp, margins in
     * pixels.
     */
    private final int margin;
    private final int spacing;

    /**
     * @param letterScale    answer slot size before scaling
     * @param wordScale      pool button size before scaling
     * @param inputTextSize  text size of the answer slots, in sp
     * @param letterTextSize text size of the pool buttons, in sp
     * @param margin         margin around an answer slot, in pixels
     * @param spacing        margin around a pool button, in pixels
     */
    public SizeConfig(float letterScale, float wordScale, float inputTextSize, float letterTextSize, int margin, int spacing) {
        this.letterScale = letterScale;
        this.wordScale = wordScale;
        this.inputTextSize = inputTextSize;
        this.letterTextSize = letterTextSize;
        this.margin = margin;
        this.spacing = spacing;
    }

    public float getLetterScale() {
        return letterScale;
    }

    public float getWordScale() {
        return wordScale;
    }

    public float getInputTextSize() {
        return inputTextSize;
    }

    public float getLetterTextSize() {
        return letterTextSize;
    }

    public int getMargin() {
        return margin;
    }

    public int getSpacing() {
        return spacing;
    }

    @Override
    public String toString() {
        // SizeManager's toString embeds this text.
        return "SizeConfig{letterScale=" + letterScale + ", wordScale=" + wordScale + ", inputTextSize=" + inputTextSize
                + ", letterTextSize=" + letterTextSize + ", margin=" + margin + ", spacing=" + spacing + "}";
    }
}
