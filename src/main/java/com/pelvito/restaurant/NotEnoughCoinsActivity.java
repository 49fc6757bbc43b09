/*
 * Shows a dimmed alert when coins run short, offering a shop button and a cancel button. onCreate
 * applies the theme before super.onCreate, reads the "success_level" extra, wires the buttons and
 * slides the alert in with animateAlert(true). Every exit slides the alert out first. The shop
 * button finishes and starts InAppActivity, while cancel or back just finishes. Back also wipes
 * the saved level, hint and letter state when successLevel has reached the stored level count.
 * animateAlert builds one AnimatorSet of five slide animations, and their direction, easing and
 * stagger depend on whether the alert is fading in or out.
 */
package com.pelvito.restaurant;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.back.BackEaseIn;
import com.daimajia.easing.back.BackEaseOut;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvito.shadow.R;

import androidx.appcompat.app.AppCompatActivity;

import game.word.core.anim.AnimatorEndAdapter;
import game.word.core.anim.AnimatorHelper;
import game.word.core.anim.FadeListener;
import game.word.core.anim.XSlideProperty;
import game.word.core.anim.YSlideProperty;
import game.word.core.util.ThemeUtil;

import java.io.IOException;

public class NotEnoughCoinsActivity extends AppCompatActivity {

	public Button shopButton, cancelShopButton;
	public ImageView congratsImage;

	public SharedPreferences prefs;

	public MediaPlayer mediaPlayer;

	public LinearLayout alertLayout;
	public TextView levelFailedText, failureNoteText;

	public int successLevel;
	public String Label;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate so it is in place when the window and views
		// are created.
		ThemeUtil.applyTheme(this);
		super.onCreate(savedInstanceState);

		mediaPlayer = new MediaPlayer();

		setContentView(R.layout.activity_nt_enough_coins);

		// Dims whatever is behind this window to 60 percent.
		getWindow().getAttributes().dimAmount = 0.6f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		prefs = RestaurantApp.getPrefs();

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, or getExtras returns null; a missing
		// "success_level" reads as 0.
		successLevel = extras.getInt("success_level");
		Label = getIntent().getStringExtra("Label_");

		alertLayout = (LinearLayout) findViewById(R.id.bs_alert_);
		congratsImage = (ImageView) findViewById(R.id.congrats_word);
		Typeface font = Typeface.createFromAsset(getSelf().getAssets(),
				"Font/Helvetica_0.otf");
		levelFailedText = (TextView) findViewById(R.id.level_failed_tv);
		failureNoteText = (TextView) findViewById(R.id.failure_note);
		failureNoteText.setTypeface(font);

