/*
 * Holds the screen's width, height and density and derives one scale factor from the shorter side.
 * The content height, box height and size config are only stored and shown by toString. getScale
 * returns 1 until init has run.
 */
package game.word.core;

import game.word.core.data.SizeConfig;

/**
 * Scales the game's views to the screen: sizes are given for a screen whose shorter side is
 * 320 pixels and multiplied by {@link #getScale()}.
 */
public class SizeManager {

    private final int width;
    private final int height;
    private final int densityDpi;
    private float scale = 1f;
    private int contentHeight;
    private int boxHeight;
    private SizeConfig sizeConfig;

    public SizeManager(int width, int height, int densityDpi) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
    }

    public void init() {
        // Taking the shorter side gives the same scale in either orientation: 1080x1920 gives 1080
        // / 320 = 3.375.
        scale = Math.min(width, height) / 320f;
    }

    public float getScale() {
        return scale;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setBoxHeight(int boxHeight) {
        this.boxHeight = boxHeight;
    }

    public void setSizeConfig(SizeConfig sizeConfig) {
        this.sizeConfig = sizeConfig;
    }

    @Override
    public String toString() {
        return "SizeManager{width=" + width + ", height=" + height + ", densityDpi=" + densityDpi
                + ", scale=" + scale + ", contentHeight=" + contentHeight + ", boxHeight=" + boxHeight
                + ", sizeConfig=" + sizeConfig + "}";
    }
}
