/*
 * Robolectric tests of level loading and the splash screen. The first checks the level data the
 * app ships, then that the splash finishes and opens the main menu. The second gives a
 * RestaurantApp its own levels.txt through an overridden getAssets and checks lines with a missing
 * or empty category.
 */
package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.word.core.data.LevelData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {

    @Test
    public void appLoadsLevelsAndSplashOpensMenuAfterOneSecond() throws Exception {
        assertEquals(14, LevelData.getMaxLevel());
        assertEquals("Bakery", LevelData.getWords().get(0));
        assertEquals("Bread and cakes", LevelData.getCategories().get(0));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits 1.3 seconds of real time, just past the expected one-second splash, before idle().
        Thread.sleep(1300);
        idle();
        MainActivity main = open(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("PLAY", main.playButton.getText().toString());
    }

    @Test
    public void levelsWithoutADataPartKeepTheOthersInLine() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "levels.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/levels.txt"));
            // Castle has no category part and Museum an empty one, with Bakery between them, so
            // misalignment would show.
            zip.write("level=Castle\nlevel=Bakery=Bread and cakes\nlevel=Museum=\n".getBytes());
        }
        // AssetManager's constructor and addAssetPath are hidden API, hence reflection; the zip
        // serves as an APK whose assets hold levels.txt.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        new RestaurantApp() {
            {
                // Attaches the Robolectric application as base context before onCreate, while
                // getAssets returns the test's assets.
                attachBaseContext(RuntimeEnvironment.getApplication());
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }.onCreate();
        assertEquals(Arrays.asList("Castle", "Bakery", "Museum"), LevelData.getWords());
        assertEquals(Arrays.asList("", "Bread and cakes", ""), LevelData.getCategories());
    }
}
