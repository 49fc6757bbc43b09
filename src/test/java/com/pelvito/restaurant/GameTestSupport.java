package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import game.word.core.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The host's part of Android's start-up that Robolectric leaves out, and the gestures of a player.
 */
public abstract class GameTestSupport {

    /**
     * Static so that the offline Picasso is set once per process, as Picasso's single instance can
     * only be set once.
     */
    private static boolean picassoOffline;

    @Before
    public void setUpHost() {
        // Picasso takes its context from this provider, which Robolectric does not start on its
        // own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every media file reads as 100 ms long with no preparation delay, so sounds can play.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Robolectric keeps static state between tests but restarts the clock: start the
        // double-tap guard anew, as a new process would.
        ToastUtil.isEnabled();
        // Each test has its own cache folder: forget the folders FileProvider found for the last one.
        try {
            // sCache is a private static field, so it is reached by reflection. Any failure ends
            // the test.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (!picassoOffline) {
            // The host has no network: every download fails, as it would offline.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
                @Override
                public Response load(Request request) throws IOException {
                    throw new IOException("No network on this host");
                }

                @Override
                public void shutdown() {
                }
            }).build());
            picassoOffline = true;
        }
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connectivity check reads as no internet.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Taps FACEBOOK without the Facebook app, which opens its web share page for the game's link,
     * then with the app installed, and gives what was sent to the app with the picture.
     */
    public static Intent facebookPost(Activity from, View facebookButton) {
        tap(facebookButton);
        // Without the app, the game's store link goes URL-encoded to the web share page.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.pelvito.shadow",
                started(from).getDataString());
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.Share";
        // An activity for image sends to this package makes the app look installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.facebook.katana"), facebook);
        tap(facebookButton);
        // The post comes wrapped: the started intent carries it under EXTRA_INTENT.
        Intent post = started(from).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", post.getPackage());
        // The picture is shared by a content URI.
        assertEquals("content", ((Uri) post.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        return post;
    }

    public static int money() {
        // 500 is the starting balance when none is saved.
        return RestaurantApp.getPrefs().getInt("Money", 500);
    }

    public static void setMoney(int money) {
        RestaurantApp.getPrefs().edit().putInt("Money", money).apply();
    }

    /**
     * Presses and releases the view, as a finger does.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Up at the same point 50 ms later, which together with the down makes a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the tap posted to the main looper.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void runFor(long millis) {
        // Moves the looper's clock forward, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets background work (image loading) finish and the main thread handle its results.
     */
    public static void settle() throws InterruptedException {
        // Real sleeps let worker threads run. 20 rounds of 100 ms is about two seconds, with the
        // looper clock advanced by the same amount.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            runFor(100);
        }
    }

    /**
     * Lets background work run until the activity starts another, then gives its intent.
     */
    public static Intent startedLater(Activity from) throws InterruptedException {
        // Gives up after 100 rounds, about ten seconds, and then started fails.
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            runFor(100);
        }
        return started(from);
    }

    /**
     * The intent the activity started last, which is then taken off the list.
     */
    public static Intent started(Activity from) {
        // getNextStartedActivity removes what it returns, so two calls give two separate starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /**
     * The activity that the given one started last, built as Android would and brought to the front.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built through setup, so onCreate, onStart and onResume all run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
