package game.word.core.config;

import android.content.Context;

import game.word.core.data.SizeConfig;

/**
 * The size configuration of each display type. With the screen's shorter side scaled to 320,
 * eight pool buttons fit in a row, and a 16-letter answer fits on one line from a scale of 1
 * (a 10-letter one from 2, as the answer slots add 25 unscaled pixels).
 */
public class SizeConfigFactory {

    public static SizeConfig create(Context context, String type) {
        // Unknown types get the default; a null type throws, as switching on a null string does.
        switch (type) {
            case "small":
                return new SizeConfig(16f, 30f, 16f, 18f, 0, 3);
            case "large":
                return new SizeConfig(18f, 32f, 26f, 30f, 0, 4);
            case "xlarge":
                return new SizeConfig(18f, 32f, 32f, 36f, 0, 4);
            default:
                return new SizeConfig(18f, 32f, 20f, 22f, 0, 4);
        }
    }
}
