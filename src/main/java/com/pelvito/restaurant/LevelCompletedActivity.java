/*
 * Shows a completion screen. onCreate looks up the two buttons, reads the app-wide preferences and
 * creates a MediaPlayer, then plays a slide-down followed by a slide-up on the frame while the
 * background dims. The okay button returns to MainActivity and clears the activities above it. The
 * reset button stores level 1 and opens SceneActivity with a "first" extra. Both buttons handle
 * raw touch events, dimming on press and acting on release, and they play their own tap sound
 * through playSoundById. The player lives until onDestroy releases it.
 */
package com.pelvito.restaurant;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvito.shadow.R;

import java.io.IOException;

public class LevelCompletedActivity extends Activity {

	public Button okayButton, resetButton;

	public SharedPreferences prefs;

	public MediaPlayer mediaPlayer;

	/**
	 * Must run after setContentView, because it uses findViewById, and after
	 * RestaurantApp.onCreate, because otherwise getPrefs returns null.
	 */
	public final void initViews() {
		okayButton = (Button) findViewById(R.id.btn_okay);
		resetButton = (Button) findViewById(R.id.btn_reset_game);

		prefs = RestaurantApp.getPrefs();

		// The player is created here and released in onDestroy.
		mediaPlayer = new MediaPlayer();

		startAnimations();
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	/**
	 * Does nothing when the "sound_setting" preference is false (it defaults to true). Otherwise
	 * it stops and resets the one shared player, so a new sound cuts off any sound still playing.
	 * It then loads the chosen raw resource, prepares it synchronously and starts it. State errors
	 * and I/O errors are only printed.
	 */
	public final void playSoundById(int soundId) {
		if (prefs.getBoolean("sound_setting", true)) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			try {
				// 1: letter tap, 4: button tap, 2: wrong word, anything else: success
				AssetFileDescriptor afd = null;
				if (soundId == 1) {
					afd = getResources()
							.openRawResourceFd(R.raw.letter_tap);
				} else if (soundId == 4) {
					afd = getResources().openRawResourceFd(R.raw.tap);
				} else if (soundId == 2) {
					afd = getResources()
							.openRawResourceFd(R.raw.fail);
				} else {
					afd = getResources().openRawResourceFd(
							R.raw.success);
				}
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// The descriptor range has already been handed to setDataSource, so the descriptor
				// is closed before prepare.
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
	 * apply writes the level asynchronously; the in-memory preferences see it at once.
	 */
	public void saveLevel(int level) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Level", level);
		editor.apply();
	}

	public final void startAnimations() {

		final RelativeLayout frame = (RelativeLayout) findViewById(R.id.id_completed_frame);
		final Animation slideUpAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_up_bit);
		Animation slideDownAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down);
		// Chains the two frame animations: the slide-up starts only when the slide-down ends.
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { /* not used */
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				frame.startAnimation(slideUpAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { /* not used */
			}
		});
		frame.startAnimation(slideDownAnimation);

		FrameLayout completedBackground = (FrameLayout) findViewById(R.id.completed_background);
		// ArgbEvaluator blends each colour channel from fully transparent to black at alpha 0x7F,
		// which is about half opacity, over 600 ms.
		ObjectAnimator backgroundAnim = ObjectAnimator.ofObject(
				completedBackground, "backgroundColor", new ArgbEvaluator(), 0x00000000, 0x7F000000);
		backgroundAnim.setDuration(600);
		backgroundAnim.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_level_completed);

		initViews();

		// The system click sound is off, so only the custom tap sound from playSoundById plays.
		okayButton.setSoundEffectsEnabled(false);
		okayButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true for every event keeps the whole gesture on this listener.
				// ACTION_DOWN dims the background to alpha 128, and ACTION_UP restores 255 before
				// acting.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					okayButton.getBackground().setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					playSoundById(4);
					okayButton.getBackground().setAlpha(255);

					Intent intent = new Intent(LevelCompletedActivity.this, MainActivity.class);
					// If a MainActivity is already in the task, the activities above it are
					// removed instead of stacking a new one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				return true;
			}
		});

		resetButton.setSoundEffectsEnabled(false);
		resetButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetButton.getBackground().setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					playSoundById(4);
					resetButton.getBackground().setAlpha(255);

					// The level is reset to 1 before SceneActivity starts, so the new scene reads
					// level 1.
					saveLevel(1);
					Intent intent = new Intent(LevelCompletedActivity.this,
							SceneActivity.class);
					intent.putExtra("first", true);
					// setFlags replaces any flags already on the intent, leaving only CLEAR_TOP.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				return true;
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
		// Reports this screen to Firebase Analytics each time it resumes.
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "All Levels Completed", null );
	}
}
