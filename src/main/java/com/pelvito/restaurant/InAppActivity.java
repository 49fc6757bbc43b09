/*
 * Presents a coin shop overlay in which five buttons start a Play Billing purchase each, with a
 * rewarded video button and a share button as other ways to earn coins. On create, the activity
 * connects the billing helper. Once connected, it queries the five SKU details and enables the
 * button for each SKU the store returns. A finished purchase is checked against the RSA public key
 * from resources, credited through CoinManager with the coin count stored in preferences for that
 * SKU, and then consumed. The video reward and the share result credit fixed amounts and set
 * preference flags that onBackPressed reads when the overlay closes.
 */
package com.pelvito.restaurant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.pelvito.shadow.R;

import support.base.app.BaseActivity;

import game.word.core.ConsumeHelper;
import game.word.core.CoinManager;
import game.logic.app.billing.BillingClientHelper;
import game.logic.app.billing.PurchaseListener;
import game.logic.app.billing.SetupListener;
import game.logic.app.billing.SkuQueryListener;
import game.word.core.util.NetworkUtil;
import game.word.core.util.PrefsUtil;
import game.word.core.util.ThemeUtil;
import game.word.core.util.ToastUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * in app billing class
 */
public class InAppActivity extends BaseActivity
{

	public SharedPreferences prefs;		//保存各种设置的信息
	/**
	 * The five purchase buttons are bound in onCreate, in order, to the SKU strings sku_inapp_350,
	 * 750, 2000, 4500 and 10000; btnCancel closes the overlay.
	 */
	public Button btnIap1, btnIap2, btnIap3, btnIap4, btnIap5, btnCancel;

	public int soundMode = 1;
	/**
	 * One player is shared by every button sound; playSound resets it before each clip and
	 * onDestroy releases it.
	 */
	public MediaPlayer player;
	public TextView iap1PriceOld, iap2PriceOld;
	/**
	 * Set to this activity in onCreate and used for network checks, toasts, preference helpers and
	 * the install dialog.
	 */
	public Context context;

	public TextView watchVideoButton;

	public boolean videoPending = false;
	public TextView twitterLikeButton;

	/**
	 * Holds a Base64 X.509 RSA public key loaded from resources in onCreate; verifyPurchase
	 * rejects every purchase while it is empty.
	 */
	public String publicKey = "";

	private static final String TAG = "InAppActivity";

	// The helper object
	public BillingClientHelper billingHelper = null;

	/**
	 * Passed to the helper by querySkus, so query results come back asynchronously into
	 * onSkuDetails.
	 */
	public SkuQueryListener skuQueryListener = (billingResult, skuDetailsList) -> onSkuDetails(billingResult, skuDetailsList);

