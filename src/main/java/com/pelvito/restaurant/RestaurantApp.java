/*
 * Application class that starts Firebase, analytics and crash collection, and initializes Appodeal
 * ads every time any activity is created. It opens the app's private SharedPreferences into the
 * static prefs that activities read through getPrefs, so getPrefs returns null until this onCreate
 * has run. It then parses the levels.txt asset line by line into parallel lists of level names and
 * level data, and hands both lists and their size to LevelData.
 */
package com.pelvito.restaurant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appodeal.ads.Appodeal;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvito.shadow.R;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import game.word.core.data.LevelData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Custom [Application] class
 *
 */
public class RestaurantApp extends MultiDexApplication {

    /**
     * Shared preferences of the app
     */
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                // Runs for every created activity, requesting interstitial, banner and
                // rewarded-video ads; the completion callback does nothing.
                Appodeal.initialize(activity, getResources().getString(R.string.appodeal_app_key),
                        Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO, list -> {

                });
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The preferences are assigned before the level file is read, so a read failure still
        // leaves getPrefs usable.
        prefs = getSharedPreferences("What'stheRestaurant?",
                Context.MODE_PRIVATE);
        ArrayList<String> levelData = new ArrayList<>();
        ArrayList<String> levelNames = new ArrayList<>();

        // try-with-resources closes the reader and the asset stream, even when reading fails.
        try (InputStream inputStream = getAssets().open("levels.txt");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                // replace removes every "level=" in the line, not only a leading one; for example,
                // "level=Pizza=abc" becomes "Pizza=abc", which gives name "Pizza" and data "abc".
                if (data.contains("level=")) {
                    data = data.replace("level=", "");
                }
                // A blank line has no "=", so it adds an empty name and empty data and still
                // counts as a level.
                if (data.contains("=")) {
                    // Only parts 0 and 1 are used; any further "=" splits are dropped. A line
                    // ending in "=" keeps its empty data part.
                    String[] part = data.split("=", -1);
                    levelNames.add(part[0]);
                    levelData.add(part[1]);
                } else {
                    // Lines with no data add an empty data part, so the two lists line up by
                    // index.
                    levelNames.add(data);
                    levelData.add("");
                }
            }
            LevelData.setLevelData(levelData);
            LevelData.setLevelNames(levelNames);
            //意思是允许的level的最大值是多少
            LevelData.setLevelCount(levelNames.size());
        } catch (IOException e1) {
            // On a read error the LevelData is left unset, with no level count at all.
            e1.printStackTrace();
        }
    }
}
