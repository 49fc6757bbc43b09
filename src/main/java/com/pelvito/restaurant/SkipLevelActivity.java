/*
 * Shows a dimmed overlay after a level is skipped or failed. It has the restaurant picture from
 * the assets, the label in capitals, and a try-again or skipped banner, chosen by whether the
 * launching Intent carries a "challenge" extra. onCreate reads the Intent and slides the views in
 * through animateTransition. Releasing the button, or pressing Back, runs onBackPressed: it saves
 * preferences, then either resets progress on the last level or takes 300 coins, and finishes in
 * the slide-out's end callback. The closing flag limits that path to one run, and every sound
 * shares one MediaPlayer until onDestroy releases it.
 */
package com.pelvito.restaurant;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

public class SkipLevelActivity extends Activity {

    public ImageView restaurantImage;
    public View alertView;
    public TextView levelCompletedText;
    public ImageView congratsWordImage;
    public SharedPreferences sharedPref;
    /**
     * Compared with the stored NoLevels count in onBackPressed to decide between resetting
     * progress and charging coins.
     */
    public int successLevel;
    public Button nextLevel;
    /**
     * Created in onCreate, reused by every playSoundEffect call and released in onDestroy.
     */
    public MediaPlayer mPlayer ;
    /**
     * Defaults to a single space so the image path and upper-casing still work when no "Label_"
     * extra is sent.
     */
    public String receivedLabel= " ";
    /**
     * Set by the first onBackPressed and never cleared, so the screen closes at most once.
     */
    public boolean closing;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ---- SET THEME ----
        ThemeUtil.applyTheme(this);

        super.onCreate(savedInstanceState);
        mPlayer= new MediaPlayer();
        setContentView(R.layout.activity_skip_level);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With FLAG_DIM_BEHIND set, 0.80 darkens the content behind this window to 80%.
        params.dimAmount = 0.80f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        sharedPref = RestaurantApp.getPrefs();

        // getExtras() must be non-null here; a missing key gives 0.
        successLevel = getIntent().getExtras().getInt("success_level");

        if(getIntent().getStringExtra("Label_")!=null){
            receivedLabel = getIntent().getStringExtra("Label_");
        }
        alertView = findViewById(R.id.bs_alert_);

        String imageFileName = receivedLabel +".jpg";



