/*
 * Builds and sends requests to the app's server, one public method per action, each posting form
 * data to the address from RequestCodes.getUrl() on an AsyncHttpClient. Each method first checks
 * connectivity through rejectIfOffline, then reads the session id, then fills the builder from
 * ParamBuilder.getInstance() in the order clear, add, addExtra, build, and posts the result as one
 * "param" field. Results never come back through the return value: an ApiResponseHandler built
 * with the action name passes them to the ApiCallback current when the request started. One shared
 * instance, reached through the static getters, carries that callback and an optional
 * ProgressListener between calls.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import app.callback.ApiCallback;
import app.callback.ProgressListener;

import app.media.FileManager;
import app.server.RequestCodes;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class ServerApi {
    /**
     * Shared object handed out by getInstance and getInstanceWithTransfer. It is created on the
     * first of those calls and reused afterwards, so its callback and progress fields belong to
     * whichever caller fetched it last. The public constructor still allows separate objects that
     * never touch this field.
     */
    private static ServerApi instance = null;
    /**
     * Used to query connectivity through FileManager, to read the error string resource and as the
     * context argument of every post. It is final and set only in the constructor, so the shared
     * instance keeps the context from the very first getInstance or getInstanceWithTransfer call
     * and ignores contexts passed later.
     */
    private final Context context;
    /**
     * Passed into each ApiResponseHandler at the moment a request is built. The handler receives
     * the reference value, so reassigning this field later redirects only requests started
     * afterwards, never ones already in flight. May be null: rejectIfOffline and sendNotice check
     * for that before calling it.
     */
    private ApiCallback listener;
    /**
     * Handed to the handlers of uploadItem, addItem and incrementalDownload only. It is null
     * unless the object was last fetched through getInstanceWithTransfer, because getInstance and
     * the constructor both set it back to null.
     */
    private ProgressListener transferListener;

    /**
     * Leaves the object in the same state getInstance leaves the shared one: the given callback
     * and no progress receiver. Objects built here directly are independent of the static
     * instance.
     */
    public ServerApi(Context context, ApiCallback listener) {
        this.context = context;
        // Goes through the setter rather than a direct assignment, matching how the static getters
        // swap the callback.
        this.setListener(listener);
        // Starts with no progress receiver; only getInstanceWithTransfer installs one.
        this.setTransferListener((ProgressListener) null);
    }

    /**
     * Private, so the callback changes only through construction or the two static getters.
     */
    private void setListener(final ApiCallback listener) {
        this.listener = listener;

    }

    /**
     * Private for the same reason as setListener; the cast at its call sites only picks this
     * overload for a null argument.
     */
    private void setTransferListener(ProgressListener listener) {
        this.transferListener = listener;
    }

    /**
     * Creates the shared object on first use, then on every call swaps in the given callback and
     * clears the progress receiver. A caller that needs progress from uploadItem, addItem or
     * incrementalDownload must fetch the object through getInstanceWithTransfer instead. Unlike
     * that method this never returns null, even offline; the offline case surfaces later as an
     * onError from the request method.
     */
    public static ServerApi getInstance(Context context, final ApiCallback listener) {
        // Only the first call constructs, so the context argument of every later call is ignored.
        if (instance == null) {
            instance = new ServerApi(context, listener);
        }
        // Runs on every call, not just on creation, so the most recent caller receives the results
        // of the requests it starts next.
        instance.setListener(listener);
        // Clears any receiver left by an earlier getInstanceWithTransfer caller, so progress is
        // not reported to a screen that no longer asked for it.
        instance.setTransferListener((ProgressListener) null);
        return instance;
    }

    // Returns null while the network is offline.
    public static ServerApi getInstanceWithTransfer(Context context, final ApiCallback listener, ProgressListener transferListener) {
        // Offline is checked before any state changes: a null return leaves the shared object, if
        // one exists, with its previous callback and receiver, and no onError is reported, unlike
        // the request methods that call rejectIfOffline. Callers must test for null before using
        // the result.
        if (FileManager.getInstance(context).isNetworkOffline()) {
            return null;
        } else {
            // The constructor sets the receiver to null, and the line below then replaces it with
            // the one passed in.
            if (instance == null) {
                instance = new ServerApi(context, listener);
            }

            instance.setListener(listener);
            // Set only on this path; every later getInstance call clears it again.
            instance.setTransferListener(transferListener);
            return instance;
        }
    }

    // Reports a network error to the listener and returns true when offline.
    private boolean rejectIfOffline() {
        // Every request method calls this first and sends nothing when it returns true. The error
        // goes out with an empty first argument rather than the action name, so the callback
        // cannot tell from that argument which request was refused. With a null callback the
        // refusal is silent and only the return value shows it.
        if (FileManager.getInstance(this.context).isNetworkOffline()) {
            if (this.listener != null) {
                this.listener.onError("", this.context.getString(R.string.string_message_network_error));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Fields sent, in order: ACT, hid, pwd_hid, size, check_count, check_avg, check_max,
     * check_result, ver, then the extra1 entry. Numbers travel as decimal text, so size 1048576L
     * becomes "1048576" and a negative check value keeps its minus sign. File and thumbnail names
     * are not part of this step; requestS3UploadEnd and endS3Add are the requests that carry them.
     */
    public void requestS3AddStart(String pwdHid, long size, int checkCount, int checkAvg, int checkMax, String checkResult) {
        if (!this.rejectIfOffline()) {
            // Read fresh from the application object on every call rather than cached here, so a
            // session id set after this object was created is still picked up.
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            // With an empty or null session id nothing is sent and the listener is not called, so
            // the caller gets no signal at all; registerNewUser is the one method that proceeds
            // only in that state.
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                // A fresh client per request. Its user agent comes from buildApiUrl with the same
                // action text that goes into ACT, and every method here keeps those two strings
                // identical.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("S3_ADD_START"));
                // The action text given to the handler matches ACT in every method here, and the
                // handler captures the listener's value at this moment.
                ApiResponseHandler handler = new ApiResponseHandler("S3_ADD_START", this.listener);
                RequestParams requestParams = new RequestParams();
                // clear() comes before any add so the builder starts empty for this request; the
                // run from clear through build stays unbroken in every method here.
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "S3_ADD_START");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("size", String.valueOf(size));
                ParamBuilder.getInstance().add("check_count", String.valueOf(checkCount));
                ParamBuilder.getInstance().add("check_avg", String.valueOf(checkAvg));
                ParamBuilder.getInstance().add("check_max", String.valueOf(checkMax));
                ParamBuilder.getInstance().add("check_result", checkResult);
                // ver is the app version name, and every request in this class sends it,
                // registerNewUser included.
                ParamBuilder.getInstance().add("ver", appVer);
                // extra1 goes through addExtra rather than add, and in every method but
                // downloadImage it is the last entry before build().
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                // All fields are packed into the single form field named param. build() is called
                // once, after the last add or addExtra, so anything added after this line would
                // not be sent.
                requestParams.put("param", ParamBuilder.getInstance().build());
                // The post is asynchronous: the method returns before the server answers, and the
                // outcome reaches the listener through the handler. The null arguments mean no
                // extra headers and no explicit content type.
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Smallest request of the S3 upload steps: only pwd_hid beyond the common fields. pwdHid is
     * not checked, so a null or empty value is passed to the builder as given.
     */
    public void requestS3UploadCancel(String pwdHid) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("S3_UPLOAD_CANCEL"));
                ApiResponseHandler handler = new ApiResponseHandler("S3_UPLOAD_CANCEL", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "S3_UPLOAD_CANCEL");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * filenames and thumbNames are each sent as one string, exactly as the caller joined them;
     * nothing here splits or counts them, so videoCnt and photoCnt are not compared with those
     * lists. For example, videoCnt 1 and photoCnt 1 send video_cnt "1" and photo_cnt "1" whatever
     * the name strings hold.
     */
    public void requestS3UploadEnd(String pwdHid, String filenames, String thumbNames, int videoCnt, int photoCnt) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("S3_UPLOAD_END"));
                ApiResponseHandler handler = new ApiResponseHandler("S3_UPLOAD_END", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "S3_UPLOAD_END");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("file_names", filenames);
                ParamBuilder.getInstance().add("thumb_names", thumbNames);
                ParamBuilder.getInstance().add("video_cnt", String.valueOf(videoCnt));
                ParamBuilder.getInstance().add("photo_cnt", String.valueOf(photoCnt));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Carries the same settings as startUpload except that it sends no upload_password and no
     * max_downs. limitTime, keyTime, addFlag, pubFlag and msgFlag arrive as strings and go out
     * unchanged, while size and the three check counts are converted with String.valueOf.
     */
    public void requestS3UploadStart(String limitTime, String keyTime, String password, String addFlag, String pubFlag, long size, String msgFlag, int checkCount, int checkAvg, int checkMax, String checkResult) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("S3_UPLOAD_START"));
                ApiResponseHandler handler = new ApiResponseHandler("S3_UPLOAD_START", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "S3_UPLOAD_START");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("limit_time", limitTime);
                ParamBuilder.getInstance().add("key_time", keyTime);
                ParamBuilder.getInstance().add("password", password);
                ParamBuilder.getInstance().add("add_flag", addFlag);
                ParamBuilder.getInstance().add("pub_flag", pubFlag);
                ParamBuilder.getInstance().add("size", String.valueOf(size));
                ParamBuilder.getInstance().add("msg_flag", msgFlag);
                ParamBuilder.getInstance().add("check_count", String.valueOf(checkCount));
                ParamBuilder.getInstance().add("check_avg", String.valueOf(checkAvg));
                ParamBuilder.getInstance().add("check_max", String.valueOf(checkMax));
                ParamBuilder.getInstance().add("check_result", checkResult);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Unlike most methods here, this one also requires a non-empty pwdHid and itemName. When
     * either is empty it sends no request and reports onError. An empty or null notice is still
     * sent.
     */
    public void sendNotice(String pwdHid, String itemName, String notice) {
        if (!this.rejectIfOffline()) {
            if (TextUtils.isEmpty(pwdHid) || TextUtils.isEmpty(itemName)) {
                // Here the action text is the first onError argument, unlike the offline path in
                // rejectIfOffline, which passes an empty one.
                if (this.listener != null) this.listener.onError("SEND_NOTICE", "");
            } else {
                String sessionId = MovieShareApplication.getInstance().getSessionId();
                // The session test runs only after the argument test, so missing arguments report
                // onError even without a session, while a missing session with valid arguments
                // ends the call silently.
                if (TextUtils.isEmpty(sessionId)) {
                    return;
                }

                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SEND_NOTICE"));
                ApiResponseHandler handler = new ApiResponseHandler("SEND_NOTICE", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SEND_NOTICE");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("item_name", itemName);
                ParamBuilder.getInstance().add("notice", notice);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * The tag is also handed to the handler's constructor, so the handler holds the requested
     * value alongside the reply. Only setMyTag, setUserAnonymity, getNewPwdUrl and downloadImage
     * pass such an extra string to their handlers.
     */
    public void setMyTag(String myTag) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SET_MY_TAG"));
                ApiResponseHandler handler = new ApiResponseHandler("SET_MY_TAG", this.listener, myTag);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SET_MY_TAG");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("my_tag", myTag);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * keyTime is an int here and is sent as decimal text, whereas requestS3UploadStart and
     * startUpload take key_time already as a String; either way it ends up in the same key_time
     * field, e.g. 24 becomes "24".
     */
    public void setPackKeyTime(String pwdHid, int keyTime) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SET_PACK_KEY_TIME"));
                ApiResponseHandler handler = new ApiResponseHandler("SET_PACK_KEY_TIME", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SET_PACK_KEY_TIME");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("key_time", String.valueOf(keyTime));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * purchaseId is sent as given even when empty, whereas verifyBuyKeyResult leaves purchase_id
     * out when it is empty. purchaseStatus goes out as decimal text, e.g. 1 becomes "1".
     */
    public void setPurchaseTrack(String purchaseId, int purchaseStatus) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SET_PURCHASE_TRACK"));
                ApiResponseHandler handler = new ApiResponseHandler("SET_PURCHASE_TRACK", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SET_PURCHASE_TRACK");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("purchase_id", purchaseId);
                ParamBuilder.getInstance().add("purchase_status", String.valueOf(purchaseStatus));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Sends one integer setting as subscribe_push, e.g. 0 becomes "0". No range is enforced here,
     * so any int, negative values included, is posted.
     */
    public void setSubscribePush(int subscribePush) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SET_SUBSCRIBE_PUSH"));
                ApiResponseHandler handler = new ApiResponseHandler("SET_SUBSCRIBE_PUSH", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SET_SUBSCRIBE_PUSH");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("subscribe_push", String.valueOf(subscribePush));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Same shape as setMyTag: the value is both sent as anonymity and given to the handler, and
     * ver is added before the value rather than after it.
     */
    public void setUserAnonymity(String anonymity) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SET_USER_ANONYMITY"));
                ApiResponseHandler handler = new ApiResponseHandler("SET_USER_ANONYMITY", this.listener, anonymity);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SET_USER_ANONYMITY");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("anonymity", anonymity);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * pwd_hid, key and point are all sent as given. None is checked, so null or empty values go
     * into the builder unchanged.
     */
    public void showPack(String pwdHid, String key, String point) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SHOW_PACK"));
                ApiResponseHandler handler = new ApiResponseHandler("SHOW_PACK", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SHOW_PACK");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("key", key);
                ParamBuilder.getInstance().add("point", point);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Both integers become decimal text; for example, subscribe 1 with subscribeType 2 sends
     * subscribe "1" and subscribe_type "2". No pwdHid check is made.
     */
    public void subscribeUser(String pwdHid, int subscribe, int subscribeType) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SUBSCRIBE_USER"));
                ApiResponseHandler handler = new ApiResponseHandler("SUBSCRIBE_USER", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SUBSCRIBE_USER");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("subscribe", String.valueOf(subscribe));
                ParamBuilder.getInstance().add("subscribe_type", String.valueOf(subscribeType));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Names the content by password alone, without pwd_hid. The handler gets no extra value here,
     * unlike downloadImage, which also passes its password to the handler.
     */
    public void downloadThumb(String password) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("THUMB_DOWNLOAD"));
                ApiResponseHandler handler = new ApiResponseHandler("THUMB_DOWNLOAD", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "THUMB_DOWNLOAD");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("password", password);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Sends pwd_hid together with upload_password. uploadPassword is added even when empty,
     * whereas startUpload adds upload_password only when its password2 argument is non-empty.
     */
    public void cancelUpload(String pwdHid, String uploadPassword) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("UPLOAD_CANCEL"));
                ApiResponseHandler handler = new ApiResponseHandler("UPLOAD_CANCEL", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "UPLOAD_CANCEL");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("upload_password", uploadPassword);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Only pwd_hid is sent besides the common fields; unlike requestS3UploadEnd it carries no file
     * names or counts. This class keeps no record of whether startUpload or uploadItem ran, so the
     * order of these steps is left to the caller.
     */
    public void endUpload(String pwdHid) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("UPLOAD_END"));
                ApiResponseHandler handler = new ApiResponseHandler("UPLOAD_END", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "UPLOAD_END");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Uses the AsyncHttpClient the caller passes in instead of creating one, and sets that
     * client's user agent, which stays changed after the call. The handler also receives the
     * current progress receiver, which is null unless the object came from
     * getInstanceWithTransfer.
     */
    public void uploadItem(String pwdHid, String videoPath, String thumbPath, String type, AsyncHttpClient client) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("UPLOAD_ITEM"));
                ApiResponseHandler handler = new ApiResponseHandler("UPLOAD_ITEM", this.listener, this.transferListener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "UPLOAD_ITEM");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("type", type);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());

                // The video is attached as data with type video/mp4 and the thumbnail as data_sum
                // with type image/jpeg, whatever the files contain. A missing file throws
                // FileNotFoundException, which is only printed: the post below still runs, and if
                // the video fails, the thumbnail is never attached because its put is skipped.
                try {
                    requestParams.put("data", new File(videoPath), "video/mp4");
                    requestParams.put("data_sum", new File(thumbPath), "image/jpeg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs whether or not both files were attached.
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * upload_password is included only when password2 is non-empty, so null and "" both leave the
     * field out. Every other listed field is sent unconditionally, with maxDowns added as
     * max_downs after ver.
     */
    public void startUpload(String limitTime, String keyTime, String password, String addFlag, String pubFlag, long size, String msgFlag, String password2, int checkCount, int checkAvg, int checkMax, String checkResult, int maxDowns, int undef) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("UPLOAD_START"));
                ApiResponseHandler handler = new ApiResponseHandler("UPLOAD_START", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "UPLOAD_START");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("limit_time", limitTime);
                ParamBuilder.getInstance().add("key_time", keyTime);
                ParamBuilder.getInstance().add("password", password);
                ParamBuilder.getInstance().add("add_flag", addFlag);
                ParamBuilder.getInstance().add("pub_flag", pubFlag);
                ParamBuilder.getInstance().add("size", String.valueOf(size));
                ParamBuilder.getInstance().add("msg_flag", msgFlag);
                if (!TextUtils.isEmpty(password2)) {
                    ParamBuilder.getInstance().add("upload_password", password2);
                }

                ParamBuilder.getInstance().add("check_count", String.valueOf(checkCount));
                ParamBuilder.getInstance().add("check_avg", String.valueOf(checkAvg));
                ParamBuilder.getInstance().add("check_max", String.valueOf(checkMax));
                ParamBuilder.getInstance().add("check_result", checkResult);
                ParamBuilder.getInstance().add("ver", appVer);
                // Sent as decimal text, e.g. maxDowns 10 becomes "10".
                ParamBuilder.getInstance().add("max_downs", String.valueOf(maxDowns));
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * logType goes out as decimal text and logString unchanged. As with the other void requests, a
     * missing session drops the entry without any callback.
     */
    public void setUserLog(int logType, String logString) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("SET_USER_LOG"));
                ApiResponseHandler handler = new ApiResponseHandler("SET_USER_LOG", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "SET_USER_LOG");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("log_type", String.valueOf(logType));
                ParamBuilder.getInstance().add("log_string", logString);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Sends the id under new_pwd_hid, the key also used by endAdd, addItem, cancelS3Add and
     * endS3Add.
     */
    public void cancelAdd(String newPwdHid) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("ADD_CANCEL"));
                ApiResponseHandler handler = new ApiResponseHandler("ADD_CANCEL", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "ADD_CANCEL");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("new_pwd_hid", newPwdHid);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Counterpart to endUpload for the add steps: only new_pwd_hid besides the common fields, with
     * no file names or counts, unlike endS3Add.
     */
    public void endAdd(String newPwdHid) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("ADD_END"));
                ApiResponseHandler handler = new ApiResponseHandler("ADD_END", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "ADD_END");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("new_pwd_hid", newPwdHid);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Same attachment and client handling as uploadItem: a caller-supplied client whose user agent
     * is changed, and a handler given the progress receiver. Only the id key differs, new_pwd_hid
     * instead of pwd_hid.
     */
    public void addItem(String newPwdHid, String videoPath, String thumbPath, String type, AsyncHttpClient client) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("ADD_ITEM"));
                ApiResponseHandler handler = new ApiResponseHandler("ADD_ITEM", this.listener, this.transferListener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "ADD_ITEM");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("new_pwd_hid", newPwdHid);
                ParamBuilder.getInstance().add("type", type);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());

                // Any Exception from either put is caught here, not only FileNotFoundException. In
                // every case the trace is printed and the post below still runs with whatever
                // parts were attached before the failure.
                try {
                    requestParams.put("data", new File(videoPath), "video/mp4");
                    requestParams.put("data_sum", new File(thumbPath), "image/jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * The int result separates only the missing-session case, -1, from everything else; offline
     * and posted both give 0, so a 0 does not mean the message was sent or accepted. Any server
     * verdict arrives later through the handler.
     */
    public int addMessage(String pwdInfo, String type, String msg, String time, String noticeRevs) {
        if (this.rejectIfOffline()) {
            return 0;
        } else {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return -1;
            }
            String appVer = MovieShareApplication.getInstance().getVersionName();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("ADD_MESSAGE"));
            ApiResponseHandler handler = new ApiResponseHandler("ADD_MESSAGE", this.listener);
            RequestParams requestParams = new RequestParams();
            ParamBuilder.getInstance().clear();
            ParamBuilder.getInstance().add("ACT", "ADD_MESSAGE");
            ParamBuilder.getInstance().add("hid", sessionId);
            ParamBuilder.getInstance().add("ver", appVer);
            ParamBuilder.getInstance().add("pwd_info", pwdInfo);
            ParamBuilder.getInstance().add("type", type);
            ParamBuilder.getInstance().add("msg", msg);
            ParamBuilder.getInstance().add("time", time);
            ParamBuilder.getInstance().add("notice_revs", noticeRevs);
            ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
            requestParams.put("param", ParamBuilder.getInstance().build());
            client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            // Reached only after the post has been queued.
            return 0;
        }
    }

    /**
     * Field for field the same request as requestS3AddStart, apart from the ACT text ADD_START.
     */
    public void startAdd(String newPwdHid, long size, int checkCount, int checkAvg, int checkMax, String checkResult) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("ADD_START"));
                ApiResponseHandler handler = new ApiResponseHandler("ADD_START", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "ADD_START");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid", newPwdHid);
                ParamBuilder.getInstance().add("size", String.valueOf(size));
                ParamBuilder.getInstance().add("check_count", String.valueOf(checkCount));
                ParamBuilder.getInstance().add("check_avg", String.valueOf(checkAvg));
                ParamBuilder.getInstance().add("check_max", String.valueOf(checkMax));
                ParamBuilder.getInstance().add("check_result", checkResult);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Returns -2 when offline (after onError), -1 when there is no session id (without any
     * callback) and 0 once the request has been posted; the verdict on the purchase comes only
     * through the handler. purchase_id is added only when purchaseId is non-empty, so null and ""
     * both omit it, while receipt and signature are passed through as given.
     */
    public int verifyBuyKeyResult(String receipt, String signature, String proId, String purchaseId) {
        if (this.rejectIfOffline()) {
            return -2;
        } else {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return -1;
            }
            String appVer = MovieShareApplication.getInstance().getVersionName();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("BUY_KEY_RESULT_V2"));
            ApiResponseHandler handler = new ApiResponseHandler("BUY_KEY_RESULT_V2", this.listener);
            RequestParams requestParams = new RequestParams();
            ParamBuilder.getInstance().clear();
            ParamBuilder.getInstance().add("ACT", "BUY_KEY_RESULT_V2");
            ParamBuilder.getInstance().add("hid", sessionId);
            ParamBuilder.getInstance().add("ver", appVer);
            ParamBuilder.getInstance().add("receipt", receipt);
            ParamBuilder.getInstance().add("signature", signature);
            ParamBuilder.getInstance().add("pro_id", proId);
            if (!TextUtils.isEmpty(purchaseId)) {
                ParamBuilder.getInstance().add("purchase_id", purchaseId);
            }

            ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
            requestParams.put("param", ParamBuilder.getInstance().build());
            client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            return 0;
        }
    }

    /**
     * Same return codes as verifyBuyKeyResult and getPwdKeyStatus: -2 offline, -1 no session id, 0
     * posted. Sends exactly the fields of getPwdKeyStatus; only the action text differs.
     */
    public int checkPassword(String password) {
        if (this.rejectIfOffline()) {
            return -2;
        } else {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return -1;
            }
            String appVer = MovieShareApplication.getInstance().getVersionName();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("CHECK_PASSWORD"));
            ApiResponseHandler handler = new ApiResponseHandler("CHECK_PASSWORD", this.listener);
            RequestParams requestParams = new RequestParams();
            ParamBuilder.getInstance().clear();
            ParamBuilder.getInstance().add("ACT", "CHECK_PASSWORD");
            ParamBuilder.getInstance().add("hid", sessionId);
            ParamBuilder.getInstance().add("ver", appVer);
            ParamBuilder.getInstance().add("password", password);
            ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
            requestParams.put("param", ParamBuilder.getInstance().build());
            client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            return 0;
        }
    }

    /**
     * Both arguments are sent as single strings exactly as the caller joined them. No check is
     * made that the two lists hold the same number of entries or that either is non-empty.
     */
    public void deletePackItem(String pwdHidArray, String itemNameArray) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("DEL_PACK_ITEM"));
                ApiResponseHandler handler = new ApiResponseHandler("DEL_PACK_ITEM", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "DEL_PACK_ITEM");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("pwd_hid_array", pwdHidArray);
                ParamBuilder.getInstance().add("item_name_array", itemNameArray);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Unlike deletePackItem, this returns without sending when pwdHidArray is empty or null, and
     * without calling the listener, so an empty selection does nothing. The emptiness test comes
     * before the session test, and either one alone stops the call.
     */
    public void deleteUploadPackArray(String pwdHidArray) {
        if (!this.rejectIfOffline()) {
            if (!TextUtils.isEmpty(pwdHidArray)) {
                String sessionId = MovieShareApplication.getInstance().getSessionId();
                if (!TextUtils.isEmpty(sessionId)) {
                    String appVer = MovieShareApplication.getInstance().getVersionName();
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("DEL_UPLOAD_PACK_ARRAY"));
                    ApiResponseHandler handler = new ApiResponseHandler("DEL_UPLOAD_PACK_ARRAY", this.listener);
                    RequestParams requestParams = new RequestParams();
                    ParamBuilder.getInstance().clear();
                    ParamBuilder.getInstance().add("ACT", "DEL_UPLOAD_PACK_ARRAY");
                    ParamBuilder.getInstance().add("hid", sessionId);
                    ParamBuilder.getInstance().add("pwd_hid_array", pwdHidArray);
                    ParamBuilder.getInstance().add("ver", appVer);
                    ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                    requestParams.put("param", ParamBuilder.getInstance().build());
                    client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
                }
            }
        }
    }

    /**
     * Sends pwd_info as given, the same field name addMessage uses. No progress receiver is
     * attached, so only the final result reaches the listener.
     */
    public void downloadMessage(String pwdInfo) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("DOWNLOAD_MESSAGE"));
                ApiResponseHandler handler = new ApiResponseHandler("DOWNLOAD_MESSAGE", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "DOWNLOAD_MESSAGE");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("pwd_info", pwdInfo);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * bonusType is converted to decimal text, e.g. 3 becomes "3"; no range is enforced here.
     */
    public void getAppBonus(int bonusType) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("GET_APP_BONUS"));
                ApiResponseHandler handler = new ApiResponseHandler("GET_APP_BONUS", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "GET_APP_BONUS");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("bonus_type", String.valueOf(bonusType));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Takes no arguments of its own: it sends only ACT, hid, ver and the extra1 entry, the common
     * set every session-bound request here sends.
     */
    public void getGuideAppInfo() {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("GET_GUIDE_APP_INFO"));
                ApiResponseHandler handler = new ApiResponseHandler("GET_GUIDE_APP_INFO", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "GET_GUIDE_APP_INFO");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * pwdHid is both sent and handed to the handler, so the handler holds the requested pwdHid
     * alongside the reply even when several of these requests are in flight.
     */
    public void getNewPwdUrl(String pwdHid) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("GET_NEW_PWD_URL"));
                ApiResponseHandler handler = new ApiResponseHandler("GET_NEW_PWD_URL", this.listener, pwdHid);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "GET_NEW_PWD_URL");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Sends the same fields as getGuideAppInfo with ACT set to GET_PARA; the method name and the
     * action text differ, which matters when matching replies in the handler.
     */
    public void getParams() {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("GET_PARA"));
                ApiResponseHandler handler = new ApiResponseHandler("GET_PARA", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "GET_PARA");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Return codes as in checkPassword: -2 offline, -1 without a session id, 0 once posted. The
     * key status itself arrives only through the handler.
     */
    public int getPwdKeyStatus(String password) {
        if (this.rejectIfOffline()) {
            return -2;
        } else {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return -1;
            }
            String appVer = MovieShareApplication.getInstance().getVersionName();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("GET_PWD_KEY_STATUS"));
            ApiResponseHandler handler = new ApiResponseHandler("GET_PWD_KEY_STATUS", this.listener);
            RequestParams requestParams = new RequestParams();
            ParamBuilder.getInstance().clear();
            ParamBuilder.getInstance().add("ACT", "GET_PWD_KEY_STATUS");
            ParamBuilder.getInstance().add("hid", sessionId);
            ParamBuilder.getInstance().add("ver", appVer);
            ParamBuilder.getInstance().add("password", password);
            ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
            requestParams.put("param", ParamBuilder.getInstance().build());
            client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            return 0;
        }
    }

    /**
     * Sends a single pwd_hid_array string and nothing else of its own, the same fields as
     * getImageStatusAndDowns. Neither method tests the string for emptiness, unlike
     * deleteUploadPackArray.
     */
    public void checkImageStatus(String pwdHidArray) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("IMG_CHECK_STATUS"));
                ApiResponseHandler handler = new ApiResponseHandler("IMG_CHECK_STATUS", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "IMG_CHECK_STATUS");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("pwd_hid_array", pwdHidArray);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * key_flag is added only when keyFlag is zero or more, so -1 leaves the field out while 0
     * sends "0". The password goes both into the request and to the handler.
     */
    public void downloadImage(String password, int keyFlag) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("IMAGE_DOWNLOAD"));
                ApiResponseHandler handler = new ApiResponseHandler("IMAGE_DOWNLOAD", this.listener, password);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "IMAGE_DOWNLOAD");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("password", password);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                // This add comes after addExtra, unlike every other field in this class; it still
                // reaches the request because build() is called only below.
                if (keyFlag >= 0) {
                    ParamBuilder.getInstance().add("key_flag", String.valueOf(keyFlag));
                }

                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Fields as in checkImageStatus; only the action text IMG_STATUS_AND_DOWNS differs.
     */
    public void getImageStatusAndDowns(String pwdHidArray) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("IMG_STATUS_AND_DOWNS"));
                ApiResponseHandler handler = new ApiResponseHandler("IMG_STATUS_AND_DOWNS", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "IMG_STATUS_AND_DOWNS");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("pwd_hid_array", pwdHidArray);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * One of three methods whose handler receives the progress receiver, so the object must come
     * from getInstanceWithTransfer for that receiver to be non-null; after getInstance it is null.
     * pwd_rev is sent as given alongside pwd_hid.
     */
    public void incrementalDownload(String pwdHid, String pwdRev) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("INCRE_DOWNLOAD"));
                ApiResponseHandler handler = new ApiResponseHandler("INCRE_DOWNLOAD", this.listener, this.transferListener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "INCRE_DOWNLOAD");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("pwd_hid", pwdHid);
                ParamBuilder.getInstance().add("pwd_rev", pwdRev);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Return codes are ordered differently from checkPassword: -1 offline, -2 when a session id
     * already exists, 0 once posted. It is the only request here that sends no hid; instead it
     * sends platform, keyword, model, locale, uid, ver, build_ver and, when non-empty, aid.
     */
    public int registerNewUser() {
        if (this.rejectIfOffline()) {
            return -1;
        } else if (!TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId())) {
            return -2;
        } else {
            String appVer = MovieShareApplication.getInstance().getVersionName();
            String buildVer = MovieShareApplication.getInstance().getVersionCode();
            String osName = MovieShareApplication.getInstance().getOsName();
            String uid = MovieShareApplication.getInstance().getUid();
            String aid = MovieShareApplication.getInstance().getUserAid();
            String model = MovieShareApplication.getInstance().getDeviceModel();
            // keyword is whatever computeHmac on the application object returns; it is sent
            // unchanged.
            String keyword = MovieShareApplication.getInstance().computeHmac();
            // Only the language part of the default locale is sent, e.g. "en" for Locale.US,
            // without the country.
            String locale = Locale.getDefault().getLanguage();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("NEW_USER"));
            ApiResponseHandler handler = new ApiResponseHandler("NEW_USER", this.listener);
            RequestParams requestParams = new RequestParams();
            ParamBuilder.getInstance().clear();
            ParamBuilder.getInstance().add("ACT", "NEW_USER");
            ParamBuilder.getInstance().add("platform", osName);
            // aid is left out entirely when empty or null, while the other device values are added
            // even if empty.
            if (!TextUtils.isEmpty(aid)) {
                ParamBuilder.getInstance().add("aid", aid);
            }
            ParamBuilder.getInstance().add("keyword", keyword);
            ParamBuilder.getInstance().add("model", model);
            ParamBuilder.getInstance().add("locale", locale);
            ParamBuilder.getInstance().add("uid", uid);
            ParamBuilder.getInstance().add("ver", appVer);
            ParamBuilder.getInstance().add("build_ver", buildVer);
            ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
            requestParams.put("param", ParamBuilder.getInstance().build());
            client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            // 0 means only that the request was queued; the new session comes from the reply
            // through the handler.
            return 0;
        }
    }

    /**
     * pushToken is sent as given; nothing here stores it or skips a repeat, so calling again with
     * the same token posts again.
     */
    public void registerPushToken(String pushToken) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("REGIST_PUSH_TOKEN"));
                ApiResponseHandler handler = new ApiResponseHandler("REGIST_PUSH_TOKEN", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "REGIST_PUSH_TOKEN");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().add("push_token", pushToken);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Same fields as cancelAdd with ACT set to S3_ADD_CANCEL.
     */
    public void cancelS3Add(String newPwdHid) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("S3_ADD_CANCEL"));
                ApiResponseHandler handler = new ApiResponseHandler("S3_ADD_CANCEL", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "S3_ADD_CANCEL");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("new_pwd_hid", newPwdHid);
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

    /**
     * Same fields as requestS3UploadEnd except that the id goes out as new_pwd_hid. Names are
     * taken as already-joined strings and the counts as decimal text, e.g. videoCnt 2 and photoCnt
     * 0 send "2" and "0".
     */
    public void endS3Add(String newPwdHid, String fileNames, String thumbNames, int videoCnt, int photoCnt) {
        if (!this.rejectIfOffline()) {
            String sessionId = MovieShareApplication.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String appVer = MovieShareApplication.getInstance().getVersionName();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(MovieShareApplication.getInstance().buildApiUrl("S3_ADD_END"));
                ApiResponseHandler handler = new ApiResponseHandler("S3_ADD_END", this.listener);
                RequestParams requestParams = new RequestParams();
                ParamBuilder.getInstance().clear();
                ParamBuilder.getInstance().add("ACT", "S3_ADD_END");
                ParamBuilder.getInstance().add("hid", sessionId);
                ParamBuilder.getInstance().add("new_pwd_hid", newPwdHid);
                ParamBuilder.getInstance().add("file_names", fileNames);
                ParamBuilder.getInstance().add("thumb_names", thumbNames);
                ParamBuilder.getInstance().add("video_cnt", String.valueOf(videoCnt));
                ParamBuilder.getInstance().add("photo_cnt", String.valueOf(photoCnt));
                ParamBuilder.getInstance().add("ver", appVer);
                ParamBuilder.getInstance().addExtra("extra1", "EXTRA1_KEY_PLACEHOLDER");
                requestParams.put("param", ParamBuilder.getInstance().build());
                client.post(this.context, RequestCodes.getUrl(), null, requestParams, null, handler);
            }
        }
    }

}