	/**
	 * On an OK response, each returned SkuDetails enables its matching button through
	 * enableSkuButton. A non-OK response or a null helper changes no button.
	 */
	private void onSkuDetails(BillingResult result, List skuDetailsList) {
		if(billingHelper != null) {
			if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Log.i(TAG, "Query sku items was successful.");

				// The list is untyped, so each element is cast to SkuDetails before use.
				for(int i = 0; i < skuDetailsList.size(); i++) {
					SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(i);
					Log.i(TAG, "sku available coins350 " + skuDetails.getDescription() + " " + skuDetails.toString());
					enableSkuButton(skuDetails);
				}
			}
		}
	}

	// Listener that's called when a purchase finishes
	public PurchaseListener purchaseListener = (responseCode, purchase) -> onPurchaseFinished(responseCode, purchase);

	/**
	 * The key is decoded from Base64 into an X.509 spec, and the original JSON's UTF-8 bytes are
	 * checked with SHA1withRSA against the Base64 signature. Null or empty inputs return false. A
	 * malformed key or signature also returns false, because Base64 errors raise
	 * IllegalArgumentException and key or algorithm errors raise GeneralSecurityException, and
	 * both are caught below.
	 */
	public final boolean verifyPurchase(Purchase purchase) {
		// Purchases are accepted only when their signature matches the app's public key.
		if (purchase == null || publicKey == null || publicKey.isEmpty()) {
			return false;
		}
		String signedData = purchase.getOriginalJson();
		String signature = purchase.getSignature();
		if (signedData == null || signature == null || signature.isEmpty()) {
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			Log.i(TAG, "Purchase signature check failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * On press the button is dimmed to alpha 128. On release it returns to 255, plays the tap clip
	 * and starts the purchase for the 350 SKU. Returning true for every event keeps the rest of
	 * the gesture, including ACTION_UP, coming to this listener.
	 */
	private boolean onBtnIap1Touch(View view, MotionEvent motionEvent)
	{
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			btnIap1.getBackground().setAlpha(128);
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			playSound(4);
			btnIap1.getBackground().setAlpha(255);
			recordPurchase(getResources().getString(R.string.sku_inapp_350));
		}

		return true;
	}

	/**
	 * Same press and release handling as onBtnIap1Touch, but for the 750 SKU.
	 */
	private boolean onBtnIap2Touch(View view, MotionEvent motionEvent)
	{
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			btnIap2.getBackground().setAlpha(128);
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			playSound(4);
			btnIap2.getBackground().setAlpha(255);
			recordPurchase(getResources().getString(R.string.sku_inapp_750));
		}
		return true;
	}

	/**
	 * Same press and release handling as onBtnIap1Touch, but for the 2000 SKU.
	 */
	private boolean onBtnIap3Touch(View view, MotionEvent motionEvent)
	{
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			btnIap3.getBackground().setAlpha(128);
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			playSound(4);
			btnIap3.getBackground().setAlpha(255);
			recordPurchase(getResources().getString(R.string.sku_inapp_2000));
		}
		return true;
	}

	/**
	 * Same press and release handling as onBtnIap1Touch, but for the 4500 SKU.
	 */
	private boolean onBtnIap4Touch(View view, MotionEvent motionEvent)
	{
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			btnIap4.getBackground().setAlpha(128);
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			playSound(4);
			btnIap4.getBackground().setAlpha(255);
			recordPurchase(getResources().getString(R.string.sku_inapp_4500));
		}
		return true;
	}

	/**
	 * Same press and release handling as onBtnIap1Touch, but for the 10000 SKU.
	 */
	private boolean onBtnIap5Touch(View view, MotionEvent motionEvent)
	{
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			btnIap5.getBackground().setAlpha(128);
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			playSound(4);
			btnIap5.getBackground().setAlpha(255);
			recordPurchase(getResources().getString(R.string.sku_inapp_10000));
		}
		return true;
	}



	/**
	 * Offline, this only shows a toast. Online, it builds a share intent carrying the launcher
	 * icon and a formatted message, then looks for a handler whose package starts with the
	 * client's package name. The result returns to onActivityResult under request code 13, which
	 * grants the one-time share reward.
	 */
	private void shareOnTwitter(View view)
	{
		if(NetworkUtil.isConnected(context))
		{
			boolean installed = false;
			Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.setType("image/*");

			// The resource URI is built from the package name so the receiving app can open the
			// launcher icon as an image stream.
			Uri imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/" + "ic_launcher");

			String tweetMessage = getString(R.string.msg_twitter_join, getString(R.string.msg_facebook_link));
			tweetIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetMessage);
			// MATCH_DEFAULT_ONLY limits the results to activities that accept implicit intents in
			// the default category.
			List<ResolveInfo> resInfo = getApplication().getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

			boolean opened = false;
			// Every matching handler sets installed and retargets the intent, but the opened flag
			// starts an activity only for the first match. So two matching entries still open a
			// single share screen.
			for(ResolveInfo info : resInfo)
			{
				String packageNm = info.activityInfo.packageName;
				if(packageNm != null && (packageNm.startsWith("com.twitter.android")))
				{
					tweetIntent.setPackage(packageNm);
					if(!opened)
					{
						startActivityForResult(tweetIntent, 13);
						opened = true;
					}
					installed = true;
				}
			}
			// When no handler matched, the dialog offers to open the client's store listing.
			if(!installed)
				showInstallDialog();
		}
		else
		{
			Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on every touch event. Online, the reward callbacks are installed and the ad is shown on
	 * release only; offline, the release shows a toast.
	 */
	private boolean onWatchVideoTouch(View view, MotionEvent motionEvent)
	{
		// While online, both flags are written on every touch event, before the action is checked.
		// onBackPressed later needs video_watch_click to be true and is_show_video to have been
		// set back to true by rewardVideoCoins.
		if(NetworkUtil.isConnected(context))
		{
			PrefsUtil.putBoolean(this, "is_show_video", false);
			PrefsUtil.putBoolean(this, "video_watch_click", true);

			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				watchVideoButton.getBackground().setAlpha(128);
			else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				playSound(4);
				videoPending = true;
				watchVideoButton.getBackground().setAlpha(255);
				soundMode = 1;
				Log.v("", "");

				new Handler().post(() -> {
                });
			}
			if(motionEvent.getAction() != MotionEvent.ACTION_UP)
				return true;

			// The callbacks are set globally on each release, replacing any set earlier. Only
			// onRewardedVideoFinished grants coins; the other callbacks do nothing beyond one log
			// line on a finished close.
			Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks()
			{
				@Override
				public void onRewardedVideoLoaded(boolean precache)
				{

				}

				@Override
				public void onRewardedVideoFailedToLoad()
				{

				}

				@Override
				public void onRewardedVideoShown()
				{

				}

				@Override
				public void onRewardedVideoShowFailed()
				{

				}

				// The amount and name reported by the ad network are ignored; rewardVideoCoins
				// always grants its fixed 100 coins.
				@Override
				public void onRewardedVideoFinished(double amount, String name)
				{
					rewardVideoCoins();
				}

				@Override
				public void onRewardedVideoClosed(boolean finished)
				{
					if(finished)
					{
						Log.d(TAG, "The video ad was dismissed because the user explicitly closed it");
					}
				}

				@Override
				public void onRewardedVideoExpired()
				{

				}

				@Override
				public void onRewardedVideoClicked()
				{

				}
			});
			// The show request comes right after the callbacks are installed, so the reward path
			// is in place before any video event can arrive.
			Appodeal.show(this, Appodeal.REWARDED_VIDEO);
		}
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Gives the same press feedback as the purchase buttons, then closes through onBackPressed so
	 * that its video-flag handling also runs.
	 */
	private boolean onBtnCancelTouch(View view, MotionEvent motionEvent)
	{
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			btnCancel.getBackground().setAlpha(128);
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			playSound(4);
			btnCancel.getBackground().setAlpha(255);
			onBackPressed();
		}
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		ThemeUtil.applyTheme(this);
		super.onCreate(savedInstanceState);

		// The player is created before any listener is attached, because every touch handler calls
		// playSound, which uses it.
		player = new MediaPlayer();
		setContentView(R.layout.activity_in_app);
		context = this;
		prefs = RestaurantApp.getPrefs();


		// This key is the only input verifyPurchase checks signatures against; an empty resource
		// makes every purchase fail verification.
		publicKey = getResources().getString(R.string.google_base64EncodedPublicKey);
		Log.d(TAG, "google base64 encoded " + publicKey);

		Typeface font = Typeface.createFromAsset(getSelf().getAssets(),  "Font/neris.otf");

		btnIap1 = (Button) findViewById(R.id.btn_iap_1);
		btnIap2 = (Button) findViewById(R.id.btn_iap_2);
		btnIap3 = (Button) findViewById(R.id.btn_iap_3);
		btnIap4 = (Button) findViewById(R.id.btn_iap_4);
		btnIap5 = (Button) findViewById(R.id.btn_iap_5);

		iap1PriceOld = (TextView) findViewById(R.id.iap_1_price_old);
		iap2PriceOld = (TextView) findViewById(R.id.iap_2_price_old);

		btnIap1.setSoundEffectsEnabled(false);
		btnIap1.setOnTouchListener((view, motionEvent) -> onBtnIap1Touch(view, motionEvent));
		btnIap2.setSoundEffectsEnabled(false);
		btnIap2.setOnTouchListener((view, motionEvent) -> onBtnIap2Touch(view, motionEvent));
		btnIap3.setSoundEffectsEnabled(false);
		btnIap3.setOnTouchListener((view, motionEvent) -> onBtnIap3Touch(view, motionEvent));
		btnIap4.setSoundEffectsEnabled(false);
		btnIap4.setOnTouchListener((view, motionEvent) -> onBtnIap4Touch(view, motionEvent));
		btnIap5.setSoundEffectsEnabled(false);
		btnIap5.setOnTouchListener((view, motionEvent) -> onBtnIap5Touch(view, motionEvent));

		twitterLikeButton = (TextView) findViewById(R.id.twitter_like_btn);
		twitterLikeButton.setTypeface(font);
		// get_twitterMoney is set by onActivityResult once the share reward is paid. Checking it
		// here gives the button the same tapp_button_withoutcoins background that onActivityResult
		// applies.
		if(PrefsUtil.getBoolean(context, "get_twitterMoney"))
			twitterLikeButton.setBackgroundResource(R.drawable.tapp_button_withoutcoins);
		twitterLikeButton.setSoundEffectsEnabled(false);
		twitterLikeButton.setOnClickListener(view -> shareOnTwitter(view));


		watchVideoButton = (TextView) findViewById(R.id.watch_video);
		watchVideoButton.setSoundEffectsEnabled(false);
		watchVideoButton.setTypeface(font);
		watchVideoButton.setOnTouchListener((view, motionEvent) -> onWatchVideoTouch(view, motionEvent));

		btnCancel = (Button) findViewById(R.id.btn_iap_cancel);
		btnCancel.setSoundEffectsEnabled(false);
		btnCancel.setOnTouchListener((view, motionEvent) -> onBtnCancelTouch(view, motionEvent));

		final RelativeLayout frame = (RelativeLayout) findViewById(R.id.id_inapp_frame);
		final Animation slide_up_bit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_bit);
		Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		// slide_down plays first, and its end callback starts slide_up_bit on the same frame, so
		// the two animations run one after the other.
		slide_down.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				frame.startAnimation(slide_up_bit);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		frame.startAnimation(slide_down);

		FrameLayout bg = (FrameLayout) findViewById(R.id.inapp_background);
		// ARGB 7f000000 is black at alpha 0x7f, which is 127 of 255, so the screen behind shows
		// through at about half strength.
		bg.setBackgroundColor(Color.parseColor("#7f000000"));

		Log.d(TAG, "Creating IAB helper.");

		// Connect the billing helper, then query the coin SKUs.
		Log.i(TAG, "Starting setup.");
		// The helper is created once per instance. The empty lambda ignores its string callback,
		// and purchaseListener routes purchase results to onPurchaseFinished.
		if (billingHelper == null) {
			billingHelper = new BillingClientHelper(this, (String str) -> { }, purchaseListener);
		}

		// querySkus runs only after the connection reports ready; a disconnect is ignored here and
		// is not retried.
		billingHelper.startConnection(new SetupListener() {
			@Override
			public void onConnected() {
				querySkus();
			}

			@Override
			public void onDisconnected() {
				// No-op
			}
		});
	}

	public InAppActivity getSelf()
	{
		return this;
	}

	/**
	 * Called from onRewardedVideoFinished. It grants a fixed 100 coins and sets is_show_video back
	 * to true. Together with video_watch_click from onWatchVideoTouch, that makes onBackPressed
	 * set is_add_coin.
	 */
	public final void rewardVideoCoins()
	{
		ToastUtil.show(this, "You earned 100 coins!");
		CoinManager.getInstance().addCoins(100, true);

		PrefsUtil.putBoolean(this, "is_show_video", true);
		PrefsUtil.putBoolean(this, "is_coinsLayout_click", false);
	}

	/**
	 * Closes the dialog, then opens the client's store listing through the market scheme. If no
	 * app handles that scheme, ActivityNotFoundException makes it fall back to the web store page.
	 */
	private void openTwitterInstall(DialogInterface dialog, int id)
	{
		dialog.cancel();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
		}
	}

	/**
	 * Starts the billing flow when a helper exists, then stores an empty string under the SKU as
	 * the preference key. The write happens even without a helper; the purchase outcome arrives
	 * later through purchaseListener.
	 */
	public void recordPurchase(String sku) {
		SharedPreferences.Editor editor = prefs.edit();
		if(billingHelper != null) {
			billingHelper.purchase(sku);
		}
		editor.putString(sku, "");
		editor.apply();
	}

	/**
	 * Only an OK consume result reaches ConsumeHelper; other results are dropped without a
	 * message.
	 */
	private void onConsumeFinished(BillingResult result, String purchaseToken) {
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			ConsumeHelper.onPurchaseConsumed(this);
		}
	}

	/**
	 * Stops on a non-OK response or a failed signature check. Otherwise it credits coins for the
	 * first product ID and consumes the purchase so the same SKU can be bought again.
	 */
	private void onPurchaseFinished(BillingResult responseCode, Purchase purchase) {
		Log.i(TAG, "Purchase finished: " + responseCode + ", purchase: " + purchase);

		if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.i(TAG, "Purchase failed: " + responseCode.getDebugMessage());
			return;
		}

		if (!verifyPurchase(purchase)) {
			Log.i(TAG, "Error purchasing. Authenticity verification failed.");
			return;
		}

		Log.i(TAG, "Purchase successful.");
		// Starts at 999, so the test product shows 999 in the toast even though its branch never
		// assigns coins. Unknown products reach the else branch and show 0.
		int coins = 999;
		// Each branch compares the first product, ignoring case, with one SKU resource. It credits
		// the count stored in preferences under that SKU string followed by "coin", for example
		// the 750 SKU plus "coin", and the toast shows the same stored number. The first branch
		// uses addCoins; the others use creditCoins with an extra true argument.
		if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equalsIgnoreCase(getResources().getString(R.string.sku_inapp_350))) {
			CoinManager.getInstance().addCoins(PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_350)+"coin"), true);
			coins = PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_350)+"coin");
		} else if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equalsIgnoreCase(getResources().getString(R.string.sku_inapp_750))) {
			CoinManager.getInstance().creditCoins(PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_750)+"coin"), true, true);
			coins = PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_750)+"coin");
		} else if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equalsIgnoreCase(getResources().getString(R.string.sku_inapp_2000))) {
			CoinManager.getInstance().creditCoins(PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_2000)+"coin"), true, true);
			coins = PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_2000)+"coin");
		} else if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equalsIgnoreCase(getResources().getString(R.string.sku_inapp_4500))) {
			CoinManager.getInstance().creditCoins(PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_4500)+"coin"), true, true);
			coins = PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_4500)+"coin");
		} else if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equalsIgnoreCase(getResources().getString(R.string.sku_inapp_10000))) {
			CoinManager.getInstance().creditCoins(PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_10000)+"coin"), true, true);
			coins = PrefsUtil.getInt(getApplicationContext(), getString(R.string.sku_inapp_10000)+"coin");
		} else if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equalsIgnoreCase("android.test.purchased")) {
			CoinManager.getInstance().creditCoins(999, true, true);
		} else {
			coins = 0;
		}

		ToastUtil.show(this, "You purchased " + coins + " coins!");
		// Consumption runs only for the five coin SKUs and the test product, compared with
		// case-sensitive equals, so an unrecognised product is neither credited nor consumed.
		if(purchase.getProducts().get(0).equals(getResources().getString(R.string.sku_inapp_350)) || purchase.getProducts().get(0).equals(getResources().getString(R.string.sku_inapp_750)) || purchase.getProducts().get(0).equals(getResources().getString(R.string.sku_inapp_2000)) || purchase.getProducts().get(0).equals(getResources().getString(R.string.sku_inapp_4500))|| purchase.getProducts().get(0).equals(getResources().getString(R.string.sku_inapp_10000)) || purchase.getProducts().get(0).equals("android.test.purchased")) {
			Log.i(TAG, "Starting  consumption.");
			billingHelper.consume(purchase, (billingResult, purchaseToken) -> onConsumeFinished(billingResult, purchaseToken));
		}
	}

	// Release the player and the billing helper.
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.v(TAG, "onDestroy");

		// After release this player cannot be used again, so no sound may be played once the
		// activity is destroyed.
		player.release();

		if (billingHelper != null) {
			billingHelper.release();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Request code 13 comes from shareOnTwitter. The 150 coins are granted for any result
		// code, but only once, because get_twitterMoney is checked here and set straight after
		// crediting.
		if(requestCode==13 && !PrefsUtil.getBoolean(context,"get_twitterMoney"))
		{
			CoinManager.getInstance().addCoins(150, true);
			PrefsUtil.putBoolean(context, "get_twitterMoney", true);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("twitter_follow_", true);
			editor.apply();
			twitterLikeButton.setBackgroundResource(R.drawable.tapp_button_withoutcoins);

			// for Achievement
			if (GoogleSignIn.getLastSignedInAccount(this) != null)
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getResources().getString(R.string.achievement_id_share_app_on_twitter));
		}
	}

	@Override
	public void onBackPressed()
	{
		// Trace: a video tap sets click to true and show to false, and a finished video sets show
		// to true. This back press then sets is_add_coin and clears both flags, so the next close
		// does not repeat it.
		boolean isClick = PrefsUtil.getBoolean(this, "video_watch_click");
		boolean isShow = PrefsUtil.getBoolean(this, "is_show_video");

		if(isClick && isShow)
		{
			PrefsUtil.putBoolean(this, "is_add_coin", true);
			PrefsUtil.putBoolean(this, "is_show_video", false);
			PrefsUtil.putBoolean(this, "video_watch_click", false);
		}

		finish();
		// Called after finish so the fade-out replaces the default exit animation; the 0 means no
		// enter animation.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * Plays a short raw clip only when sound_setting is true or missing: id 1 plays letter_tap, 4
	 * plays tap, 2 plays fail, and any other id plays success.
	 */
	public final void playSound(int soundId)
	{
		if(prefs.getBoolean("sound_setting", true))
		{
			// stop and reset return the shared player to its idle state, which setDataSource
			// requires even if a previous clip is still playing.
			player.stop();
			player.reset();
			Log.v("playBtnSound", "playBtnSound");
			try
			{
				AssetFileDescriptor afd;
				if(soundId == 1)
				{
					afd = getResources().openRawResourceFd(R.raw.letter_tap);
				}
				else if(soundId == 4)
				{
					afd = getResources().openRawResourceFd(R.raw.tap);
				}
				else if(soundId == 2)
				{
					afd = getResources().openRawResourceFd(R.raw.fail);
				}
				else
				{
					afd = getResources().openRawResourceFd(R.raw.success);
				}

				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor can be closed once setDataSource returns. prepare is synchronous,
				// so start can follow directly on the same thread.
				afd.close();
				player.prepare();
				player.start();
			}
			catch(IllegalStateException e)
			{
				// An illegal player state or an unreadable clip is printed and skipped, and no
				// sound plays.
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void showInstallDialog()
	{
		// The dialog is not cancelable, so it closes only through Yes, which opens the store
		// listing, or No.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("Application Not Installed");
		builder.setMessage("Want to install the App.")
				.setCancelable(false)
				.setPositiveButton("Yes", (dialog, id) -> openTwitterInstall(dialog, id))
				.setNegativeButton("No", (dialog, id) -> dialog.cancel());
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Queries the details of the coin SKUs.
	 */
	public void querySkus() {
		// Lists the five SKUs in the same order as the buttons; the details come back through
		// skuQueryListener to onSkuDetails.
		List<String> skuList = new ArrayList<>();

		skuList.add(getResources().getString(R.string.sku_inapp_350));
		skuList.add(getResources().getString(R.string.sku_inapp_750));
		skuList.add(getResources().getString(R.string.sku_inapp_2000));
		skuList.add(getResources().getString(R.string.sku_inapp_4500));
		skuList.add(getResources().getString(R.string.sku_inapp_10000));

		billingHelper.querySkuDetails(skuList, skuQueryListener);
	}

	/**
	 * depending on the skuDetails that are provided, enable the corresponding buttons
	 */
	public void enableSkuButton(SkuDetails skuDetails) {
		// The comparison ignores case and the first matching branch wins; a SKU that matches none
		// of the five resources enables nothing.
		if (skuDetails.getSku().equalsIgnoreCase(getResources().getString(R.string.sku_inapp_350))) {
			this.btnIap1.setEnabled(true);
		} else if (skuDetails.getSku().equalsIgnoreCase(getResources().getString(R.string.sku_inapp_750))) {
			this.btnIap2.setEnabled(true);
		} else if (skuDetails.getSku().equalsIgnoreCase(getResources().getString(R.string.sku_inapp_2000))) {
			this.btnIap3.setEnabled(true);
		} else if (skuDetails.getSku().equalsIgnoreCase(getResources().getString(R.string.sku_inapp_4500))) {
			this.btnIap4.setEnabled(true);
		} else if (skuDetails.getSku().equalsIgnoreCase(getResources().getString(R.string.sku_inapp_10000))) {
			this.btnIap5.setEnabled(true);
		}
	}

}
