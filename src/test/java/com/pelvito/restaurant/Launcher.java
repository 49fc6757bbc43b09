/*
 * Boots the app under Robolectric with native graphics and walks from the splash screen to the
 * main menu, using both real and scheduled time. It prints the texts of each screen, then renders
 * the menu's window into a PNG file. show and collectTexts do a depth-first walk over the view
 * tree that gathers only shown, non-empty texts in layout order.
 */
package com.pelvito.restaurant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, the host, as Android would: RestaurantApp, then SplashScreen,
 * whose timer opens the main menu. Prints each screen with its visible texts and saves a
 * screenshot of the menu as target/main-menu.png. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends GameTestSupport {

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash);
        // A real-time sleep followed by idle() gives the splash timer its chance to fire before
        // open() picks up the MainActivity it started.
        Thread.sleep(1300);
        idle();
        MainActivity main = open(splash, MainActivity.class);
        runFor(2000);
        show(main);
        // A relative path resolves against the working directory; if there is no target folder
        // there, FileOutputStream throws FileNotFoundException.
        File file = new File("target/main-menu.png");
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect; try-with-resources
            // closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Showing " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
