/*
 * Hosts the four-tab main screen: a ViewPager2 that cannot be swiped and is driven by a bottom
 * navigation bar, where the fragment on the current page gets the first chance at back presses. On
 * creation it binds the download and upload services into static fields and registers an
 * app-internal broadcast receiver. It then asks the server to register the device. Once the server
 * reports a session, either through the result -2 or a NEW_USER message, onNewUser runs the rest
 * of startup: the FCM token upload, the hidden web view post, AppLovin banner and rewarded ads,
 * and the update and guide dialogs. Notification intents are parsed in handleIntent only once per
 * intent, and the consumed flag is saved across recreation. Guide responses come back through
 * ResponseListener into handleGuideResponse.
 */
package quadedex.apps.movieshareplus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import analytics.Analytics;
import app.api.ParamBuilder;
import app.api.ServerApi;
import app.binding.MainActivityBinding;
import app.listener.BackHandler;
import app.media.BitmapUtils;
import app.media.PrefUtils;
import app.settings.BaseFragment;
import common.Base64Util;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLEncoder;

import ui.adapter.TabPagerAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.extra.AdvertisingActivity;
import quadedex.apps.movieshareplus.activity.extra.NotificationActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.activity.upload.FollowSearchActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.HtmlMessageDialog;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;
import quadedex.apps.movieshareplus.customize.UserAgreementDialog;
import quadedex.apps.movieshareplus.service.DownloadTaskService;
import quadedex.apps.movieshareplus.service.UploadTaskService;

public class MainActivity extends BaseActivity {