		shopButton = (Button) findViewById(R.id.btn_shop);
		shopButton.setSoundEffectsEnabled(false);
		// Dims on press. On release it plays the tap sound, slides the alert out and, only after
		// that slide ends, finishes and opens the shop.
		shopButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					shopButton.getBackground().setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					playSoundById(4);
					shopButton.getBackground().setAlpha(255);
					animateAlert(false, new AnimatorEndAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							NotEnoughCoinsActivity.this.finish();
							Intent intent = new Intent(getSelf(), InAppActivity.class);
							NotEnoughCoinsActivity.this.startActivityForResult(intent, 5);
						}
					});
				}
				return true;
			}
		});

		cancelShopButton = (Button) findViewById(R.id.btn_cancel_shop);
		cancelShopButton.setSoundEffectsEnabled(false);
		cancelShopButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancelShopButton.getBackground().setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					playSoundById(4);
					cancelShopButton.getBackground().setAlpha(255);
					// Cancel goes through onBackPressed, so it gets the same level-reset check and
					// slide-out.
					onBackPressed();
				}
				return true;
			}
		});

		animateAlert(true, null);
	}

	@Override
	public void onBackPressed() {
		// getNoLevelsCount returns -1 when "NoLevels" was never stored, and then any successLevel
		// of -1 or more meets this test. For example, with NoLevels 50, a successLevel of 50
		// resets progress to level 1, while 12 does not.
		if (successLevel >= getNoLevelsCount()) {
			saveLevel(1);
			saveHintLastIndex(0);
			saveHintLevelProcessed(0);
			clearLetterState();
		}
		// super.onBackPressed is not called; the activity finishes only when the slide-out
		// animation ends.
		animateAlert(false, new AnimatorEndAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				NotEnoughCoinsActivity.this.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}
	@Override
	public void onResume() {
		super.onResume();
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Not Enough Coins", null );
	}
	/**
	 * Skipped when "sound_setting" is false. Otherwise it stops and resets the shared player, so a
	 * new tap cuts off the previous sound, then loads, prepares and starts the chosen raw
	 * resource. Errors are only printed.
	 */
	public final void playSoundById(int soundId) {
		if(prefs.getBoolean("sound_setting",true)) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			try {
				// 1: letter tap, 4: button tap, 2: wrong word, anything else: success
				AssetFileDescriptor afd = null;
				if (soundId == 1) {
					afd = getResources().openRawResourceFd(R.raw.letter_tap);
				} else if (soundId == 4) {
					afd = getResources().openRawResourceFd(R.raw.tap);
				} else if (soundId == 2) {
					afd = getResources().openRawResourceFd(R.raw.fail);
				} else {
					afd = getResources().openRawResourceFd(R.raw.success);
				}
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives inner listener classes the activity itself, where a bare this would mean the listener.
	 */
	public final NotEnoughCoinsActivity getSelf() {
		return this;
	}

	/**
	 * Resets the stored hint position; onBackPressed sets it to 0 together with the level reset.
	 */
	public void saveHintLastIndex(int index) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("HintLastIndex", index);
		editor.apply();
	}

	public void saveHintLevelProcessed(int level) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("HintLevelProcessed", level);
		editor.apply();
	}

	public void saveLevel(int level) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Level", level);
		editor.apply();
	}

	/**
	 * Defaults to -1 when the count has never been stored.
	 */
	public final int getNoLevelsCount() {
		return prefs.getInt("NoLevels", -1);
	}

	/**
	 * Fading in moves each view from an offset of 1 or -1 to 0, and fading out moves it from 0
	 * back to the same side. The alert and the shop button use the +1 side; the image, the failure
	 * title and the cancel button use -1. The caller's listener, if there is one, gets the set's
	 * end event, which the buttons use to finish only after the slide.
	 */
	public final void animateAlert(boolean isFadeIn, Animator.AnimatorListener listener) {

		//起始值和目标值
		float alertFromY = isFadeIn ? 1f : 0f;
		float alertToY = isFadeIn ? 0f : 1f;
		float congratsImageFromY = isFadeIn ? -1f : 0f;
		float congratsImageToY = isFadeIn ? 0f : -1f;
		float levelFailedFromY = isFadeIn ? -1f : 0f;
		float levelFailedToY = isFadeIn ? 0f : -1f;
		float shopButtonFromX = isFadeIn ? 1f : 0f;
		float shopButtonToX = isFadeIn ? 0f : 1f;
		float cancelShopButtonFromX = isFadeIn ? -1f : 0f;
		float cancelShopButtonToX = isFadeIn ? 0f : -1f;

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Using the smaller and larger sides keeps the values the same in either orientation; for
		// example, 1080x1920 and 1920x1080 both give 1080 and 1920.
		int smaller = Math.min(size.x, size.y);
		int bigger = Math.max(size.x, size.y);

		XSlideProperty translateXLeft = new XSlideProperty(smaller);
		YSlideProperty translateYTop = new YSlideProperty(bigger);

		// Back easing over 600 ms with amount 0.5: the eased-out form on entry, the eased-in form
		// on exit.
		final BaseEasingMethod easing =
				isFadeIn ? new BackEaseOut(600, 0.5f) :
						new BackEaseIn(600,0.5f);

		// Passes each animator's fraction through the back easing between its start and end
		// values.
		TypeEvaluator<Float> evaluator = new TypeEvaluator<Float>() {
			@Override
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				return easing.evaluate(fraction, startValue, endValue);
			}
		};

		ObjectAnimator alertAnim = ObjectAnimator.ofFloat(alertLayout, translateYTop, alertFromY, alertToY);
		ObjectAnimator congratsImageAnim = ObjectAnimator.ofFloat(congratsImage, translateYTop, congratsImageFromY, congratsImageToY);
		ObjectAnimator levelFailedTextAnim = ObjectAnimator.ofFloat(levelFailedText, translateYTop, levelFailedFromY, levelFailedToY);
		ObjectAnimator shopButtonAnim = ObjectAnimator.ofFloat(shopButton, translateXLeft, shopButtonFromX, shopButtonToX);
		ObjectAnimator cancelShopButtonAnim = ObjectAnimator.ofFloat(cancelShopButton, translateXLeft, cancelShopButtonFromX, cancelShopButtonToX);

		AnimatorHelper.setEvaluator(evaluator, alertAnim,
				congratsImageAnim,
				levelFailedTextAnim,
				shopButtonAnim,
				cancelShopButtonAnim);

		//添加延迟
		if (isFadeIn) {
			// Staggers by 100 ms: the image enters late on fade-in, and the failure title leaves
			// late on fade-out.
			congratsImageAnim.setStartDelay(100);
		} else {
			levelFailedTextAnim.setStartDelay(100);
		}

		AnimatorSet set = new AnimatorSet();
		// Duration and interpolator set on the AnimatorSet apply to all five children, so the
		// easing evaluator receives fractions that are already accelerated.
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(600);
		set.playTogether(alertAnim, congratsImageAnim, levelFailedTextAnim, shopButtonAnim, cancelShopButtonAnim);
		set.addListener(new FadeListener(isFadeIn,
				alertLayout, levelFailedText, congratsImage, shopButton, cancelShopButton));
		// The caller's listener is added after FadeListener and so is notified after it.
		if (null != listener) {
			set.addListener(listener);
		}
		set.start();
	}

	/**
	 * Empties the removed, revealed and selected letter strings and marks no saved level with -1.
	 */
	public final void clearLetterState() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("RemovedLetters", "");
		editor.putString("RevealedLetters", "");
		editor.putString("SelectedLetters", "");
		editor.putInt("SavedLevel", -1);
		editor.apply();
	}
}
