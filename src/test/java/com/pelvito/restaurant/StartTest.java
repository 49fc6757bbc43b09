package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.word.core.data.LevelData;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {

    @Test
    public void appLoadsLevelsAndSplashOpensMenuAfterOneSecond() throws Exception {
        assertEquals(14, LevelData.getMaxLevel());
        assertEquals("Bakery", LevelData.getWords().get(0));
        assertEquals("Bread and cakes", LevelData.getCategories().get(0));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Thread.sleep(1300);
        idle();
        MainActivity main = open(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("PLAY", main.playButton.getText().toString());
    }
}
