/*
 * Runs one puzzle screen of a word-guessing game. It shows the level's picture, builds a grid of
 * pool letter buttons and a row of answer slots, and animates letters between them as the player
 * taps. Per-level state lives in fields and is stored in SharedPreferences as comma-separated
 * strings so a level can be resumed: the word, the slot contents, which pool button fills which
 * slot, and the letters revealed or removed by hints. onCreate wires the buttons, loads the level,
 * builds the layout and then replays that saved state. Hint, skip and share actions spend coins
 * through CoinManager or open other activities, whose results come back in onActivityResult by
 * request code; request 7 (level solved) and 9 (level skipped) rebuild the screen for the next
 * word.
 */
package com.pelvito.restaurant;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.FileProvider;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.back.BackEaseIn;
import com.daimajia.easing.back.BackEaseOut;
import com.pelvito.shadow.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import androidx.core.app.ActivityCompat;

import pub.devrel.easypermissions.EasyPermissions;

import game.word.core.CoinManager;
import game.word.core.ConsumeHelper;
import game.word.core.SizeManager;
import game.word.core.anim.AnimationEndAdapter;
import game.word.core.anim.AnimatorEndAdapter;
import game.word.core.anim.AnimatorHelper;
import game.word.core.anim.FadeListener;
import game.word.core.anim.ImageFlipper;
import game.word.core.anim.XSlideProperty;
import game.word.core.anim.YSlideProperty;
import game.word.core.config.SizeConfigFactory;
import game.word.core.data.LevelData;
import game.word.core.data.SizeConfig;
import game.word.core.util.NetworkUtil;
import game.word.core.util.PrefsUtil;
import game.word.core.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.function.Supplier;

