/*
 * Builds and runs the game's main menu screen: it binds the menu views, slides them in and out
 * with one shared eased animation, and starts the game scene, the in-app store, the leaderboard
 * and achievements screens, and external social pages. Rewards for social follows go through
 * shared preference flags. Those flags are set before or after an external screen opens, then
 * turned into coins and toasts in onActivityResult and onResume. A single MediaPlayer plays every
 * tap sound, and the pref "sound_setting" gates it. The bottom banner is shown or hidden from the
 * "ItemPurchased" pref and is destroyed when a premium purchase event arrives from CoinManager.
 * Any tap that would start a new screen while the menu animation runs is ignored, and back presses
 * cancel that animation so a pending scene launch is dropped.
 */
package com.pelvito.restaurant;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.back.BackEaseIn;
import com.daimajia.easing.back.BackEaseOut;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvito.restaurant.util.CustomLinearLayoutManager;
import com.pelvito.shadow.R;

import androidx.core.app.ActivityCompat;

import main.game.base.AdsAdapter;
import game.word.core.CoinManager;
import game.word.core.anim.AnimatorEndAdapter;
import game.word.core.anim.AnimatorHelper;
import game.word.core.anim.FadeListener;
import game.word.core.anim.XSlideProperty;
import game.word.core.util.NetworkUtil;
import game.word.core.util.PrefsUtil;
import game.word.core.util.ToastUtil;
import main.game.base.GameServicesActivity;
import main.game.base.callback.GameScreen;
import main.game.base.data.api.ApiClient;
import main.game.base.data.api.ApiService;
import main.game.base.data.model.AdItem;
import main.game.base.data.model.IapItem;
import main.game.base.data.model.IapResponse;
import main.parse.json.JsonParser;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Main menu activity; while it is alive the static instance field points at it, and onDestroy
 * clears it again.
 */
@SuppressLint({"ClickableViewAccessibility,CheckResult"})
public class MainActivity extends GameServicesActivity implements GameScreen, ActivityCompat.OnRequestPermissionsResultCallback {
    public boolean disabledFlag = false;
    public boolean enabledFlag = true;
    public boolean exiting;
    public Button fyberButton;
    public LinearLayout fyberCoinsLayout;
    public MediaPlayer mediaPlayer;
    public boolean pausedFlag = false;
    public SharedPreferences prefs;
    public Context context;
    public Button buyCoinsButton;
    public TextView facebookView;
    public TextView twitterView;
    public ImageView logoImage;
    public ImageView titleImage;
    public Button playButton;
    public Button moreButton;
    public Button leaderboardButton;
    public Button achievementsButton;
    public ToggleButton soundToggle;
    public ApiService iapService;
    // Menu animation that is still running, or null; it is set when animateMenu starts and cleared
    // by the logo listener when the animation ends or is cancelled.
    public Animator currentAnimator;
    // Kept in a field so that onDestroy can unregister the same observer object that onCreate
    // registered.
    public Observer coinObserver;
    // Set in onCreate and cleared in onDestroy, so it is non-null only while a menu activity
    // exists.
    public static GameScreen instance;

    public List<AdItem> adsItems = new ArrayList<>();
    public AdsAdapter adsAdapter;
    public RecyclerView adsRecyclerView;
    public CustomLinearLayoutManager layoutManager;
    public LinearLayout adsLayout;
    // Index of the first ad item visible in the horizontal list, kept up to date by the scroll
    // listener set in onCreate.
    public int firstVisiblePosition = 0;