    /**
     * Static so other components can reach the bound services. They are filled in the connection
     * callbacks and set back to null on disconnect, so any reader must expect null.
     */
    public static UploadTaskService		uploadService;
    public static DownloadTaskService	downloadService;
    /**
     * Created in loadBannerAd and destroyed in onDestroy; because it is static, the reference
     * outlives the activity instance that created it.
     */
    public static MaxAdView             bannerAdView;
    /**
     * Comes from MaxRewardedAd.getInstance; showRewardedAd and isRewardActive treat null as
     * meaning no rewarded ad unit is configured.
     */
    public static MaxRewardedAd         rewardedAd;
    public        MainActivityBinding   binding;
    private       UserAgreementDialog	agreementDialog;
    /**
     * The fragment on the selected page, kept current by pageChangeListener; onBackPressed and
     * onKeyDown offer it the back press first when it implements BackHandler.
     */
    public        BaseFragment          currentFragment;
    private       BadgeDrawable         uploadBadge;
    private       BadgeDrawable         downloadBadge;
    private       BadgeDrawable         historyBadge;
    private       BadgeDrawable         settingBadge;
    /**
     * Record whether bindService was called, so unbindServices only unbinds what was bound. Both
     * flags are set right after binding, not when the connection arrives.
     */
    private       boolean				uploadBound		= false;
    private       boolean				downloadBound	= false;
    private       Bitmap                bitmap;
    private       HtmlMessageDialog		updateDialog;
    private       TabPagerAdapter       pagerAdapter;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press can never count as a second press.
     */
    private       long                  lastBackPressTime;
    /**
     * Makes a notification intent act only once; it is restored from saved state in onCreate and
     * reset in onNewIntent.
     */
    private       boolean               consumedIntent;
    private final String                consumedIntentKey = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";
    private       int                   currentTabIndex                       = 0;
    /**
     * Every delayed retry and post in this class goes through this one handler, so onDestroy can
     * cancel them all at once.
     */
    private final Handler               handler                               = new Handler();
    private final ServiceConnection     downloadConnection                    = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // The cast requires the binder to be a DownloadTaskService.ServiceBinder, and
            // initialize() runs before any other code can see the new reference.
            downloadService = ((DownloadTaskService.ServiceBinder)binder).getService();
            downloadService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            downloadService = null;
        }
    };
    private final ServiceConnection     uploadConnection                      = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // Same pattern as the download connection: the binder must be an
            // UploadTaskService.LocalBinder, and initializeService() runs right after the static
            // field is set.
            uploadService = ((UploadTaskService.LocalBinder)binder).getService();
            uploadService.initializeService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            uploadService = null;
        }
    };
    /**
     * Set from the last guide response; the notice dialog's negative button opens it through
     * openPendingUrl.
     */
    private       String                pendingUrl                            = "";
    private       WebView               webView                               = null;
    /**
     * Becomes true only after postUrl succeeds in loadWebViewPost; showAdvertisement and
     * adRetryRunnable both wait on it.
     */
    private       boolean               webViewLoaded                         = false;
    /**
     * Polls every 10 seconds until the web view post has been made and the foreground activity is
     * not PasscodeUnlockActivity, then calls showAdvertisement and stops. It is started by
     * loadWebViewPost.
     */
    private final Runnable              adRetryRunnable                       = new Runnable() {

        @Override
        public void run() {

            // Drops any other queued copy so that at most one poll is pending.
            handler.removeCallbacks(adRetryRunnable);
            if(webViewLoaded && !app.getCurrentActivity().getComponentName().toString().contains("PasscodeUnlockActivity"))
                showAdvertisement();
            else
                handler.postDelayed(adRetryRunnable, 10000);
        }
    };
    /**
     * While true, loadBannerAd returns early; a load failure clears it before the retry.
     */
    protected     boolean               bannerLoaded                          = false;
    /**
     * True after a rewarded ad finishes loading and false again once the user is rewarded;
     * isRewardActive requires it.
     */
    private       boolean               rewardGranted                         = false;

    /**
     * Only page selection matters: it records the index for getTabIndex and the fragment for back
     * handling.
     */
    ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            currentTabIndex = position;
            // The fragment the adapter returns for this position becomes the back-press handler.
            currentFragment = pagerAdapter.getItem(position);

        }
    };
    /**
     * Set by onSdkInitialized; loadBannerAd does nothing until it is true.
     */
    public boolean sdkInitialized = false;
    public boolean ready;

    /**
     * Called once from onCreate after the layout is inflated. setupPager runs before
     * setupBottomNav so the adapter exists when the posted first-page selection reads it.
     * setupBadges must finish before any updateBadge call.
     */
    private void initialize() {

        setupHook();
        registerNotificationReceiver();
        setupPager();
        setupBottomNav();
        setupBadges();
        // BIND_AUTO_CREATE creates the service if needed; the static field is filled later in the
        // callback, not here.
        bindService(new Intent(this, DownloadTaskService.class), downloadConnection, Context.BIND_AUTO_CREATE);
        downloadBound = true;
        bindService(new Intent(this, UploadTaskService.class), uploadConnection, Context.BIND_AUTO_CREATE);
        uploadBound = true;
        app.setMainActivity(this);
        requestMediaPermissions();
        fetchAdvertisingId();
        // Device registration gates the rest of startup, because onNewUser runs only after the
        // server reports a session.
        checkDeviceRegistered();
        // The agreement dialog keeps appearing on each launch until accepted. Accepting stores
        // key_user_agreement, and declining finishes the activity.
        if(!PrefUtils.getBoolean(appContext, "share_pref", "key_user_agreement", false))
            showUserAgreement();
    }

    private void unbindServices() {
        if(downloadBound) { unbindService(downloadConnection); downloadBound = false;}
        if(uploadBound) { unbindService(uploadConnection);uploadBound = false;}
    }
    private void dismissAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
    }

    private void setupBadges() {
        historyBadge = binding.bottomNavigation.getOrCreateBadge(R.id.nav_menu_history);
        // Limits the history count to two characters, so larger numbers are shown abbreviated by
        // the badge.
        historyBadge.setMaxCharacterCount(2);
        uploadBadge = binding.bottomNavigation.getOrCreateBadge(R.id.nav_menu_upload);
        // The other three badges start hidden, and updateBadge turns them on and off.
        uploadBadge.setVisible(false);
        downloadBadge = binding.bottomNavigation.getOrCreateBadge(R.id.nav_menu_download);
        downloadBadge.setVisible(false);
        settingBadge = binding.bottomNavigation.getOrCreateBadge(R.id.nav_menu_setting);
        settingBadge.setVisible(false);

    }

    private void setupBottomNav() {
        binding.bottomNavigation.setLabelVisibilityMode(2);
        binding.bottomNavigation
               .setOnItemSelectedListener(item -> onNavItemSelected(item));
        binding.viewPager
               .registerOnPageChangeCallback(pageChangeListener);
        // Posted so it runs after layout. It marks page 0 selected, which sets currentFragment
        // before the user taps any tab.
        binding.viewPager.post(this::selectFirstPage);
    }

	private void setupPager() {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());
		// Swiping is off, so pages change only through the bottom navigation.
		binding.viewPager.setUserInputEnabled(false);
		// With four pages and a limit of 3, every tab's fragment stays alive once created.
		binding.viewPager.setOffscreenPageLimit(3);
		binding.viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
	}

    /**
     * The server reply arrives in ResponseListener, which hands the message to
     * handleGuideResponse.
     */
    private void showGuideDialog() { ServerApi.getInstance(appContext, new ResponseListener(this)).getGuideAppInfo(); }

    /**
     * AppLovin calls this when its initialization completes; both ad loaders depend on
     * sdkInitialized being set first.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        sdkInitialized = true;
        loadBannerAd();
        loadRewardedAd();
    }

    /**
     * Maps menu items to page indices: download 0, upload 1, history 2, setting 3. It always
     * returns true, so the tapped item is shown as selected.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int index; if (item.getItemId() == R.id.nav_menu_download)
            index = 0; else if (item.getItemId() == R.id.nav_menu_upload) index = 1;
		else if (item.getItemId() == R.id.nav_menu_history) index = 2;
		else if (item.getItemId() == R.id.nav_menu_setting) index = 3;
		else index = -1;
		currentTabIndex = index;
		binding.viewPager.setCurrentItem(index, false);
		return true;
    }

    private void selectFirstPage() {
		// Sets currentTabIndex and currentFragment for page 0 without moving the pager.
		pageChangeListener.onPageSelected(0);
	}

	private void registerNotificationReceiver() {
        secondaryReceiver = new BroadcastReceiver() {
            private void registerToken(String fcmToken) {
                ServerApi.getInstance(appContext, MainActivity.this).registerPushToken(fcmToken);
            }

            @Override
			public void onReceive(Context context, Intent intent) {
				// Only the four actions added to the filter below reach this receiver; it ignores
				// any other action.
				if(intent == null) return;
				String action = intent.getAction();
				switch (action) {
					case "quadedex.apps.movieshareplus.fcm.token.changed.action":
						Bundle bundle = intent.getExtras();
						if(bundle == null) return;
						String fcmToken = bundle.getString("fcm_token");
						if(TextUtils.isEmpty(fcmToken)) return;
						// The 10 ms delay moves the server call off onReceive and onto a later
						// turn of the handler.
						handler.postDelayed(() -> registerToken(fcmToken), 10);
						break;
					case "quadedex.apps.movieshareplus.show.ad.web.view":
						showAdvertisement();
						break;
					case "quadedex.apps.movieshareplus.request.guideapp":
						// The flag must be set first, because checkGuideApp only schedules the
						// guide request while it is true.
						PrefUtils.putBoolean(appContext, "share_pref", "guide_app_must_check", true);
						checkGuideApp();
						break;
                    case "quadedex.apps.movieshareplus.new.device.register":
                        // Re-initializes only when a session exists; onNewUser sends this
                        // broadcast after registration.
                        if(!TextUtils.isEmpty(app.getSessionId()))
                            app.initManager();
                        break;
				}

			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("quadedex.apps.movieshareplus.fcm.token.changed.action");
		intentFilter.addAction("quadedex.apps.movieshareplus.show.ad.web.view");
		intentFilter.addAction("quadedex.apps.movieshareplus.request.guideapp");
		intentFilter.addAction("quadedex.apps.movieshareplus.new.device.register");
        // On Android 13 and later the receiver is not exported, so only this app can reach it.
        // Older versions instead require senders to hold RECEIVER_PERMISSION.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(secondaryReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        else
    		registerReceiver(secondaryReceiver, intentFilter, MovieShareApplication.RECEIVER_PERMISSION, null);
	}

    private void sendFcmToken(String fcmToken) {
        ServerApi.getInstance(appContext, MainActivity.this).registerPushToken(fcmToken);
    }

    /**
     * Failed tasks and empty tokens are dropped; otherwise the token goes to the server 10 ms
     * later through the handler.
     */
    private void onFcmTokenResult(@NonNull Task<String> task) {
        if (!task.isSuccessful()) return;
        String fcmToken = task.getResult();
        if(TextUtils.isEmpty(fcmToken)) return;
        this.handler.postDelayed(() -> sendFcmToken(fcmToken), 10);
    }

    /**
     * Any exception while starting the token request is logged and swallowed, and no retry
     * follows.
     */
    private void requestFcmToken() {
        try { FirebaseMessaging.getInstance().getToken()
                               .addOnCompleteListener(this::onFcmTokenResult);
        } catch (Exception e) { e.printStackTrace(); }
	}

	private void checkDeviceRegistered() {
        // A result of -2 means this process already holds a session, for example after the
        // activity was recreated.
        int result = ServerApi.getInstance(appContext, this).registerNewUser();
        // Any other negative result retries every 5 seconds. A non-negative result waits for the
        // server's NEW_USER reply in onMessage, or for onError, which also retries after 5
        // seconds.
        if (result == -2) {
            onNewUser();
        } else if (result < 0) {
            handler.postDelayed(this::checkDeviceRegistered, 5000);
        }
	}

    private void handleIntent(Intent intent) {
        if(intent == null || intent.getAction() == null) return;
        // Only the two notification actions are handled. Intents relaunched from the recent-apps
        // list are skipped so an old notification is not replayed.
        if(!intent.getAction().equals("MSP_OPEN_NOTIFICATION_INTENT") && !intent.getAction().equals("NotificationToMain"))
            return;
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return;
        if(consumedIntent) return;
        // The flag is set before the extras are checked, so even an intent without "type" counts
        // as handled.
        consumedIntent = true;
        Bundle extras = intent.getExtras();
        if(extras == null || !extras.containsKey("type"))return;
        String pushMessage = "", pushAction = "", passwordHid = "", pushType = "";
		int externalLink  = 0, badgeCount = 0,   pointCount = 0;
		// Numeric extras may arrive as strings or ints, so they go through String.valueOf before
		// parsing; "1" and 1 both give 1.
		for(String key: extras.keySet()){
            switch(key) {
                case "type":	pushType		=	extras.getString(key);	break;
                case "external":externalLink	=	Integer.parseInt(String.valueOf(extras.get(key)));		break;
                case "url":		pushAction		=	extras.getString(key);	break;
                case "key":		badgeCount		=	Integer.parseInt(String.valueOf(extras.get(key)));		break;
                case "point":	pointCount		=	Integer.parseInt(String.valueOf(extras.get(key)));		break;
                case "message":	pushMessage		=	extras.getString(key);	break;
                case "password":passwordHid		=	extras.getString(key);	break;
            }
        }
        // For example, a url of "page?id=5" with external 1 becomes "page?id=5&target=_external",
        // which the "400" case below opens externally.
        if (externalLink == 1) pushAction += "&target=_external";

        // A zero count leaves the stored app values unchanged.
        if (badgeCount != 0) app.setCount(badgeCount);
		if (pointCount != 0) app.setState(pointCount);

        // Types 2, 100 and 500 show a plain alert. 400 opens a URL, 1 refreshes or prompts and
        // lights the settings badge, and 600 opens the follow search screen.
        switch (pushType) {
			case "2":
            case "100":
            case "500":
                showAlertDialog(getResources().getString(R.string.string_notification), pushMessage, R.drawable.alert_notice);
        		break;
            case "400":
				if (TextUtils.isEmpty(pushAction)) return;
				// Without a session the URL is saved with setLastMessage, and onNewUser opens it
				// after registration.
				if (!TextUtils.isEmpty(app.getSessionId())) {
					// Setting debug mode here keeps onNewUser from opening a stored last message a
					// second time.
					app.setDebugMode(true);
					if (pushAction.endsWith("target=_external")) BitmapUtils.openExternalLink(this, pushAction);
					else {
						Intent webIntent = new Intent(this, NotificationActivity.class);
						webIntent.putExtra("web_view_url", pushAction);
						startActivity(webIntent);
					}
				} else app.setLastMessage(pushAction);
				break;
			case "1":
				if (app.isQaViewActive()) sendBroadcast(new Intent("quadedex.apps.movieshareplus.refresh.qa.view"));
				else{
					// Only onNegative opens WebViewActivity with web_view_type 1; onPositive just
					// closes the dialog.
					showConfirmDialog(getString(R.string.string_notification), pushMessage, getString(R.string.string_cancel), getString(R.string.string_confirm_now), R.drawable.alert_notice, new TwoButtonMessageDialog.TwoButtonListener() {

						@Override
						public void onPositive(int which) {

                            dismissConfirmDialog();
						}

						@Override
						public void onNegative(int which) {

                            dismissConfirmDialog();
							Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
							intent.putExtra("web_view_type", 1);
							startActivity(intent);
						}
					}, -1);
				}
				// Index 3 is the settings badge; it is lit whether the QA view was refreshed or
				// the dialog was shown.
				updateBadge(3, 1);
				break;
			case "600":
				Intent followIntent = new Intent(this, FollowSearchActivity.class);
				// "password" is filled from the notification's "password" value, and
				// "password_hid" from its "url" value, as parsed above.
				followIntent.putExtra("password", passwordHid);
				followIntent.putExtra("password_hid", pushAction);
				startActivity(followIntent);
				break;
		}

	}

	/**
	 * Runs once the server reports a session, reached from checkDeviceRegistered or from
	 * onMessage("NEW_USER").
	 */
	private void onNewUser() {
        // When server parameter para132 is 1, the method throws here and none of the steps below
        // run.
        if(app.getInt("para132", 0) == 1) throw new RuntimeException("App crashes by server parameter!!!");
        // This activity's own receiver picks up the broadcast and calls app.initManager, since a
        // session now exists.
        sendBroadcast(new Intent("quadedex.apps.movieshareplus.new.device.register"));
		requestFcmToken();
        openPanel();
        // Starts the 10-second advertisement poll and posts to the para28 URL.
        loadWebViewPost();
		initAds();
		// getRewardStatus is parsed as an int, and any positive value lights the settings badge.
		if(Integer.parseInt(app.getRewardStatus()) > 0) updateBadge(3, 1);  // set the badge for the new user.
		if(app.getInt("para17", 0) == 1) showUpdateDialog();
        if(app.getInt("para102", 0) == 1) {
			PrefUtils.putBoolean(appContext, "share_pref", "guide_app_must_check", true);
			checkGuideApp();
		}
        // Opens a URL saved by a notification that arrived before registration, unless a
        // notification already opened one directly (debug mode).
        if(!TextUtils.isEmpty(MovieShareApplication.getInstance().getLastMessage()) && !MovieShareApplication.getInstance().isDebugMode()){
            if (MovieShareApplication.getInstance().getLastMessage().endsWith("target=_external")) BitmapUtils.openExternalLink(this, MovieShareApplication.getInstance().getLastMessage());
            else{
                Intent intent = new Intent(appContext, NotificationActivity.class);
                intent.putExtra("web_view_url", MovieShareApplication.getInstance().getLastMessage());
                startActivity(intent);
            }
        }
	}

	/**
	 * Returns early while the dialog is already showing. The dialog is tied to the parent activity
	 * when this one is embedded.
	 */
	private void showUserAgreement() {
		try {
			Dialog agreementDialog = this.agreementDialog;
			if(agreementDialog != null && agreementDialog.isShowing()) return;
            this.agreementDialog = new UserAgreementDialog(getParent() == null? this : getParent(),
					R.style.MainTheme_Dialog, "", getString(R.string.url_user_agreement),
					"", "", new UserAgreementDialog.AgreementListener() {
                        @Override
                        public void onAccept() {
                            dismissAgreementDialog();
                            PrefUtils.putBoolean(appContext, "share_pref", "key_user_agreement", true);
                        }

                        @Override
                        public void onDecline() {
                            dismissAgreementDialog();
                            finish();
                        }
                    });
			this.agreementDialog.show();
			// Once shown, the dialog is stretched to the full screen width and centered.
			int[] screen_size = BitmapUtils.getScreenSize(this);
            Window window = this.agreementDialog.getWindow(); if (window == null) return;
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screen_size[0]; window.setAttributes(params); window.setGravity(Gravity.CENTER);
		} catch (Exception e) {	e.printStackTrace(); }
	}

    /**
     * The advertising ID lookup runs on a background thread; the result is stored under user_aid
     * on the main thread, and only when non-empty.
     */
    private void fetchAdvertisingId() {
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null; String adId = null;
                try {	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                }catch (Exception e) { e.printStackTrace(); }
                // When the lookup failed, adInfo is null, the NullPointerException is caught and
                // adId stays null, so nothing is stored.
                try { adId = adInfo.getId(); } catch (NullPointerException e) { e.printStackTrace(); }
                return adId;
            }
            @Override
            protected void onPostExecute(String adId) {
                if (!TextUtils.isEmpty(adId))
                    PrefUtils.putString(appContext, "share_pref", "user_aid", adId);
            }
        }.execute();
    }

    /**
     * Needs both a session and the guide_app_must_check flag, and the request runs 3 seconds
     * later. The flag is cleared only by a complete response in handleGuideResponse, so a failed
     * request leaves it set.
     */
    protected void checkGuideApp() {
        if(TextUtils.isEmpty(app.getSessionId())) return;
        if(PrefUtils.getBoolean(appContext, "share_pref", "guide_app_must_check", false))
            handler.postDelayed(this::showGuideDialog, 3000);
    }

    public void loadBannerAd() {
        // Each guard returns silently: no container, a banner already loaded, no session, an empty
        // para124 unit, or an uninitialized SDK. onSdkInitialized calls this again once the SDK is
        // ready.
        if(adContainer == null || bannerLoaded || TextUtils.isEmpty(app.getSessionId())) return;
        if(TextUtils.isEmpty(app.getString2("para124", "ca-app-pub-0000000000000000/0000000000")))  return;
        if (!sdkInitialized) return;

        bannerAdView = new MaxAdView(app.getString2("para124", "ca-app-pub-0000000000000000/0000000000"), this);

        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override public void onAdLoaded(final MaxAd maxAd) {
                // The banner is attached only when this activity is in front; otherwise it loads
                // but is not placed in the container.
                if(app.getCurrentActivity().getComponentName().toString().contains("MainActivity")) {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerAdView);
                }
                bannerLoaded = true;
                // The banner is shown only when a session exists and para1 is 1, the default.
                if(TextUtils.isEmpty(app.getSessionId()))
                    bannerAdView.setVisibility(View.GONE);
                else
                    if(app.getInt("para1", 1) == 1)
                        bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                bannerLoaded = false;
                // Retry loading the banner after 3 seconds
                handler.postDelayed(this::reloadBanner, 3000);
            }

            @Override public void onAdClicked(final MaxAd maxAd) {}
            @Override public void onAdDisplayed(final MaxAd maxAd) {}
            @Override public void onAdHidden(final MaxAd maxAd) {}
            @Override public void onAdExpanded(final MaxAd maxAd) {}
            @Override public void onAdCollapsed(final MaxAd maxAd) {}
            @Override public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {}
            // Clears the container and re-enters loadBannerAd, which checks every guard again, so
            // retries stop once the session or SDK state makes them fail.
            private void reloadBanner() {
                adContainer.removeAllViews();
                loadBannerAd();
            }
        });

        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        bannerAdView.setExtraParameter("adaptive_banner", "true");
        // The banner starts hidden, and onAdLoaded decides whether to show it.
        bannerAdView.setVisibility(View.GONE);
        bannerAdView.loadAd();
    }

    public void loadRewardedAd() {
        // An empty para127 unit skips rewarded ads entirely, leaving rewardedAd null.
        if(TextUtils.isEmpty(app.getString2("para127", ""))) return;
        rewardedAd = MaxRewardedAd.getInstance( app.getString2("para127", ""), this );
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override public void onAdDisplayed(final MaxAd ad) {}
            // After a display failure or a dismissal, the next ad is loaded so one is ready for
            // the next request.
            @Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error) { rewardedAd.loadAd(); }
            @Override public void onAdHidden(final MaxAd ad) { rewardedAd.loadAd(); }
            @Override public void onAdClicked(final MaxAd ad) {}
            @Override public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Once the user has been rewarded, isRewardActive returns false until another ad
                // loads, and listeners get reward_status 1.
                rewardGranted = false;
                Intent intent = new Intent("quadedex.apps.movieshareplus.reward.ad.status");
                intent.putExtra("reward_status", 1);
                sendBroadcast(intent);
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // A ready ad sets the flag, lights the settings badge and broadcasts reward_status
                // 0.
                rewardGranted = true;
                updateBadge(3, 1);
                Intent intent = new Intent("quadedex.apps.movieshareplus.reward.ad.status");
                intent.putExtra("reward_status", 0);
                sendBroadcast(intent);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Retry loading the rewarded ad after 3 seconds
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, 3000 );
            }
        } );

        // Load the first ad
        rewardedAd.loadAd();
    }

    public WebView getWebView() {	return webView; }

    public int getTabIndex() {	return currentTabIndex; }

    /**
     * True when a rewarded ad is loaded and the stored end time has passed. For example,
     * setRewardRemainTime(3600) at second 1000 stores 4600, and until second 4601 this returns
     * false.
     */
    public boolean isRewardActive() {
        if (rewardedAd == null) return false;
		long remainTime = PrefUtils.getLong(appContext, "share_pref", "rewarded_remain_time", 0);
        long currentTime = System.currentTimeMillis()/1000;
        return rewardGranted && (currentTime > remainTime);
	}

    public Bitmap getBitmap() { return bitmap;}

    protected void dismissUpdateDialog() {
        if (updateDialog != null) { updateDialog.dismiss(); updateDialog = null;
        }
    }

    /**
     * Called from onNewUser; when initialization finishes, onSdkInitialized loads the banner and
     * rewarded ads.
     */
    public void initAds() {
        AppLovinSdk.getInstance(appContext).setMediationProvider("max");
        AppLovinSdk.initializeSdk(appContext, this::onSdkInitialized);

    }

    @Override
    public void onMessage(String action, String message) {
        // Only the NEW_USER reply to registerNewUser is acted on here; other actions are ignored.
        if ("NEW_USER".equals(action)) onNewUser();
    }

    public void setupHook() {}

    @Override
    public void handleStatusCode(int statusCode) {
    	super.handleStatusCode(statusCode);
    }
    
    public void loadWebViewPost() {
        // The poll is scheduled even when para28 is empty. In that case webViewLoaded stays false,
        // so adRetryRunnable keeps re-posting every 10 seconds.
        handler.postDelayed(adRetryRunnable, 10000);
        String afName = app.getString2("para28", "");
        if(TextUtils.isEmpty(afName)) return;
        webView = new WebView(getApplicationContext());
        // ParamBuilder is a shared singleton, so it is cleared before the session, region and
        // version are added.
        ParamBuilder.getInstance().clear();
        ParamBuilder.getInstance().add("para1", app.getSessionId());
        ParamBuilder.getInstance().add("para2", app.getRegion());
        ParamBuilder.getInstance().add("version", app.getVersionName());
        try{
            // The built parameters are URL-encoded, prefixed with "param=", passed through
            // Base64Util.encode and posted as the body to the para28 URL from an off-screen
            // WebView. Any exception is swallowed, leaving webViewLoaded false.
            String paramStr = "param=" + URLEncoder.encode(ParamBuilder.getInstance().build(), "UTF-8");
            final byte[] encodedParamStr= Base64Util.encode(paramStr,"BASE64");
            webView.postUrl(afName, encodedParamStr);
            webViewLoaded = true;
        }catch (Exception e){ }
    }
    
    /**
     * Index 0 is download, 1 upload, 2 history (also showing the number) and 3 settings; other ids
     * are ignored. The badges exist only after setupBadges has run.
     */
    public void updateBadge(int id, int badgeCount) {
		switch(id){
			case 0:	downloadBadge.setVisible(badgeCount > 0);	break;
			case 1: uploadBadge.setVisible(badgeCount > 0);		break;
			case 2:
                if(badgeCount > 0) {
                    historyBadge.setVisible(true);
                    historyBadge.setNumber(badgeCount);
                }
                else historyBadge.setVisible(false);
				break;
			case 3: settingBadge.setVisible(badgeCount > 0);	break;
		}
	}

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // The default back behavior runs only when the current fragment is not a BackHandler, or
        // when it declines the press.
        if (!(currentFragment instanceof BackHandler) || !((BackHandler) currentFragment).handleBackPress())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics starts before super.onCreate.
        Analytics.init(this);
        super.onCreate(savedInstanceState);
        // Restoring the flag keeps a recreated activity from replaying the same notification
        // intent.
        if (savedInstanceState != null)
            consumedIntent = savedInstanceState.getBoolean(consumedIntentKey);

        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initialize();
        handleIntent(getIntent());
    }

    @Override protected void onDestroy() {
        app.syncManager();
        // Cancels every pending retry and post, so none run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (bannerAdView != null) bannerAdView.destroy();
        unbindServices();
        super.onDestroy();
    }

    @Override
    public void onError(String action, String message) {
        // A registration error retries after 5 seconds, the same as a negative result from
        // registerNewUser.
        if ("NEW_USER".equals(action)) {
            handler.postDelayed(this::checkDeviceRegistered, 5000);
        } else {
            super.onError(action, message);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof BackHandler && ((BackHandler) currentFragment).handleBackPress()) return true;
            // For example, a press at 10,000 ms shows the toast. A press at 12,000 exits because
            // 12,500 > 12,000, but one at 13,000 would show the toast again.
            boolean isBackBtnTwicePressed = (lastBackPressTime + 2500 > System.currentTimeMillis());
            if(isBackBtnTwicePressed) {finish();System.exit(0);}
			else {
                BitmapUtils.showToast(appContext, getString(R.string.string_app_exit), Toast.LENGTH_SHORT); lastBackPressTime = System.currentTimeMillis();}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, and the flag is reset because this is a
        // fresh notification.
        setIntent(intent);
        consumedIntent = false;
        handleIntent(intent);
    }

	@Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(consumedIntentKey, consumedIntent);
    }

    /**
     * The response is split on three tabs, and its third part on two tabs into at least seven
     * fields. Index 1 is the title, 2 the message, 3 the URL, 4 the right button, 5 the left
     * button and 6 the numeric version. The left button becomes the dialog's yes label and the
     * right button its no label.
     */
    protected void handleGuideResponse(String response) {
		String[] pInfo = response.split("\t\t\t", -1);
		String info = pInfo[2];
        if(TextUtils.isEmpty(info)) return;
        String[] infos = info.split("\t\t", -1);
        if (infos.length < 7) return;
        PrefUtils.putBoolean(appContext, "share_pref", "guide_app_must_check", false);

        String szDialogTitle	= infos[1];
        String szDialogInfo	    = infos[2];
        pendingUrl				= infos[3];
        String szVersionNo		= infos[6];
        String szRightButton	= infos[4];
        String szLeftButton	    = infos[5];
        PrefUtils.putInt(appContext, "share_pref", "guide_app_version", Integer.parseInt(szVersionNo));
        showNoticeDialog(szDialogTitle, szDialogInfo, szLeftButton, szRightButton);
	}

    /**
     * Stores the end time in seconds: calling it with 60 at second 1000 stores 1060.
     */
    public void setRewardRemainTime(int amount) {
        long currentTime = (System.currentTimeMillis()/1000);
        long re = currentTime + amount;
        PrefUtils.putLong(appContext,"share_pref","rewarded_remain_time",re);
    }

    public void setBitmap(Bitmap bitmap) {		this.bitmap = bitmap;	}
    
    /**
     * Returns when isAdsAllowed is true. The preference key is the text after the last "?" in the
     * para28 URL, so "page?abc" checks the flag "abc". A URL containing "target=_external" opens
     * outside the app; any other opens AdvertisingActivity.
     */
    public void showAdvertisement() {
        if(app.isAdsAllowed()) return;
        String afName = app.getString2("para28", "");
        if(TextUtils.isEmpty(afName)) return;
        String name = "";
        if(afName.contains("?") && (afName.lastIndexOf("?") < afName.length()-1))
            name = afName.substring(afName.lastIndexOf("?") + 1);
        if(PrefUtils.getBoolean(appContext, "share_pref", name, false)) return;
        if(!webViewLoaded) return;
        if(afName.contains("target=_external")) BitmapUtils.openExternalLink(this, afName);
        else startActivity(new Intent(appContext, AdvertisingActivity.class));
    }

    /**
     * Only one notice dialog is shown at a time; the negative button also opens pendingUrl. The
     * width is the screen width minus 10 pixels.
     */
    protected void showNoticeDialog(String title, String message, String yesButton, String noButton) {
		try {
			Dialog updateDialog = this.updateDialog;
			if(updateDialog != null && updateDialog.isShowing()) return;
            HtmlMessageDialog.HtmlDialogListener listener = new HtmlMessageDialog.HtmlDialogListener() {
                @Override public void onPositive() { dismissUpdateDialog(); }

                @Override public void onNegative() {
                    dismissUpdateDialog(); openPendingUrl();
                }
            };
            this.updateDialog = new HtmlMessageDialog(this, getParent() == null? this: getParent(),
					R.style.MainTheme_Dialog, title, message, yesButton, noButton, listener);

			this.updateDialog.setCancelable(true);
			this.updateDialog.show();
            int[] screenSize = BitmapUtils.getScreenSize(this);
            Window window = this.updateDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screenSize[0] - 10; window.setAttributes(params); window.setGravity(Gravity.CENTER);
		} catch (Exception e) { e.printStackTrace(); }
	}

    /**
     * Shows the ad only when it has finished loading; otherwise nothing happens.
     */
    public void showRewardedAd() {
        if (rewardedAd == null) return;
        if (rewardedAd.isReady()) rewardedAd.showAd();
    }

    protected void openPendingUrl() {
        // URLs of five characters or fewer are ignored. Ones ending in "target=_external" open
        // outside the app, and others open in NotificationActivity.
        if(TextUtils.isEmpty(pendingUrl) || pendingUrl.length() <=5) return;
        if (pendingUrl.endsWith("target=_external")) BitmapUtils.openExternalLink(this, pendingUrl);
		else {
            Intent webIntent = new Intent(MainActivity.this, NotificationActivity.class);
            webIntent.putExtra("web_view_url", pendingUrl);
            startActivity(webIntent);
        }
    }

}
