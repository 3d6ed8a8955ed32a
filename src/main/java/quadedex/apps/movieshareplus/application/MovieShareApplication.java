/*
 * Holds the process-wide state of the app in one Application subclass that every screen reaches
 * through the static getInstance. onCreate runs first and fills in the version, the display
 * language and a device identifier, then starts analytics, the local database, the storage
 * folders, emulator detection, the notification channel and ads. Other code then shares the fields
 * set here: billing, the current screens, the upload and pack lists, and a key-value map of extras
 * that the typed getters and isAdsAllowed read. buildApiUrl, getUserAgent and getDeviceDescription
 * build descriptive strings from the same device data, and computeHmac signs the device
 * identifier.
 */
package quadedex.apps.movieshareplus.application;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.Category;
import app.model.Movie;
import app.model.Source;

import security.SecurityHelper;

import app.database.MovieShareDb;
import app.media.FileManager;
import app.media.PrefUtils;
import media.EmulatorDetector;

import app.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import setup.AppSetup;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;

import base.BaseApplication;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.download.DownloadingActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.activity.upload.UploadingActivity;

public class MovieShareApplication extends BaseApplication {

    /**
     * Assigned in onCreate right after super.onCreate, so getInstance returns null before that.
     */
    private static MovieShareApplication instance;
    // Declared in the manifest: below API 33 a receiver registered with it takes broadcasts from
    // this app alone.
    public static final String RECEIVER_PERMISSION = "quadedex.apps.movieshareplus.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    // HMAC key bytes; each byte is XOR-ed with 0x03 before use
    private final byte[] keyBytes = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };
    /**
     * Fixed when the object is built, for example "Android 14", and used in buildApiUrl,
     * getUserAgent and getDeviceDescription.
     */
    private final String osVersion = "Android " + Build.VERSION.RELEASE;
    /**
     * Replaced in onCreate by the display name of the default locale's language, such as
     * "English", so "ja" only holds until then.
     */
    private String language = "ja";
    /**
     * Set in onCreate to the ANDROID_ID, or to a random number if that is empty, and then given
     * the suffix "msp". getUid returns it and computeHmac signs it.
     */
    private String deviceId = "";
    private String sessionId = "";
    private String region = "";
    private String versionName = "";
    private String versionCode = "";
    private boolean premium = false;
    private boolean initialized = false;
    private Movie helper;
    private BillingManager manager;
    private FirebaseAnalytics analytics;
    private String myTag;
    private int count;

    private String rewardStatus = "0";
    private int state;

    /**
     * Empty until priceList() first runs and puts in the default list.
     */
    private String priceList = "";
    private String linkPassword;
    private String secret;
    /**
     * Completion callback for MobileAds.initialize. It ignores the status, so ads are marked ready
     * only when some other code calls setAdsReady.
     */
    private static void onAdsInitialized(InitializationStatus status) {

    }

    /**
     * Upper-cases only the first character and leaves the rest as it is. Null or "" returns "",
     * and a string that already starts upper-case comes back unchanged.
     */
    private String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
    /**
     * Seeds Random with the current time and keeps the remainder modulo 1000000 as a decimal
     * string. If that throws, the clock in milliseconds modulo 1000000 is used instead.
     */
    private String generateRandomId() {
        try {
            Random random = new Random(System.currentTimeMillis());
            return "" + (Math.abs(random.nextInt()) % 1000000);
        }
        catch (Exception e) {
            e.printStackTrace();
            return "" + (System.currentTimeMillis() % 1000000);
        }
    }
    public static MovieShareApplication getInstance() {
        return instance;
    }
    public ArrayList<Category> getUploadItems() {
        return uploadItems;
    }
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Always builds a new BillingManager and drops any earlier one without ending its connection.
     */
    public void initManager() {
        manager = new BillingManager(this);
    }

    /**
     * Ends the billing connection but keeps the reference, so getManager then returns this same
     * object instead of creating a new one.
     */
    public void syncManager() {
        if (manager != null) {
            manager.endConnection();
        }

    }

    public void setAdsReady(boolean adsReady) {
        this.adsReady = adsReady;
    }

    public void setHelper(Movie helper) {
        this.helper = helper;
    }
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
    public void setCachedGuideVersion(int guideVersion) {
        cachedGuideVersion = guideVersion;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    private Activity currentActivity;
    private int cachedGuideVersion = 0;
    private int limit;
    private MainActivity mainActivity;
    private String lastMessage = "";
    /**
     * Does nothing before onCreate has set analytics. The event is sent without parameters.
     */
    public void logAnalyticsEvent(String eventName) {
        if (analytics != null) {
            analytics.logEvent(eventName, null);
        }
    }
    /**
     * Shared key-value store written by putInt and putString and read by getInt, getString2,
     * getJsonArray and isAdsAllowed. A later put under the same key overwrites the earlier value,
     * whatever its type.
     */
    private Map<String, Object> extras = new HashMap<>();

    private boolean debugMode = false;
    private boolean adsReady = false;

    private ArrayList<Category> uploadItems;
    private ArrayList<Source> packItems;

    public String getLinkPassword() {
        return linkPassword;
    }
    public String getSecret() {
        return secret;
    }
    /**
     * The null check matters only if extras were ever cleared, because the field starts as an
     * empty map. Any failure from put is printed and swallowed.
     */
    public void putInt(String key, int value) {
        if (extras == null) {
            return;
        }
        try {
            extras.put(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void putString(String key, String value) {
        if (extras == null) {
            return;
        }
        try {
            extras.put(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Prefixes the manufacturer unless the model already starts with it. The check is
     * case-sensitive: manufacturer "acme" with model "X1" gives "Acme X1", while "Acme" with "Acme
     * X1" gives "Acme X1" without a doubled name.
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Creates an empty Movie on first use, so callers never get null here.
     */
    public Movie getHelper() {
        if (helper == null) {
            helper = new Movie();
        }
        return helper;
    }
    /**
     * Takes the larger of the in-memory value and the one stored under "guide_app_version" in
     * "share_pref". A value set with setCachedGuideVersion can raise the result but never lower
     * the stored one.
     */
    public int getGuideVersion() {
        int guideVersion = Math.max(cachedGuideVersion, PrefUtils.getInt(getInstance(), "share_pref","guide_app_version", 0));
        return guideVersion;
    }
    /**
     * Joins five comma-separated fields: device model, OS version, locale, "rv" plus version code,
     * and "zone=" plus the command's number. For example, GET_PARA gives "Acme X1,Android
     * 14,en_US,rv57,zone=474".
     */
    public String buildApiUrl(String cmd) {
        String version = "rv";
        return getDeviceModel()
                + "," + osVersion
                + "," + getLocale().toString()
                + "," + version + getVersionCode()
                + "," + "zone=" + getApiUrl(cmd);

    }
    /**
     * Maps a command name to a fixed number with a case-sensitive exact match. Any unknown name,
     * and also null, falls through to the same value as NEW_USER.
     */
    private int getApiUrl(String cmd) {
        // Default returned when no branch below matches.
        int code = 237;
        if ("NEW_USER".equals(cmd)) {
            code = 237;
        }
        else if ("GET_PARA".equals(cmd)) {
            code = 474;
        }
        else if ("IMAGE_DOWNLOAD".equals(cmd)) {
            code = 948;
        }
        else if ("THUMB_DOWNLOAD".equals(cmd)) {
            code = 1185;
        }
        else if ("GET_PWD_KEY_STATUS".equals(cmd)) {
            code = 1896;
        }
        else if ("CHECK_PASSWORD".equals(cmd)) {
            code = 2133;
        }
        else if ("REGIST_PUSH_TOKEN".equals(cmd)) {
            code = 3081;
        }
        else if ("INCRE_DOWNLOAD".equals(cmd)) {
            code = 3318;
        }
        else if ("GET_GUIDE_APP_INFO".equals(cmd)) {
            code = 3555;
        }
        else if ("ADD_MESSAGE".equals(cmd)) {
            code = 4503;
        }
        else if ("DOWNLOAD_MESSAGE".equals(cmd)) {
            code = 4740;
        }
        else if ("SET_USER_ANONYMITY".equals(cmd)) {
            code = 4977;
        }
        else if ("GET_NEW_PWD_URL".equals(cmd)) {
            code = 5214;
        }
        else if ("IMG_STATUS_AND_DOWNS".equals(cmd)) {
            code = 5451;
        }
        else if ("BUY_KEY_RESULT_V2".equals(cmd)) {
            code = 5688;
        }
        else if ("SET_PACK_KEY_TIME".equals(cmd)) {
            code = 6399;
        }
        else if ("DEL_PACK_ITEM".equals(cmd)) {
            code = 6636;
        }
        else if ("DEL_UPLOAD_PACK_ARRAY".equals(cmd)) {
            code = 7110;
        }
        else if ("SEND_NOTICE".equals(cmd)) {
            code = 8769;
        }
        else if ("SUBSCRIBE_USER".equals(cmd)) {
            code = 9480;
        }
        else if ("SHOW_PACK".equals(cmd)) {
            code = 9954;
        }
        else if ("UPLOAD_START".equals(cmd)) {
            code = 10191;
        }
        else if ("UPLOAD_ITEM".equals(cmd)) {
            code = 10428;
        }
        else if ("UPLOAD_END".equals(cmd)) {
            code = 10665;
        }
        else if ("UPLOAD_CANCEL".equals(cmd)) {
            code = 10902;
        }
        else if ("ADD_START".equals(cmd)) {
            code = 11139;
        }
        else if ("ADD_ITEM".equals(cmd)) {
            code = 11376;
        }
        else if ("ADD_END".equals(cmd)) {
            code = 11613;
        }
        else if ("ADD_CANCEL".equals(cmd)) {
            code = 11850;
        }
        else if ("S3_UPLOAD_START".equals(cmd)) {
            code = 12087;
        }
        else if ("S3_UPLOAD_END".equals(cmd)) {
            code = 12324;
        }
        else if ("S3_UPLOAD_CANCEL".equals(cmd)) {
            code = 12561;
        }
        else if ("S3_ADD_START".equals(cmd)) {
            code = 12798;
        }
        else if ("S3_ADD_END".equals(cmd)) {
            code = 13035;
        }
        else if ("S3_ADD_CANCEL".equals(cmd)) {
            code = 13272;
        }
        else if ("SET_SUBSCRIBE_PUSH".equals(cmd)) {
            code = 13509;
        }
        else if ("GET_APP_BONUS".equals(cmd)) {
            code = 13746;
        }
        else if ("SET_PURCHASE_TRACK".equals(cmd)) {
            code = 13983;
        }
        else if ("SET_USER_LOG".equals(cmd)) {
            code = 14220;
        }
        else if ("SET_MY_TAG".equals(cmd)) {
            code = 14457;
        }
        else if ("FILE_DOWNLOAD".equals(cmd)) {
            code = 23700;
        }
        return code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Source> getPackItems() {
        return packItems;
    }

    /**
     * Re-creates an empty map if extras is null, so the caller always gets a live map whose
     * changes the typed getters see.
     */
    public Map<String, Object> getExtras() {
        if (extras == null) {
            extras = new HashMap<>();
        }
        return extras;
    }

    public void setUploadItems(ArrayList<Category> uploadItems) {
        this.uploadItems = uploadItems;
    }

    public String getOsName() {
        return "Android";
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * Creates the BillingManager on first use if initManager has not been called.
     */
    public BillingManager getManager() {
        if (manager == null) {
            manager = new BillingManager(this);
        }
        return manager;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPackItems(ArrayList<Source> packItems) {
        this.packItems = packItems;
    }
    public int getState() {
        return state;
    }
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The typed getters return the default when the key is absent, or when the stored value has
     * another type; the ClassCastException is swallowed. A key present with a null value makes
     * getString2 and getJsonArray return null, not the default, while getInt falls back to the
     * default.
     */
    public int getInt(String key, int dv) {
        int value = dv;
        if (extras == null) {
            return value;
        }
        try {
            if (extras.containsKey(key)) {
                value = (int)extras.get(key);
            }
        }
        catch (Exception e) {
        }
        return value;
    }
    public String getString2(String key, String dv) {
        String value = dv;
        if (extras == null) {
            return value;
        }
        try {
            if (extras.containsKey(key)) {
                value = (String)extras.get(key);
            }
        }
        catch (Exception e) {
        }
        return value;
    }
    public JSONArray getJsonArray(String key, JSONArray defo) {
        JSONArray value = defo;
        if (extras == null) {
            return value;
        }
        try {
            if (extras.containsKey(key)) {
                value = (JSONArray)extras.get(key);
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
    public String getMyTag() {
        return myTag;
    }
    public void setMyTag(String myTag) {
        this.myTag = myTag;
    }
    /**
     * Ads need both conditions. The server flag "para30" must not be 1, and it counts as absent
     * when missing or not an Integer. setAdsReady(true) must also have been called.
     */
    public boolean isAdsAllowed() {
        return getInt("para30",0) != 1 && adsReady;
    }
    public void setRewardStatus(String rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    private DownloadingActivity downloadingActivity = null;
    private UploadingActivity uploadingActivity = null;
    /**
     * Fills in the default list only while the field is null or empty, so any non-empty value
     * already stored is kept.
     */
    private String priceList() {
        if (TextUtils.isEmpty(priceList)) {
            priceList = "1,6,10,30,50,100";
        }
        return priceList;
    }
    public void setDownloadingActivity(DownloadingActivity downloadingActivity) {
        this.downloadingActivity = downloadingActivity;
   }
    public Activity getCurrentActivity() {
        return currentActivity;
    }
    /**
     * True while the screen in front is the Q&A web view (WebViewActivity of type 1).
     */
    public boolean isQaViewActive() {
        return currentActivity instanceof WebViewActivity && currentActivity.getIntent().getIntExtra("web_view_type", 0) == 1;
    }

    public void setLastMessage(String msg) {
        lastMessage = msg;
    }
    public String getLastMessage() {
        return lastMessage;
    }
    public String getRewardStatus() {
        return rewardStatus;
    }
    public void setLinkPassword(String linkPassword) {
        this.linkPassword = linkPassword;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
    /**
     * Looks like "Acme X1 (Android 14;English;Emulator)". The ";Emulator" part appears only after
     * the detector callback has stored true under "is_emulator", so early calls may lack it.
     */
    public String getUserAgent() {
        return getDeviceModel()
            + " (" + osVersion + ";" + language + (PrefUtils.getBoolean(getApplicationContext(), "share_pref", "is_emulator", false) ? ";Emulator" : "") + ")";
    }
    public String getUid() {
        return deviceId;
    }
    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    @Override
    public void onCreate() {
        try {
            // Loads the AsyncTask class on the thread running onCreate before anything else uses
            // it. Any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

        super.onCreate();

        // Init app
        instance = this;
        // Opens the shared database before any other start-up step runs, so later code can use it.
        MovieShareDb.getInstance(this).open();

        analytics = FirebaseAnalytics.getInstance(this);

        // Version
        try {
            // If the package lookup fails, versionName and versionCode stay "", and the analytics
            // properties and buildApiUrl's "rv" field carry that empty value.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = Integer.toString(pi.versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // User
        language = Locale.getDefault().getDisplayLanguage();

        try {
            // A failure here is only printed, and the empty check below then supplies a random
            // identifier instead.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateRandomId();
        }
        // The suffix is added in both cases, so the stored identifier never equals the raw
        // ANDROID_ID or random number.
        deviceId += "msp";
        // Runs after the identifier and language are final, so analytics gets the suffixed
        // identifier and the display-language name.
        analytics.setUserId(deviceId);
        analytics.setUserProperty("version", getVersionName());
        analytics.setUserProperty("version_code", getVersionCode());
        analytics.setUserProperty("lang", language);
        analytics.setUserProperty("model", getDeviceModel());

        try {
            // Folder creation failures are printed and do not stop start-up.
            FileManager.getInstance(this).createDirs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EmulatorDetector detector = EmulatorDetector.getInstance(this);
            // Detection reports through saveEmulatorFlag, which saves the flag later read by
            // getUserAgent.
            detector.detect(MovieShareApplication::saveEmulatorFlag);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        SecurityHelper.getInstance().init(this);
        // Notification channels exist only from API 26. Creating the channel again with the same
        // id on each start does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);

            NotificationChannel channel = new NotificationChannel(channelId, "MSP_FCM",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager =
                    getSystemService(NotificationManager.class);

            manager.createNotificationChannel(channel);
        }
        // Called after instance is set, so the setup code can reach getInstance.
        AppSetup.Companion.initialize(instance, null, false, 4);
        // Started last. Its result is dropped by onAdsInitialized.
        MobileAds.initialize(this, MovieShareApplication::onAdsInitialized);
    }

    /**
     * Stores the flag in preferences so it lasts across restarts, and getUserAgent then reads it
     * from there.
     */
    private static void saveEmulatorFlag(boolean flag) {
        PrefUtils.putBoolean(getInstance(), "share_pref", "is_emulator", flag);
    }
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }
    public DownloadingActivity getDownloadingActivity() {
        return downloadingActivity;
    }
    public int getCount() {
        return count;
    }
    public void setUploadingActivity(UploadingActivity uploadingActivity) {
        this.uploadingActivity = uploadingActivity;
    }
    public UploadingActivity getUploadingActivity() {
        return uploadingActivity;
    }
    public int getLimit() {
        return limit;
    }
    /**
     * Read from preferences on every call; it returns "" when no value has been stored.
     */
    public String getUserAid() {
        return PrefUtils.getString(getInstance(), "share_pref", "user_aid","");
    }
    public String getPriceList() {
        return priceList();
    }
    /**
     * Differs from getUserAgent in two ways: it carries both the locale code and the language
     * name, and never the emulator marker. An example is "Acme X1 (Android 14;en_US;English)".
     */
    public String getDeviceDescription() {
        return getDeviceModel()
                + " (" + osVersion + ";"
                + getLocale().toString()
                + ";" + language
                + ")";
    }

    /**
     * Signs deviceId with HMAC-SHA256 under the decoded key and returns 64 lowercase hex
     * characters. Any failure, including a null deviceId, yields "".
     */
    public String computeHmac() {
        try {
            // Decodes into a fresh array, so the field itself keeps its stored form.
            byte[] rProtect = new byte[keyBytes.length];
            for (int i = 0; i < keyBytes.length; i++) {
                rProtect[i] = (byte) (keyBytes[i] ^ 0x03);
            }
            SecretKeySpec key = new SecretKeySpec(rProtect, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            // getBytes uses the platform's default charset, so the signed bytes depend on that
            // charset.
            byte[] rawHmac = mac.doFinal(deviceId.getBytes());
            Hex hex = new Hex();
            byte[] hexBytes = hex.encode(rawHmac);
            // Hex digits are ASCII, so decoding them as UTF-8 gives the same characters.
            return new String(hexBytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
 }