    // Returns true at once when the write permission is held; otherwise it starts a request under
    // code 5001 and returns false, and onRequestPermissionsResult handles the answer.
    private boolean requestStorageAccess() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{}, 5001);
        return false;
    }

    // Removes the bottom banner entirely; called on a premium purchase event and in onDestroy.
    public final void destroyAppodeal() {
        Appodeal.destroy(Appodeal.BANNER_BOTTOM);
    }

    // Shows the bottom banner unless "ItemPurchased" is true in the app-wide prefs; it runs in
    // onCreate and again in each onResume, because onStop hides the banner.
    public final void updateAdVisibility() {
        if (!RestaurantApp.getPrefs().getBoolean("ItemPurchased", false)) {
            Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        } else {
            Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
        }
    }

    // True only when there is an active network that reports it is connected; a device with no
    // active network gives false.
    public final boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Slides every menu view together. With show true, views move from their off-screen values to
    // 0. With show false, they move from 0 back out. The optional listener is attached to the
    // outer set, so it fires when the whole animation ends or is cancelled.
    public final void animateMenu(boolean show, Animator.AnimatorListener listener) {
        long millis;
        // The ads strip takes no part in the slide, so it is hidden each time the menu animates in
        // either direction.
        adsLayout.setVisibility(View.GONE);
        // The logo listener sits on the outer set, so it is the one that clears currentAnimator
        // when the whole animation ends or is cancelled.
        FadeListener logoListener = new FadeListener(show, logoImage) {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                MainActivity.this.currentAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                MainActivity.this.currentAnimator = null;
            }
        };
        FadeListener titleListener = new FadeListener(show, titleImage, playButton, moreButton);
        FadeListener buttonListener = new FadeListener(show, soundToggle, leaderboardButton, achievementsButton, twitterView, buyCoinsButton);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The slide distance is based on the smaller screen side, so the motion is the same in
        // portrait and landscape.
        int offset = Math.min(size.x, size.y);
        // An intent extra "No Animation" turns the next run into a one-millisecond jump. The extra
        // is then removed, so only the first call after such an intent skips the motion.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("No Animation") != null) {
            millis = 1;
            getIntent().removeExtra("No Animation");
        } else {
            millis = 900;
        }
        // Gives 900 / 6 = 150 ms of delay normally; with millis 1, integer division gives 0, so
        // there is no delay at all.
        long delay = millis / 6;
        // Buttons enter from offset value 1 and the title group from -1. Both end at 0 when shown,
        // and hiding reverses each pair.
        float buttonStartVal = show ? 1.0f : 0.0f;
        float buttonEndVal = show ? 0.0f : 1.0f;
        float titleStartVal = show ? -1.0f : 0.0f;
        float titleEndVal = show ? 0.0f : -1.0f;
        // Showing uses a back-ease-out curve that overshoots at the end; hiding uses back-ease-in,
        // which pulls back before leaving.
        final BaseEasingMethod easing = show ? new BackEaseOut(millis, 0.5f) : new BackEaseIn(millis, 0.5f);
        XSlideProperty offsetProperty = new XSlideProperty(offset);
        // Every float is routed through the chosen easing curve, so the start and end values above
        // are eased rather than interpolated in a straight line.
        TypeEvaluator evaluator = new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return easing.evaluate(fraction, startValue, endValue);
            }
        };
        ObjectAnimator soundAnim = ObjectAnimator.ofFloat(soundToggle, offsetProperty, buttonStartVal, buttonEndVal);
        ObjectAnimator leaderboardAnim = ObjectAnimator.ofFloat(leaderboardButton, offsetProperty, buttonStartVal, buttonEndVal);
        ObjectAnimator achievementsAnim = ObjectAnimator.ofFloat(achievementsButton, offsetProperty, buttonStartVal, buttonEndVal);
        ObjectAnimator logoAnim = ObjectAnimator.ofFloat(logoImage, offsetProperty, buttonStartVal, buttonEndVal);
        ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleImage, offsetProperty, titleStartVal, titleEndVal);
        ObjectAnimator playAnim = ObjectAnimator.ofFloat(playButton, offsetProperty, buttonStartVal, buttonEndVal);
        // The buy-coins and social view animators take the title values (-1 to 0) rather than the
        // button values, so they come in from the other direction.
        ObjectAnimator buyCoinAnim = ObjectAnimator.ofFloat(buyCoinsButton, offsetProperty, titleStartVal, titleEndVal);
        ObjectAnimator moreAnim = ObjectAnimator.ofFloat(moreButton, offsetProperty, buttonStartVal, buttonEndVal);
        ObjectAnimator facebookAnim = ObjectAnimator.ofFloat(facebookView, offsetProperty, titleStartVal, titleEndVal);
        ObjectAnimator twitterAnim = ObjectAnimator.ofFloat(twitterView, offsetProperty, buttonStartVal, buttonEndVal);
        AnimatorHelper.setEvaluator(evaluator, soundAnim, leaderboardAnim, achievementsAnim, logoAnim, titleAnim, playAnim, moreAnim, buyCoinAnim, facebookAnim, twitterAnim);
        AnimatorSet titleAnimSet = new AnimatorSet();
        // The inner groups wait 150 ms only when showing, so the logo leads on the way in; on the
        // way out, everything starts together.
        titleAnimSet.setStartDelay(show ? delay : 0);
        titleAnimSet.playTogether(titleAnim, playAnim, buyCoinAnim, moreAnim);
        AnimatorSet buttonAnimSet = new AnimatorSet();
        buttonAnimSet.setStartDelay(show ? delay : 0);
        buttonAnimSet.playTogether(soundAnim, leaderboardAnim, achievementsAnim, facebookAnim, twitterAnim);
        AnimatorSet mainAnimSet = new AnimatorSet();
        // AnimatorSet.setDuration applies to every child animation, so all the views share this
        // 900 ms (or 1 ms) duration.
        mainAnimSet.setDuration(millis);
        mainAnimSet.setInterpolator(new AccelerateInterpolator());
        mainAnimSet.play(logoAnim).with(titleAnimSet).with(buttonAnimSet);
        mainAnimSet.addListener(logoListener);
        titleAnimSet.addListener(titleListener);
        buttonAnimSet.addListener(buttonListener);
        if (listener != null) {
            mainAnimSet.addListener(listener);
        }
        mainAnimSet.start();
        // Stored after start so that the play button and back press can check for the animation or
        // cancel it.
        this.currentAnimator = mainAnimSet;
    }

    // Plays one short sound on the shared player, and does nothing when "sound_setting" is false.
    // Key 1 plays letter_tap, 4 plays tap and 2 plays fail; any other key, for example 3, plays
    // success.
    public final void playSound(int key) {
        boolean sound_setting = this.prefs.getBoolean("sound_setting", true);
        if (sound_setting) {
            // Stopping and resetting first lets a new tap cut off the sound before it, because one
            // player is reused for every sound.
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            try {
                AssetFileDescriptor afd;
                if (key == 1) {
                    afd = getResources().openRawResourceFd(R.raw.letter_tap);
                } else if (key == 4) {
                    afd = getResources().openRawResourceFd(R.raw.tap);
                } else if (key == 2) {
                    afd = getResources().openRawResourceFd(R.raw.fail);
                } else {
                    afd = getResources().openRawResourceFd(R.raw.success);
                }
                // The raw resource is read through its file descriptor, offset and length. The
                // descriptor can be closed once the data source is set, before prepare.
                this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare is synchronous, so the sound is loaded on the calling (UI) thread before
                // start.
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Copies the bundled IAP JSON into prefs on each onCreate, so the asset values overwrite what
    // was stored before. Read or parse failures that throw IOException are only logged.
    public void loadIapData() {
        try {
            InputStream is = getAssets().open("IAPInitialData.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            List<IapItem> list = new JsonParser().parse(new String(buffer, "UTF-8"), IapResponse.class).getItems();
            for (int i = 0; i < list.size(); i++) {
                IapItem model = list.get(i);
                // Each key is the item id with a suffix appended; an item with id "p1" writes
                // "p1coin", "p1old_pricing" and "p1promotional_price".
                PrefsUtil.putInt(getApplicationContext(), model.getId() + "coin", model.getCoins());
                PrefsUtil.putString(getApplicationContext(), model.getId() + "old_pricing", model.getOldPrice());
                PrefsUtil.putString(getApplicationContext(), model.getId() + "promotional_price", model.getPromoPrice());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // Marks the social reward as pending before the page opens. onResume later pays it out, but
    // only while "facebook_" is still false.
    public final void openFacebookPage() {
        if (!this.prefs.getBoolean("facebook_", false)) {
            PrefsUtil.putBoolean(this, "earned_facebook_coins", true);
        }
        // Clears the flag that onRequestPermissionsResult uses to re-run this method once a
        // permission is granted.
        PrefsUtil.putBoolean(this, "isFacebookClick", false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/1000000000000000"));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no installed app resolves the app-scheme link, the intent falls back to the web
        // page URL.
        if (list.size() == 0) {
            intent.setData(Uri.parse("https://www.facebook.com/AcmeGames"));
        } else {
            for (ResolveInfo resInfo : list) {
                String activityName = resInfo.activityInfo.name;
                // Each resolved activity whose class name contains "facebook" is targeted
                // explicitly; if several match, the last one in the list wins.
                if (activityName.contains("facebook")) {
                    ActivityInfo info = resInfo.activityInfo;
                    ComponentName componentName = new ComponentName(info.applicationInfo.packageName, info.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(componentName);
                }
            }
        }
        startActivity(intent);
    }

    // Same flow as the Twitter click listener, without the connectivity toast; it is reached from
    // onRequestPermissionsResult. The result comes back under request code 11.
    public final void openTwitterPage() {
        PrefsUtil.putBoolean(this, "isTwitterClick", false);
        this.twitterView.getBackground().setAlpha(255);
        playSound(4);
        if (isOnline()) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://twitter.com/acmegames")), 11);
        }
    }

    // Walks the view tree depth first. For each view it detaches the background drawable callback,
    // then empties each ViewGroup once its children have been handled.
    public final void releaseViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    // Starts sign-in to the games service through the base class as part of onCreate.
    public final void init() {
        signIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v("request code", "request code" + requestCode + " result code = " + resultCode);
        // Code 11 is the Twitter page and 12 the Facebook page; 1001 only shows a toast. Other
        // codes, such as 5 from the store or 101/102 from the games screens, fall through with no
        // action.
        if (requestCode != 11) {
            if (requestCode != 12) {
                if (requestCode == 1001) {
                    Toast.makeText(this, "Offerwall finish", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Coins are paid only the first time, because "facebook_" is set to true right
                // after; a repeat result just updates the button.
                if (!this.prefs.getBoolean("facebook_", false)) {
                    CoinManager.getInstance().addCoins(150, true);
                }
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putBoolean("facebook_", true);
                editor.apply();
                this.facebookView.setBackgroundResource(R.drawable.like_button_withoutcoin);
            }
        } else {
            // Pays 150 coins and sets the pending flag that onResume turns into a toast;
            // "twitter_" then blocks any repeat payment.
            if (!this.prefs.getBoolean("twitter_", false)) {
                PrefsUtil.putBoolean(this, "earned_twitter_coins", true);
                CoinManager.getInstance().addCoins(150, true);
            }
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("twitter_", true);
            // commit writes synchronously, so "twitter_" is stored before onResume runs and reads
            // the flags.
            editor.commit();
            this.twitterView.setBackgroundResource(R.drawable.follow_button_withoutcoin);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "onBackPressed");
        Animator animator = this.currentAnimator;
        if (animator != null) {
            animator.cancel();
        }
        // Once set, isBackAllowed returns false for the rest of this activity's life.
        this.exiting = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds and configures every menu view before the final animateMenu(true, null), because
        // animateMenu reads all of those view fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_custom);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Published early so other code can reach this screen through the static field while it is
        // alive.
        instance = this;
        this.iapService = ApiClient.getInstance().create(ApiService.class);
        this.context = this;
        // Runs before any store screen can open, so the per-item pref values are in place first.
        loadIapData();
        init();
        this.adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        this.adsRecyclerView = (RecyclerView) findViewById(R.id.ads_recycler_view);
        this.adsAdapter = new AdsAdapter(getApplicationContext(), this.adsItems);
        this.adsRecyclerView.setAdapter(this.adsAdapter);
        this.layoutManager = new CustomLinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
        this.adsRecyclerView.setLayoutManager(this.layoutManager);
        this.adsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager's first visible index is only copied when it changes.
                if (MainActivity.this.firstVisiblePosition != MainActivity.this.layoutManager.findFirstVisibleItemPosition()) {
                    MainActivity.this.firstVisiblePosition = MainActivity.this.layoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        updateAdVisibility();
        // Digests each signing signature; the result is not used
        try {
            for (Signature signature : getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest.getInstance("SHA").update(signature.toByteArray());
            }
        } catch (Exception e) {
        }
        this.fyberCoinsLayout = (LinearLayout) findViewById(R.id.ll_coins_fyber);
        this.fyberButton = (Button) findViewById(R.id.btn_fyber);
        // Consumes every touch and only dims the background on press and plays the tap sound on
        // release; no other action is attached.
        this.fyberButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MainActivity.this.fyberButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainActivity.this.playSound(4);
                    MainActivity.this.fyberButton.getBackground().setAlpha(255);
                }
                return true;
            }
        });
        // The player and prefs are created here, before any listener that calls playSound can
        // fire.
        this.mediaPlayer = new MediaPlayer();
        this.prefs = RestaurantApp.getPrefs();
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("gameKey", getString(R.string.game_key));
        editor.apply();
        this.buyCoinsButton = (Button) findViewById(R.id.btn_buy_coins);
        this.buyCoinsButton.setSoundEffectsEnabled(false);
        Typeface custom_font = Typeface.createFromAsset(getSelf().getAssets(), "Font/neris.otf");
        this.buyCoinsButton.setTypeface(custom_font);
        // Touch listeners in this method return true, which consumes the events. Each one handles
        // its own press look: half alpha (128) on down, full alpha on up.
        this.buyCoinsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MainActivity.this.buyCoinsButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainActivity.this.playSound(4);
                    MainActivity.this.buyCoinsButton.getBackground().setAlpha(255);
                    Intent intent = new Intent(MainActivity.this.getSelf(), InAppActivity.class);
                    // Opens the store under request code 5; onActivityResult takes no action for
                    // that code.
                    MainActivity.this.startActivityForResult(intent, 5);
                }
                return true;
            }
        });
        this.twitterView = (TextView) findViewById(R.id.twitter);
        // Once the reward has been paid, the button drops its coin badge for good.
        if (this.prefs.getBoolean("twitter_", false)) {
            this.twitterView.setBackgroundResource(R.drawable.follow_button_withoutcoin);
        }
        this.twitterView.setSoundEffectsEnabled(false);
        this.twitterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected(MainActivity.this.context)) {
                    Toast.makeText(MainActivity.this.context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Records the click so the Twitter page can be opened again from
                // onRequestPermissionsResult.
                PrefsUtil.putBoolean(MainActivity.this, "isTwitterClick", true);
                MainActivity.this.twitterView.getBackground().setAlpha(255);
                MainActivity.this.playSound(4);
                if (MainActivity.this.isOnline()) {
                    MainActivity.this.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://twitter.com/acmegames")), 11);
                    return;
                }
                Toast.makeText(MainActivity.this.getApplicationContext(), "No Network Connection", Toast.LENGTH_LONG).show();
            }
        });
        this.facebookView = (TextView) findViewById(R.id.facebook);
        if (this.prefs.getBoolean("facebook_", false)) {
            this.facebookView.setBackgroundResource(R.drawable.like_button_withoutcoin);
        }
        this.facebookView.setSoundEffectsEnabled(false);
        this.facebookView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Offline, the touch is still consumed, but the toast appears only on release, so
                // one tap shows one toast.
                if (!NetworkUtil.isConnected(MainActivity.this.context)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Toast.makeText(MainActivity.this.context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // This flag is set on every touch event while online, not only on release.
                PrefsUtil.putBoolean(MainActivity.this, "isFacebookClick", true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainActivity.this.playSound(4);
                    if (MainActivity.this.isOnline()) {
                        MainActivity.this.openFacebookPage();
                    } else {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "No Network Connection", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });
        this.logoImage = (ImageView) findViewById(R.id.imagelogo);
        this.soundToggle = (ToggleButton) findViewById(R.id.togglebutton);
        this.leaderboardButton = (Button) findViewById(R.id.btnButtonLevel);
        this.achievementsButton = (Button) findViewById(R.id.btnButtonStar);
        this.soundToggle.setSoundEffectsEnabled(true);
        // The toggle starts from the stored setting, which defaults to on when nothing is stored.
        this.soundToggle.setChecked(this.prefs.getBoolean("sound_setting", true));
        if (this.soundToggle.isChecked()) {
            this.soundToggle.setBackgroundResource(R.drawable.sound_on);
        } else {
            this.soundToggle.setBackgroundResource(R.drawable.sound_off);
        }
        this.achievementsButton.setBackgroundResource(R.drawable.achievement_icon);
        this.leaderboardButton.setBackgroundResource(R.drawable.leaderboard_icon);
        this.titleImage = (ImageView) findViewById(R.id.txt_main_title);
        this.playButton = (Button) findViewById(R.id.main_play);
        this.playButton.setSoundEffectsEnabled(false);
        Typeface custom_font2 = Typeface.createFromAsset(getSelf().getAssets(), "Font/neris.otf");
        this.playButton.setTypeface(custom_font2);
        this.leaderboardButton.setOnClickListener(new View.OnClickListener() {
            private void startLeaderboard(Intent intent) {
                MainActivity.this.startActivityForResult(intent, 101);
            }

            @Override
            public void onClick(View v) {
                if (!MainActivity.this.isOnline()) {
                    Toast.makeText(MainActivity.this.getSelf(), R.string.msg_connection_not_available, Toast.LENGTH_SHORT).show();
                } else if (MainActivity.this.isSignedIn()) {
                    GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
                    // Throws a NullPointerException if no account is cached even though isSignedIn
                    // reported true.
                    Objects.requireNonNull(lastSignedInAccount);
                    // The leaderboard screen opens under request code 101 once the intent has been
                    // fetched.
                    Games.getLeaderboardsClient(MainActivity.this, lastSignedInAccount).getLeaderboardIntent(MainActivity.this.getString(R.string.leaderboard_id)).addOnSuccessListener(intent -> startLeaderboard(intent));
                } else {
                    MainActivity.this.signIn();
                }
            }
        });
        this.achievementsButton.setOnClickListener(new View.OnClickListener() {
            private void startAchievements(Intent intent) {
                MainActivity.this.startActivityForResult(intent, 102);
            }

            @Override
            public void onClick(View v) {
                if (!MainActivity.this.isOnline()) {
                    Toast.makeText(MainActivity.this.getSelf(), R.string.msg_connection_not_available, Toast.LENGTH_SHORT).show();
                } else if (MainActivity.this.isSignedIn()) {
                    GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
                    Objects.requireNonNull(lastSignedInAccount);
                    // Failures are only logged; on success the achievements screen opens under
                    // code 102.
                    Games.getAchievementsClient(MainActivity.this, lastSignedInAccount).getAchievementsIntent()
                            .addOnFailureListener(e -> Log.e("MainActivity", e.getMessage()))
                            .addOnSuccessListener(intent -> startAchievements(intent));
                } else {
                    MainActivity.this.signIn();
                }
            }
        });
        this.playButton.setOnTouchListener(new View.OnTouchListener() {
            // The isFinishing check makes a second call a no-op, so the end listener and the
            // delayed runnable never both start the scene.
            private void launchScene() {
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this.getSelf(), SceneActivity.class);
                intent.putExtra("first", true);
                // CLEAR_TOP with finish() removes this menu, so the scene does not sit on top of
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MainActivity.this.playButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainActivity.this.playSound(4);
                    MainActivity.this.playButton.getBackground().setAlpha(255);
                    // A release while the menu is still sliding is ignored, so no second hide
                    // animation or launch can start.
                    if (MainActivity.this.currentAnimator != null && MainActivity.this.currentAnimator.isRunning()) {
                        return true;
                    }
                    MainActivity.this.animateMenu(false, new AnimatorEndAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A cancel, such as from onBackPressed, marks the animation so the
                            // scene is not launched.
                            if (isCanceled()) {
                                return;
                            }
                            launchScene();
                        }
                    });
                    // On API 23 and below the scene is also launched after a fixed delay; whichever
                    // comes first launches it, the other finds the menu finishing.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchScene();
                            }
                        }, 600);
                    }
                }
                return true;
            }
        });
        this.moreButton = (Button) findViewById(R.id.main_more);
        this.moreButton.setSoundEffectsEnabled(false);
        this.moreButton.setTypeface(custom_font2);
        this.moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Offline, every touch is consumed, and the toast appears only on release.
                if (!NetworkUtil.isConnected(MainActivity.this.context)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Toast.makeText(MainActivity.this.context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MainActivity.this.moreButton.getBackground().setAlpha(128);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainActivity.this.playSound(4);
                    MainActivity.this.moreButton.getBackground().setAlpha(255);
                    // Opens the developer's store listing in a browser or store app.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Acme+Games")));
                }
                return true;
            }
        });
        // Slides the menu in with the default 900 ms, unless the intent carried the "No Animation"
        // extra.
        animateMenu(true, null);
        CoinManager.getInstance().registerObserver(coinObserver = new Observer() {
            @Override
            public void update(Observable o, Object obj) {
                // Only premium purchase events remove the banner; other coin events are ignored.
                if ((obj instanceof CoinManager.PurchaseEvent) && ((CoinManager.PurchaseEvent) obj).isPremium()) {
                    MainActivity.this.destroyAppodeal();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.v("MainActivity", "onDestroy");
        // The banner and observer are released before super.onDestroy; the player and the view
        // tree are released after it.
        destroyAppodeal();
        CoinManager.getInstance().unregisterObserver(coinObserver);
        instance = null;
        super.onDestroy();
        this.mediaPlayer.release();
        releaseViews(findViewById(R.id.scroll_view));
        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the answer to request 5001, and only when the first permission was granted,
        // then repeats whichever social click was pending.
        if (requestCode == 5001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PrefsUtil.getBoolean(this, "isTwitterClick")) {
                openTwitterPage();
            }
            if (PrefsUtil.getBoolean(this, "isFacebookClick")) {
                openFacebookPage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAdVisibility();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Game Menu", null);
        // Pays out the pending Facebook reward set by openFacebookPage. The toast always shows,
        // but coins are added only while "facebook_" is false, and then the flag blocks any
        // repeat.
        if (PrefsUtil.getBoolean(this, "earned_facebook_coins")) {
            ToastUtil.show(this, "You earned 150 coins!");
            PrefsUtil.putBoolean(this, "earned_facebook_coins", false);
            if (!this.prefs.getBoolean("facebook_", false)) {
                CoinManager.getInstance().addCoins(150, true);
            }
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("facebook_", true);
            editor.apply();
            this.facebookView.setBackgroundResource(R.drawable.like_button_withoutcoin);
        }
        // The Twitter coins were already added in onActivityResult, so here the flag only triggers
        // the toast.
        if (PrefsUtil.getBoolean(this, "earned_twitter_coins")) {
            ToastUtil.show(this, "You earned 150 coins!");
            PrefsUtil.putBoolean(this, "earned_twitter_coins", false);
        }
        refreshMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the banner while the menu is not visible; onResume shows it again through
        // updateAdVisibility.
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
        this.adsLayout.setVisibility(View.GONE);
    }

    // The tap sound plays before the new value is saved, so it follows the old setting: switching
    // sound on is silent, and switching it off still plays the tap.
    public void onToggleClicked(View view) {
        playSound(4);
        if (((ToggleButton) view).isChecked()) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("sound_setting", true);
            editor.apply();
            this.soundToggle.setBackgroundResource(R.drawable.sound_on);
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("sound_setting", false);
        editor.apply();
        this.soundToggle.setBackgroundResource(R.drawable.sound_off);
    }

    @Override
    public boolean isBackAllowed() {
        // False after a back press has begun, so further back handling is refused.
        return !this.exiting;
    }

    // Returns the activity itself, so anonymous listeners can pass it where an activity or context
    // is needed.
    public final MainActivity getSelf() {
        return this;
    }

    public final void refreshMenu() {
    }
}
