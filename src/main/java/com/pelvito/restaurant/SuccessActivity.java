/*
 * Shows the level-complete screen: it reads the finished level number and label from the launching
 * intent, picks a random congratulation image, loads the restaurant picture from assets and shows
 * a coin figure. animateTransition slides the views in when the screen opens and back out on exit,
 * and onBackPressed waits for the exit animation to end before finishing. Which buttons appear
 * depends on whether the intent carries a "challenge" extra, and on the stored level, rate flag
 * and level count. Game state lives in the SharedPreferences from RestaurantApp.getPrefs(), which
 * every getter and setter here reads or writes.
 */
package com.pelvito.restaurant;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.back.BackEaseIn;
import com.daimajia.easing.back.BackEaseOut;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvito.shadow.R;

import game.word.core.CoinManager;
import game.word.core.anim.AnimatorEndAdapter;
import game.word.core.anim.AnimatorHelper;
import game.word.core.anim.FadeListener;
import game.word.core.anim.XSlideProperty;
import game.word.core.anim.YSlideProperty;
import game.word.core.util.ThemeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class SuccessActivity extends Activity {

    public TextView levelCompletedText;
    /**
     * Level number from the "success_level" extra; stays 0 when the extra is absent, and is
     * compared with getNoLevels() to decide whether the game restarts.
     */
    public int successLevel;
    /**
     * Defaults to a single space so the label-based image names and the coin count below still get
     * a string when the "Label_" extra is missing.
     */
    public String levelLabel = " ";
    public ImageView congratsWordImage;
    /**
     * currentButton is set by animateTransition to whichever of the claim or next button is
     * animated in this mode.
     */
    public View bottomSheetAlert, currentButton;
    /**
     * One player is reused for every sound; playSound resets it before each clip and onDestroy
     * releases it.
     */
    public MediaPlayer mediaPlayer;
    public LinearLayout coinsLayout;
    public boolean rewardClaimed; // prevents the same challenge reward from being claimed twice
    public SharedPreferences prefs;

    public Button nextLevelButton, claimChallengeButton, rateAppButton;
    public TextView successCoinsText;
    public ImageView restaurantImage, coinsImage;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the theme is in place when the layout
        // is inflated.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        setContentView(R.layout.activity_success);
        prefs = RestaurantApp.getPrefs();

        // Together with FLAG_DIM_BEHIND this darkens whatever lies behind this window to 80
        // percent.
        getWindow().getAttributes().dimAmount = .8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (this.getIntent().getExtras().get("success_level") != null) {
            successLevel = this.getIntent().getExtras().getInt("success_level");
        }
        if (this.getIntent().getStringExtra("Label_") != null) {
            levelLabel = this.getIntent().getStringExtra("Label_");
        }

        bottomSheetAlert = findViewById(R.id.bs_alert_);
        coinsImage = findViewById(R.id.coins_image);
        congratsWordImage = findViewById(R.id.congrats_word2);
        Random rand = new Random();
        // nextInt(27) yields 0 to 26, one index per entry of the 27-image array below, so every
        // image can be picked.
        int index = rand.nextInt(27);
        int drawableArray[] = new int[]{
                R.drawable.amazing,
                R.drawable.astonishing,
                R.drawable.astounding,
                R.drawable.awesome,
                R.drawable.brilliant,
                R.drawable.cool,
                R.drawable.excellent,
                R.drawable.fabulous,
                R.drawable.fantastic,
                R.drawable.great,
                R.drawable.impressive,
                R.drawable.incredible,
                R.drawable.kickass,
                R.drawable.magnificent,
                R.drawable.marvelous,
                R.drawable.outstanding,
                R.drawable.perfect,
                R.drawable.phenomenal,
                R.drawable.remarkable,
                R.drawable.splendid,
                R.drawable.stunning,
                R.drawable.superb,
                R.drawable.sweet,
                R.drawable.terrific,
                R.drawable.tremendous,
                R.drawable.unbelievable,
                R.drawable.wonderful

        };
        congratsWordImage.setImageResource(drawableArray[index]);
        coinsLayout = findViewById(R.id.coins_ll);
        String imageName, imageThumbnailName;
        imageName = levelLabel + ".jpg";
        imageThumbnailName = levelLabel + "1.jpg";
        restaurantImage = (ImageView) findViewById(R.id.restau_img123);

        // A non-null path means a thumbnail named label + "1.jpg" exists in the cache directory;
        // that only chooses which asset name is then read, and the bitmap itself always comes from
        // the assets "images" folder.
        String filePath = getCachedFilePath(imageThumbnailName, getActivity());
        Log.e("filePath == ", "===>>" + filePath);
        try {
            if (filePath != null) {

                Bitmap bm = loadAssetBitmap("images" + File.separator + imageThumbnailName.trim());

                restaurantImage.setImageBitmap(bm);
            } else {
                Bitmap bm = loadAssetBitmap("images" + File.separator + imageName.trim());
                restaurantImage.setImageBitmap(bm);
            }


        } catch (IOException e) {
            e.printStackTrace();
            Log.e("success ", "bm == catch");

        }
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "Font/neris.otf");

        levelCompletedText = findViewById(R.id.level_completed_tv);
        levelCompletedText.setText(levelLabel);
        successCoinsText = findViewById(R.id.success_coins);
        // The figure shown is the label's letter count without spaces, e.g. "Blue Fish" gives 8
        // and shows "+ 8"; this line only sets the text.
        int earnedCoins = levelLabel.replace(" ", "").length();
        successCoinsText.setText("+ " + earnedCoins);
        successCoinsText.setTypeface(typeface, Typeface.NORMAL);

        claimChallengeButton = findViewById(R.id.claim_challenge);
        claimChallengeButton.setSoundEffectsEnabled(false);
        // Claim touches go to onClaimTouch, which guards against a second claim.
        claimChallengeButton.setOnTouchListener((View view, MotionEvent event) -> onClaimTouch(view, event ));
        nextLevelButton = findViewById(R.id.next_level_button);
        nextLevelButton.setSoundEffectsEnabled(false);
        nextLevelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Pressed feedback: the background drops to half alpha on touch down and returns
                // to full on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nextLevelButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    nextLevelButton.getBackground().setAlpha(255);
                    Log.e("\tnextlevel_click", "nextlevel_click");
                    // Reaching or passing the stored level count restarts the game: the texts
                    // switch to the final message with the current money, and level, hint state
                    // and saved letter progress are reset before the screen animates out.
                    if (successLevel >= getNoLevels()) {
                        levelCompletedText.setText(R.string.txt_success_message1);
                        successCoinsText.setText(getResources().getString(R.string.txt_success_message2) + " " + getMoney());
                        setLevel(1);
                        setHintLastIndex(0);
                        setHintLevelProcessed(0);
                        clearSavedProgress();
                    }


                    // Leaving always goes through onBackPressed so the exit animation runs before
                    // finish.
                    onBackPressed();
                }
                return true;
            }
        });
        rateAppButton = findViewById(R.id.btn_rate_app);
        rateAppButton.setSoundEffectsEnabled(false);
        rateAppButton.setVisibility(View.GONE);
        rateAppButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rateAppButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rateAppButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playSound(4);
                    rateAppButton.getBackground().setAlpha(255);
                    playSound(4);
                    // Without an active connection only a toast is shown and no flag or reward is
                    // touched.
                    if (isNetworkAvailable()) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(getResources().getString(R.string.rate_dialog_base_url)
                                        + getPackageName())));
                        // "dont_show_again" is written once the store page is opened, and the rate
                        // reward is granted only while AppIsRated still reads false.
                        prefs.edit().putBoolean("dont_show_again", true).apply();

                        if(!isRated()){
                            CoinManager.getInstance().grantRateReward();
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.msg_connection_not_available, Toast.LENGTH_LONG).show();
                    }

                }
                return true;
            }
        });
        // Challenge mode swaps the next button for the claim button and shows the fixed 1,000 that
        // onClaimTouch adds.
        if (this.getIntent().getExtras().get("challenge") != null) {
            nextLevelButton.setVisibility(View.GONE);
            claimChallengeButton.setVisibility(View.VISIBLE);
            rateAppButton.setVisibility(View.GONE);
            successCoinsText.setText("1,000");

        }

        // The rate button is offered on every ninth level (9, 18, 27, ...) while the app is not
        // marked rated, outside challenge mode. The next button then uses a second background so
        // both buttons fit together.
        if (this.getIntent().getExtras().get("challenge") == null && getLevel() % 9 == 0 && !isRated()) {
            rateAppButton.setVisibility(View.VISIBLE);
            nextLevelButton.setBackground(getResources().getDrawable(R.drawable.next_button2));
        } else {
            nextLevelButton.setBackground(getResources().getDrawable(R.drawable.next_button));
        }

        // Entering animation with no end listener; the views start off screen and slide into
        // place.
        animateTransition(true, null);

    }

    private boolean onClaimTouch(View view, MotionEvent event){
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    claimChallengeButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // the reward can only be claimed once
                    if (rewardClaimed) {
                        // Returning false on a repeated release leaves that touch unhandled and
                        // adds no coins.
                        return false;
                    }
                    rewardClaimed = true;
                    playSound(4);
                    claimChallengeButton.getBackground().setAlpha(255);
                    Log.e("\tclaimChallenge", "claimChallenge");
                    // The coins are added on the first release only; this handler does not close
                    // the screen.
                    CoinManager.getInstance().addCoins(1000,false);

                }

                return true;
    }
    /**
     * Builds cacheDir + separator + path and returns that path only if the file exists, otherwise
     * null.
     */
    public  String getCachedFilePath(final String path,
            final Context context) {
        final File cacheFile = new File(context.getCacheDir() + File.separator
                + path);
        if (cacheFile.exists()) {
            return cacheFile.getPath();
        }
        return null;
    }

    /**
     * Loads a bitmap from assets.
     * @param path The path to where the file is located.
     * @return Bitmap loaded from assets or throws FileNotFoundException.
     * @throws IOException if the asset cannot be read
     */
    public final Bitmap loadAssetBitmap(String path) throws IOException {
        // decodeStream returns null for data it cannot decode, so callers may receive a null
        // bitmap without an exception.
        Bitmap bitmap = null;
        InputStream in = null;
        in = getAssets().open(path);
        bitmap = BitmapFactory.decodeStream(in);
        // The stream is closed only after decoding succeeds; an exception from open propagates to
        // the caller.
        in.close();
        return bitmap;
    }

    public int getMoney() {
        // Defaults to 500 when no money value is stored.
        return prefs.getInt("Money", 500);
    }

    public boolean isRated(){
        return prefs.getBoolean("AppIsRated", false);
    }
    public int getLevel() {
        // Defaults to 1; the ninth-level rate check uses this stored level, not successLevel.
        return prefs.getInt("Level", 1);
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which the null check turns into
        // false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches start MainActivity as the root of a fresh task, so every result, including
        // request 9012 with RESULT_OK, leads to the main screen.
        if (resultCode != RESULT_OK || requestCode != 9012) {
            Intent intent = new Intent(SuccessActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SuccessActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        animateTransition(false, new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // In challenge mode MainActivity is started as a fresh task before this screen
                // finishes; otherwise finish just returns to the previous activity.
                if (getIntent().getExtras().get("challenge") != null) {
                    Intent intent = new Intent(SuccessActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here, after super.onDestroy, so no sound can play once the screen
        // is gone.
        mediaPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports "Success" as the current analytics screen each time the activity resumes.
        mFirebaseAnalytics.setCurrentScreen(this, "Success", null /* class override */);
    }

    public final void animateTransition(boolean entering, Animator.AnimatorListener listener) {

        // Positions are fractions passed to the slide properties: coins come from the left (-1)
        // and the level text from the right (1) when entering, and each pair is swapped when
        // leaving.
        final float coinsFromX = entering ? -1f : 0f;
        final float textFromX = entering ? 1f : 0f;
        final float coinsToX = entering ? 0f : -1f;
        final float textToX = entering ? 0f : 1f;
        final float belowFromY = entering ? 1f : 0f;
        final float belowToY = entering ? 0f : 1f;
        final float aboveFromY = entering ? -1f : 0f;
        final float aboveToY = entering ? 0f : -1f;

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Using the shorter side as width and the longer as height makes the slide distances the
        // same in either orientation, e.g. a 1920x1080 display gives width 1080 and height 1920.
        int screenWidth = Math.min(point.x, point.y);
        int screenHeight = Math.max(point.x, point.y);


        XSlideProperty screenWidthProperty = new XSlideProperty(screenWidth);
        YSlideProperty screenHeightProperty = new YSlideProperty(screenHeight);

        // BackEaseOut overshoots and settles as views arrive, BackEaseIn pulls back before they
        // leave; both get the 600 ms that the set also uses.
        final BaseEasingMethod easing = entering ? new BackEaseOut(600, 0.5f) : new BackEaseIn(600, 0.5f);

        // Wraps the easing method so every animator maps its fraction through the same back curve.
        TypeEvaluator<Float> evaluator = new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return easing.evaluate(fraction, startValue, endValue);
            }
        };

        // The restaurant image and congratulation word move from one height above (-1) to place
        // (0) on entry.
        ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(restaurantImage, screenHeightProperty, aboveFromY, aboveToY);
        // On entering the bottom sheet slides from one screen height below (1) to its place (0),
        // and on leaving the reverse.
        ObjectAnimator sheetAnimator = ObjectAnimator.ofFloat(bottomSheetAlert, screenHeightProperty, belowFromY, belowToY);
        ObjectAnimator congratsAnimator = ObjectAnimator.ofFloat(congratsWordImage, screenHeightProperty, aboveFromY, aboveToY);
        ObjectAnimator coinsAnimator = ObjectAnimator.ofFloat(coinsLayout, screenWidthProperty, coinsFromX, coinsToX);
        ObjectAnimator levelTextAnimator = ObjectAnimator.ofFloat(levelCompletedText, screenWidthProperty, textFromX, textToX);
        ObjectAnimator buttonAnimator = null;

        if (this.getIntent().getExtras().get("challenge") != null) {
            buttonAnimator = ObjectAnimator.ofFloat(claimChallengeButton, screenHeightProperty, belowFromY, belowToY);
            currentButton = claimChallengeButton;

        } else {
            buttonAnimator = ObjectAnimator.ofFloat(nextLevelButton, screenHeightProperty, belowFromY, belowToY);
            currentButton = nextLevelButton;
        }

        ObjectAnimator rateAnimator = ObjectAnimator.ofFloat(rateAppButton, screenHeightProperty, belowFromY, belowToY);

        // Applies the shared evaluator to all seven animators, including the rate animator even
        // when it is not played.
        AnimatorHelper.setEvaluator(evaluator, imageAnimator, sheetAnimator, congratsAnimator, coinsAnimator, levelTextAnimator, buttonAnimator, rateAnimator);

        // A 100 ms delay staggers the motion: the congratulation word lags on entry and the
        // restaurant image lags on exit.
        if (entering) {
            congratsAnimator.setStartDelay(100);
        } else {
            imageAnimator.setStartDelay(100);
        }
        AnimatorSet set = new AnimatorSet();
        // The accelerate interpolator shapes the fraction that the easing evaluator then receives;
        // setDuration(600) overrides each child's own duration.
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(600);
        // Only one button animator joins the set, the claim button in challenge mode or the next
        // button otherwise, matching currentButton.
        AnimatorSet.Builder playBuilder = set.play(sheetAnimator).with(imageAnimator).with(congratsAnimator).with(coinsAnimator).with(levelTextAnimator).with(buttonAnimator);

        View[] viewsToAnimate = null;

        // The rate button joins the animation whenever it was shown, by the ninth-level rule outside
        // challenge mode or by visibility. Without this it would stay on screen during the exit.
        if ((this.getIntent().getExtras().get("challenge") == null && getLevel() % 9 == 0 && !isRated())
                || rateAppButton.getVisibility() == View.VISIBLE) {
            if (entering) {
                // With the rate button shown, it lags on entry and the coins row lags on exit.
                rateAnimator.setStartDelay(100);

            } else {
                coinsAnimator.setStartDelay(100);

            }
            playBuilder.with(rateAnimator);
            // FadeListener receives exactly the views that move, so the list must track what
            // was added to playBuilder.
            viewsToAnimate = new View[]{bottomSheetAlert, levelCompletedText, congratsWordImage, coinsLayout, currentButton, rateAppButton, restaurantImage};
        } else {
            viewsToAnimate = new View[]{bottomSheetAlert, levelCompletedText, congratsWordImage, coinsLayout, currentButton, restaurantImage};
        }

        set.addListener(new FadeListener(entering, viewsToAnimate));

        // The caller's listener is added after FadeListener. onBackPressed relies on it to
        // finish only once the exit animation ends.
        if (listener != null) {
            set.addListener(listener);

        }
        set.start();

    }

    public final void playSound(int i) {
        // Sound is on unless "sound_setting" is stored as false.
        boolean sound_setting = prefs.getBoolean("sound_setting", true);
        if (sound_setting) {
            // stop and reset return the shared player to its idle state so a new data source can
            // be set while a clip may still be playing.
            mediaPlayer.stop();
            mediaPlayer.reset();

            AssetFileDescriptor afd;
            try {

                // 1 plays letter_tap, 4 tap, 2 fail, and any other value success.
                if (i == 1)
                    afd = getResources().openRawResourceFd(R.raw.letter_tap);
                else if (i == 4)
                    afd = getResources().openRawResourceFd(R.raw.tap);
                else if (i == 2)
                    afd = getResources().openRawResourceFd(R.raw.fail);
                else
                    afd = getResources().openRawResourceFd(R.raw.success);

                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has taken it; prepare then runs
                // synchronously before start.
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final SuccessActivity getActivity() {
        return this;
    }

    public final int getNoLevels() {
        // Returns -1 when no level count is stored, so successLevel >= getNoLevels() then holds
        // for any level of 0 or more.
        return prefs.getInt("NoLevels", -1);
    }

    public final void clearSavedProgress() {
        SharedPreferences.Editor editor = prefs.edit();
        // Empties the removed, revealed and selected letter lists and sets SavedLevel to -1, so no
        // half-finished level is restored.
        editor.putString("RemovedLetters", "");
        editor.putString("RevealedLetters", "");
        editor.putString("SelectedLetters", "");
        editor.putInt("SavedLevel", -1);
        editor.apply();
    }

    public void setHintLastIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HintLastIndex", i);
        // apply writes asynchronously, so the new value is visible to prefs at once while the disk
        // write happens later.
        editor.apply();

    }

    public void setHintLevelProcessed(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HintLevelProcessed", i);
        editor.apply();

    }

    public void setLevel(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        // Setting 1 here restarts the game from the first level the next time it is read.
        editor.putInt("Level", i);
        editor.apply();

    }

}