public class SceneActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public View backgroundView;
    public RelativeLayout levelLayout;
    public RelativeLayout answerLayout;
    public ImageView moneyButtonImage;
    public Button backButton;
    public TextView levelText;
    public Button displayTypeButton;
    public Button facebookButton;
    public Button twitterButton;
    public int savedLevel;
    public ViewAnimator wordFlipper;
    public RelativeLayout boxLayout;
    public Button shareButton;
    public Button revealLetterButton;
    public Button revealWordButton;
    public Button skipLevelButton;
    public View actionBarView;
    public RelativeLayout imageBoxLayout;

    public RelativeLayout contentLayout;
    /**
     * Filled together with contentHeight by updateContentSize whenever window focus changes,
     * because the layout has real sizes only after it has been measured.
     */
    public int contentWidth;
    public int contentHeight;

    public boolean isActive = false;

    /**
     * Set in onCreate to the very array held by poolLetters, not a copy. Writing " " into an entry
     * therefore changes poolLetters too; that is how a pool button already restored into a slot is
     * kept from being matched again.
     */
    public String[] remainingLetters;

    /**
     * Set to 1 when the player releases the watch-video image and a rewarded video is requested.
     */
    public int adState = 1;

    /**
     * Reset to 0 by buildWordLayout and lowered by one each time onAnswerSlotClicked empties a
     * slot.
     */
    public int filledCount = 0;

    public FirebaseAnalytics analytics;

    public boolean firstLaunch = false;

    public int spareCounter = 0;

    public int[] slotCounts = new int[4];

    public SharedPreferences prefs;

    /**
     * Read as answer-slot index → pool-button index: onAnswerSlotClicked looks up the pool button
     * for a slot here and removes the entry when the slot is emptied, and findPoolIndex searches
     * it in reverse.
     */
    public HashMap<Integer, Integer> poolIndexMap = new HashMap<>();

    /**
     * Base for generated view ids. buildWordLayout first sets it to poolLayout's id + 1000 for the
     * pool buttons, then resets it to 1000 so answer slots get ids 2000 + slot index. The RIGHT_OF
     * and ABOVE rules depend on these ids.
     */
    public int idBase = 1000;

    public WindowManager windowManager;
    public Display display;
    public Context appContext;
    /**
     * Filled by initScreenSize together with screenHeight; buildWordLayout centers each answer row
     * against screenWidth and derives the rows' top margin from screenHeight.
     */
    public int screenWidth;
    public int screenHeight;
    public String screenSize;

    public View tutorialView;

    // configuration upon display size/density
    public SizeConfig sizeConfig;

    public SizeManager sizeManager;

    public DisplayMetrics realDisplayMetrics;
    public MediaPlayer soundPlayer;

    public RelativeLayout poolLayout;
    public String[] answerLetters;
    public Button[] answerButtons;
    public Button[] poolButtons;

    public Configuration configuration;

    public LinearLayout rightSideLayout;
    public LinearLayout leftSideLayout;
    public ImageFlipper imageFlipper;
    public boolean isRevealing = false;
    public Handler handler = new Handler();
    /**
     * Pool indices that reveal-word found to be decoys, keyed by themselves. Comparing its size
     * with removedLetters tells whether every decoy is already hidden. loadLevel clears it.
     */
    public HashMap<Integer, Integer> removedIndices = new HashMap<>();
    public Gson gson;
    public String[] poolLetters;

    public ImageView watchVideoImage;

    /**
     * Pool-button indices hidden by the remove-letters hints. Persisted under "RemovedLetters" and
     * hidden again when the same level is restored; null when nothing is saved or when the saved
     * state belongs to another level.
     */
    public ArrayList<Integer> removedLetters;

    /**
     * Letter currently in each answer slot, indexed by non-space letter position; null or "" means
     * the slot is empty. selectPoolCharacter fills an entry and onAnswerSlotClicked clears it.
     */
    public String[] answerSlots;

    /**
     * Pool index → slot index for letters placed by a reveal hint. onAnswerSlotClicked refuses to
     * empty any slot that appears among its values, so hint letters stay locked in place.
     */
    public HashMap<Integer, Integer> revealedMap = new HashMap<>();
    public DisplayMetrics displayMetrics;

    /**
     * Slot index → letter text placed by the player's own taps. Persisted under "SelectedLetters"
     * and used in onCreate to put the same letters back.
     */
    public HashMap<Integer, String> selectedMap = new HashMap<>();
    public boolean interstitialShown = false;

    /**
     * Set to true after a rewarded video has been requested.
     */
    public boolean pendingVideoReward = false;

    public TextView moneyText;
    public ImageView mainImage;
    public ImageView otherImage;
    public ImageView backgroundImage;

    /**
     * Balance read once in onCreate.
     */
    public int savedMoney = 0;
    public int currentLevel;
    public String categoryName;
    public Button categoryLabel;

    /**
     * Width of the default display, reread on every buildWordLayout; it feeds wordOffsetX,
     * wordOffsetY and the width of answerLayout.
     */
    public int displayWidth;

    /**
     * Left inset of the first pool button in each row: half of what is left of the display width
     * after 8 buttons with their spacing. See buildWordLayout for a worked value.
     */
    public int wordOffsetY;
    public int wordOffsetX;
    /**
     * Edge length of each pool letter button (despite the name), derived from the size config's
     * word scale.
     */
    public int letterButtonSize;
    /**
     * Edge length of each answer slot (despite the name). It is the size config's letter scale
     * plus 25, and buildWordLayout shrinks it further for long single words.
     */
    public int poolButtonSize;
    /**
     * TRUE unless the level number is even, in which case onCreate advances wordFlipper once and
     * sets this to FALSE.
     */
    public Boolean isFirstView;
    /**
     * Registered with CoinManager in onCreate and removed in onDestroy, so coin events reach this
     * screen only while it exists. It does nothing until moneyText has been found.
     */
    public Observer levelObserver;
    {
        levelObserver = new Observer() {
            @Override
            public void update(Observable o, final Object arg) {
                if (moneyText == null) {
                    return;
                }
                if (arg instanceof CoinManager.CoinEvent) {
                    final CoinManager.CoinEvent coinEvent = (CoinManager.CoinEvent) arg;

                    moneyText.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            }
        };
    }
    public String currentWord;

    /**
     * Balance captured before an action that may change coins. The balance animations run from it
     * to getMoney() when the action's result comes back.
     */
    public int lastMoney = 0;

    /**
     * Shared animator reused by the request-5 result path; the other balance animations create
     * their own ValueAnimator.
     */
    public ValueAnimator moneyAnimator = new ValueAnimator();

    /**
     * Runs when a level is solved. On the last level it logs completion and opens
     * LevelCompletedActivity without advancing. Otherwise it records "level_10_complete" when
     * leaving level 10, saves the next level number before opening SuccessActivity, and asks for
     * result code 7. Saving first means loadLevel in the result handler already reads the next
     * word.
     */
    public Runnable levelSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            if (getLevel() == LevelData.getMaxLevel()) {
                ConsumeHelper.logLevelComplete(SceneActivity.this, LevelData.getMaxLevel());
                startActivity(new Intent(SceneActivity.this, LevelCompletedActivity.class));
            } else {
                if (getLevel() == 10) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("level_10_complete", true);
                    editor.apply();
                }
                Intent intent = new Intent(asActivity(), SuccessActivity.class);
                intent.putExtra("success_word", currentWord);
                intent.putExtra("success_level", getLevel());
                intent.putExtra("Label_", currentWord);
                saveLevel(getLevel() + 1);
                startActivityForResult(intent, 7);
            }
        }
    };

    /**
     * Picks the largest power-of-two decode divisor that still leaves both halved dimensions
     * larger than the requested size. Example: 2000×1600 against 400×300 gives halves 1000 and
     * 800; 1000/1 and 800/1 exceed the target, so 2; 500 and 400 exceed it, so 4; 250 does not
     * exceed 400, so the result is 4. The bitmap then decodes at 500×400. An image already within
     * the target returns 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns true only when all three permissions are already held. Otherwise it starts the
     * system request with code 5001 and returns false; the answer arrives later in
     * onRequestPermissionsResult, which restarts the pending share.
     */
    private boolean requestStorageAccess() {
        boolean result = true;

        String[] params = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.SET_ALARM};

        if (EasyPermissions.hasPermissions(this, params)) {
            // Have permissions, do the thing!
            result = true;

        } else {
            // Ask for permissions
            ActivityCompat.requestPermissions(
                    this,
                    params,
                    5001);
            result = false;

        }
        return result;
    }


    /**
     * The listener clears the flipper's flipping flag when the animation ends so another switch
     * can start. The animation runs on the whole image box rather than on a single ImageView.
     */
    public final void animateImageSwitch() {
        this.imageFlipper.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                imageFlipper.setFlipping(false);
            }
        });
        imageBoxLayout.startAnimation(imageFlipper);
    }

    /**
     * Compares the placed letters with the level word, ignoring case. Spaces in the word are
     * skipped and do not advance index, because answerSlots holds non-space letters only. Example:
     * for "HOT DOG" the word's D (position 4) is checked against slot 3. A null slot is not
     * counted as a mismatch. Plays sound 3 when solved and sound 2 otherwise.
     */
    public final boolean isWordSolved() {

        Log.d("SceneActivity", "check success for " + answerSlots);

        int index = 0;
        String[] correctLetters = LevelData.getLetters(currentWord);
        logAttempts(correctLetters);

        boolean isSolved = true;
        for (int i = 0; i < correctLetters.length; ++i) {
            if (correctLetters[i].equalsIgnoreCase(" ")) {
                continue;
            }
            if (correctLetters[i] != null && answerSlots[index] != null) {
                if (!answerSlots[index].equalsIgnoreCase(correctLetters[i])) {
                    isSolved = false;
                    break;
                }
            }
            index++;
        }

        if (!isSolved) {
            playSound(2);
        } else {
            playSound(3);
        }

        return isSolved;
    }

    /**
     * Turns "3,7,12" into [3, 7, 12]. An empty string gives an empty list and null gives null,
     * which lets callers tell "nothing saved" from "saved but empty". A part that is not a number
     * throws NumberFormatException.
     */
    public final ArrayList<Integer> parseRemovedLetters(String removedLetters) {
        if (removedLetters == null) {
            return null;
        }
        ArrayList<Integer> data = new ArrayList<>();
        if (removedLetters.length() > 0) {
            String parts[] = removedLetters.split(",");

            for (int i = 0; i < parts.length; ++i) {
                data.add(Integer.parseInt(parts[i]));
            }
        }
        return data;
    }

    /**
     * Turns "4=0,9=2" into {4→0, 9→2}, read as pool index → slot. An empty string gives an empty
     * map and null gives null. A part without "=" makes pair[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public final HashMap<Integer, Integer> parseRevealedMap(String revealedLetters) {
        if (revealedLetters == null) {
            return null;
        }
        HashMap<Integer, Integer> data = new HashMap<>();
        if (revealedLetters.length() > 0) {
            String parts[] = revealedLetters.split(",");
            for (int i = 0; i < parts.length; ++i) {
                String pair[] = parts[i].split("=");
                data.put(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
            }
        }
        return data;
    }

    /**
     * Same "key=value" format as parseRevealedMap, but the value stays text: "0=A,2=E" gives
     * {0→"A", 2→"E"}, read as slot → letter.
     */
    public final HashMap<Integer, String> parseSelectedMap(String revealedLetters) {
        if (revealedLetters == null) {
            return null;
        }

        HashMap<Integer, String> data = new HashMap<>();
        if (revealedLetters.length() > 0) {
            String parts[] = revealedLetters.split(",");
            for (int i = 0; i < parts.length; ++i) {
                String pair[] = parts[i].split("=");
                data.put(Integer.parseInt(pair[0]), pair[1]);
            }
        }
        return data;
    }


    /**
     * Inverse of parseRemovedLetters: [3, 7, 12] becomes "3,7,12". An empty list becomes "" rather
     * than null, so the next load yields an empty list.
     */
    public final String serializeRemovedLetters(ArrayList<Integer> removedLetters) {
        if (removedLetters == null) {
            return null;
        }

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < removedLetters.size(); ++i) {
            if (text.length() > 0) {
                text.append(",");
                text.append(removedLetters.get(i));
            } else {
                text.append(removedLetters.get(i));
            }
        }
        return text.toString();
    }

    /**
     * Writes "key=value" pairs joined by commas in HashMap iteration order, not insertion order.
     * Round-tripping keeps the pairs but not their order.
     */
    public final String serializeRevealed(HashMap<Integer, Integer> map) {
        if (map == null) {
            return null;
        }
        String revealed = "";
        for (Integer key : map.keySet()) {
            if (revealed.length() > 0) {
                revealed += "," + key + "=" + String.valueOf(map.get(key));
            } else {
                revealed += key + "=" + String.valueOf(map.get(key));
            }
        }
        return revealed;
    }

    /**
     * Same format as serializeRevealed with letter values. It round-trips through parseSelectedMap
     * only while the letters contain neither ',' nor '='.
     */
    public final String serializeSelected(HashMap<Integer, String> selected) {
        if (selected == null) {
            return null;
        }
        String selectionList = "";
        for (Integer key : selected.keySet()) {
            if (selectionList.length() > 0) {
                selectionList += "," + key + "=" + selected.get(key);
            } else {
                selectionList += key + "=" + selected.get(key);
            }
        }

        return selectionList;
    }

    /**
     * Builds sizeManager from the display's pixel size and density. It must run before
     * buildWordLayout, which multiplies by sizeManager.getScale(), and before onCreate passes it
     * the image box height and the size config.
     */
    public final void createResizer() {
        Log.d("SceneActivity", "create ObjectsResizerManager");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;

        int width;
        int height;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Log.d("SceneActivity", "heightpixels:" + metrics.heightPixels + "width Pixels:" + metrics.widthPixels);
            height = metrics.heightPixels;
            width = metrics.widthPixels;
        } else {
            Display display = getWindowManager().getDefaultDisplay();

            Log.d("SceneActivity", "screenHeight:" + display.getHeight() + "screenWidth:" + display.getWidth());
            width = display.getWidth();
            height = display.getHeight();
        }

        sizeManager = new SizeManager(width, height, densityDpi);
        sizeManager.init();

    }


    /**
     * True only when an active network exists and reports both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }


    /**
     * Looks the app up by package name; NameNotFoundException means it is not installed.
     */
    public final boolean isTwitterInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.twitter.android", 0);
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
        return true;
    }


    /**
     * Decodes an asset in two passes. The first pass, with inJustDecodeBounds set, only fills in
     * the width and height. The stream is reopened because that pass has already read it, and the
     * second pass decodes with the sample size computed against the image_width and image_height
     * dimensions, so a large asset is never decoded at full size.
     */
    public final Bitmap loadBitmapFromAssets(String assetFile) throws IOException {
        AssetManager assetManager = getAssets();
        InputStream stream = assetManager.open(assetFile);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, new Rect(), bitmapOptions);
        stream.close();
        stream = assetManager.open(assetFile);
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = calculateSampleSize(bitmapOptions,
                getResources().getDimensionPixelSize(R.dimen.image_width),
                getResources().getDimensionPixelSize(R.dimen.image_height));
        Bitmap bitmap = BitmapFactory.decodeStream(stream, new Rect(), bitmapOptions);
        stream.close();
        return bitmap;
    }


    /**
     * Compresses the bitmap to JPEG at full quality into memory, then stores it in the device's
     * shared image collection through MediaStore and returns the content path it reports.
     */
    public Uri insertImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Builds the blanked puzzle text: each space becomes '-', each letter "_ ", and missing counts
     * the letters. Example: "HOT DOG" gives "_ _ _ -_ _ _ " with 6 missing. If the Twitter app is
     * installed, the image and message go to it through a SEND intent limited to its package.
     * Otherwise a web share page opens with the encoded message followed by the app's store page
     * link, and only this branch logs the share.
     */
    public final void shareToTwitter(Bitmap bitmap) {
        String toShare = "";

        int missing = 0;
        for (int i = 0; i < answerLetters.length; ++i) {
            if (answerLetters[i].equalsIgnoreCase(" ")) {
                toShare += '-';
            } else {
                toShare += "_ ";
                missing++;
            }
        }

        if (isTwitterInstalled()) {

            Uri uri = insertImageUri(this, bitmap);

            String message = getString(R.string.msg_twitter, toShare, missing, getString(R.string.msg_facebook_link));

            Intent twitter_intent = new Intent(Intent.ACTION_SEND);
            twitter_intent.setType("image/*");

            twitter_intent.putExtra(Intent.EXTRA_STREAM, uri);

            twitter_intent.putExtra(Intent.EXTRA_TEXT, message);

            twitter_intent.setPackage("com.twitter.android");
            startActivity(Intent.createChooser(twitter_intent, "Share to"));

        } else {

            String shareMessage = getString(R.string.msg_twitter_not_installed, toShare, missing);

            String url = "http://twitter.com/share?text=" + Uri.encode(shareMessage) + Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            Log.v("url ", "urllll = " + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            ConsumeHelper.logShare(this);

        }


    }


    /**
     * Plays the tap sound and restores the button's full opacity first. Picasso loads the word's
     * picture from the remote image host in the background. If that fails, the bundled asset
     * images/<word>.jpg is decoded instead; when that also fails, the bitmap handed on is null.
     * Without a network only a toast is shown.
     */
    public final void startTwitterShare() {
        playSound(4);
        twitterButton.getBackground().setAlpha(255);
        if (isNetworkAvailable()) {
            // Get the image to share
            Picasso.get().load("http://images.example/apps/images/"
                    + getString(R.string.image_share_name) + "/" + currentWord + ".jpg").into(new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    shareToTwitter(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    String imageFile = currentWord + ".jpg";
                    AssetManager assetManager = getAssets();
                    Bitmap bitmap = null;
                    try (InputStream istr = assetManager.open("images/" + imageFile)) {
                        bitmap = BitmapFactory.decodeStream(istr);
                    } catch (IOException assetError) {
                        assetError.printStackTrace();
                    }
                    shareToTwitter(bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            });
        } else {
            Toast.makeText(getBaseContext(), "Check Network Connection",
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Same blank pattern as shareToTwitter, with the trailing space trimmed: "HOT DOG" gives "_ _
     * _ -_ _ _" and 6. The pattern, the count and the share link are formatted into the
     * msg_instagram string.
     */
    public final String puzzleMessage() {
        String word = "";
        int missing = 0;
        for (int i = 0; i < answerLetters.length; ++i) {
            if (answerLetters[i].equalsIgnoreCase(" ")) {
                word += '-';
            } else {
                word += "_ ";
                missing++;
            }
        }
        word = word.trim();

        return getString(R.string.msg_instagram, word, missing, getString(R.string.msg_facebook_link));
    }

    /**
     * Writes the bitmap to the cache file through saveBitmapForShare and shares its content URI
     * with a one-time read grant; a null URI shows a toast instead. The drawing cache of mainImage
     * is dropped in both cases.
     */
    public final void shareImage(Bitmap bitmap) {
        String message = puzzleMessage();

        Uri bmpUri = saveBitmapForShare(bitmap);
        if (bmpUri == null) {
            Toast.makeText(this, "Unable to share, please try again.", Toast.LENGTH_SHORT).show();
        } else {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/*");

            emailIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(emailIntent, "Share to"));
        }
        mainImage.destroyDrawingCache();
    }


    /**
     * INVISIBLE rather than GONE keeps the button's space, so pool buttons placed RIGHT_OF or
     * ABOVE it by id keep their positions.
     */
    public final void hidePoolButton(Integer selected) {
        poolButtons[selected].setVisibility(View.INVISIBLE);
    }

    /**
     * Reverse lookup in poolIndexMap. It returns the slot whose mapped pool index equals the
     * argument, or -1 when that pool button sits in no slot. Callers pass a pool index even though
     * the parameter is named wordPosition.
     */
    public final int findPoolIndex(int wordPosition) {
        for (Integer index : poolIndexMap.keySet()) {
            if (poolIndexMap.get(index) == wordPosition) {
                return index;
            }
        }
        return -1;
    }


    public boolean isItemPurchased() {
        boolean res = prefs.getBoolean("ItemPurchased", false);
        return res;
    }

    /**
     * Level number stored under "Level"; 1 when none is saved yet.
     */
    public int getLevel() {
        return prefs.getInt("Level", 1);
    }

    /**
     * Clamps the stored level to the level count, so a stored 120 with 100 levels plays level 100.
     * It sets the category label only when a category exists for that level and takes the word at
     * index level − 1. The hint and selection maps are cleared, removedIndices is emptied and the
     * reveal-word button returns to full opacity, so a new word starts without the last word's
     * hints.
     */
    public final void loadLevel() {
        int nrLevels = getLevelCount(LevelData.getMaxLevel());
        currentLevel = getLevel();

        Log.d("SceneActivity", "current level:" + currentLevel + " nr levels:" + nrLevels);
        if (currentLevel > nrLevels) {
            currentLevel = nrLevels;
        }
        if (LevelData.getCategories() != null && currentLevel < LevelData.getCategories().size() + 1) {
            categoryName = LevelData.getCategories().get(currentLevel - 1);
            categoryLabel.setText(categoryName);
        }

        currentWord = LevelData.getWords().get(currentLevel - 1);


        if (removedLetters != null) {
            removedLetters.clear();
        }

        if (revealedMap != null) {
            revealedMap.clear();
        }


        if (selectedMap != null) {
            selectedMap.clear();
        }
        revealWordButton.setAlpha(1.0f);
        removedIndices.clear();
    }

    /**
     * Coin balance stored under "Money"; 500 when none is saved.
     */
    public int getMoney() {
        return prefs.getInt("Money", 500);
    }


    /**
     * removedLetters and revealedMap are replaced and may become null, while saved selections are
     * merged into the existing selectedMap. savedLevel is -1 when no progress was saved, so it
     * never matches a real level.
     */
    public final void loadSavedState() {
        removedLetters = parseRemovedLetters(prefs.getString("RemovedLetters", null));
        revealedMap = parseRevealedMap(prefs.getString("RevealedLetters", null));
        HashMap<Integer, String> selected = parseSelectedMap(prefs.getString("SelectedLetters", null));
        if (selected != null) {
            selectedMap.putAll(selected);
        }
        savedLevel = prefs.getInt("SavedLevel", -1);
    }

    /**
     * Always writes to the same image.jpg in the external cache, replacing the previous share. The
     * authority passed to FileProvider must match the provider declared for the app, or
     * getUriForFile throws. An IOException leaves the result null, which callers report to the
     * player.
     */
    public Uri saveBitmapForShare(Bitmap bitmap) {
        String path = getExternalCacheDir() + "/image.jpg";
        File file = new File(path);
        file.setReadable(true, false);
        Uri bmpUri = null;
        try (FileOutputStream out = new FileOutputStream(file)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            bmpUri = FileProvider.getUriForFile(this, "com.pelvito.shadow.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    /**
     * Fades the view out over 500 ms, then hides it, opens MainActivity and finishes this screen.
     */
    public final void fadeOutToMain(final View view) {
        view.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                startActivity(new Intent(SceneActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Decodes the current word's asset off the main thread and applies it in onPostExecute, which
     * runs on the main thread. With swap true the new picture goes to the flipper's back view and
     * the flip animation reveals it; otherwise it replaces the front view directly, as on first
     * launch. A failed decode sets a null bitmap.
     */
    public final void loadLevelImage(final boolean swap) {

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public Bitmap doInBackground(Void... params) {
                String imageFileName = currentWord + ".jpg";
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmapFromAssets("images" + File.separator + imageFileName.trim());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                ImageView mainImage = (ImageView) imageFlipper.getFrontView();
                ImageView otherImage = (ImageView) imageFlipper.getBackView();

                if (swap) {
                    otherImage.setImageBitmap(bitmap);
                    animateImageSwitch();
                } else {
                    mainImage.setImageBitmap(bitmap);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Called from the request-7 result path between loading the next level and loading its
     * picture.
     */
    public void resetLevelViews() {
    }

    /**
     * Reads the display size and returns it as a string
     */
    public String initScreenSize() {
        appContext = asActivity();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        configuration = appContext.getResources().getConfiguration();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Fills realDisplayMetrics with the same getMetrics call on the API levels that have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            realDisplayMetrics = new DisplayMetrics();
            display.getMetrics(realDisplayMetrics);
        }
        // Before HONEYCOMB_MR2 the deprecated width and height getters are used; later versions
        // read the size through getSize into a Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();

        } else {
            Point realSize = new Point();
            display.getSize(realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        }
        // Joins width and height with no separator: 1080 and 1920 give "10801920".
        screenSize = screenWidth + "" + screenHeight;
        return screenSize;
    }

    /**
     * Handles user selection from pool, clicking on the letter in the pool will move the letter in the answer slot
     *
     * @param poolButton: the index of the tapped pool letter
     */
    public void onPoolButtonClicked(Integer poolButton) {

        // Places the letter into the first empty slot, scanning from the left. Example: slots
        // ["C", "", "T"] put the tapped letter into slot 1. When every slot is full nothing moves,
        // but progress is still saved. Making the slot clickable lets the player tap it to send
        // the letter back.
        for (int i = 0; i < answerButtons.length; ++i) {
            if (answerSlots[i] == null || answerSlots[i].length() == 0) {
                selectedMap.put(i, poolButtons[poolButton].getText().toString());
                selectPoolCharacter(poolButton, i, false, "", "onPoolPressed");
                answerButtons[i].setClickable(true);
                break;
            }
        }

        saveProgress();
    }

    /**
     * Handles user un-selection from the word slots, by returning the letters back to the pool
     *
     * @param wordPosition: the slot position of the letter
     */
    public void onAnswerSlotClicked(Integer wordPosition) {
        Log.d("SceneActivity", " on WordPressed+" + wordPosition);
        // Slots filled by a reveal hint are locked and cannot be emptied.
        if (revealedMap != null && revealedMap.containsValue(wordPosition)) {
            return;
        }


        Integer poolButton = poolIndexMap.get(wordPosition);

        // No pool button mapped to this slot means it is already empty.
        if (poolButton == null) {
            return;
        }

        // Reverse of the flight in selectPoolCharacter: the pool button starts at the slot's size
        // and position and animates back to its own. Example: a 60 px slot and an 80 px pool
        // button start the scale at 0.75. The pivot is the top-left corner because the offsets are
        // measured between left and top edges.
        float scaleX = (float) answerButtons[wordPosition].getWidth() / (float) poolButtons[poolButton].getWidth();
        float scaleY = (float) answerButtons[wordPosition].getHeight() / (float) poolButtons[poolButton].getHeight();
        float toX = answerButtons[wordPosition].getLeft() - poolButtons[poolButton].getLeft();
        float toY = answerButtons[wordPosition].getTop() - poolButtons[poolButton].getTop();

        Animation scaleAnimation = new ScaleAnimation(
                scaleX, 1f,
                scaleY, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setDuration(200);

        Animation translateAnimation = new TranslateAnimation(
                toX, 0,
                toY, 0);
        translateAnimation.setDuration(200);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the return flight ends, answerLayout is hidden again.
                answerLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The model is cleared before the animation starts, so the slot is already free if the
        // player taps another pool letter during the 200 ms flight.
        poolIndexMap.remove(wordPosition);
        selectedMap.remove(wordPosition);
        answerSlots[wordPosition] = "";
        filledCount--;
        answerButtons[wordPosition].setText("");
        // Restores the empty-slot background, and makes the slot unclickable until a letter fills
        // it again.
        answerButtons[wordPosition].setBackgroundResource(R.drawable.btn_input);
        answerButtons[wordPosition].setClickable(false);

        if (poolButton >= 0) {
            Log.d("SceneActivity", "poolButton value:" + poolButton);
            poolButtons[poolButton].setVisibility(View.VISIBLE);
            poolButtons[poolButton].setClickable(true);
        }

        // The button is made visible and clickable first so the return animation can be seen and
        // the letter can be picked again at once.
        poolButtons[poolButton].startAnimation(animationSet);
        saveProgress();
    }


    /**
     * Sound codes: 1 letter tap, 4 button tap, 2 failure; any other value plays the success sound.
     * MediaPlayer accepts a new data source only after reset, so the previous sound is stopped and
     * reset first. prepare is synchronous, so a short raw resource is ready before start. Nothing
     * plays when the "sound_setting" preference is false.
     */
    public final void playSound(int resource) {

        if (prefs.getBoolean("sound_setting", true)) {

            soundPlayer.stop();
            soundPlayer.reset();

            try {
                AssetFileDescriptor afd = null;
                if (resource == 1) {
                    afd = getResources().openRawResourceFd(R.raw.letter_tap);
                } else if (resource == 4) {
                    afd = getResources().openRawResourceFd(R.raw.tap);
                } else if (resource == 2) {
                    afd = getResources().openRawResourceFd(R.raw.fail);
                } else {
                    afd = getResources().openRawResourceFd(R.raw.success);
                }
                soundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                soundPlayer.prepare();

                soundPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public final void logAttempts(String correctLetters[]) {
        for (int i = 0; i < correctLetters.length; ++i) {
            Log.d("SceneActivity", "attempt[" + i + "]" + correctLetters[i]);
        }
    }

    /**
     * The dialog takes 80% of the screen width, has a transparent background and shows whichever
     * of the two flipper images is visible. Tapping the picture or outside it closes the dialog.
     */
    public final void showZoomDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_zoom_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Point mPoint = new Point();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(mPoint);

        int width = mPoint.x;
        dialog.getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        if (otherImage.getVisibility() == View.VISIBLE) {

            imageView.setImageDrawable(otherImage.getDrawable());
        } else {
            imageView.setImageDrawable(mainImage.getDrawable());
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public final void animateScene(final boolean showIntroduction, Animator.AnimatorListener endListener) {

        // All three containers are made visible first so the entering animation can be seen; the
        // category label stays hidden.
        rightSideLayout.setVisibility(View.VISIBLE);
        leftSideLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        categoryLabel.setVisibility(View.GONE);

        // The entering animation runs 1400 ms and the leaving one 600 ms. The same numbers set the
        // length of the easing curves.
        long animationDuration = (showIntroduction ? 1400 : 600);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        defaultDisplay.getSize(displaySize);
        int minScreenSize = Math.min(displaySize.x, displaySize.y);

        // Each pair flips with showIntroduction: entering runs from the offset value to 0, leaving
        // from 0 to the same offset. These values go through the slide properties, which turn them
        // into positions.
        final float fromX = (showIntroduction ? -1 : 0);
        final float toX = (!showIntroduction ? -1.0f : 0f);

        final float fromAboveX = showIntroduction ? 1f : 0;
        final float toAboveX = !showIntroduction ? 1f : 0;

        final float fromY = showIntroduction ? -1f : 0f;
        final float toY = !showIntroduction ? -1.0f : 0f;

        final float fromBelowY = showIntroduction ? -2f : 0;
        final float toBelowY = !showIntroduction ? -2f : 0f;

        final float fromPoolAlpha = showIntroduction ? 1.f : 0f;
        final float toPoolAlpha = !showIntroduction ? 1.f : 0f;


        // Only the image and background animators get a property built from the shorter screen
        // side; the other elements use the default slide properties.
        XSlideProperty allImagesProperty = new XSlideProperty(minScreenSize);

        XSlideProperty widthSlideProperty = new XSlideProperty();
        YSlideProperty heightSlideProperty = new YSlideProperty();

        // BackEaseOut overshoots when entering and BackEaseIn pulls back before leaving. The
        // evaluator passes every frame fraction through the chosen curve instead of a linear
        // blend.
        final BaseEasingMethod easing = !showIntroduction ? new BackEaseIn(animationDuration, 0.5f)
                : new BackEaseOut(animationDuration, 0.5f);

        TypeEvaluator easingFloatEvaluator = new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fractionPosition, Float startValue, Float endValue) {
                return easing.evaluate(fractionPosition, startValue, endValue);
            }
        };

        ObjectAnimator imageFadeAnimator = ObjectAnimator.ofFloat(imageBoxLayout, allImagesProperty, fromX, toX);

        ObjectAnimator backgroundFadeAnimator = ObjectAnimator.ofFloat(backgroundImage, allImagesProperty, fromAboveX, toAboveX);
        AnimatorSet imageAnimatorSet = new AnimatorSet();
        imageAnimatorSet.setDuration(animationDuration);
        imageAnimatorSet.addListener(new FadeListener(showIntroduction, imageBoxLayout, backgroundImage));

        AnimatorHelper.setEvaluator(easingFloatEvaluator, imageFadeAnimator, backgroundFadeAnimator);
        imageAnimatorSet.playTogether(imageFadeAnimator, backgroundFadeAnimator);

        ObjectAnimator leftSideFadeAnimator = ObjectAnimator.ofFloat(leftSideLayout, widthSlideProperty, fromX, toX);
        ObjectAnimator rightSideFadeAnimator = ObjectAnimator.ofFloat(rightSideLayout, widthSlideProperty, fromAboveX, toAboveX);
        // The listener built here is never attached; visibility of the side columns is driven by
        // the anonymous listener below.
        FadeListener rightLeftListener = new FadeListener(showIntroduction, (showIntroduction ? 1200L : 0L), leftSideLayout, rightSideLayout);


        AnimatorSet rightLeftSideAnimatorSet = new AnimatorSet();
        rightLeftSideAnimatorSet.setDuration(300);


        // Places the side columns at the animation's first value before it starts, so they do not
        // show a frame at their layout position during the start delay.
        leftSideLayout.setX(fromX);
        rightSideLayout.setX(fromAboveX);

        rightLeftSideAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When entering, the side columns become visible 1300 ms after the set starts,
                // just after their 1200 ms start delay ends. When leaving, they hide at once.
                if (showIntroduction) {
                    leftSideLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leftSideLayout.setVisibility(View.VISIBLE);
                            rightSideLayout.setVisibility(View.VISIBLE);
                        }
                    }, 1300);
                } else {
                    leftSideLayout.setVisibility(View.INVISIBLE);
                    rightSideLayout.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rightLeftSideAnimatorSet.playTogether(leftSideFadeAnimator, rightSideFadeAnimator);


        AnimatorSet actionBarSet = new AnimatorSet();

        ObjectAnimator actionBarFadeAnimator = ObjectAnimator.ofFloat(actionBarView, heightSlideProperty, fromY, toY);
        ObjectAnimator moneyLevelLayoutFadeAnimator = ObjectAnimator.ofFloat(levelLayout, heightSlideProperty, fromY, toY);
        ObjectAnimator rewardLabelFadeAnimator = ObjectAnimator.ofFloat(watchVideoImage, heightSlideProperty, fromY, toY);
        FadeListener actionBarFadeListener = new FadeListener(showIntroduction, (showIntroduction ? 1000L : 0L), actionBarView, levelLayout, watchVideoImage);
        actionBarSet.playTogether(actionBarFadeAnimator, rewardLabelFadeAnimator, moneyLevelLayoutFadeAnimator);

        // Places the action bar, level layout and video image at the first value before the set
        // starts, as is done for the side columns.
        actionBarView.setY(fromY);
        levelLayout.setY(fromY);
        watchVideoImage.setY(fromY);
        actionBarSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown after 1100 ms in both directions, so a leaving animation also ends with
                // these views visible.
                actionBarView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionBarView.setVisibility(View.VISIBLE);
                        levelLayout.setVisibility(View.VISIBLE);
                        watchVideoImage.setVisibility(View.VISIBLE);
                    }
                }, 1100);

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        actionBarSet.setDuration(300);


        ObjectAnimator moneyButtonFadeAnimator = ObjectAnimator.ofFloat(moneyButtonImage, heightSlideProperty, fromBelowY, toBelowY);

        moneyButtonFadeAnimator.setDuration(500);
        moneyButtonFadeAnimator.addListener(new FadeListener(showIntroduction, 100L, moneyButtonImage));

        ObjectAnimator backButtonFadeAnimator = ObjectAnimator.ofFloat(backButton, heightSlideProperty, fromBelowY, toBelowY);
        FadeListener backButtonListener = new FadeListener(showIntroduction, 100L, backButton);
        backButtonFadeAnimator.addListener(backButtonListener);
        backButtonFadeAnimator.setDuration(500);

        ObjectAnimator levelTextFadeAnimator = ObjectAnimator.ofFloat(levelText, heightSlideProperty, fromBelowY, toBelowY);
        levelTextFadeAnimator.setDuration(500);
        FadeListener levelFadeListener = new FadeListener(showIntroduction, 100L, levelText);
        levelTextFadeAnimator.addListener(levelFadeListener);

        ObjectAnimator moneyTextFadeAnimator = ObjectAnimator.ofFloat(moneyText, heightSlideProperty, fromBelowY, toBelowY);
        moneyTextFadeAnimator.setDuration(500);
        FadeListener moneyFadeListener = new FadeListener(showIntroduction, 100L, moneyText);
        moneyTextFadeAnimator.addListener(moneyFadeListener);

        ObjectAnimator poolLayoutFadeAnimator = ObjectAnimator.ofFloat(poolLayout, heightSlideProperty, fromPoolAlpha, toPoolAlpha);
        poolLayoutFadeAnimator.setDuration(500);

        FadeListener poolLayoutFadeListener = new FadeListener(showIntroduction, poolLayout);
        poolLayoutFadeAnimator.addListener(poolLayoutFadeListener);

        AnimatorHelper.setEvaluator(easingFloatEvaluator, moneyTextFadeAnimator, moneyButtonFadeAnimator, backButtonFadeAnimator, levelTextFadeAnimator);

        // Only the entering animation staggers its parts: the action bar starts after 1000 ms, and
        // the side columns and pool after 1200 ms. Leaving starts everything at once.
        if (showIntroduction) {

            actionBarSet.setInterpolator(new LinearInterpolator());
            rightLeftSideAnimatorSet.setStartDelay(1200);
            actionBarSet.setStartDelay(1000);
            poolLayoutFadeAnimator.setStartDelay(1200);
        }

        // The caller's listener rides on the pool animator, so it fires when that animator ends:
        // 1700 ms in when entering (1200 delay + 500), 500 ms when leaving. onBackPressed relies
        // on this to leave only after the exit finishes.
        if (endListener != null) {
            poolLayoutFadeAnimator.addListener(endListener);
        }

        imageAnimatorSet.start();
        rightLeftSideAnimatorSet.start();
        actionBarSet.start();
        moneyButtonFadeAnimator.start();
        backButtonFadeAnimator.start();
        levelTextFadeAnimator.start();
        moneyTextFadeAnimator.start();
        poolLayoutFadeAnimator.start();
    }


    /**
     * Flies a pool button onto a slot and records the letter. Scale runs from 1 to the slot/pool
     * size ratio about the top-left corner, and translation runs by the difference of their left
     * and top edges. Both views are children of poolLayout, so the edges share one coordinate
     * space. Example: pool left 100 and slot left 300 give toX 200. LetterAnimationListener
     * finishes the placement when the animation ends.
     */
    public final void selectPoolCharacter(final Integer poolIndex, Integer wordPosition, boolean charge, String source, String caller) {
        Log.d("SceneActivity", "select pool character " + poolIndex + " wordPosition " + wordPosition);
        final int wordIndex = wordPosition;
        final String letter = poolButtons[poolIndex].getText().toString();

        float scaleX = (float) answerButtons[wordPosition].getWidth() / poolButtons[poolIndex].getWidth();
        float scaleY = (float) answerButtons[wordPosition].getHeight() / poolButtons[poolIndex].getHeight();
        float toX = answerButtons[wordPosition].getLeft() - poolButtons[poolIndex].getLeft();
        float toY = answerButtons[wordPosition].getTop() - poolButtons[poolIndex].getTop();

        Animation scaleAnimation = new ScaleAnimation(
                1f, scaleX,
                1f, scaleY,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setDuration(200);

        Animation translateAnimation = new TranslateAnimation(
                0, toX,
                0, toY);
        translateAnimation.setDuration(200);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setAnimationListener(new LetterAnimationListener(this, wordIndex, letter, source, poolIndex));

        // The slot is marked filled immediately, before the flight ends, so the next pool tap
        // picks a different empty slot. The button turns unclickable and invisible at once; the
        // running animation still draws it.
        answerSlots[wordIndex] = letter;
        poolButtons[poolIndex].setClickable(false);
        poolButtons[poolIndex].startAnimation(animationSet);
        poolButtons[poolIndex].setVisibility(View.INVISIBLE);
        // Hint placements pass charge=true and cost 50 coins. Restored or player-tapped letters
        // pass false, and an empty letter is never charged.
        if (charge && letter.length() > 0) {
            CoinManager.getInstance().addCoins(-50, true);
        }
    }


    public void saveLevel(int level) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Level", level);
        editor.apply();
    }

    /**
     * Returns count in every case. A stored "NoLevels" is returned only when it equals count; any
     * other stored value, or none, is overwritten with count. Example: stored 80 with count 100
     * stores and returns 100.
     */
    public final int getLevelCount(int count) {
        int noLevels = prefs.getInt("NoLevels", -1);
        if (noLevels >= 0 && noLevels >= count) {
            if (noLevels <= count) {
                return noLevels;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NoLevels", count);
        editor.apply();

        return count;
    }

    /**
     * Saves the hint and selection state together with the current level as "SavedLevel", which
     * onCreate compares before restoring. A null list or map writes null, and SharedPreferences
     * treats that as removing the key, so the next load reads null.
     */
    public final void saveProgress() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RemovedLetters", serializeRemovedLetters(removedLetters));
        editor.putString("RevealedLetters", serializeRevealed(revealedMap));
        editor.putString("SelectedLetters", serializeSelected(selectedMap));
        editor.putInt("SavedLevel", getLevel());
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5678 is handled by the superclass only.
        if (requestCode == 5678) {
            return;
        }

        switch (requestCode) {
            // Request 4 passes the chosen option code to applyOption.
            case 4:
                applyOption(resultCode);
                break;
            // Request 5: after a rewarded video, flagged by "is_show_video", the balance counts up
            // from 100 below the current one and the flag is cleared; otherwise it counts from
            // lastMoney. Each pass adds another update listener to the shared moneyAnimator.
            case 5:
                Log.e("level ", "Lastmoney == " + lastMoney);
                Log.e("level ", "Money == " + getMoney());
                if (PrefsUtil.getBoolean(this, "is_show_video")) {
                    PrefsUtil.putBoolean(this, "is_show_video", false);
                    lastMoney = getMoney() - 100;
                    moneyAnimator.setObjectValues(getMoney() - 100, getMoney());
                    moneyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                        }
                    });
                    moneyAnimator.setDuration(3000);
                    moneyAnimator.start();
                } else {
                    moneyAnimator.setObjectValues(lastMoney, getMoney());
                    moneyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                        }
                    });
                    moneyAnimator.setDuration(3000);
                    moneyAnimator.start();

                }
                break;
            // Request 6 returns from HintActivity; the balance counts from the value saved when it
            // was opened up to the current one.
            case 6:
                ValueAnimator moneyAnimator2 = new ValueAnimator();
                moneyAnimator2.setObjectValues(lastMoney, getMoney());
                moneyAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                    }
                });
                moneyAnimator2.setDuration(3000);
                moneyAnimator2.start();
                break;
            // Request 7 returns from SuccessActivity after the level number was advanced.
            // loadLevel reads the new word and clears the hint maps. Each old slot is then emptied
            // through onAnswerSlotClicked, which works on revealed slots too because the maps are
            // already empty. Only then does buildWordLayout replace the slots. The order matters:
            // rebuilding first would lose the old slots' pool mappings.
            case 7:
                loadLevel();
                resetLevelViews();
                loadLevelImage(true);
                levelText.setText("" + currentLevel);
                for (int i = 0; i < answerButtons.length; ++i) {
                    answerButtons[i].setClickable(true);
                    onAnswerSlotClicked(i);
                }
                revealedMap = new HashMap<>();
                buildWordLayout();

                ValueAnimator levelAnimator = new ValueAnimator();
                levelAnimator.setObjectValues(lastMoney, getMoney());
                levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                    }
                });
                levelAnimator.setDuration(1000);
                levelAnimator.start();
                Log.e("level ", "currentLevel -1 == " + (currentLevel - 1));
                Log.e("level ", "currentLevel == " + currentLevel);
                // currentLevel − 1 is the level just completed, used for the interstitial check,
                // the analytics event and the achievement thresholds.
                maybeShowInterstitial();
                System.gc();
                ConsumeHelper.logLevelComplete(this, (currentLevel - 1));
                // Hint-free achievements need both hint-used flags to be false. The thresholds
                // come from integer string resources, and a non-numeric resource would throw
                // NumberFormatException.
                if ((currentLevel - 1) >= 5 && (!PrefsUtil.getBoolean(appContext, "is_remove_letter_hint_used") && !PrefsUtil.getBoolean(appContext, "is_reveal_hint_used"))) {
                    ConsumeHelper.unlockNoHintsAchievement(this);
                }
                if ((currentLevel - 1) >= Integer.parseInt(getResources().getString(R.string.achievement_1)) && (!PrefsUtil.getBoolean(appContext, "is_remove_letter_hint_used") && !PrefsUtil.getBoolean(appContext, "is_reveal_hint_used"))) {
                    ConsumeHelper.unlockAchievement1(this);
                }
                if ((currentLevel - 1) >= Integer.parseInt(getResources().getString(R.string.achievement_2)) && (!PrefsUtil.getBoolean(appContext, "is_remove_letter_hint_used") && !PrefsUtil.getBoolean(appContext, "is_reveal_hint_used"))) {
                    ConsumeHelper.unlockAchievement2(this);
                }
                if ((currentLevel - 1) >= Integer.parseInt(getResources().getString(R.string.achievement_3))) {
                    ConsumeHelper.unlockAchievement3(this);
                }
                if ((currentLevel - 1) >= Integer.parseInt(getResources().getString(R.string.achievement_4))) {
                    ConsumeHelper.unlockAchievement4(this);
                }
                if ((currentLevel - 1) >= Integer.parseInt(getResources().getString(R.string.achievement_5))) {
                    ConsumeHelper.unlockAchievement5(this);
                }


                break;
            // Request 8 returns from NotEnoughCoinsActivity and needs no action.
            case 8:
                break;
            // Request 9 returns from SkipLevelActivity. It advances only when that screen set
            // "next_level". The maps are replaced and saved before the layout is rebuilt, so the
            // stored progress belongs to the new level and is empty.
            case 9:

                if (prefs.getBoolean("next_level", false)) {
                    removedLetters = new ArrayList<>();
                    revealedMap = new HashMap<>();
                    selectedMap = new HashMap<>();
                    saveLevel(getLevel() + 1);
                    loadLevel();
                    saveProgress();

                    loadLevelImage(true);
                    levelText.setText("" + currentLevel);


                    for (int i = 0; i < answerButtons.length; ++i) {
                        onAnswerSlotClicked(i);
                    }
                    buildWordLayout();
                    System.gc();


                    ValueAnimator levelAnimator2 = new ValueAnimator();
                    levelAnimator2.setObjectValues(lastMoney, getMoney());
                    levelAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                        }
                    });
                    levelAnimator2.setDuration(2000);
                    levelAnimator2.start();
                    ConsumeHelper.logNextLevel(this);
                }
                break;

            default:
                Log.v("onActivityResult", "onActivityResult:   default case");
        }

    }

    /**
     * The observer is removed before teardown so coin events no longer reach this activity's
     * views; the player is released last.
     */
    @Override
    public void onDestroy() {
        Log.d("SceneActivity", "onDestroy: ");
        CoinManager.getInstance().unregisterObserver(levelObserver);
        super.onDestroy();
        soundPlayer.release();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }


    public final void startFacebookShare() {
        playSound(4);
        // Opacity is reset because this path can run from a permission callback, outside the touch
        // handler that normally restores it.
        facebookButton.getBackground().setAlpha(255);
        shareToFacebook();
    }


    public SceneActivity asActivity() {
        return this;
    }

    /**
     * Without a network only a toast is shown. The image is chosen at call time, and the picture
     * supplier is lazy, so the cache file is written only if the Facebook app will receive it. A
     * drawable that is not a BitmapDrawable yields no picture.
     */
    public final void shareToFacebook() {
        if (!isNetworkAvailable()) {
            Toast.makeText(getBaseContext(), "Check Network Connection", Toast.LENGTH_LONG).show();
            return;
        }
        ImageView shown = otherImage.getVisibility() == View.VISIBLE ? otherImage : mainImage;
        sendToFacebook(this, () -> shown.getDrawable() instanceof BitmapDrawable
                ? saveBitmapForShare(((BitmapDrawable) shown.getDrawable()).getBitmap()) : null, puzzleMessage());
    }

    /**
     * Sends the picture and the message to the Facebook app, or opens Facebook's web share page for
     * the game's link when the app is not installed; the picture is saved only for the app.
     */
    public static void sendToFacebook(Activity activity, Supplier<Uri> picture, String message) {
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("image/*");
        facebookIntent.setPackage("com.facebook.katana");
        // resolveActivity returns null when no installed app handles a SEND restricted to the
        // Facebook package; then the web sharer opens with the game link encoded as its parameter.
        // The share is logged either way.
        if (facebookIntent.resolveActivity(activity.getPackageManager()) != null) {
            facebookIntent.putExtra(Intent.EXTRA_STREAM, picture.get());
            facebookIntent.putExtra(Intent.EXTRA_TEXT, message);
            facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(facebookIntent, "Share to"));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
                    + Uri.encode(activity.getString(R.string.msg_facebook_link)))));
        }
        ConsumeHelper.logShare(activity);
    }


    /**
     * Option 2 hides decoy letters, option 1 reveals one letter and option 6 opens HintActivity;
     * other codes do nothing. Options 1 and 2 refuse with a toast when the game is not unlocked
     * and fewer than 50 coins remain.
     */
    public final void applyOption(int optionSelected) {

        Log.d("SceneActivity", "resolve options selection:" + optionSelected);
        if (optionSelected == 2) {

            ArrayList<Integer> lettersLeft = new ArrayList<>();
            String word[] = LevelData.getLetters(currentWord).clone();

            if (!LevelData.isUnlocked() && getMoney() < 50) {
                Toast.makeText(this, "Not enough coins", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each visible pool letter strikes out one unused copy of the same letter in the word;
            // a letter with no copy left is a decoy. Example: word "CAT" with visible C, A, T, X,
            // Q leaves X and Q as decoys. The inner loop stops at the first match, so a doubled
            // letter in the pool needs two copies in the word.
            for (int i = 0; i < poolButtons.length; ++i) {
                if (poolButtons[i].getVisibility() == View.VISIBLE) {
                    String c = poolButtons[i].getText().toString();
                    boolean found = false;
                    for (int j = 0; j < word.length; ++j) {
                        if (word[j] != null && word[j].equalsIgnoreCase(c)) {
                            word[j] = null;
                            found = true;
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (!found) {
                        lettersLeft.add(i);
                    }
                }
            }

            // All decoys are removed for one 50-coin charge, and nothing is charged when none are
            // found.
            if (lettersLeft.size() > 0) {
                CoinManager.getInstance().addCoins(-(50), true);
            }

            for (int i = 0; i < lettersLeft.size(); ++i) {
                hidePoolButton(lettersLeft.get(i));
                if (removedLetters == null) {
                    removedLetters = new ArrayList<>();
                }
                removedLetters.add(lettersLeft.get(i));
            }
            saveProgress();

        } else if (optionSelected == 1) {


            if (!LevelData.isUnlocked() && getMoney() < 50) {
                Toast.makeText(this, "Not enough coins", Toast.LENGTH_SHORT).show();
                return;
            }


            // First empties every slot the player filled; revealed slots stay unclickable and keep
            // their letters.
            HashMap<Integer, Integer> lettersLeft = new HashMap<>();
            for (int j = 0; j < answerButtons.length; j++) {
                if (answerButtons[j].isClickable()) {
                    onAnswerSlotClicked(j);
                }
            }

            // nonSpaceCount converts a word position to a slot index. For each empty slot, every
            // visible pool button with the right letter is recorded as pool → slot. A pool button
            // that fits two slots keeps only the later one.
            int nonSpaceCount = 0;
            String word[] = LevelData.getLetters(currentWord).clone();

            for (int i = 0; i < word.length; ++i) {
                if (word[i] == null || word[i].equalsIgnoreCase(" ")) {
                    continue;
                }
                if (answerSlots[nonSpaceCount] == null || answerSlots[nonSpaceCount].equalsIgnoreCase("")) {
                    for (int j = 0; j < poolButtons.length; ++j) {
                        if (poolButtons[j].getVisibility() == View.VISIBLE
                                && poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {
                            lettersLeft.put(j, nonSpaceCount);
                        }
                    }
                }
                nonSpaceCount++;
            }
            // With no visible matching button left, the fallbacks look at buttons already placed.
            // Such a button is taken only when findPoolIndex returns more than 0 and that slot
            // does not already hold its correct letter. The swaps map remembers that slot so it is
            // emptied first.
            if (lettersLeft.isEmpty()) {

                HashMap<Integer, Integer> swaps = new HashMap<>();

                for (int i = 0; i < answerSlots.length; ++i) {
                    if (answerSlots[i] == null || answerSlots[i].equalsIgnoreCase("")) {
                        if (word[i] == null) {
                            continue;
                        }
                        for (int j = 0; j < poolButtons.length; ++j) {
                            if (poolButtons[j].getVisibility() == View.INVISIBLE
                                    && poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {

                                int index = findPoolIndex(j);
                                boolean canSwapIndices = index > 0 && word[index] != null && !word[index].equalsIgnoreCase(answerSlots[index]);
                                if (canSwapIndices) {
                                    lettersLeft.put(j, i);
                                    swaps.put(j, index);
                                }
                            }
                        }
                    }
                }

                if (lettersLeft.isEmpty()) {

                    for (int i = 0; i < answerSlots.length; ++i) {
                        if (answerSlots[i] != null && word[i] != null && !answerSlots[i].equalsIgnoreCase(word[i])) {
                            for (int j = 0; j < poolButtons.length; ++j) {
                                if (poolButtons[j].getVisibility() == View.INVISIBLE) {
                                    if (poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {

                                        int index = findPoolIndex(j);
                                        boolean canSwapIndices = index > 0 && word[index] != null && !word[index].equalsIgnoreCase(answerSlots[index]);
                                        if (canSwapIndices) {
                                            lettersLeft.put(j, i);
                                            swaps.put(j, index);
                                        }
                                    }
                                } else {
                                    if (poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {
                                        lettersLeft.put(j, i);
                                    }
                                }
                            }
                        }
                    }

                }

                // One candidate is picked at random. Its target slot is emptied, and so is the
                // slot now holding that pool button if a swap was recorded. The button then flies
                // in with a 50-coin charge, and the pair is stored as revealed.
                if (!lettersLeft.isEmpty() && lettersLeft.size() > 0) {
                    Integer keys[] = lettersLeft.keySet().toArray(new Integer[1]);
                    Random r = new Random();
                    int selection = r.nextInt(keys.length);

                    onAnswerSlotClicked(lettersLeft.get(keys[selection]));
                    if (swaps.get(keys[selection]) != null) {
                        onAnswerSlotClicked(swaps.get(keys[selection]));
                    }
                    selectPoolCharacter(keys[selection], lettersLeft.get(keys[selection]), true, "", "resolveOptions2");
                    if (revealedMap == null) {
                        revealedMap = new HashMap<>();
                    }
                    revealedMap.put(keys[selection], lettersLeft.get(keys[selection]));
                    lettersLeft.remove(keys[selection]);
                }
            } else {
                // On the usual path the flight is posted 50 ms later, while the slot is locked and
                // recorded as revealed immediately. saveProgress below therefore runs before the
                // letter is placed.
                if (lettersLeft.size() > 0) {
                    Integer keys[] = lettersLeft.keySet().toArray(new Integer[1]);
                    Random r = new Random();
                    int selection = r.nextInt(keys.length);

                    final int poolIndex = keys[selection];
                    final int wordIndex = lettersLeft.get(keys[selection]);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            selectPoolCharacter(poolIndex, wordIndex, true, "", "resolveOptions");
                        }
                    }, 50);
                    answerButtons[wordIndex].setClickable(false);
                    if (revealedMap == null) {
                        revealedMap = new HashMap<>();
                    }
                    revealedMap.put(poolIndex, wordIndex);
                    lettersLeft.remove(keys[selection]);
                }
            }

            saveProgress();
        } else if (optionSelected == 6) {
            // Remembers the balance so the request-6 result can count from it to the balance after
            // the hint screen.
            lastMoney = getMoney();
            Log.e("2212 line == ", "last money == " + lastMoney);
            String hintData = LevelData.getHintData();
            Intent hintIntent = new Intent(asActivity(), HintActivity.class);
            hintIntent.putExtra("HintIntentKey", hintData);
            hintIntent.putExtra("hint_level", getLevel());
            startActivityForResult(hintIntent, 6);

        }
    }


    /**
     * Fades the view in over 1000 ms and then runs the entering scene animation, so the content
     * arrives after the background.
     */
    public final void fadeInView(final View view) {
        view.animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateScene(true, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Content sizes are reread on every focus change, the first time the laid-out sizes are
        // available.
        updateContentSize();
    }

    public final void updateContentSize() {
        contentWidth = contentLayout.getWidth();
        contentHeight = contentLayout.getHeight();
    }


    public final void buildWordLayout() {


        // Slots are counted without spaces: "HOT DOG" gives 6 slots.
        int wordLength = currentWord.replace(" ", "").length();

        // Old answer slots are removed from the layout and their arrays replaced. Pool buttons are
        // kept and reused; the 16-button array is allocated once, so poolLetters must hold at most
        // 16 letters.
        if (answerButtons != null) {
            for (int i = 0; i < answerButtons.length; i++) {
                poolLayout.removeView(answerButtons[i]);
            }
        }
        filledCount = 0;
        answerSlots = new String[wordLength];
        answerButtons = new Button[wordLength];
        if (poolButtons == null) {
            poolButtons = new Button[16];
        }

        answerLetters = LevelData.getLetters(currentWord);

        Display mdisp = getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        displayWidth = mdispSize.x;

        poolButtonSize = (int) (sizeConfig.getLetterScale() * sizeManager.getScale() + 25.0f);
        letterButtonSize = (int) (sizeConfig.getWordScale() * sizeManager.getScale());


        // Example for wordOffsetY: display width 1080, pool buttons 100 px and spacing 5 give
        // (1080 − 110 × 8) / 2 = 100 px of left inset for a row of 8.
        wordOffsetX = (displayWidth - answerLetters.length
                * (poolButtonSize + sizeConfig.getMargin() * 2)) / 2;

        wordOffsetY = (displayWidth - ((letterButtonSize + sizeConfig.getSpacing() * 2) * 8)) / 2;
        idBase = poolLayout.getId() + 1000;

        // The pool is cached in preferences under the word itself, so the same letters return on
        // every launch for that word. Unreadable JSON or a null result regenerates the pool and
        // overwrites the cache.
        String lettersJson = prefs.getString(currentWord, null);
        if (lettersJson == null) {
            poolLetters = LevelData.getPoolLetters(currentWord.replace(" ", ""));

            String json = gson.toJson(poolLetters);
            prefs.edit().putString(currentWord, json).apply();
        } else {
            try {
                poolLetters = gson.fromJson(lettersJson, String[].class);
            } catch (Exception e) {
                Log.e("SceneActivity", "updateWordPool: error in parsing json", e);
            }
            if (poolLetters == null) {
                poolLetters = LevelData.getPoolLetters(currentWord.replace(" ", ""));
                String json = gson.toJson(poolLetters);
                prefs.edit().putString(currentWord, json).apply();
            }
        }

        Log.v("here", "here ii " + poolButtonSize);

        /* ###########  Build and place the pool of letters that the user can select from  ############### */

        for (int i = 0; i < poolLetters.length; i++) {
            // Buttons are created only the first time; later levels relabel the existing ones. The
            // tag holds the pool index for the click handler, and the id idBase + i is what
            // neighbours anchor to.
            if (poolButtons[i] == null) {

                final Button wordButton = new Button(this);
                wordButton.setSoundEffectsEnabled(false);
                wordButton.setText("" + poolLetters[i].toUpperCase());
                wordButton.setTypeface(null, Typeface.BOLD);

                wordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeConfig.getLetterTextSize());
                wordButton.setIncludeFontPadding(false);
                wordButton.setId(idBase + i);
                wordButton.setTag(i);
                wordButton.setBackgroundResource(R.drawable.btn_letter);
                wordButton.setPadding(2, 2, 2, 2);

                RelativeLayout.LayoutParams paramsWord = new RelativeLayout.LayoutParams(letterButtonSize, letterButtonSize);

                // The pool grid is 8 wide. Indices 0–7 sit on the bottom row and 8–15 on the row
                // above. Example: index 10 goes ABOVE idBase + 2 (its column in the first row) and
                // RIGHT_OF idBase + 9. The first button of each row takes the wordOffsetY inset.
                if (i > 7) {
                    // the second row sits above the button in the same column of the first row
                    int parentView = idBase + (i % 8);
                    paramsWord.addRule(RelativeLayout.ABOVE, parentView);
                    if ((i % 8) > 0) {

                        paramsWord.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);

                        paramsWord.setMargins(sizeConfig.getSpacing(), sizeConfig.getSpacing(),
                                sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    } else {
                        paramsWord.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        paramsWord.setMargins(wordOffsetY + sizeConfig.getSpacing(), sizeConfig.getSpacing(),
                                sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    }
                } else {
                    paramsWord.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if (i > 0) {

                        paramsWord.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);
                        paramsWord.setMargins(sizeConfig.getSpacing(), sizeConfig.getSpacing(),
                                sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    } else {
                        paramsWord.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        paramsWord.setMargins(wordOffsetY + sizeConfig.getSpacing(), sizeConfig.getSpacing(),
                                sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    }
                }
                wordButton.setLayoutParams(paramsWord);


                wordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSound(1);

                        Integer selected = (Integer) v.getTag();

                        onPoolButtonClicked(selected);

                    }
                });
                poolButtons[i] = wordButton;

                poolLayout.addView(wordButton);

            } else {
                poolButtons[i].setText("" + poolLetters[i].toUpperCase());
            }


            // Every pool button is made visible and clickable again, undoing hides from the
            // previous level; restored hints hide some of them afterwards.
            poolButtons[i].setVisibility(View.VISIBLE);
            poolButtons[i].setClickable(true);
        }

        // answerLayout is anchored ABOVE the pool button with index 13 in the upper row.
        int widgetBase = idBase + 13;

        // Created once and reused; it starts hidden.
        if (answerLayout == null) {
            answerLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth + 10, poolButtonSize + 4 * sizeConfig.getSpacing());
            layoutParams.addRule(RelativeLayout.ABOVE, widgetBase);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(sizeConfig.getMargin(), sizeConfig.getMargin(), sizeConfig.getMargin(), poolButtonSize - 2 * sizeConfig.getSpacing());
            answerLayout.setLayoutParams(layoutParams);
            answerLayout.setVisibility(View.INVISIBLE);
            poolLayout.addView(answerLayout);
        }

        // Reset so slot ids become 2000 + slot index no matter what poolLayout's id is.
        idBase = 1000;


        // Long single words get smaller slots so the row fits. Example: 12 letters without a space
        // take 15 px off the slot size; 16 or more take 28 px.
        int spacecount = 0;
        for (int b = 0; b < answerLetters.length; b++) {
            if (answerLetters[b].equals(" "))
                spacecount++;
        }

        // long single words get smaller slots
        if (answerLetters.length == 9 && spacecount == 0)
            poolButtonSize = poolButtonSize - 10;
        else if (answerLetters.length == 10 && spacecount == 0)
            poolButtonSize = poolButtonSize - 10;
        else if (answerLetters.length == 11 && spacecount == 0)
            poolButtonSize = poolButtonSize - 10;
        else if (answerLetters.length == 12 && spacecount == 0)
            poolButtonSize = poolButtonSize - 15;
        else if (answerLetters.length == 13 && spacecount == 0)
            poolButtonSize = poolButtonSize - 20;
        else if (answerLetters.length == 14 && spacecount == 0)
            poolButtonSize = poolButtonSize - 24;
        else if (answerLetters.length == 15 && spacecount == 0)
            poolButtonSize = poolButtonSize - 27;
        else if (answerLetters.length >= 16 && spacecount == 0)
            poolButtonSize = poolButtonSize - 28;

        // Example: screen height 1920, slot size 90, one space and pool buttons of 100 give ((960
        // − (2 × 90 + 10) − 200) / 2) − 90 = 285 − 90 = 195 px. Each space then pushes the next
        // row down by slot size + 10.
        int topMargin = (int) ((screenHeight / 2 - ((spacecount + 1) * poolButtonSize + spacecount * 10) - letterButtonSize * 2) / 2.0f) - poolButtonSize;

        /* ###########  Build and place the word slots for the answer, one row per word ############### */

        int letterIndex = 0;
        int spacesSeen = 0;
        boolean newRow = false;
        int rowStart = 0;
        for (int i = 0; i < answerLetters.length; i++) {
            // A space starts a new row. rowStart becomes the index in answerLetters just after it:
            // for "HOT DOG", spacesSeen 1 plus letterIndex 3 gives 4, the D.
            if (answerLetters[i].equalsIgnoreCase(" ")) {
                spacesSeen++;
                topMargin = topMargin + poolButtonSize + 10;
                rowStart = letterIndex + spacesSeen;
                newRow = true;
                continue;
            }
            Button wordButton = new Button(this);
            wordButton.setText("");
            wordButton.setSoundEffectsEnabled(false);
            wordButton.setTypeface(null, Typeface.BOLD);
            wordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeConfig.getInputTextSize());
            wordButton.setIncludeFontPadding(false);
            wordButton.setId(idBase * 2 + letterIndex);

            wordButton.setTag(letterIndex);
            wordButton.setBackgroundResource(R.drawable.btn_input);
            wordButton.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams paramsWord = new RelativeLayout.LayoutParams(poolButtonSize, poolButtonSize);
            paramsWord.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            int margin = 0;

            // For a single word, the first slot is centered: sum is the row width, slot sizes plus
            // gaps of 10 px (5 px for more than 10 letters, counted over n − 2 gaps). Example: 5
            // slots of 90 px give 450 + 40 = 490 and, on a 1080 px screen, left = 295. Later slots
            // sit RIGHT_OF the previous id; margin is reset to 0 each pass, so their gap is the
            // config margin plus 10 or plus 5.
            if (spacecount == 0) {

                if (letterIndex <= 0) {
                    if (answerLetters.length > 10) {
                        margin = (answerLetters.length - 1) * 5 / 2;
                    } else
                        margin = (answerLetters.length - 1) * 10 / 2;

                    Log.v("", "width Height = " + poolButtonSize);

                    int sum = 0;

                    for (int j = 0; j < answerLetters.length; j++) {
                        if (answerLetters.length > 10 && spacecount == 0) {
                            if (j > 0) {
                                if (j < (answerLetters.length - 1))
                                    sum = sum + 5;
                            }
                            sum = sum + poolButtonSize;
                        } else {
                            if (j > 0) {
                                Log.v("ffff", "width height " + sum);
                                sum = sum + 10;
                            }
                            sum = sum + poolButtonSize;
                            Log.v("out", "width height " + sum);
                        }
                    }

                    Log.v("dddd", "width height total = " + sum);
                    Log.v("", "width height of pool " + screenWidth);

                    int left = (screenWidth - sum) / 2;

                    Log.v("left", "left " + left);
                    paramsWord.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    paramsWord.setMargins(left, sizeConfig.getSpacing() + topMargin, sizeConfig.getMargin(), poolButtonSize);
                } else {
                    paramsWord.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + letterIndex - 1);

                    if (answerLetters.length > 10) {
                        paramsWord.setMargins(sizeConfig.getMargin() + margin + 5,
                                sizeConfig.getSpacing() + topMargin, sizeConfig.getMargin(), poolButtonSize);
                    } else
                        paramsWord.setMargins(sizeConfig.getMargin() + margin + 10,
                                sizeConfig.getSpacing() + topMargin, sizeConfig.getMargin(), poolButtonSize);
                }
            } else if (letterIndex > 0 && !newRow) {
                paramsWord.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + letterIndex - 1);

                if (answerLetters.length > 10) {
                    paramsWord.setMargins(sizeConfig.getMargin() + margin + 5,
                            sizeConfig.getSpacing() + topMargin, sizeConfig.getMargin(), poolButtonSize);
                } else
                    paramsWord.setMargins(sizeConfig.getMargin() + margin + 10,
                            sizeConfig.getSpacing() + topMargin, sizeConfig.getMargin(), poolButtonSize);
            } else {
                // first letter of a row: center the row by the number of letters it holds
                if (answerLetters.length > 10) {
                    margin = (answerLetters.length - 1) * 5 / 2;
                } else
                    margin = (answerLetters.length - 1) * 10 / 2;

                Log.v("", "width Height = " + poolButtonSize);

                int counter = 0;

                if (letterIndex == 0) {
                    for (int k = 0; k < answerLetters.length; k++) {
                        if (answerLetters[k].equals(" ")) {
                            break;
                        }
                        counter++;
                    }
                } else {
                    if (answerLetters[rowStart].equalsIgnoreCase(" ")) {
                        rowStart++;
                    }
                    for (int k = rowStart; k < answerLetters.length; k++) {
                        if (answerLetters[k].equals(" ")) {
                            break;
                        }
                        counter++;
                    }
                }

                int sum = 0;

                for (int j = 0; j < counter; j++) {
                    if (answerLetters.length > 10 && spacecount == 0) {
                        if (j > 0) {
                            if (j < (answerLetters.length - 1))
                                sum = sum + 5;
                        }
                        sum = sum + poolButtonSize;
                    } else {
                        if (j > 0) {
                            Log.v("ffff", "width height " + sum);
                            sum = sum + 10;
                        }
                        sum = sum + poolButtonSize;
                        Log.v("out", "width height " + sum);
                    }
                }

                Log.v("dddd", "width height total = " + sum);
                Log.v("", "width height of pool " + screenWidth);

                int left = (screenWidth - sum) / 2;

                Log.v("left", "left " + left);
                paramsWord.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                paramsWord.setMargins(left, sizeConfig.getSpacing() + topMargin, sizeConfig.getMargin(), poolButtonSize);
                newRow = false;
            }

            wordButton.setLayoutParams(paramsWord);
            answerButtons[letterIndex] = wordButton;

            wordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(1);

                    onAnswerSlotClicked((Integer) v.getTag());
                }
            });

            poolLayout.addView(wordButton);
            // A new slot ignores taps until a letter fills it.
            answerButtons[letterIndex].setClickable(false);
            letterIndex++;
        }

        // Pool buttons are raised above the slots just added, so their flight animations draw over
        // the slots instead of under them.
        for (int i = 0; i < poolLetters.length; i++) {
            poolButtons[i].bringToFront();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SceneActivity", "onCreate: ");
        // Registered before any coin changes can occur on this screen; unregistered in onDestroy.
        CoinManager.getInstance().registerObserver(levelObserver);
        isActive = false;
        firstLaunch = getIntent().getBooleanExtra("first", false);

        soundPlayer = new MediaPlayer();

        interstitialShown = false;

        prefs = RestaurantApp.getPrefs();

        gson = new GsonBuilder().create();


        setContentView(R.layout.activity_scene);

        analytics = FirebaseAnalytics.getInstance(this);

        // Screen size is needed by buildWordLayout later in this method, so it is read before the
        // views are set up.
        initScreenSize();

        // Installing a policy built with no detections replaces the process's VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        backgroundView = findViewById(R.id.background);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_);
        moneyButtonImage = (ImageView) findViewById(R.id.layout_money_btn);
        levelLayout = (RelativeLayout) findViewById(R.id.scene_level_rl);
        backButton = (Button) findViewById(R.id.scene_back);
        tutorialView = findViewById(R.id.view_tutorial);
        boxLayout = (RelativeLayout) findViewById(R.id.box1);
        categoryLabel = (Button) findViewById(R.id.category_label);
        boxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomDialog();
            }
        });

        watchVideoImage = (ImageView) findViewById(R.id.watch_video);
        watchVideoImage.setSoundEffectsEnabled(false);
        watchVideoImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a connection, ACTION_UP shows a toast and the touch is consumed.
                // Returning true also prevents the other actions from reaching this handler.
                if (!NetworkUtil.isConnected(appContext)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Toast.makeText(appContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                PrefsUtil.putBoolean(SceneActivity.this, "video_watch_click", true);
                // Each touch-handled button dims its background to half opacity on ACTION_DOWN and
                // restores it on ACTION_UP, where the action runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    watchVideoImage.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                        @Override
                        public void onRewardedVideoLoaded(boolean precache) {

                        }

                        @Override
                        public void onRewardedVideoFailedToLoad() {

                        }

                        @Override
                        public void onRewardedVideoShown() {

                        }

                        @Override
                        public void onRewardedVideoShowFailed() {

                        }

                        // Only a finished video pays the reward; the other callbacks ignore their
                        // events.
                        @Override
                        public void onRewardedVideoFinished(double amount, String name) {
                            grantVideoReward();
                        }

                        @Override
                        public void onRewardedVideoClosed(boolean finished) {
                            if (finished) {
                                Log.d("SceneActivity", "The video ad was dismissed because the user explicitly closed it");
                            }

                        }

                        @Override
                        public void onRewardedVideoExpired() {

                        }

                        @Override
                        public void onRewardedVideoClicked() {

                        }
                    });
                    Appodeal.show(SceneActivity.this, Appodeal.REWARDED_VIDEO);
                    playSound(4);
                    watchVideoImage.getBackground().setAlpha(255);
                    // When ToastUtil.isEnabled() is false, the handler stops right after showing
                    // the video, as do the other buttons' handlers after their feedback.
                    if (!ToastUtil.isEnabled()) {
                        return true;
                    }

                    adState = 1;
                    Log.v("", "");
                    pendingVideoReward = true;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                return true;
            }


        });


        savedMoney = getMoney();
        moneyText = (TextView) findViewById(R.id.layout_money);
        moneyText.setSoundEffectsEnabled(false);
        moneyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag tells onResume that the player went to the coin store, so the balance
                // is simply re-read on return. InAppActivity is not started for a result.
                PrefsUtil.putBoolean(SceneActivity.this, "is_coinsLayout_click", true);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moneyButtonImage.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    moneyButtonImage.getBackground().setAlpha(255);
                    lastMoney = getMoney();
                    if (!ToastUtil.isEnabled()) {
                        return true;
                    }
                    Log.e("324 line == ", "last money == " + lastMoney);
                    Intent intent = new Intent(asActivity(), InAppActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });

        rightSideLayout = (LinearLayout) findViewById(R.id.layout_image_rightside);
        leftSideLayout = (LinearLayout) findViewById(R.id.layout_image_leftside);
        actionBarView = findViewById(R.id.layout_actionbar);
        imageBoxLayout = (RelativeLayout) findViewById(R.id.box1);
        mainImage = (ImageView) findViewById(R.id.image_view);
        otherImage = (ImageView) findViewById(R.id.image_view_other);
        imageFlipper = new ImageFlipper(mainImage, otherImage);
        backgroundImage = (ImageView) findViewById(R.id.image_view_background);
        poolLayout = (RelativeLayout) findViewById(R.id.poollayout);


        backButton.setSoundEffectsEnabled(false);

        // The button was already used just above, so this check never decides anything once that
        // line has run.
        if (backButton != null) {
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        backButton.getBackground().setAlpha(128);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        playSound(4);
                        backButton.getBackground().setAlpha(255);
                        if (!ToastUtil.isEnabled()) {
                            return true;
                        }
                        onBackPressed();
                    }
                    return true;
                }
            });
        }


        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setSoundEffectsEnabled(false);
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!NetworkUtil.isConnected(appContext)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Toast.makeText(appContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    shareButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    shareButton.getBackground().setAlpha(255);
                    Bundle params = new Bundle();
                    // Analytics logs this share under the "Instagram" label before the ToastUtil
                    // gate.
                    params.putString("share", "Instagram");
                    analytics.logEvent("social_network", params);
                    if (!ToastUtil.isEnabled()) {
                        return true;
                    }

                    if (isNetworkAvailable()) {
                        Picasso.get().load("http://images.example/apps/images/" + getString(R.string.image_share_name) + "/" + currentWord + ".jpg").into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                shareImage(bitmap);
                            }

                            // If the remote picture fails, the picture currently shown is shared
                            // instead. Nothing is shared when that drawable is null.
                            @Override
                            public void onBitmapFailed(Exception e, Drawable drawable) {
                                BitmapDrawable shownDrawable;
                                if (otherImage.getVisibility() == View.VISIBLE) {
                                    shownDrawable = ((BitmapDrawable) otherImage.getDrawable());
                                } else {
                                    shownDrawable = ((BitmapDrawable) mainImage.getDrawable());
                                }
                                if (shownDrawable != null) {
                                    Bitmap bitmap = shownDrawable.getBitmap();
                                    shareImage(bitmap);
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        });
                        ConsumeHelper.logShare(SceneActivity.this);

                    } else {
                        Toast.makeText(getBaseContext(), "Check Network Connection",
                                Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });

        revealLetterButton = (Button) findViewById(R.id.reveal_letter);
        revealLetterButton.setSoundEffectsEnabled(false);
        revealLetterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    revealLetterButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    revealLetterButton.getBackground().setAlpha(255);
                    Bundle params = new Bundle();
                    params.putString("select_content", "Reveal Letter");
                    analytics.logEvent("select_content", params);
                    if (!ToastUtil.isEnabled()) {
                        return true;
                    }

                    // Spaces are removed here, so word[i] lines up with slot i. The reveal-menu
                    // variant in applyOption keeps the spaces.
                    String word[] = LevelData.getLetters(currentWord.replace(" ", "")).clone();

                    // Unlocked games skip the coin check. Otherwise at least 50 coins are needed,
                    // or NotEnoughCoinsActivity opens with request 8.
                    if (LevelData.isUnlocked() || getMoney() >= 50) {

                        lastMoney = getMoney();
                        Log.e("436 line", "lastMoney== 1 " + lastMoney);
                        HashMap<Integer, Integer> lettersLeft = new HashMap<>();
                        for (int i = 0; i < answerButtons.length; i++) {
                            Log.v("index " + i, "here index = " + answerButtons[i].getText().toString());
                            Log.v("index", "here index word = " + word[i]);

                            // Unlike applyOption, only wrongly placed letters are sent back;
                            // correct ones stay.
                            if (answerButtons[i].isClickable()) {
                                if (!word[i].equalsIgnoreCase(answerButtons[i].getText().toString())) {
                                    onAnswerSlotClicked(i);
                                }

                            }
                        }

                        // Candidate search and placement follow the same steps as option 1 of
                        // applyOption: visible matches for empty slots first, then the swap
                        // fallbacks, then one random pick with a 50-coin charge.
                        int nonSpaceCount = 0;


                        for (int i = 0; i < word.length; ++i) {
                            if (word[i] == null || word[i].equalsIgnoreCase(" ")) {
                                continue;
                            }
                            if (answerSlots[nonSpaceCount] == null || answerSlots[nonSpaceCount].equalsIgnoreCase("")) {
                                for (int j = 0; j < poolButtons.length; ++j) {
                                    if (poolButtons[j].getVisibility() == View.VISIBLE
                                            && poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {
                                        lettersLeft.put(j, nonSpaceCount);
                                    }
                                }
                            }
                            nonSpaceCount++;
                        }

                        if (lettersLeft.isEmpty()) {

                            HashMap<Integer, Integer> swaps = new HashMap<>();


                            for (int i = 0; i < answerSlots.length; ++i) {
                                if (answerSlots[i] == null || answerSlots[i].equalsIgnoreCase("")) {
                                    if (word[i] == null) {
                                        continue;
                                    }
                                    for (int j = 0; j < poolButtons.length; ++j) {
                                        if (poolButtons[j].getVisibility() == View.INVISIBLE
                                                && poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {


                                            int index = findPoolIndex(j);
                                            boolean canSwapIndices = index > 0 && word[index] != null && !word[index].equalsIgnoreCase(answerSlots[index]);
                                            if (canSwapIndices) {
                                                lettersLeft.put(j, i);
                                                swaps.put(j, index);
                                            }
                                        }
                                    }
                                }
                            }
                            if (lettersLeft.isEmpty()) {

                                for (int i = 0; i < answerSlots.length; ++i) {
                                    if (answerSlots[i] != null && word[i] != null && !answerSlots[i].equalsIgnoreCase(word[i])) {
                                        for (int j = 0; j < poolButtons.length; ++j) {
                                            if (poolButtons[j].getVisibility() == View.INVISIBLE) {
                                                if (poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {

                                                    int index = findPoolIndex(j);
                                                    boolean canSwapIndices = index > 0 && word[index] != null && !word[index].equalsIgnoreCase(answerSlots[index]);
                                                    if (canSwapIndices) {
                                                        lettersLeft.put(j, i);
                                                        swaps.put(j, index);
                                                    }
                                                }
                                            } else {
                                                if (poolButtons[j].getText().toString().equalsIgnoreCase(word[i])) {
                                                    lettersLeft.put(j, i);
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                            if (!lettersLeft.isEmpty()) {
                                if (lettersLeft.size() > 0) {
                                    Integer keys[] = lettersLeft.keySet().toArray(new Integer[1]);
                                    Random r = new Random();
                                    int selection = r.nextInt(keys.length);
                                    onAnswerSlotClicked(lettersLeft.get(keys[selection]));
                                    if (swaps.get(keys[selection]) != null) {
                                        onAnswerSlotClicked(swaps.get(keys[selection]));
                                    }
                                    selectPoolCharacter(keys[selection], lettersLeft.get(keys[selection]), true, "", "reveal_letter2");
                                    if (revealedMap == null) {
                                        revealedMap = new HashMap<>();
                                    }
                                    revealedMap.put(keys[selection], lettersLeft.get(keys[selection]));
                                    lettersLeft.remove(keys[selection]);
                                }
                            }
                        } else {
                            if (lettersLeft.size() > 0) {
                                Integer keys[] = lettersLeft.keySet().toArray(new Integer[1]);
                                Random r = new Random();
                                int selection = r.nextInt(keys.length);

                                final int poolIndex = keys[selection];
                                final int wordIndex = lettersLeft.get(keys[selection]);


                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        selectPoolCharacter(poolIndex, wordIndex, true, "reveal_letter", "reveal_letter1");
                                    }
                                }, 50);
                                answerButtons[wordIndex].setClickable(false);
                                if (revealedMap == null) {
                                    revealedMap = new HashMap<>();
                                }
                                revealedMap.put(poolIndex, wordIndex);
                                lettersLeft.remove(keys[selection]);
                            }
                        }


                        saveProgress();

                        ConsumeHelper.logRevealLetter(SceneActivity.this);
                    } else {
                        lastMoney = getMoney();
                        Log.e("427 line ==", "last money == " + lastMoney);
                        Intent intent = new Intent(asActivity(), NotEnoughCoinsActivity.class);
                        intent.putExtra("success_word", currentWord);
                        intent.putExtra("success_level", getLevel());
                        intent.putExtra("Label_", currentWord);
                        saveLevel(getLevel());
                        startActivityForResult(intent, 8);
                    }

                }
                return true;
            }
        });

        revealWordButton = (Button) findViewById(R.id.reveal_word);
        revealWordButton.setSoundEffectsEnabled(false);
        revealWordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    revealWordButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    revealWordButton.getBackground().setAlpha(255);
                    Bundle params = new Bundle();
                    params.putString("select_content", "Reveal Word");
                    analytics.logEvent("select_content", params);
                    if (ToastUtil.isEnabled()) {
                        ArrayList<Integer> lettersLeft = new ArrayList<>();
                        String word[] = LevelData.getLetters(currentWord.replace(" ", "")).clone();

                        // Without 50 coins on a locked game, NotEnoughCoinsActivity opens with
                        // request 8 and nothing is removed.
                        if (!LevelData.isUnlocked() && getMoney() < 50) {
                            lastMoney = getMoney();
                            Log.e("663 line ==", "last money == " + lastMoney);
                            Intent intent = new Intent(asActivity(), NotEnoughCoinsActivity.class);
                            intent.putExtra("success_word", currentWord);
                            intent.putExtra("success_level", getLevel());
                            intent.putExtra("Label_", currentWord);
                            saveLevel(getLevel());
                            startActivityForResult(intent, 8);
                            return true;
                        }
                        lastMoney = getMoney();
                        Log.e("669 line", "lastMoney== 1 " + lastMoney);
                        // Player-placed letters are all sent back before decoys are counted.
                        for (int i = 0; i < answerButtons.length; i++) {
                            Log.v("lalalalalalal", "" + answerButtons[i].getText());
                            if (answerButtons[i].isClickable()) {
                                Log.v("lalalalalalal", "pressed" + answerButtons[i].getText());
                                onAnswerSlotClicked(i);
                            }
                        }

                        // Letters still in slots (the revealed ones) are struck from the word so
                        // the pool is compared only against what remains to be placed.
                        for (int i = 0; i < answerButtons.length; ++i) {

                            String c = answerButtons[i].getText().toString();

                            if (word[i].equalsIgnoreCase(c)) {
                                Log.v("woooooord", "word: " + word[i]);
                                word[i] = null;
                            }
                        }

                        for (int i = 0; i < poolButtons.length; ++i) {
                            if (poolButtons[i].getVisibility() == View.VISIBLE) {
                                String c = poolButtons[i].getText().toString();

                                boolean found = false;
                                for (int j = 0; j < word.length; ++j) {
                                    if (word[j] != null && word[j].equalsIgnoreCase(c)) {
                                        word[j] = null;
                                        found = true;
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                                if (!found) {

                                    // At most 3 decoys are hidden per press, since a fourth is
                                    // refused once the list holds 3. Every decoy seen is still
                                    // recorded in removedIndices.
                                    if (lettersLeft.size() <= 2) {
                                        lettersLeft.add(i);
                                    }
                                }
                                if (!found) {
                                    removedIndices.put(i, i);
                                }
                            }
                        }
                        Log.e("714 line ", "toBeRemoved.size() " + lettersLeft.size());
                        if (lettersLeft.size() > 0) {
                            CoinManager.getInstance().addCoins(-(50), true);
                            Log.e("717 line ", "toBeRemoved.size() " + lettersLeft.size());

                        }


                        for (int i = 0; i < lettersLeft.size(); ++i) {
                            hidePoolButton(lettersLeft.get(i));
                            if (removedLetters == null) {
                                removedLetters = new ArrayList<>();
                            }
                            removedLetters.add(lettersLeft.get(i));
                        }
                        // Example: a pool with 5 decoys. The first press hides 3, so
                        // removedIndices 5 ≠ removedLetters 3 and the button stays bright. The
                        // second press hides the other 2, the sizes become 5 = 5 and the button
                        // dims to half. removedLetters is assumed non-null here, which holds once
                        // a decoy has been hidden.
                        if (removedIndices.size() == removedLetters.size()) {
                            revealWordButton.setAlpha(0.5f);
                        } else {
                            revealWordButton.setAlpha(1.0f);
                        }
                        saveProgress();
                    }

                    Log.e("729 line ", " getMoney == 1 " + getMoney());
                    Log.e("730 line ", " last money == 1 " + lastMoney);
                    // The balance animation and the analytics event run even when the ToastUtil
                    // gate skipped the reveal; lastMoney then still holds its earlier value.
                    ValueAnimator moneyAnimator = new ValueAnimator();
                    moneyAnimator.setObjectValues(lastMoney, getMoney());

                    moneyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                        }
                    });
                    moneyAnimator.setDuration(2000);
                    moneyAnimator.start();
                    ConsumeHelper.logRevealWord(SceneActivity.this);

                }
                return true;
            }
        });

        skipLevelButton = (Button) findViewById(R.id.jump_nextlvl);
        skipLevelButton.setSoundEffectsEnabled(false);
        skipLevelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    skipLevelButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    skipLevelButton.getBackground().setAlpha(255);
                    Bundle params = new Bundle();
                    params.putString("select_content", "Skip Level");
                    analytics.logEvent("select_content", params);
                    if (!ToastUtil.isEnabled()) {
                        return true;
                    }

                    // Skipping needs 300 coins unless the game is unlocked. On the last level the
                    // completion screen opens directly. Otherwise SkipLevelActivity opens with
                    // request 9, and the level advances only if that screen sets "next_level".
                    if (LevelData.isUnlocked() || getMoney() >= 300) {

                        if (getLevel() == LevelData.getMaxLevel()) {
                            startActivity(new Intent(SceneActivity.this, LevelCompletedActivity.class));
                            ConsumeHelper.onLastLevelSkipped(SceneActivity.this);
                        } else {
                            lastMoney = getMoney();
                            Log.e("782 line", "lastMoney== 1 " + lastMoney);
                            if (getLevel() == 10) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("level_10_complete", true);
                                editor.apply();

                            }
                            Intent intent = new Intent(asActivity(), SkipLevelActivity.class);
                            intent.putExtra("success_word", currentWord);
                            intent.putExtra("success_level", getLevel());
                            intent.putExtra("Label_", currentWord);
                            startActivityForResult(intent, 9);

                        }
                    } else {
                        lastMoney = getMoney();
                        Log.d("779 line ==", "last money == " + lastMoney);
                        Intent intent = new Intent(asActivity(), NotEnoughCoinsActivity.class);
                        intent.putExtra("success_word", currentWord);
                        intent.putExtra("success_level", getLevel());
                        intent.putExtra("Label_", currentWord);
                        saveLevel(getLevel());
                        startActivityForResult(intent, 8);
                    }
                }
                return true;
            }
        });


        facebookButton = (Button) findViewById(R.id.facebook);
        facebookButton.setSoundEffectsEnabled(false);
        facebookButton.setTypeface(null, Typeface.BOLD);
        facebookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!NetworkUtil.isConnected(appContext)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Toast.makeText(appContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Only one share flag is true at a time, so the permission callback and onResume
                // know which share was pending.
                PrefsUtil.putBoolean(SceneActivity.this, "is_twitter_click", false);
                PrefsUtil.putBoolean(SceneActivity.this, "is_facebook_click", true);
                // Above LOLLIPOP_MR1 the permissions are checked first. If they are missing, the
                // request starts and this touch does nothing more; the permission callback runs
                // the share if access is granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (requestStorageAccess()) {
                        // Have permissions, do the thing!
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            facebookButton.getBackground().setAlpha(128);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            playSound(4);
                            facebookButton.getBackground().setAlpha(255);
                            shareToFacebook();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    facebookButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    facebookButton.getBackground().setAlpha(255);
                    Bundle params = new Bundle();
                    params.putString("share", "Facebook");
                    analytics.logEvent("social_network", params);
                    shareToFacebook();
                }
                return true;
            }
        });

        twitterButton = (Button) findViewById(R.id.twitter_s);
        twitterButton.setSoundEffectsEnabled(false);
        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected(appContext)) {
                    Toast.makeText(appContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    PrefsUtil.putBoolean(SceneActivity.this, "is_facebook_click", false);
                    PrefsUtil.putBoolean(SceneActivity.this, "is_twitter_click", true);
                    if (requestStorageAccess()) {
                        // Have permissions, do the thing!
                        Bundle params = new Bundle();
                        params.putString("share", "Twitter");
                        analytics.logEvent("social_network", params);
                        startTwitterShare();

                    }
                }
            }
        });

        // The level is loaded before the level text and word layout, which need currentLevel and
        // currentWord.
        loadLevel();
        Typeface myface = Typeface.createFromAsset(asActivity().getAssets(), "Font/bada.ttf");
        levelText = (TextView) findViewById(R.id.scene_level);
        levelText.setTypeface(myface);
        levelText.setText("" + currentLevel);

        createResizer();

        // The image box's layout height is passed to sizeManager before the size config is
        // attached.
        sizeManager.setContentHeight(imageBoxLayout.getLayoutParams().height);
        sizeManager.setBoxHeight(imageBoxLayout.getLayoutParams().height);
        displayTypeButton = (Button) findViewById(R.id.display_type);
        displayTypeButton.setSoundEffectsEnabled(false);
        Log.d("SceneActivity", (sizeManager.toString()));

        // The display_type button's text chooses the size configuration, with "normal" for any
        // other value. sizeConfig must exist before buildWordLayout uses it below.
        if (displayTypeButton.getText().toString().equalsIgnoreCase("xlarge")) {
            sizeConfig = SizeConfigFactory.create(this, "xlarge");
        } else if (displayTypeButton.getText().toString().equalsIgnoreCase("small")) {
            sizeConfig = SizeConfigFactory.create(this, "small");
        } else if (displayTypeButton.getText().toString().equalsIgnoreCase("large")) {
            sizeConfig = SizeConfigFactory.create(this, "large");
        } else {
            Log.d("SceneActivity", "normal size");
            sizeConfig = SizeConfigFactory.create(this, "normal");
        }
        Log.d("SceneActivity", sizeConfig.toString());
        sizeManager.setSizeConfig(sizeConfig);

        wordFlipper = (ViewAnimator) findViewById(R.id.viewFlipper);

        loadLevelImage(false);

        isFirstView = Boolean.TRUE;

        // Even levels start on the flipper's second view.
        if (currentLevel % 2 == 0) {
            wordFlipper.showNext();
            isFirstView = Boolean.FALSE;
        }


        buildWordLayout();
        if (answerSlots != null) {

            // saved progress is only restored while every answer slot is still empty
            boolean emptySlots = true;
            for (int i = 0; i < answerSlots.length; i++) {
                if (answerSlots[i] != null) {
                    emptySlots = false;
                    break;
                }
            }

            // A one-time migration flag clears the three saved strings on the first launch that
            // has it, then loadSavedState reads what is stored.
            if (emptySlots) {
                if (!prefs.getBoolean("v_com.pelvito.shadow15", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("RemovedLetters", "");
                    editor.putString("RevealedLetters", "");
                    editor.putString("SelectedLetters", "");
                    editor.putBoolean("v_com.pelvito.shadow15", true);
                    editor.apply();
                }

                loadSavedState();

                remainingLetters = poolLetters;


                // Saved hints and selections are applied only if they were saved on this same
                // level. Otherwise they are dropped.
                if (savedLevel == currentLevel) {

                    if (removedLetters != null) {
                        for (int i = 0; i < removedLetters.size(); ++i) {
                            hidePoolButton(removedLetters.get(i));
                        }
                    }

                    // Each saved letter is matched to the first pool button with that text that is
                    // not already used. That entry of remainingLetters becomes " " so later
                    // matches skip it, and the button is hidden before the letter flies into its
                    // slot.
                    if (selectedMap != null) {
                        LinkedHashMap<Integer, Integer> indicesMap = new LinkedHashMap<>();
                        for (Integer slot : selectedMap.keySet()) {
                            String value = selectedMap.get(slot);
                            for (int j = 0; j < poolLetters.length; ++j) {
                                if (value.equalsIgnoreCase(poolLetters[j])) {
                                    if (!indicesMap.containsKey(j)) {
                                        indicesMap.put(j, slot);
                                        remainingLetters[j] = " ";
                                        hidePoolButton(j);
                                        break;
                                    }
                                }
                            }
                        }

                        for (Integer j : indicesMap.keySet()) {
                            int index = indicesMap.get(j);
                            try {
                                selectPoolCharacter(j, index, false, "", "oncreate");
                            } catch (Exception e) {
                                Log.e("SceneActivity", "onCreate", e);
                            }
                            answerButtons[index].setClickable(true);
                        }
                    }


                    // Revealed letters are rebuilt from their saved slots only; the saved pool
                    // indices are not used. letters holds the word without spaces, so
                    // letters[slot] is the letter for that slot. Each letter is matched to an
                    // unused entry of remainingLetters, which already excludes the buttons used by
                    // selections.
                    LinkedHashMap<Integer, Integer> finalMapping = new LinkedHashMap<>();
                    if (revealedMap != null) {
                        Iterator<Integer> revealedIterator = revealedMap.values().iterator();
                        Integer revealedSlot;
                        String letters[] = new String[answerSlots.length];
                        int index = 0;
                        for (int i = 0; i < answerLetters.length; ++i) {
                            Log.v("word", "word it is then = " + answerLetters[i]);
                            if (!answerLetters[i].equalsIgnoreCase(" ")) {
                                letters[index] = answerLetters[i];
                                index++;
                            }
                        }

                        while (revealedIterator.hasNext()) {
                            revealedSlot = revealedIterator.next();
                            String current = letters[revealedSlot];
                            for (int j = 0; j < remainingLetters.length; ++j) {
                                if (current.equalsIgnoreCase(remainingLetters[j])) {
                                    if (!finalMapping.containsKey(j)) {
                                        finalMapping.put(j, revealedSlot);
                                        hidePoolButton(j);
                                        break;
                                    }
                                }
                            }
                        }

                        // The rebuilt pool → slot map replaces the loaded one. Its slots are
                        // locked and recolored to mark them as hints.
                        revealedMap = finalMapping;
                        for (Integer letter : finalMapping.keySet()) {
                            int wordIndex = revealedMap.get(letter);

                            selectPoolCharacter(letter, wordIndex, false, "", "onCreate2");
                            answerButtons[wordIndex].setClickable(false);
                            answerButtons[wordIndex].setTextColor(getResources().getColor(R.color.background_button));

                        }
                    }

                } else {
                    // Progress from another level is dropped from memory; the stored strings
                    // remain until the next saveProgress.
                    removedLetters = null;
                    revealedMap = null;
                }
            }

        }

        // The show_animation string resource chooses between fading the background in before the
        // scene animation and running the scene animation at once.
        if (getResources().getString(R.string.show_animation).equals("true")) {

            backgroundView.setAlpha(0.0f);
            fadeInView(backgroundView);
        } else {
            animateScene(true, null);
        }

        // The tutorial starts transparent and fades in after 1500 ms, and only if the player is
        // still on level 1 by then. A tap hides it and stores "tutorial" so it is not shown again.
        if (!prefs.getBoolean("tutorial", false)) {

            tutorialView.setAlpha(0);

            tutorialView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLevel() == 1) {
                        showTutorial(tutorialView);
                    }
                }
            }, 1500);
            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideTutorial(v);
                    prefs.edit().putBoolean("tutorial", true).apply();
                }
            });
        }
        categoryLabel.setVisibility(View.GONE);
    }

    /**
     * Fades out over 2500 ms and then removes the tutorial from layout.
     */
    public void hideTutorial(View view) {

        view.animate().alpha(0f).setDuration(2500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                tutorialView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Becomes visible at the start so the 2500 ms fade-in can be seen.
     */
    public void showTutorial(View view) {

        view.animate().alpha(1f).setDuration(2500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tutorialView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Runs the leaving animation first. Its end listener then fades the background out, or goes
     * straight to MainActivity and finishes, depending on the same show_animation resource used in
     * onCreate.
     */
    @Override
    public void onBackPressed() {
        animateScene(false, new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getResources().getString(R.string.show_animation).equals("true")) {
                    fadeOutToMain(backgroundView);
                } else {
                    startActivity(new Intent(SceneActivity.this, MainActivity.class));
                    finish();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5001:
                // If the request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // all permissions granted
                    if (PrefsUtil.getBoolean(SceneActivity.this, "is_twitter_click")) {
                        startTwitterShare();
                    }
                    if (PrefsUtil.getBoolean(SceneActivity.this, "is_facebook_click")) {
                        startFacebookShare();
                    }

                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConsumeHelper.logResume(this);
        analytics.setCurrentScreen(this, "Game Play", null);


        // Without a video visit: a return from the coin store or from a share just re-reads the
        // balance and clears its flag. Otherwise the balance counts up from lastMoney over 3 s,
        // but only if it rose.
        if (!PrefsUtil.getBoolean(SceneActivity.this, "video_watch_click")) {
            if (PrefsUtil.getBoolean(SceneActivity.this, "is_coinsLayout_click")) {
                moneyText.setText("" + getMoney());
                PrefsUtil.putBoolean(SceneActivity.this, "is_coinsLayout_click", false);
            }
            if (PrefsUtil.getBoolean(SceneActivity.this, "is_facebook_click")) {
                PrefsUtil.putBoolean(SceneActivity.this, "is_facebook_click", false);
                moneyText.setText("" + getMoney());

            } else if (PrefsUtil.getBoolean(SceneActivity.this, "is_twitter_click")) {
                PrefsUtil.putBoolean(SceneActivity.this, "is_twitter_click", false);
                moneyText.setText("" + getMoney());

            } else if (lastMoney < getMoney()) {
                ValueAnimator moneyAnimator = new ValueAnimator();
                moneyAnimator.setObjectValues(lastMoney, getMoney());

                moneyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                    }
                });
                moneyAnimator.setDuration(3000);
                moneyAnimator.start();
            }

        } else {
            // After a rewarded video, "is_add_coin" makes the balance count up over the last 100
            // coins. A coin-store visit takes priority and just re-reads the balance.
            if (PrefsUtil.getBoolean(SceneActivity.this, "is_add_coin")) {
                if (PrefsUtil.getBoolean(SceneActivity.this, "is_coinsLayout_click")) {
                    PrefsUtil.putBoolean(SceneActivity.this, "is_coinsLayout_click", false);
                    moneyText.setText("" + getMoney());
                } else {
                    PrefsUtil.putBoolean(SceneActivity.this, "is_add_coin", false);
                    ValueAnimator moneyAnimator = new ValueAnimator();
                    moneyAnimator.setObjectValues(getMoney() - 100, getMoney());

                    moneyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            moneyText.setText(String.valueOf(valueAnimator.getAnimatedValue()));
                        }
                    });
                    moneyAnimator.setDuration(3000);
                    moneyAnimator.start();
                }

            } else {
                moneyText.setText("" + getMoney());

            }
        }

    }


    /**
     * Shows a toast, adds 100 coins and sets "is_add_coin" so onResume animates the rise when the
     * player returns.
     */
    public final void grantVideoReward() {
        ToastUtil.show(SceneActivity.this, "You earned 100 coins!");
        CoinManager.getInstance().addCoins(100, true);
        PrefsUtil.putBoolean(SceneActivity.this, "is_add_coin", true);
    }

    /**
     * Shows an interstitial every 6 completed levels unless the purchase flag is set. Example:
     * finishing level 6 gives currentLevel 7 and (7 − 1) % 6 = 0.
     */
    public final void maybeShowInterstitial() {
        if ((currentLevel - 1) % 6 == 0 && !isItemPurchased()) {
            Appodeal.show(this, Appodeal.INTERSTITIAL);
        }
    }

}