        restaurantImage = findViewById(R.id.restau_img123);
        try {
            // For example, label "Pasta" loads images/Pasta.jpg, and the default " " label gives "
            // .jpg", trimmed to ".jpg". A missing file lands in the catch and leaves the view
            // without a bitmap.
            Bitmap smallImage = loadAssetBitmap("images" + File.separator + imageFileName.trim());
            restaurantImage.setImageBitmap(smallImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Typeface.createFromAsset(self().getAssets(), "Font/neris.otf");

        levelCompletedText = findViewById(R.id.level_completed_tv);

        levelCompletedText.setText(receivedLabel.toUpperCase());
        congratsWordImage = findViewById(R.id.congrats_word2);

        if(getIntent().getExtras().get("challenge") != null){
            congratsWordImage.setImageResource(R.drawable.try_again);
        }else{
            congratsWordImage.setImageResource(R.drawable.skipped_yellow);
        }

        nextLevel = findViewById(R.id.next_level_button);

        nextLevel.setSoundEffectsEnabled(false);

        // Dims the button to half alpha while pressed and restores it on release.
        nextLevel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    nextLevel.getBackground().setAlpha(128);
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    playSoundEffect(4);
                    nextLevel.getBackground().setAlpha(255);
                    // In challenge mode a release only plays the sound, so closing needs the Back
                    // key.
                    if(getIntent().getExtras().get("challenge") == null) {
                        onBackPressed();
                    }
                }
                // Consuming every event means no click listener on the button ever fires.
                return true;
            }
        });
        animateTransition(true, null);

    }

    /**
     * Opens a path relative to the assets folder and decodes it; the stream is closed after
     * decoding, and a missing path throws IOException before any decoding.
     */
    public final Bitmap loadAssetBitmap(String path) throws IOException {
        AssetManager assets = getAssets();
        InputStream ims = assets.open(path);
        Bitmap bitmap = BitmapFactory.decodeStream(ims);
        ims.close();
        return bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the "Skip Level" screen name on each resume, not only on first creation.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Skip Level", null);
    }

    public final int getNoLevels() {
        // Returns -1 when NoLevels was never stored, so any successLevel of -1 or more then counts
        // as the last level.
        return sharedPref.getInt("NoLevels", -1);
    }

    public final void returnToMainActivity() {
        Intent intent = new Intent(self(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing task, leaving MainActivity as the only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        self().startActivity(intent);
        self().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches call returnToMainActivity, so any result, including request 9012 with
        // RESULT_OK, ends this screen the same way.
        if (resultCode != RESULT_OK || requestCode != 9012)
            returnToMainActivity();
        else
            returnToMainActivity();
    }

    /**
     * Lets anonymous listeners reach the activity where this would mean the listener.
     */
    public final SkipLevelActivity self() {
        return this;
    }


    @Override
    public void onBackPressed() {
        // The screen closes once: a second tap or Back during the closing animation does nothing.
        if (closing) {
            return;
        }
        closing = true;

        Log.e("\tnextlevel_click", "nextlevel_click");
        SharedPreferences.Editor editor = sharedPref.edit();
        // Written before either branch and before the animation, so it is saved even if the screen
        // dies mid-slide.
        editor.putBoolean("next_level", true);
        editor.apply();

        // Example: with NoLevels 20, a successLevel of 20 resets to level 1 and clears hints and
        // saved letters, while 12 takes 300 coins instead.
        if (successLevel >= getNoLevels()) {

            levelCompletedText.setText(R.string.txt_success_message1);
            playSoundEffect(4);
            setLevel(1);
            setHintLastIndex(0);
            setHintLevelProcessed(0);
            clearSavedProgress();
        }else{
            playSoundEffect(4);
            CoinManager.getInstance().addCoins(-300, false);
        }
        // finish waits for the 600 ms slide-out; the challenge case restarts MainActivity on a
        // cleared task, and other cases return to the previous screen.
        animateTransition(false, new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getIntent().getExtras().get("challenge") != null) {
                    Intent intent = new Intent(self(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    self().startActivity(intent);
                    self().finish();
                }else {
                    finish();
                }
            }
        });
    }

    /**
     * With open true, the text and the views below go from 1 to 0 and the views above from -1 to
     * 0. Closing runs the reverse, e.g. 0 to 1.
     */
    public final void animateTransition(boolean open, Animator.AnimatorListener listener) {
        float textFromX = open ? 1f : 0f;
        float textToX = open ? 0f : 1f;
        float belowFromY = open ? 1f : 0f;
        float belowToY = open ? 0f : 1f;

        float aboveFromY = open ? -1f : 0f;
        float aboveToY = open ? 0f : -1f;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // On a 1080x1920 display min is 1080 and max 1920 in either orientation, so slides cover
        // the same distances in portrait and landscape.
        int min = Math.min(size.x, size.y);
        int max = Math.max(size.x, size.y);

        XSlideProperty screenWidthProperty = new XSlideProperty(min);
        YSlideProperty screenHeightProperty = new YSlideProperty(max);

        // Opening uses BackEaseOut, which overshoots past the end and settles; closing uses
        // BackEaseIn, which pulls back before leaving. Both use the same 600 ms as the set.
        BaseEasingMethod method = open ? new BackEaseOut(600, 0.5f) : new BackEaseIn(600, 0.5f);
        // Adapts the easing method to the animator API so each eased animator computes its value
        // along the back curve.
        TypeEvaluator<Float> evaluator = new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return method.evaluate(fraction, startValue, endValue);
            }
        };

        ObjectAnimator alertY = ObjectAnimator.ofFloat(alertView, screenHeightProperty, belowFromY, belowToY);
        ObjectAnimator restaurantImageY = ObjectAnimator.ofFloat(restaurantImage, screenHeightProperty, aboveFromY, aboveToY);
        ObjectAnimator levelCompletedTextX = ObjectAnimator.ofFloat(levelCompletedText, screenWidthProperty, textFromX, textToX);
        ObjectAnimator congratsImageY = ObjectAnimator.ofFloat(congratsWordImage, screenHeightProperty, aboveFromY, aboveToY);
        ObjectAnimator nextButtonY = ObjectAnimator.ofFloat(nextLevel, screenHeightProperty, belowFromY, belowToY);

        // congratsImageY is left out, so the congrats image moves with the set's plain interpolator
        // and has no overshoot.
        AnimatorHelper.setEvaluator(evaluator, alertY, levelCompletedTextX, nextButtonY, restaurantImageY);

        AnimatorSet set = new AnimatorSet();
        // An AnimatorSet passes its interpolator and duration to every child, so the eased
        // animators receive accelerated fractions.
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(600);
        set.playTogether(alertY, levelCompletedTextX,
                nextButtonY, restaurantImageY, congratsImageY);
        // FadeListener is added first and gets the same open flag and all five views; the caller's
        // listener runs after it.
        set.addListener(new FadeListener(open,
                alertView, levelCompletedText,
                nextLevel, restaurantImage, congratsWordImage));
        if (listener != null)
            set.addListener(listener);
        set.start();
    }


    /**
     * 1 plays letter_tap, 4 tap, 2 fail and any other value success; this screen only passes 4.
     * Nothing plays when sound_setting is false, and it defaults to true.
     */
    public final void playSoundEffect(int tipo) {
        if (sharedPref.getBoolean("sound_setting", true)) { // preference attive
            // Stopping and resetting lets the shared player take a new source even while an
            // earlier sound is still playing.
            mPlayer.stop();
            mPlayer.reset();
            AssetFileDescriptor descriptor;
            try {
                if(tipo == 1) {
                    descriptor = (getResources().openRawResourceFd(R.raw.letter_tap));
                }
                else if(tipo == 4) {
                    descriptor = (getResources().openRawResourceFd(R.raw.tap));
                }else if(tipo == 2) {
                    descriptor = (getResources().openRawResourceFd(R.raw.fail));
                }
                else {
                    descriptor = (getResources().openRawResourceFd(R.raw.success));
                }
                // The offset and length pick out just this raw resource's range inside the packed
                // file.
                mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
                mPlayer.prepare();
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        // Released after super; no playSoundEffect call may run after this.
        mPlayer.release();
    }

    /**
     * Blanks the saved letter strings and sets SavedLevel to -1, applying each key with its own
     * editor.
     */
    public final void clearSavedProgress() {
        //---- SAVE REMOVED LETTERS ----
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("RemovedLetters", "");
        editor.apply();

        //---- SAVE REVEALED LETTERS ----
        editor = sharedPref.edit();
        editor.putString("RevealedLetters", "");
        editor.apply();

        //---- SAVE SELECTED LETTERS ----
        editor = sharedPref.edit();
        editor.putString("SelectedLetters", "");
        editor.apply();

        //---- SAVE LEVEL NUMBER ----
        editor = sharedPref.edit();
        editor.putInt("SavedLevel", -1);
        editor.apply();
    }

    public void setHintLastIndex(int val){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("HintLastIndex", val);
        editor.apply();
    }

    public void setHintLevelProcessed(int val){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("HintLevelProcessed", val);
        editor.apply();
    }
    /**
     * Only the last-level reset in onBackPressed calls this here, always with 1.
     */
    public void setLevel(int levelIndex) {

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("Level", levelIndex);
        editor.apply();
    }


}
