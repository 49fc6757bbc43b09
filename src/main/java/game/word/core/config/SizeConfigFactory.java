package game.word.core.config;

import android.content.Context;

import game.word.core.data.SizeConfig;

/**
 * The size configuration of each display type. With the screen's shorter side scaled to 320,
 * eight pool buttons fit in a row and a 16-letter answer fits on one line.
 */
public class SizeConfigFactory {

    public static SizeConfig create(Context context, String type) {
        switch (type) {
            case "small":
                return new SizeConfig(16f, 34f, 16f, 18f, 1, 3);
            case "large":
                return new SizeConfig(18f, 36f, 26f, 30f, 1, 4);
            case "xlarge":
                return new SizeConfig(18f, 36f, 32f, 36f, 1, 4);
            default:
                return new SizeConfig(18f, 36f, 20f, 22f, 1, 4);
        }
    }
}
