/*
 * Runs the daily challenge word puzzle: it shows a picture, builds answer slots for the level word
 * and a grid of letter buttons, and lets the player move letters between them with short
 * animations until every slot is filled and checkAnswer decides. onCreate wires the views and
 * listeners, picks a SizeConfig, calls setupLevel to lay out slots and pool, loads the picture in
 * the background, may restore a saved selection and then plays the entrance animation. Pool taps
 * go through onPoolPressed into fillSlotWithLetter, and slot taps go through removeLetterFromWord.
 * These keep typedLetters, slotToPoolIndex, selectedLetters and filledCount in step. The share
 * buttons fetch a picture with Picasso, fall back to a local image and hand it to a chooser
 * intent, while back plays the entrance animation in reverse before returning to MainActivity.
 */
package com.pelvito.restaurant;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.back.BackEaseIn;
import com.daimajia.easing.back.BackEaseOut;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvito.restaurant.util.CountdownTimerView;
import com.pelvito.shadow.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the permission result callback so that a share interrupted by a storage permission
 * request can resume in onRequestPermissionsResult.
 */
public class ChallengeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set to this inside computeScreenKey, so loadLevelInfo and the NetworkUtil checks depend on
     * computeScreenKey having run first, as onCreate arranges.
     */
    public Context context;
    public WindowManager windowManager;
    public Display display;
    public DisplayMetrics metrics;
    /**
     * Filled only on API 17 and later and left null below that, so any reader must handle null.
     */
    public DisplayMetrics metricsApi17;

    public SizeConfig sizeConfig;
    public String levelWord;
    public String categoryName;
    /**
     * Letters shown on the pool buttons, where index i is the text of poolButtons[i]; setupLevel
     * persists the array as JSON under the level word as key, so the same scrambled pool comes
     * back on later launches.
     */
    public String[] poolLetters;
    /**
     * onCreate assigns this the same array object as poolLetters, so a write through either name
     * changes both.
     */
    public String[] poolLettersCopy;
    public int screenWidth;
    public String screenKey;
    public Button facebookButton;
    public Button jumpNextButton;
    public Button twitterButton;
    public Button shareButton;
    public boolean pending = false;
    /**
     * Number of slots whose fill animation has finished; it rises in fillSlotWithLetter's
     * animation end, falls in removeLetterFromWord, and reaching answerButtons.length triggers
     * checkAnswer.
     */
    public int filledCount = 0;
    /**
     * Side of an answer slot in pixels; setupLevel derives it from the size config and scale, then
     * shrinks it for long answers that have no spaces.
     */
    public int cellSize;
    /**
     * Side of a pool letter button in pixels, also used in the vertical budget for the answer
     * lines.
     */
    public int buttonSize;
    public int wordStartX;
    /**
     * Left margin that centres one row of eight pool buttons across the screen width.
     */
    public int poolStartX;
    public ImageView imageView;
    public ImageView backgroundImage;
    public ImageView imageViewOther;
    public LinearLayout rightSideLayout;
    public LinearLayout leftSideLayout;
    public Button categoryLabel;
    public Button displayTypeButton;
    public int screenPixelWidth;
    public int screenPixelHeight;
    public SizeManager objectsResizer;
    public ImageFlipper imagePair;
    public RelativeLayout box1Layout;
    /**
     * One button per non-space letter of the word; each button's tag and array index are the same
     * slot index.
     */
    public Button[] answerButtons;
    public Button[] poolButtons;
    /**
     * Letters of the level word from LevelData.getLetters, spaces included, so its length can
     * exceed answerButtons.length.
     */
    public String[] answerLetters;
    /**
     * Letter currently placed in each slot: null means never filled since setupLevel, and "" means
     * emptied by removeLetterFromWord. onPoolPressed treats both as free.
     */
    public String[] typedLetters;
    public MediaPlayer soundPlayer;
    public RelativeLayout contentLayout, poolLayout;
    public boolean firstLaunch = false;
    /**
     * Maps a slot index to the pool button index that filled it. The entry is written only when
     * the fill animation ends, so until then removeLetterFromWord finds null and does nothing for
     * that slot.
     */
    public HashMap<Integer, Integer> slotToPoolIndex = new HashMap<>();

    public CountdownTimerView countdownTimer;
    /**
     * Base for generated view ids; setupLevel sets it to the pool layout id plus 1000 for pool
     * buttons, then resets it to 1000 so slots get ids 2000 plus their index.
     */
    public int idBase = 1000;
    public View backgroundView;
    public Handler handler = new Handler();

    public FirebaseAnalytics analytics;
    public int levelId;

    public int viewFlipCount;
    /**
     * Slot index to letter for the player's current choices; onPoolPressed adds to it,
     * removeLetterFromWord removes from it, and loadSavedSelection merges the saved
     * "SelectedLetters" value into it.
     */
    public HashMap<Integer, String> selectedLetters = new HashMap<>();
    /**
     * Level number read from "SavedLevel", -1 when absent; a saved selection is replayed only when
     * it equals viewFlipCount.
     */
    public int savedLevel;
    public ViewAnimator viewFlipper;
    public View actionBarView;
    public RelativeLayout feedbackLayout;
    public boolean shareFlag = false;
    public Gson gson;
    public RelativeLayout box1;
    public Button sceneBackButton;
    public HashMap<Integer, Integer> tagMap = new HashMap<>();
    public Boolean flipped;
    public SharedPreferences prefs;
    public int layoutWidth;
    public int layoutHeight;

    public final Handler delayHandler = new Handler();
    public int counter = 0;
    /**
     * Posted 10 ms after a correct, player-completed answer so the success screen opens outside
     * the animation callback.
     */
    public Runnable successRunnable = () -> showSuccessScreen();

    private void onBoxClick(View view) {
        showZoomDialog();
    }

    /**
     * Every touch event is consumed by returning true, so the button acts only through this
     * listener. Press dims the background to half alpha and release restores it, plays the tap
     * sound and goes back only when ToastUtil.isEnabled() returns true.
     */
    private boolean onSceneBackTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sceneBackButton.getBackground().setAlpha(128);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            playSound(4);
            sceneBackButton.getBackground().setAlpha(255);
            if(ToastUtil.isEnabled()) {
                onBackPressed();
            }
            return true;
        }
        return true;
    }

    /**
     * Handles the image share with raw touch events. When offline, each event is swallowed and the
     * toast appears only on ACTION_UP, giving one toast per tap rather than one per move event.
     */
    private boolean onShareTouch(View view, MotionEvent event) {
        if (!NetworkUtil.isConnected(context)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Pressing dims the button; the share itself waits for the finger to lift.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            shareButton.getBackground().setAlpha(128);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            playSound(4);
            shareButton.getBackground().setAlpha(255);
            Bundle bundle = new Bundle();
            bundle.putString("share", "Instagram");
            analytics.logEvent("social_network", bundle);
            if(ToastUtil.isEnabled()) {
                if (isNetworkAvailable()) {
                    // The remote copy of the level picture is tried first, and the Target below
                    // decides what is shared when it succeeds or fails.
                    Picasso.get().load("http://media.example/apps/images/" + getString(R.string.image_share_name) + "/" + levelWord + ".jpg").into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom loadedFrom) {
                            shareInstagram(loadedImage);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // On download failure the picture already on screen is shared instead,
                            // taken from whichever ImageView is visible; the cast assumes that
                            // view holds a BitmapDrawable, and nothing is shared when it holds no
                            // drawable.
                            BitmapDrawable drawable;
                            if (imageViewOther.getVisibility() == View.VISIBLE) {
                                drawable = (BitmapDrawable) imageViewOther.getDrawable();
                            } else {
                                drawable = (BitmapDrawable) imageView.getDrawable();
                            }
                            if (drawable != null) {
                                Bitmap bitmap = drawable.getBitmap();
                                shareInstagram(bitmap);
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                    // Logged as soon as the load is started, before either Target callback has
                    // run.
                    ConsumeHelper.logShare(this);
                } else {
                    Toast.makeText(getBaseContext(), "Check Network Connection", Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Closes the reveal dialog and opens SkipLevelActivity for a result under request code 9,
     * passing the word as both "success_word" and "Label_". The first apply stores
     * "dont_show_again" as true and the second stores "level_10_complete" as false.
     */
    private void onRevealConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(getActivity(), SkipLevelActivity.class);
        intent.putExtra("success_word", levelWord);
        intent.putExtra("challenge","challenge");
        intent.putExtra("Label_",levelWord);
        startActivityForResult(intent, 9);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_show_again", true);
        editor.apply();
        editor.putBoolean("level_10_complete", false);
        editor.apply();
    }


    /**
     * Release opens the reveal dialog, whose go-back button only dismisses it and whose reveal
     * button continues in onRevealConfirmed; press only dims the button.
     */
    private boolean onJumpNextTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            jumpNextButton.getBackground().setAlpha(128);

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            playSound(4);
            jumpNextButton.getBackground().setAlpha(255);
            final Dialog dialog = new Dialog(ChallengeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_reveal);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            Button goBackButton = dialog.findViewById(R.id.go_back);
            goBackButton.setOnClickListener(goBackView -> dialog.dismiss());
            Button revealBtn = dialog.findViewById(R.id.reveal);
            revealBtn.setOnClickListener(revealView -> onRevealConfirmed(dialog, revealView));

            return true;
        }
        return true;
    }

    /**
     * On API 23 and later the share needs storage permission first. If requestStorageAccess
     * returns false, the "is_facebook_click" flag written just before lets
     * onRequestPermissionsResult resume the share once permission is granted. The analytics event
     * is logged only in the older-API branch.
     */
    private boolean onFacebookTouch(View view, MotionEvent event) {
        if (!NetworkUtil.isConnected(context)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Written on every touch event that gets past the network check, including ACTION_DOWN.
        PrefsUtil.putBoolean(this, "is_facebook_click", true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (requestStorageAccess())  {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    facebookButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    facebookButton.getBackground().setAlpha(255);
                    postToFacebook();
                }
            }
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                facebookButton.getBackground().setAlpha(128);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                playSound(4);
                facebookButton.getBackground().setAlpha(255);
                Bundle bundle = new Bundle();
                bundle.putString("share", "Facebook");
                analytics.logEvent("social_network", bundle);
                postToFacebook();
                return true;
            }
        }
        return true;
    }

    /**
     * Uses a click listener rather than raw touches, so it runs once per completed tap. The
     * "is_twitter_click" flag lets a permission grant resume the share later.
     */
    private void onTwitterClick(View view) {
        if (!NetworkUtil.isConnected(context)) {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        PrefsUtil.putBoolean(this, "is_twitter_click", true);
        if (requestStorageAccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("share", "Twitter");
            analytics.logEvent("social_network", bundle);
            downloadAndShareTwitter();
        }
    }

    /**
     * The tag of a pool button is its index in poolButtons, set in setupLevel.
     */
    private void onPoolButtonClick(View view) {
        playSound(1);
        onPoolPressed((Integer) view.getTag());
    }

    /**
     * The tag of an answer button is its slot index, set in setupLevel.
     */
    private void onWordButtonClick(View view) {
        playSound(1);
        removeLetterFromWord((Integer) view.getTag());
    }

    /**
     * Picks the largest power of two that keeps both decoded sides above the requested size.
     * Example: a 2000x1600 image with 400x300 requested halves to 1000x800; 1000 > 400 and 800 >
     * 300 give 2, then 500 > 400 and 400 > 300 give 4, and 250 is not above 400, so it returns 4
     * and the image decodes at 500x400.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested bounds on both sides keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halved sides are tested, so the loop stops as soon as either side would fall to
            // the requested size or below.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns true when write-storage permission is already held. Otherwise it starts a request
     * under code 5001 and returns false, so callers stop and the share is resumed from
     * onRequestPermissionsResult.
     */
    private boolean requestStorageAccess() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{}, 5001);
        return false;
    }

    /**
     * Opens SuccessActivity with the challenge marker and the solved word; it is reached through
     * successRunnable.
     */
    private void showSuccessScreen() {
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("challenge","challenge");
        intent.putExtra("Label_",levelWord);
        startActivity(intent);
    }

    /**
     * Decodes assets/images/<word>.jpg on the thread pool and shows it on the main thread. With
     * isViewFlipLeft true it fills the back view of imagePair and runs the box animation; with
     * false it fills the front view with no animation. A failed decode yields null, which clears
     * the chosen view.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadWordImage(final boolean isViewFlipLeft) {

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public Bitmap doInBackground(Void... voids) {
                // The word plus ".jpg" is trimmed before use; any space inside a multi-word answer
                // stays in the asset path.
                String fileName = levelWord + ".jpg";

                Bitmap bitmap = null;
                try {
                    bitmap = decodeAssetBitmap("images" + File.separator + fileName.trim());
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            /**
             * @param bitmap result of doInBackground
             */
            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                ImageView left, right ;

                // Front and back come from the ImageFlipper built in onCreate over imageView and
                // imageViewOther.
                left = (ImageView) imagePair.getFrontView();
                right = (ImageView) imagePair.getBackView();
                if (isViewFlipLeft) {
                    right.setImageBitmap(bitmap);
                    startBoxAnimation();
                } else {
                    left.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Places the tapped pool letter into the first free slot, scanning from slot 0.
     * fillSlotWithLetter writes typedLetters at once, so a quick second tap moves on to the next
     * slot even while the first animation runs. When no slot is free, the tap changes nothing.
     */
    public void onPoolPressed(Integer poolPosition) {
        for (int i = 0; i < answerButtons.length; i++) {
            // A slot counts as free whether it was never filled (null) or was emptied by
            // removeLetterFromWord ("").
            if (typedLetters[i] == null || typedLetters[i].length() == 0) {
                selectedLetters.put(i, poolButtons[poolPosition].getText().toString());
                fillSlotWithLetter(poolPosition, i, false, "", "onPoolPressed");
                answerButtons[i].setClickable(true);
                break;
            }
        }
    }

    /**
     * Empties a slot and sends its letter back to the pool button it came from, animating that
     * button from the slot's position and size back to its own. All state is cleared at once,
     * before the 200 ms animation plays.
     */
    public void removeLetterFromWord(Integer wordPosition) {
        Log.d("SceneActivity", " on WordPressed+" + wordPosition);
        // Null means the slot is empty or its fill animation has not ended yet; either way there
        // is nothing to undo.
        final Integer poolPosition = slotToPoolIndex.get(wordPosition);
        if (poolPosition == null) {
            return;
        }

        // Start scale is the slot size over the pool button size; for example, a 60 px slot and an
        // 80 px button start the button at 0.75 and grow it back to 1.
        float widthScale = (float) answerButtons[wordPosition].getWidth() / (float) poolButtons[poolPosition].getWidth();
        float heightScale = (float) answerButtons[wordPosition].getHeight() / (float) poolButtons[poolPosition].getHeight();

        float xAnimation = answerButtons[wordPosition].getLeft() - poolButtons[poolPosition].getLeft();
        float yAnimation = answerButtons[wordPosition].getTop() - poolButtons[poolPosition].getTop();

        // Pivoting at the top-left corner keeps that corner fixed while scaling, which matches the
        // translate that moves by the difference between the two top-left corners.
        Animation animationScale = new ScaleAnimation(widthScale, 1f, heightScale, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationScale.setDuration(200);

        // Runs from the slot offset to zero, the reverse of the path in fillSlotWithLetter.
        Animation animationTranslate = new TranslateAnimation(xAnimation, 0, yAnimation, 0);
        animationTranslate.setDuration(200);

        AnimationSet animation = new AnimationSet(true);
        animation.setFillEnabled(true);
        animation.addAnimation(animationScale);
        animation.addAnimation(animationTranslate);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                feedbackLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The mapping, the selection and the count are undone in the same order fillSlotWithLetter
        // builds them, and the slot becomes unclickable again.
        slotToPoolIndex.remove(wordPosition);
        selectedLetters.remove(wordPosition);
        typedLetters[wordPosition] = "";
        filledCount--;
        answerButtons[wordPosition].setText("");
        answerButtons[wordPosition].setBackgroundResource(R.drawable.btn_input);
        answerButtons[wordPosition].setClickable(false);

        if (poolPosition >= 0) {
            Log.d("SceneActivity", "poolButton value:" + poolPosition);
            poolButtons[poolPosition].setVisibility(View.VISIBLE);
            poolButtons[poolPosition].setClickable(true);
        }

        // The returning animation runs on the pool button, which is visible again by this point;
        // its end hides the wrong-answer feedback layout.
        poolButtons[poolPosition].startAnimation(animation);

    }

    /**
     * Shows the picture currently on screen in a borderless dialog sized to 80 percent of the
     * screen width, reusing the visible ImageView's drawable. Tapping the image closes it.
     */
    public final void showZoomDialog() {
        final Dialog dialog = new Dialog(ChallengeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_zoom_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Point point = new Point();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        // For example, a 1080 px wide screen gives an 864 px wide dialog, with the height fitting
        // its content.
        dialog.getWindow().setLayout(((int) (point.x * 0.80)), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ImageView image = dialog.findViewById(R.id.image_view);
        if (imageViewOther.getVisibility() == View.VISIBLE) {
            image.setImageDrawable(imageViewOther.getDrawable());
        } else {
            image.setImageDrawable(imageView.getDrawable());
        }
        image.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Besides building the key, it initialises context, windowManager, display and metrics, which
     * later code uses, so onCreate calls it before setupLevel. The key is width and height joined
     * with no separator; for example, 1080 by 1920 gives "10801920".
     */
    public String computeScreenKey() {
        context = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Filled with the same getMetrics call as metrics; below API 17 the field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            metricsApi17 = new DisplayMetrics();
            display.getMetrics(metricsApi17);
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenPixelWidth = display.getWidth(); // deprecated
            screenPixelHeight = display.getHeight(); // deprecated
        } else {
            Point size = new Point();
            display.getSize(size); // honeycomb required
            screenPixelWidth = size.x;
            screenPixelHeight = size.y;
        }

        // The empty string forces string concatenation rather than integer addition of the two
        // sizes.
        screenKey = screenPixelWidth + "" + screenPixelHeight;

        return screenKey;
    }

    /**
     * Slides the scene, side panels, action bar, back button and letter pool in (playEntrance
     * true) or out (false); the exit swaps every from and to value, so it plays the entrance
     * backwards. The listener passed in is attached only to the pool animator, so it fires when
     * that animator ends, and onBackPressed navigates from there.
     */
    public final void playEntranceAnimation(final boolean playEntrance, Animator.AnimatorListener poolLayoutAnimatorListener) {
        leftSideLayout.setVisibility(View.VISIBLE);
        rightSideLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        categoryLabel.setVisibility(View.VISIBLE);

        // The entrance runs more slowly, 1400 ms against 600 ms, and only the scene set uses this
        // duration; the sides and action bar take 300 ms, and the back button and pool take 500
        // ms.
        final long ANIMATION_DUR = playEntrance ? 1400L : 600L;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // The shorter screen side is given only to the slide property of the scene, background and
        // label; the other slide properties are built without a length.
        final int screenLength = Math.min(size.x, size.y);

        // The scene and label move between -1 and 0 while the background moves between 1 and 0, so
        // they travel in opposite directions.
        final float sceneFrom = playEntrance ? -1f : 0f;//scene
        final float backgroundFrom = playEntrance ? 1f : 0f;
        final float sceneTo = playEntrance ? 0f : -1f;
        final float backgroundTo = playEntrance ? 0f : 1f;

        final float actionBarFrom = playEntrance ? -1f : 0f;
        final float actionBarTo = playEntrance ? 0f : -1f;

        final float backFrom = playEntrance ? -2f : 0f;//back
        final float backTo = playEntrance ? 0f : -2f;

        final float poolFrom = playEntrance ? 1f : 0f;//pool widget
        final float poolTo = playEntrance ? 0f : 1f;

        // Values are handed to the slide properties as fractions; the pixel offsets they produce
        // come from those classes.
        XSlideProperty screenSlideProperty = new XSlideProperty(screenLength);
        XSlideProperty widthSlideProperty = new XSlideProperty();

        YSlideProperty heightSlideProperty = new YSlideProperty();

        // Back-ease out on entry and back-ease in on exit, with the same duration and a 0.5
        // overshoot.
        BaseEasingMethod easing;
        if (playEntrance) {
            easing = new BackEaseOut(ANIMATION_DUR, 0.5f);
        } else {
            easing = new BackEaseIn(ANIMATION_DUR, 0.5f);
        }
        TypeEvaluator<Float> easingEvaluator = new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return easing.evaluate(fraction, startValue, endValue);
            }
        };

        ObjectAnimator boxAnimator = ObjectAnimator.ofFloat(box1, screenSlideProperty, sceneFrom, sceneTo);
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(backgroundImage, screenSlideProperty, backgroundFrom, backgroundTo);
        ObjectAnimator labelAnimator = ObjectAnimator.ofFloat(categoryLabel, screenSlideProperty, sceneFrom, sceneTo);

        FadeListener sceneListener
                = new FadeListener(playEntrance, box1, backgroundImage, categoryLabel);


        AnimatorSet sceneSet = new AnimatorSet();
        sceneSet.setDuration(ANIMATION_DUR);
        sceneSet.addListener(sceneListener);

        // The easing evaluator applies only to the scene, background and label animators here and
        // to the back button below; the sides, action bar and pool keep their default timing.
        AnimatorHelper.setEvaluator(easingEvaluator, boxAnimator, backgroundAnimator, labelAnimator);

        sceneSet.playTogether(boxAnimator, backgroundAnimator, labelAnimator);

        // The left panel follows the scene values and the right panel the background values, so
        // the panels mirror the scene and background motion.
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(leftSideLayout, widthSlideProperty, sceneFrom, sceneTo);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(rightSideLayout, widthSlideProperty, backgroundFrom, backgroundTo);
        new FadeListener(playEntrance, playEntrance ? 1200L : 0L, leftSideLayout, rightSideLayout);
        AnimatorSet sidesSet = new AnimatorSet();
        sidesSet.setDuration(300);
        leftSideLayout.setX(sceneFrom);
        rightSideLayout.setX(backgroundFrom);

        // On entry the panels become visible through a 1300 ms post rather than at animation
        // start, while sidesSet itself waits 1200 ms. On exit they hide as soon as the set starts.
        sidesSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (playEntrance) {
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

        sidesSet.playTogether(leftAnimator, rightAnimator);

        // The action bar shows itself 1100 ms after its set starts; on entry that set waits 1000
        // ms and runs with a linear interpolator.
        ObjectAnimator actionBarAnimator = ObjectAnimator.ofFloat(actionBarView, heightSlideProperty, actionBarFrom, actionBarTo);

        AnimatorSet challSet = new AnimatorSet();
        challSet.playTogether(actionBarAnimator);
        actionBarView.setY(actionBarFrom);

        // On exit the visibility post still runs, making the action bar visible 1100 ms after its
        // set starts.
        challSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                actionBarView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionBarView.setVisibility(View.VISIBLE);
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
        challSet.setDuration(300);

        // The back button fades through FadeListener with a 100 ms value and slides along the
        // height property with easing.
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(sceneBackButton, heightSlideProperty, backFrom, backTo);

        backAnimator.addListener(new FadeListener(playEntrance, 100L, sceneBackButton));
        backAnimator.setDuration(500);

        // The pool slides on the height property between 1 and 0 with a FadeListener, and waits
        // 1200 ms on entry.
        ObjectAnimator poolAnimator = ObjectAnimator.ofFloat(poolLayout, heightSlideProperty, poolFrom, poolTo);

        poolAnimator.setDuration(500);

        poolAnimator.addListener(new FadeListener(playEntrance, poolLayout));

        AnimatorHelper.setEvaluator(easingEvaluator, backAnimator);

        // Start delays are set only for the entrance, so the exit starts every part at once.
        if (playEntrance) {
            challSet.setInterpolator(new LinearInterpolator());
            sidesSet.setStartDelay(1200);
            challSet.setStartDelay(1000);
            poolAnimator.setStartDelay(1200);
        }

        // The caller's listener is added after the FadeListener, so it runs second when the pool
        // animator ends.
        if (poolLayoutAnimatorListener != null) {
            poolAnimator.addListener(poolLayoutAnimatorListener);
        }
        // All parts start together here, and the delays above stagger them.
        sceneSet.start();
        sidesSet.start();
        challSet.start();
        backAnimator.start();
        poolAnimator.start();
    }

    /**
     * Plays one short clip through the single shared player; stopping and resetting first cuts off
     * any clip still playing. Index 1 is letter_tap, 4 is tap, 2 is fail, and any other value
     * plays success, as checkAnswer's 3 does. Nothing plays when "sound_setting" is false; the
     * default is true.
     */
    public final void playSound(int useIndex) {
        //check preferences if sound is enabled
        if (prefs.getBoolean("sound_setting", true)) {
            AssetFileDescriptor afd;
            // After onDestroy releases the player, this call is no longer allowed, so playSound
            // must not run past onDestroy.
            soundPlayer.stop();
            soundPlayer.reset();

            try {
                // A failure in setDataSource or prepare is caught and printed, and the tap then
                // stays silent.
                if (useIndex == 1) {

                    afd = getResources().openRawResourceFd(R.raw.letter_tap);

                } else if (useIndex == 4) {
                    afd = getResources().openRawResourceFd(R.raw.tap);

                } else if (useIndex == 2) {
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

    /**
     * Writes each expected letter to the debug log; the result depends on nothing here.
     */
    public final void logAttempt(String[] correctLetters) {
        for (int i = 0; i < correctLetters.length; i++) {
            Log.d("SceneActivity", "attempt[" + i + "]" + correctLetters[i]);
        }
    }

    /**
     * Reveals the first letter of the word into slot 0 and, for words over five characters, the
     * second character into slot 1. The "reveal_letter" type gives the revealed letters their own
     * text colour and stops a reveal that completes the word from opening the success screen.
     * Unlike onPoolPressed, it does not add to selectedLetters or make the slots clickable.
     */
    public final void revealHint() {
        // Characters come from levelWord itself, so index 1 is read with spaces included.
        String revealedLetter = "" + levelWord.charAt(0);
        for (int i = 0; i < poolButtons.length; i++) {
            if (revealedLetter.equalsIgnoreCase(poolButtons[i].getText().toString())) {
                fillSlotWithLetter(i, 0, false, "reveal_letter", "oncreate");
                break;
            }
        }

        // The second search requires a visible pool button, so the button just used for slot 0,
        // which fillSlotWithLetter hides, is skipped even when both letters are the same, as in
        // "LLAMAS".
        if (levelWord.length() > 5) {
            revealedLetter = "" + levelWord.charAt(1);
            // The first search compares button text and the second compares poolLetters, which
            // hold the same letters before the uppercasing setupLevel applies; both comparisons
            // ignore case.
            for (int i = 0; i < poolLetters.length; i++) {
                if (revealedLetter.equalsIgnoreCase(poolLetters[i]) && poolButtons[i].getVisibility() == View.VISIBLE) {
                    fillSlotWithLetter(i, 1, false, "reveal_letter", "oncreate");
                    break;
                }
            }
        }
    }

    /**
     * Animates a pool button onto a slot and, once the 200 ms animation ends, writes the letter
     * into the slot. typedLetters is set at once, so the slot counts as taken, while the mapping
     * and filledCount change only at the end. When the last slot fills, checkAnswer runs: a
     * correct answer schedules the success screen unless this fill came from a reveal, and a wrong
     * one shows feedback and takes back just this slot after 500 ms.
     */
    public final void fillSlotWithLetter(final Integer poolPosition, final Integer wordPosition, final boolean isUserPressedOnPool, final String type, String source) {
        Log.d("SceneActivity", "select pool character " + poolPosition + " wordPosition " + wordPosition);
        // The letter is read before the button hides, and the end callback uses this copy.
        final String pressedLetter = poolButtons[poolPosition].getText().toString();

        // The ratio of slot size to pool button size makes the moving button land exactly over the
        // slot; for example, a 60 px slot and an 80 px button end at 0.75.
        float widthScale = (float) answerButtons[wordPosition].getWidth() / (float) poolButtons[poolPosition].getWidth();
        float heightScale = (float) answerButtons[wordPosition].getHeight() / (float) poolButtons[poolPosition].getHeight();

        float xAnimation = answerButtons[wordPosition].getLeft() - poolButtons[poolPosition].getLeft();
        float yAnimation = answerButtons[wordPosition].getTop() - poolButtons[poolPosition].getTop();

        // Top-left pivot so the scale and the translate agree on where the button ends.
        Animation animationScale = new ScaleAnimation(1f, widthScale, 1f, heightScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationScale.setDuration(200);

        Animation animationTranslate = new TranslateAnimation(0, xAnimation, 0, yAnimation);
        animationTranslate.setDuration(200);

        AnimationSet animation = new AnimationSet(true);
        animation.setFillEnabled(true);
        animation.addAnimation(animationScale);
        animation.addAnimation(animationTranslate);
        // The slot is filled only when the animation ends, so a quick tap on it before then finds
        // no mapping and is ignored.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                answerButtons[wordPosition].setText("" + pressedLetter);
                if(type.equalsIgnoreCase("reveal_letter")){
                    answerButtons[wordPosition].setBackgroundResource(R.drawable.btn_letter);
                    answerButtons[wordPosition].setTextColor(getResources().getColor(R.color.background_button));
                }else{
                    answerButtons[wordPosition].setBackgroundResource(R.drawable.btn_letter);
                }
                // The key is the slot's tag, which setupLevel sets equal to its index, so it
                // matches wordPosition.
                slotToPoolIndex.put((Integer) answerButtons[wordPosition].getTag(), poolPosition);
                filledCount++;

                // For example, a four-letter word runs checkAnswer on the fourth completed fill,
                // whichever slot finished last.
                if (filledCount == answerButtons.length) {
                    if (checkAnswer()) {
                        // A reveal that completes a correct word plays the success sound in
                        // checkAnswer but does not open SuccessActivity.
                        if(!type.equalsIgnoreCase("reveal_letter"))
                            handler.postDelayed(successRunnable, 10);
                    } else {
                        // A wrong full answer shows the feedback layout; the removal posted next
                        // hides it again when its return animation ends.
                        feedbackLayout.setVisibility(View.VISIBLE);
                        final Runnable removeFromWord = () -> removeLetterFromWord(wordPosition);
                        handler.postDelayed(removeFromWord, 500);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Marking the slot here, before the animation, is what lets onPoolPressed skip it on the
        // next tap.
        typedLetters[wordPosition] = pressedLetter;
        poolButtons[poolPosition].setClickable(false);
        poolButtons[poolPosition].startAnimation(animation);
        // Hidden straight after its animation starts, so the letter leaves the pool;
        // removeLetterFromWord makes it visible again.
        poolButtons[poolPosition].setVisibility(View.INVISIBLE);
        // Coins are taken, 50 at a time, only when the caller passes true and the letter is not
        // empty; every call shown passes false.
        if (isUserPressedOnPool && pressedLetter.length() > 0) {
            CoinManager.getInstance().addCoins(-50, true);
        }
    }

    /**
     * Points the countdown view at the next local midnight.
     */
    public final void setCountdownTimer() {
        Calendar calendar = new GregorianCalendar();
        // Hour 24 on the default lenient GregorianCalendar rolls over to 00:00 of the following
        // day, and the minute and second set to zero make it exact; milliseconds are left as they
        // are.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date date = calendar.getTime();

        countdownTimer.setType("challenge");
        countdownTimer.setTimestamp(date);
    }

    /**
     * Builds a masked form of the answer, "_ " per letter and "-" per space, so "ICE CREAM"
     * becomes "_ _ _ -_ _ _ _ _ " with a count of 8. When the Twitter app is installed, the
     * picture goes through the media store into a send intent limited to that app. Otherwise a
     * browser share page opens with the encoded text and this app's store listing appended.
     */
    public final void shareToTwitter(Bitmap bitmap) {
        String wordString = "";
        int alphabetsCount = 0;
        // Walks answerLetters, which keeps the spaces, so word breaks show in the mask.
        for (int i = 0; i < answerLetters.length; i++) {
            if (answerLetters[i].equalsIgnoreCase(" ")) {
                wordString += "-";
            } else {
                wordString += "_ ";
                alphabetsCount++;
            }
        }
        String url;
        // Only this branch needs the image; the browser fallback sends text alone.
        if (isTwitterInstalled()) {
            Uri uri = bitmapToUri(ChallengeActivity.this, bitmap);
            String message = getString(R.string.msg_twitter, wordString, alphabetsCount, getString(R.string.msg_facebook_link));
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("image/*");
            tweetIntent.putExtra(Intent.EXTRA_STREAM, uri);
            tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
            tweetIntent.setPackage("com.twitter.android");
            startActivity(Intent.createChooser(tweetIntent, "Share to"));
        } else {
            // The encoded message is followed by a store link built from this app's package name.
            url = "http://twitter.com/share?text="
                    + Uri.encode(getString(R.string.msg_twitter_not_installed, wordString, alphabetsCount))
                    + Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            Log.v("url ", "urllll = " + url);
            Uri uriUrl = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
            ConsumeHelper.logShare(this);
        }
    }

    /**
     * Repeats what a finger release on the button does, so a share can resume after the storage
     * permission is granted.
     */
    public final void shareFacebook() {
        playSound(4);
        facebookButton.getBackground().setAlpha(255);
        postToFacebook();
    }

    /**
     * Fades the view in from whatever alpha it has (onCreate sets it to 0) over one second, making
     * it visible when the fade starts and running the entrance animation when it ends.
     */
    public final void fadeInView(final View view) {
        view.animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ChallengeActivity.this.playEntranceAnimation(true, null);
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
     * Tries the remote picture first, and on failure decodes assets/images/<word>.jpg at full size
     * without sampling. shareToTwitter is called even when that decode gives null.
     */
    public final void downloadAndShareTwitter() {
        playSound(4);
        twitterButton.getBackground().setAlpha(255);
        if(isNetworkAvailable()) {
            Picasso.get().load("http://media.example/apps/images/" + getString(R.string.image_share_name) + "/" + levelWord + ".jpg").into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom loadedFrom) {
                    shareToTwitter(loadedImage);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Unlike loadWordImage, this path uses "images/" plus the word with no
                    // trimming.
                    Bitmap bitmap = null;
                    String fileName = levelWord + ".jpg";
                    AssetManager assetManager = getAssets();
                    try (InputStream istr = assetManager.open("images/" + fileName)) {
                        bitmap = BitmapFactory.decodeStream(istr);
                    } catch (IOException assetError) {
                        assetError.printStackTrace();
                    }
                    shareToTwitter(bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }else{
            Toast.makeText(getBaseContext(),"Check Network Connection",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs imagePair's animation on box1 and clears its flipping flag when it ends; loadWordImage
     * calls it after loading the back view.
     */
    public final void startBoxAnimation() {
        imagePair.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                imagePair.setFlipping(false);
            }
        });
        box1.startAnimation(imagePair);
    }

    /**
     * Treats a package lookup that throws NameNotFoundException as not installed.
     */
    public final boolean isTwitterInstalled() {
        boolean installed = false;
        try {
            getPackageManager().getApplicationInfo("com.twitter.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sizes are read on focus change because views report zero size before their first layout
     * pass.
     */
    public final void cacheLayoutSize() {
        layoutWidth = contentLayout.getWidth();
        layoutHeight = contentLayout.getHeight();
    }

    /**
     * Compares typed letters with the word, ignoring case. Spaces in the word are skipped while
     * localPos moves through typedLetters, which has no spaces: for "AB C" the letters A, B, C are
     * checked against typedLetters 0, 1 and 2. A null on either side counts as a match, and the
     * first mismatch plays the fail sound and returns false.
     */
    public final boolean checkAnswer() {
        Log.d("SceneActivity", "check success for " + typedLetters);
        int localPos = 0;
        String[] correctLetters = LevelData.getLetters(levelWord);

        logAttempt(correctLetters);

        // localPos advances only on non-space letters, so it always stays within typedLetters,
        // whose length is the letter count without spaces.
        for (int i = 0; i < correctLetters.length; i++) {
            if (!correctLetters[i].equalsIgnoreCase(" ")) {
                String correctLetter = correctLetters[i];
                if (correctLetter != null && typedLetters[localPos] != null && !typedLetters[localPos].equalsIgnoreCase(correctLetter)) {
                    playSound(2);
                    return false;
                }
                localPos++;
            }
        }
        // Index 3 falls through playSound's checks to the success clip.
        playSound(3);


        // A correct answer stores the same two flags as onRevealConfirmed.
        SharedPreferences.Editor sharedPrefsEditor=prefs.edit();
        sharedPrefsEditor.putBoolean("dont_show_again",true);
        sharedPrefsEditor.apply();
        sharedPrefsEditor.putBoolean("level_10_complete",false);
        sharedPrefsEditor.apply();

        return true;
    }

    /**
     * Builds a level from scratch: it loads the word, removes old slots, resets counters and
     * arrays, sizes cells, loads or makes the pool letters, and lays out pool and slots. Pool
     * buttons are created once and later only relabelled, while slots are rebuilt every call. It
     * needs context, categoryLabel, objectsResizer and sizeConfig to be set first, as onCreate
     * arranges.
     */
    @SuppressLint("ResourceType")
    public final void setupLevel() {
        loadLevelInfo();
        // Slot count excludes spaces; for example, "ICE CREAM" gives 8 slots from 9 characters.
        String levelWordNoSpace = levelWord.replace(" ", "");
        int wordLength = levelWordNoSpace.length();

        // Slots from an earlier call are taken out of the layout before new ones replace them.
        if (answerButtons != null) {
            for (int i = 0; i < answerButtons.length; i++) {
                poolLayout.removeView(answerButtons[i]);
            }
        }
        filledCount = 0;
        typedLetters = new String[wordLength];
        answerButtons = new Button[wordLength];
        // The array is made only once with 16 entries, so its buttons carry over between calls.
        if (poolButtons == null) {
            poolButtons = new Button[16];
        }
        answerLetters = LevelData.getLetters(levelWord);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // The extra 25 pixels are added after scaling.
        cellSize = (int) (sizeConfig.getLetterScale() * objectsResizer.getScale() + 25);
        buttonSize = (int) (sizeConfig.getWordScale() * objectsResizer.getScale());
        wordStartX = (screenWidth - (answerLetters.length * (cellSize + (sizeConfig.getMargin()*2)))) / 2;
        // Eight buttons per row, each with spacing on both sides; for example, a 1080 px screen,
        // 100 px buttons and 5 px spacing give 8 x 110 = 880 and a left margin of 100.
        poolStartX = (screenWidth - ((buttonSize + ((sizeConfig.getSpacing()) * 2)) * 8)) / 2;

        // Pool button ids are this base plus the pool index, and the RIGHT_OF and ABOVE rules
        // below refer to them.
        idBase = poolLayout.getId() + 1000;
        // The pool is kept under the level word as key, so the same letter order appears each time
        // the level opens.
        String wordString = prefs.getString(levelWord, null);
        if (wordString == null) {
            poolLetters = LevelData.getPoolLetters(levelWord.replace(" ", ""));
            String pool = gson.toJson(poolLetters);
            prefs.edit().putString(levelWord, pool).apply();
        } else {
            try {
                poolLetters = gson.fromJson(wordString, String[].class);
            } catch (Exception e) {
                Log.e("SceneActivity", "updateWordPool: error in parsing json", e);
            }
            // Null here covers both a parse exception and JSON that decodes to null; either way a
            // fresh pool is generated and stored over the bad value.
            if (poolLetters == null){
                poolLetters = LevelData.getPoolLetters(levelWord.replace(" ", ""));
                String pool = gson.toJson(poolLetters);
                prefs.edit().putString(levelWord, pool).apply();
            }
        }

        Log.v("here", "here ii " + cellSize);

        // Each button's text is its pool letter in uppercase; the button is created and placed on
        // the first call only.
        for (int i = 0; i < poolLetters.length; i++) {
            if (poolButtons[i] == null) {
                Button btn = new Button(this);
                btn.setSoundEffectsEnabled(false);
                btn.setText("" + poolLetters[i].toUpperCase());
                btn.setTypeface(null, Typeface.BOLD);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeConfig.getLetterTextSize());
                btn.setIncludeFontPadding(false);
                btn.setId(idBase + i);
                btn.setTag(i);
                btn.setBackgroundResource(R.drawable.btn_letter);
                btn.setPadding(2, 2, 2, 2);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                // Indexes 8 and up form a second row stacked above the first: button 8 sits above
                // button 0, button 9 above button 1, and so on.
                if (i > 7) { //next row
                    params.addRule(RelativeLayout.ABOVE, idBase + (i % 8));
                    if (i % 8 > 0) { //second or more letter on the row
                        params.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);
                        params.setMargins(sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    } else { //first letter of next row
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.setMargins(poolStartX + sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    }

                } else { //first row
                    // The first row rests on the bottom of the pool layout, and each button after
                    // the first sits to the right of the one before it.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if (i > 0) { //second or more letter on the row
                        params.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);
                        params.setMargins(sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    } else { //first letter on the row
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.setMargins(poolStartX + sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing(), sizeConfig.getSpacing());
                    }
                }
                btn.setLayoutParams(params);
                btn.setOnClickListener(view -> onPoolButtonClick(view));
                poolButtons[i] = btn;
                poolLayout.addView(btn);
            } else {

                // A reused button keeps its position and only gets the new letter; visibility and
                // clickability are reset for every button below.
                poolButtons[i].setText("" + poolLetters[i].toUpperCase());
            }
            poolButtons[i].setVisibility(View.VISIBLE);
            poolButtons[i].setClickable(true);
        }
        // Computed before idBase is reset, so this is the id of pool button 13 in the second row,
        // and the feedback layout sits above it.
        int widgetBase = idBase + 13;
        // Created once and reused; fillSlotWithLetter shows it for a wrong answer and
        // removeLetterFromWord hides it.
        if (feedbackLayout == null) {
            feedbackLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth + 10, cellSize + ((sizeConfig.getSpacing()) * 4));
            params.addRule(RelativeLayout.ABOVE, widgetBase);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(sizeConfig.getMargin(), sizeConfig.getMargin(), sizeConfig.getMargin(), cellSize - ((sizeConfig.getSpacing()) * 2));
            feedbackLayout.setLayoutParams(params);

            feedbackLayout.setVisibility(View.INVISIBLE);
            poolLayout.addView(feedbackLayout);
        }

        Button alphabetButton = null;
        // Reset so slot ids become 2000 plus their index.
        idBase = 1000;
        int spaceCount = 0;

        // Counts word breaks, and each break adds one more line of slots.
        for (int i = 0; i < answerLetters.length; i++) {
            if (answerLetters[i].equals(" "))
                spaceCount++;

        }

        // Single-line answers shrink as they grow longer: 9 to 11 letters lose 10 px, 12 lose 15,
        // 13 lose 20, 14 lose 24, 15 lose 27 and 16 or more lose 28. Answers with spaces keep full
        // size because they wrap.
        if (answerLetters.length ==  9 && spaceCount==0){
            cellSize = cellSize-10;
        }

        if (answerLetters.length ==  10 && spaceCount==0){
            cellSize = cellSize-10;
        }

        if (answerLetters.length ==  11 && spaceCount==0){
            cellSize = cellSize-10;
        }
        if (answerLetters.length ==  12 && spaceCount==0){
            cellSize = cellSize-15;
        }

        if (answerLetters.length ==  13 && spaceCount==0){
            cellSize = cellSize-20;
        }
        if (answerLetters.length ==  14 && spaceCount==0){
            cellSize = cellSize-24;
        }

        if (answerLetters.length ==  15 && spaceCount==0){
            cellSize = cellSize-27;
        }
        if (answerLetters.length >=  16 && spaceCount==0){
            cellSize = cellSize-28;
        }

        // Half the screen height, minus the height of all answer lines and their 10 px gaps, minus
        // two pool button rows, then halved. Example: 1920 px high, one space, 100 px cells and
        // 100 px buttons give (960 - (10 + 200) - 200) / 2 = 275.
        int spaceHeight=(screenPixelHeight/2- ((10 *spaceCount) + (cellSize * (spaceCount+1)))-(buttonSize*2) )/2;
        // Starts one cell above that value; the example above gives 175, and each line adds the
        // spacing as its top margin.
        int yPos= spaceHeight-cellSize;

        // index of the answer slot, spaces not counted
        int letterIndex = 0;
        int currentWrap = 0;
        boolean newLine = false;

        // i walks answerLetters, spaces included, while letterIndex counts only the slots made.
        for (int i = 0; i < answerLetters.length; i++) {
            // A space makes no button; it moves the next line down by a cell plus 10 px and marks
            // the next letter as starting a new line.
            if (answerLetters[i].equalsIgnoreCase(" ")) {

                // currentWrap is then read as a position in answerLetters; for "ICE CREAM" the
                // space at 3 gives letterIndex 3 and currentWrap 4, the "C" that starts "CREAM".
                yPos = yPos + cellSize + 10;
                currentWrap = letterIndex + 1;
                newLine = true;
            } else {

                alphabetButton = new Button(this);

                alphabetButton.setText("");
                alphabetButton.setSoundEffectsEnabled(false);
                alphabetButton.setTypeface(null, Typeface.BOLD);
                alphabetButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeConfig.getInputTextSize());
                alphabetButton.setIncludeFontPadding(false);
                alphabetButton.setId(idBase * 2 + letterIndex);
                alphabetButton.setTag(letterIndex);
                alphabetButton.setBackgroundResource(R.drawable.btn_input);
                alphabetButton.setPadding(0, 0, 0, 0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellSize, cellSize);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                // With no spaces the answer is one line: only the first slot is centred, and the
                // others chain to the right of it.
                if (spaceCount == 0) {
                    // Row width is cells plus gaps; up to 10 letters, each of the length - 1 gaps
                    // is 10 px, so five 100 px cells give 540 and a left margin of 270 on a 1080
                    // px screen. Above 10 letters the gaps are 5 px and only length - 2 of them
                    // are counted.
                    if (letterIndex <= 0) {
                        int margin;
                        if (answerLetters.length > 10) {
                            margin = 5 * (answerLetters.length - 1) / 2;
                        } else {
                            margin = 10 * (answerLetters.length - 1) / 2;
                        }
                        Log.v("", "width Height = " + cellSize);

                        int totalWidth = 0;
                        for (int k = 0; k < answerLetters.length; k++) {
                            if (answerLetters.length > 10 && spaceCount == 0) {
                                if (k > 0 && k < answerLetters.length - 1) {
                                    totalWidth = totalWidth + 5;
                                }
                                totalWidth = totalWidth + cellSize;
                            } else {
                                if (k > 0) {
                                    Log.v("ffff", "width height " + totalWidth);
                                    totalWidth = totalWidth + 10;
                                }
                                totalWidth = totalWidth + cellSize;
                                Log.v("out", "width height " + totalWidth);
                            }
                        }
                        Log.v("dddd", "width height total = " + totalWidth);
                        Log.v("", "width height of pool " + screenPixelWidth);
                        // Centring uses the screen width that computeScreenKey cached.
                        int left = (screenPixelWidth - totalWidth) / 2;
                        Log.v("left", "left " + left);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.setMargins(left, sizeConfig.getSpacing() + yPos, sizeConfig.getMargin(), cellSize);
                    } else {
                        // Chained slots are placed by id, so the slot before this one must already
                        // have id 2000 plus letterIndex - 1.
                        params.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + letterIndex - 1);
                        if (answerLetters.length > 10) {
                            params.setMargins(sizeConfig.getMargin() + 5, sizeConfig.getSpacing() + yPos, sizeConfig.getMargin(), cellSize);
                        } else {
                            params.setMargins(sizeConfig.getMargin() + 10, sizeConfig.getSpacing() + yPos, sizeConfig.getMargin(), cellSize);
                        }
                    }
                } else if (letterIndex > 0 && !newLine) {
                    params.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + letterIndex - 1);
                    if (answerLetters.length > 10) {
                        params.setMargins(sizeConfig.getMargin() + 5, sizeConfig.getSpacing() + yPos, sizeConfig.getMargin(), cellSize);
                    } else {
                        params.setMargins(sizeConfig.getMargin() + 10, sizeConfig.getSpacing() + yPos, sizeConfig.getMargin(), cellSize);
                    }
                } else {
                    // The first letter of each line is centred on the width of that line alone,
                    // counted from currentWrap up to the next space.
                    int margin;
                    if (answerLetters.length > 10) {
                        margin = 5 * (answerLetters.length - 1) / 2;
                    } else {
                        margin = 10 * (answerLetters.length - 1) / 2;
                    }
                    Log.v("", "width Height = " + cellSize);

                    // number of letters in the current line of the answer
                    int lineLetterCount = 0;
                    // The first line counts from index 0 up to the first space; "ICE CREAM" gives
                    // 3.
                    if (letterIndex == 0) {
                        for (int h = 0; h < answerLetters.length && !answerLetters[h].equals(" "); h++) {
                            lineLetterCount++;
                        }
                    } else {
                        // If currentWrap lands on a space, it is moved past it before the letters
                        // are counted.
                        if (answerLetters[currentWrap].equalsIgnoreCase(" ")) {
                            currentWrap++;
                        }
                        for (int h = currentWrap; h < answerLetters.length && !answerLetters[h].equals(" "); h++) {
                            lineLetterCount++;
                        }
                    }

                    // For example, "CREAM" with 100 px cells is 5 x 100 + 4 x 10 = 540 px wide.
                    int totalWidth = 0;

                    for (int k = 0; k < lineLetterCount; k++) {
                        if (answerLetters.length > 10 && spaceCount == 0) {
                            if (k > 0 && k < answerLetters.length - 1) {
                                totalWidth = totalWidth + 5;
                            }
                            totalWidth = totalWidth + cellSize;
                        } else {
                            if (k > 0) {
                                Log.v("ffff", "width height " + totalWidth);
                                totalWidth = totalWidth + 10;
                            }
                            totalWidth = totalWidth + cellSize;
                            Log.v("out", "width height " + totalWidth);
                        }
                    }
                    Log.v("dddd", "width height total = " + totalWidth);
                    Log.v("", "width height of pool " + screenPixelWidth);
                    int left = (screenPixelWidth - totalWidth) / 2;
                    Log.v("left", "left " + left);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(left, sizeConfig.getSpacing() + yPos, sizeConfig.getMargin(), cellSize);
                    // Cleared so the following letters on this line chain instead of being
                    // re-centred.
                    newLine = false;
                }

                alphabetButton.setLayoutParams(params);

                // letterIndex never reaches the slot count, since only non-space letters get here.
                answerButtons[letterIndex] = alphabetButton;

                alphabetButton.setOnClickListener(view -> onWordButtonClick(view));
                poolLayout.addView(alphabetButton);
                // Slots start unclickable; a fill makes them clickable so the player can tap to
                // send the letter back.
                answerButtons[letterIndex].setClickable(false);
                letterIndex++;
            }
        }
        // Pool buttons are raised above the slots added after them, so a letter animating onto a
        // slot is drawn over it rather than under it.
        for (int i = 0; i < poolLetters.length; i++) {
            poolButtons[i].bringToFront();
        }
    }

    /**
     * Parses "index=letter" pairs joined by commas, so "0=A,2=C" gives {0: A, 2: C}. Null input
     * returns null and an empty string returns an empty map. A pair without "=" or with a
     * non-numeric index throws out of this method.
     */
    public final HashMap<Integer, String> parseSelectedLetters(String savedData) {
        if (savedData == null) {
            return null;
        }
        HashMap<Integer, String> selectedDataMap = new HashMap<>();
        String[] parsedData;
        String[] splitData;
        // An empty string would otherwise split into one empty pair and fail to parse.
        if (savedData.length() > 0) {
            parsedData = savedData.split(",");
            for (int i = 0; i < parsedData.length; i++) {

                splitData = parsedData[i].split("=");
                // A repeated index keeps the last letter given for it.
                selectedDataMap.put(Integer.parseInt(splitData[0]), splitData[1]);
            }
        }
        return selectedDataMap;
    }

    /**
     * Builds the SizeManager from the screen size in pixels and its density; setupLevel reads its
     * scale, so this must run before setupLevel.
     */
    public final void setupResizer() {
        Log.d("SceneActivity", "create ObjectsResizerManager");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        int screenHeight;
        int screenWidth;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Log.d("SceneActivity", "heightpixels:" + metrics.heightPixels + "width Pixels:" + metrics.widthPixels);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Log.d("SceneActivity", "screenHeight:" + display.getHeight() + "screenWidth:" + display.getWidth());
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // init runs before onCreate sets the box heights and size config on it.
        objectsResizer = new SizeManager(screenWidth, screenHeight, densityDpi);
        objectsResizer.init();


    }

    /**
     * Replaces the default back action: the exit animation plays first, and navigation happens
     * when the pool animator ends. MainActivity is then started and this activity finished, with a
     * background fade first when show_animation is "true".
     */
    @Override
    public void onBackPressed() {
        playEntranceAnimation(false, new AnimatorEndAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The resource is compared as the text "true", so any other value goes straight to
                // MainActivity.
                if (getResources().getString(R.string.show_animation).equals("true")){
                    fadeOutAndGoMain(backgroundView);
                }else {
                    Intent intent = new Intent(ChallengeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Order matters here: computeScreenKey must set context before setupLevel, the views must be
     * found before setupLevel sets the category label, and setupResizer and sizeConfig must be
     * ready before cells are sized. The level is built, its picture requested, a saved selection
     * possibly replayed, the entrance animation started, and finally the hint may be revealed
     * depending on the time of day.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SceneActivity", "onCreate: ");
        pending =false;
        firstLaunch = getIntent().getBooleanExtra("first", false);
        soundPlayer = new MediaPlayer();

        shareFlag = false;
        // One shared preferences object serves sound, pool storage, saved selection and flags.
        prefs = RestaurantApp.getPrefs();
        gson = new GsonBuilder().create();

        setContentView(R.layout.activity_challenge);

        analytics = FirebaseAnalytics.getInstance(this);

        // Called for its side effects on context and the display fields as well as for its key.
        computeScreenKey();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // This view is the one faded in on entrance and faded out before returning to
        // MainActivity.
        backgroundView = findViewById(R.id.background);
        countdownTimer = findViewById(R.id.timer);
        setCountdownTimer();

        contentLayout = findViewById(R.id.rl_);
        sceneBackButton = findViewById(R.id.scene_back);

        // The same view is held as box1, which is animated, and as box1Layout, which opens the
        // zoom dialog when tapped.
        box1 = findViewById(R.id.box1);
        box1Layout = findViewById(R.id.box1);
        box1Layout.setOnClickListener(view -> onBoxClick(view));
        categoryLabel = findViewById(R.id.category_label);
        rightSideLayout = findViewById(R.id.layout_image_rightside);
        leftSideLayout = findViewById(R.id.layout_image_leftside);
        actionBarView = findViewById(R.id.layout_actionbar);

        imageView = findViewById(R.id.image_view);
        imageViewOther = findViewById(R.id.image_view_other);

        imagePair = new ImageFlipper(imageView, imageViewOther);
        backgroundImage = findViewById(R.id.image_view_background);

        poolLayout = findViewById(R.id.poollayout);

        // cancel the pending notification
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(1);

        sceneBackButton.setSoundEffectsEnabled(false);
        if (sceneBackButton != null) {
            sceneBackButton.setOnTouchListener((view, event) -> onSceneBackTouch(view, event) );
        }

        /////share button

        shareButton = findViewById(R.id.share_button);
        shareButton.setSoundEffectsEnabled(false);
        shareButton.setOnTouchListener((view, event) -> onShareTouch(view, event));

        jumpNextButton = findViewById(R.id.jump_nextlvl);
        jumpNextButton.setSoundEffectsEnabled(false);
        jumpNextButton.setOnTouchListener((view, event) -> onJumpNextTouch(view, event));

        facebookButton = findViewById(R.id.facebook);
        facebookButton.setSoundEffectsEnabled(false);
        facebookButton.setTypeface(null, Typeface.BOLD);
        facebookButton.setOnTouchListener((view, event) -> onFacebookTouch(view, event));

        twitterButton = findViewById(R.id.twitter_s);
        twitterButton.setSoundEffectsEnabled(false);
        twitterButton.setOnClickListener(view -> onTwitterClick(view));

        Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "Font/bada.ttf");

        // The resizer must exist before the box heights are set on it just below.
        setupResizer();

        // The layout's fixed height for box1 is given as both content height and box height.
        objectsResizer.setContentHeight(box1.getLayoutParams().height);
        objectsResizer.setBoxHeight(box1.getLayoutParams().height);

        displayTypeButton = (Button) findViewById(R.id.display_type);
        displayTypeButton.setSoundEffectsEnabled(false);
        Log.d("SceneActivity", objectsResizer.toString());

        // The size bucket comes from the text of the display_type button in the inflated layout;
        // any text other than xlarge, small or large gives the normal config.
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
        objectsResizer.setSizeConfig(sizeConfig);


        viewFlipper = findViewById(R.id.viewFlipper);

        // viewFlipper shows its next child only when viewFlipCount is even, and flipped records
        // which child is showing.
        flipped=true;
        if(this.viewFlipCount%2==0){
            viewFlipper.showNext();
            flipped=false;
        }

        // The word and slots must exist before the picture is loaded, because loadWordImage reads
        // levelWord.
        setupLevel();
        loadWordImage(false);
        // The restore below runs only when no entry of typedLetters is null.
        boolean isAlphabetFilled = true;
        if (typedLetters != null) {
            for (int localPos = 0; localPos < typedLetters.length; localPos++) {
                if (typedLetters[localPos] == null) {
                    isAlphabetFilled = false;
                    break;
                }
            }

            if (isAlphabetFilled == false) {

            }
            else {
                // A one-time wipe of three saved strings guarded by this flag key, which is set in
                // the same apply so it never repeats.
                boolean prefsReset = prefs.getBoolean("v_com.pelvito.shadow15",false);
                if(!prefsReset){
                    SharedPreferences.Editor editor= prefs.edit();
                    editor.putString("RemovedLetters","");
                    editor.putString("RevealedLetters","");
                    editor.putString("SelectedLetters","");
                    editor.putBoolean("v_com.pelvito.shadow15",true);
                    editor.apply();
                }
                // Merges the saved selection into selectedLetters and reads savedLevel.
                loadSavedSelection();

                // Same array as poolLetters, so the space written below also lands in poolLetters
                // and a used letter cannot match again.
                poolLettersCopy = poolLetters;
                if (savedLevel == this.viewFlipCount) {
                    if (selectedLetters != null) {

                        // Insertion order keeps the replay in the order letters were matched; keys
                        // are pool indexes, so each pool button fills at most one slot.
                        HashMap<Integer, Integer> filledSlotPositionMap = new LinkedHashMap<>();
                        for (Integer savedPosition : selectedLetters.keySet()) {
                            String letter = selectedLetters.get(savedPosition);
                            // Each saved letter takes the first unused pool position with the same
                            // letter, ignoring case.
                            for (int resCharPos = 0; resCharPos < poolLetters.length; resCharPos++) {
                                if (letter.equalsIgnoreCase(poolLetters[resCharPos])) {
                                    if (!filledSlotPositionMap.containsKey(resCharPos)) {
                                        filledSlotPositionMap.put(resCharPos, savedPosition);
                                        poolLettersCopy[resCharPos] = " ";

                                        hidePoolButton(resCharPos);

                                        break;
                                    }
                                }
                            }
                        }
                        // Replayed fills pass false, so no coins are taken, and each slot becomes
                        // clickable like a normal fill.
                        for (Integer resCharPos : filledSlotPositionMap.keySet()) {
                            int position = filledSlotPositionMap.get(resCharPos);
                            fillSlotWithLetter(resCharPos, position, false, "", "oncreate");
                            answerButtons[position].setClickable(true);
                        }
                    }
                    new LinkedHashMap<>();
                }
            }
        }

        // With show_animation "true", the background starts transparent and fades in before the
        // entrance runs; otherwise the entrance starts at once.
        if (this.getResources().getString(R.string.show_animation).equals("true")) {
            backgroundView.setAlpha(0f);
            fadeInView(backgroundView);
        } else {
            playEntranceAnimation(true, null);
        }

        Log.e("aaaaa", String.valueOf(prefs.getBoolean("is_revealed", false)));

        // The "current_time" extra defaults to 0. The hint is revealed when the extra is 19 or the
        // local time is 19:25 or later: 19:30 or 20:00 reveal, while 19:10 with no extra does not.
        int intentHours=getIntent().getIntExtra("current_time",0);
        Calendar calendar = Calendar.getInstance();
        int currentHour=calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute=calendar.get(Calendar.MINUTE);
        Log.e("SceneActivity", "--intent hours" + intentHours + "--current hour--" + currentHour + "-minute-" + currentMinute);

        if(intentHours==19 || currentHour>19 || (currentHour==19 && currentMinute>=25)){
            revealHint();
        }
    }

    /**
     * The player is released after super.onDestroy, and no sound may be played after this point.
     */
    @Override
    public void onDestroy() {
        Log.d("SceneActivity", "onDestroy: ");
        super.onDestroy();
        soundPlayer.release();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 5001 from requestStorageAccess is handled, and only when the first result
     * is granted. Each share whose click flag is set is resumed, so both run if both flags are
     * set.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5001) {
            // An empty result array, as a cancelled request gives, resumes nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (PrefsUtil.getBoolean(this, "is_twitter_click")) {
                    downloadAndShareTwitter();
                }
                if (PrefsUtil.getBoolean(this, "is_facebook_click")) {
                    shareFacebook();
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Logs each resume and names the screen "Game Play" for analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConsumeHelper.logResume(this);
        analytics.setCurrentScreen(this, "Game Play", null);
    }

    /**
     * Focus changes happen after layout, so contentLayout reports real sizes here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        cacheLayoutSize();
    }

    /**
     * Same mask as shareToTwitter but trimmed, so "CAT" becomes "_ _ _" with a count of 3,
     * formatted into the msg_instagram string with the link text.
     */
    public final String puzzleMessage() {
        String wordString = "";
        int alphabetsCount = 0;
        for (int i = 0; i < answerLetters.length; i++) {
            if (answerLetters[i].equalsIgnoreCase(" ")) {
                wordString = wordString + "-";
            } else {
                wordString += "_ ";
                alphabetsCount++;
            }
        }
        return getString(R.string.msg_instagram, wordString.trim(), alphabetsCount, getString(R.string.msg_facebook_link));
    }

    /**
     * Writes the picture to the app's external cache and shares it through a FileProvider URI with
     * read access granted to the receiving app. If the write fails, the user sees a toast instead.
     */
    public final void shareInstagram(Bitmap bitmap) {
        String message = puzzleMessage();
        // Every share writes the same cache file, so an earlier share's image is overwritten.
        Uri uri = saveBitmapToCache(bitmap);
        if (uri == null) {
            Toast.makeText(this, "Unable to share, please try again.", Toast.LENGTH_SHORT).show();
        } else {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("image/*");
            waIntent.putExtra(Intent.EXTRA_STREAM, uri);
            waIntent.putExtra(Intent.EXTRA_TEXT, message);
            // Without this flag the receiving app could not open the FileProvider URI.
            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(waIntent, "Share to"));
        }
        imageView.destroyDrawingCache();
    }

    public final void hidePoolButton(Integer resCharPos) {
        poolButtons[resCharPos].setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
     * sample size fitted to the image_width and image_height dimensions. Asset open failures
     * surface as IOException to loadWordImage.
     */
    public final Bitmap decodeAssetBitmap(String fileName) throws IOException {
        AssetManager assets = getAssets();
        InputStream inputStream = assets.open(fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, new Rect(0, 0, 0, 0), options);
        // Close stream to avoid resource leaks
        inputStream.close();

        // The stream is opened again because the first pass consumed it.
        inputStream = assets.open(fileName);
        options.inJustDecodeBounds = false;
        options.inSampleSize = ChallengeActivity.calculateInSampleSize(
                options, getResources().getDimensionPixelSize(R.dimen.image_width),
                getResources().getDimensionPixelSize(R.dimen.image_height));

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(0, 0, 0, 0), options);
        inputStream.close();
        return bitmap;

    }

    /**
     * Adds the image to the device media store under the title "Title" and returns the URI that
     * call gives back, parsed from its string.
     */
    public Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage takes the bitmap itself, not the bytes compressed above.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the current level id from preferences and uses it to look up both the category and the
     * word, then shows the category. The lookups go through the same id, so the two lists must
     * line up.
     */
    public int loadLevelInfo() {
        levelId = PrefsUtil.getLevelId(context);
        categoryName = LevelData.getCategories().get(levelId);
        levelWord = LevelData.getWords().get(levelId);
        categoryLabel.setText(categoryName);
        return levelId;
    }

    /**
     * Adds saved entries to selectedLetters without clearing it, and sets savedLevel to -1 when
     * none is stored.
     */
    public final void loadSavedSelection() {
        HashMap<Integer, String> wordPoolData = parseSelectedLetters(prefs.getString("SelectedLetters", null));
        if (wordPoolData != null) {
            selectedLetters.putAll(wordPoolData);
        }
        savedLevel = prefs.getInt("SavedLevel", -1);
    }

    /**
     * The cache file is always image.jpg, so each call overwrites the last; an IOException returns
     * null, which shareInstagram reports with a toast.
     */
    public Uri saveBitmapToCache(Bitmap inImage) {
        File cacheFile = new File(getExternalCacheDir() + "/image.jpg");
        cacheFile.setReadable(true, false);
        // JPEG quality 100 keeps the shared image at the best quality JPEG allows.
        try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) { //Write over the same file
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // getUriForFile needs this authority to match a FileProvider declared for the app, and the
        // file to lie in a path that provider exposes.
        return FileProvider.getUriForFile(this, "com.pelvito.shadow.provider", cacheFile);
    }

    /**
     * Fades the view out over 500 ms, removes it from layout, then opens MainActivity and finishes
     * this activity.
     */
    public final void fadeOutAndGoMain(final View view) {
        view.animate().alpha(0f)
                .setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                Intent intent = new Intent(ChallengeActivity.this, MainActivity.class);
                startActivity(intent);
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
     * True only when an active network exists and reports itself both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Checks the network, picks whichever ImageView is visible, and passes
     * SceneActivity.sendToFacebook a lambda plus the puzzle message.
     */
    public final void postToFacebook() {
        if (!isNetworkAvailable()) {
            Toast.makeText(getBaseContext(), "Check Network Connection", Toast.LENGTH_LONG).show();
            return;
        }
        // Fixed when the share starts, so the lambda uses this view even if the visible one
        // changes later.
        ImageView shown = imageViewOther.getVisibility() == View.VISIBLE ? imageViewOther : imageView;
        // The lambda writes the cache file only when it is invoked, and gives null when the view
        // does not hold a BitmapDrawable.
        SceneActivity.sendToFacebook(this, () -> shown.getDrawable() instanceof BitmapDrawable
                ? saveBitmapToCache(((BitmapDrawable) shown.getDrawable()).getBitmap()) : null, puzzleMessage());
    }

    /**
     * Returns this activity, for code inside listeners where this would name the listener.
     */
    public ChallengeActivity getActivity() {
        return this;
    }
}
