/*
 * Drives in-app purchases through the Play Billing client: it connects, loads product details and
 * owned purchases, launches the purchase flow, and sends each bought product to ServerApi for
 * verification before consuming it. Store work goes through runWhenConnected, which runs it at
 * once or after a successful connection setup. Purchases land in the shared purchases list, and
 * processPendingPurchases verifies its head one at a time. It uses purchaseInProgress as a lock,
 * and the Handler retries or moves on after five seconds. Errors are shown through errorListener,
 * which only attach sets, so attach must run before any error can be reported.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.api.ServerApi;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.callback.ApiCallback;
import app.listener.ErrorListener;

import app.media.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.MessageDialog;

/**
 * 主要管理商店的视觉流程，通过 BillingClient 管理商店的连接
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "t5.m";
    // BillingClient 创建对象
    private BillingClient billingClient;
    /**
     * Holds the token passed to purchaseProduct, not a product id; it is sent with failure codes
     * and with each verification. It starts empty, so failures before any purchase send nothing.
     */
    private String pendingSku = "";

    private final Context context;
    /**
     * Created with no Looper argument, so posted retries and follow-ups run on the thread that
     * built this manager.
     */
    private final Handler handler = new Handler();
    /**
     * Purchases waiting for server verification; processPendingPurchases always takes index 0, and
     * a successful query replaces the whole list.
     */
    private List<Purchase> purchases = new ArrayList<>();
    /**
     * Filled by onSkuDetailsQueried and keyed by SKU string; purchaseProduct will not launch a
     * flow while it is empty.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Set by attach; when present, showPurchaseDialog uses it instead of context as the Activity
     * that hosts the dialog.
     */
    private Context fallbackContext;
    private ErrorListener errorListener;
    protected MessageDialog dialog;

    // 是否已连接商店
    private boolean connected;
    // 购买是否处于进行状态
    private boolean purchaseInProgress;
    // 已计划消耗的购买令牌
    private Set<String> consumingTokens;

    /**
     * Builds the client with this object as the purchase listener and starts connecting at once; a
     * successful setup then loads product details and owned purchases.
     */
    public BillingManager(Context context) {
        this.context = context;
        billingClient = BillingClient.newBuilder(this.context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        ensureConnected();
    }

    /**
     * Removes the token only on OK, so a token whose consume failed stays in consumingTokens and
     * scheduleConsume skips that purchase later.
     */
    private void handleConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            consumingTokens.remove(purchaseToken);
        } else {
            Log.d(TAG, "onConsumeResponse: " + billingResult.getDebugMessage());
        }
    }

    private void consumePurchase(Purchase purchase, ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Asynchronous; the result arrives in listener, which scheduleConsume sets to
        // handleConsumeResponse.
        billingClient.consumeAsync(params, listener);
    }

    private void launchBillingFlow(SkuDetails details, Activity activity) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();

        // The purchase outcome arrives later through onPurchasesUpdated, the listener set on the
        // client.
        billingClient.launchBillingFlow(activity, params);
    }

    private void retryPendingPurchases() {
        processPendingPurchases();
    }

    /**
     * On OK the query result becomes the purchases list, and when it is non-empty processing is
     * posted to the handler so it runs on the manager's thread. Failures are only logged and the
     * old list is kept.
     */
    private void onPurchasesQueried(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases = list;
            if (purchases.size() > 0) {
                handler.post(this::retryPendingPurchases);
            }
        } else {
            Log.d(TAG, "Unsuccessful query for Purchases Async: " +
                    BillingClient.SkuType.INAPP + ". Error code: " + billingResult.getResponseCode());
        }
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesQueried);
    }

    /**
     * Caches every returned SkuDetails under its SKU, overwriting an earlier entry with the same
     * SKU; an empty or null list leaves the cache as it was.
     */
    private void onSkuDetailsQueried(BillingResult result, List list) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Unsuccessful query for type: " +
                    BillingClient.SkuType.INAPP + ". Error code: " + result.getResponseCode());
        } else if (list != null && list.size() > 0) {
            for (SkuDetails details : (List<SkuDetails>) list) {
                skuDetailsMap.put(details.getSku(), details);
            }
        }
    }

    private void querySkuDetails(SkuDetailsParams.Builder builder) {
        billingClient.querySkuDetailsAsync(builder.build(), this::onSkuDetailsQueried);
    }

    /**
     * Clears the lock before processing so the current head of purchases is tried again; this is
     * scheduled five seconds after a non-zero verification result.
     */
    private void resumePurchaseProcessing() {
        purchaseInProgress = false;
        processPendingPurchases();
    }

    /**
     * Maps a non-OK response to a user message, a server report or a recovery step. An OK result,
     * as passed from onBillingSetupFinished, matches no case and does nothing.
     */
    private void handleBillingError(BillingResult result) {
        switch (result.getResponseCode()) {
            // The service has disconnected
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorListener.showError(context.getString(
                        R.string.string_err_service_disconnected));
                // Reconnecting through ensureConnected means a successful setup also reruns
                // initBilling.
                ensureConnected();
                break;

            // Transaction was canceled by the user
            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (!TextUtils.isEmpty(pendingSku)) {
                    // Reports the failure with the response code shifted by 5, so USER_CANCELED
                    // (1) is sent as 6.
                    sendPurchaseToServer(pendingSku, result.getResponseCode() + 5);
                }
                break;

            // The service is unavailable, show a network error
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorListener.showError(context.getString(
                        R.string.string_message_network_error));
                break;

            // Encountered an error during the purchase
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                if (!TextUtils.isEmpty(pendingSku)) {
                    // Same shifted report as for a cancel: ERROR (6) is sent as 11 and
                    // DEVELOPER_ERROR (5) as 10.
                    sendPurchaseToServer(pendingSku, result.getResponseCode() + 5);
                }
                break;

            // The product is already owned
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Re-reads owned purchases so the already-owned item enters purchases and is
                // verified and, on success, consumed.
                queryPurchasesWhenReady();
                break;

            default:
                break;
        }
    }

    /**
     * Appends each PURCHASED purchase for every SKU that contains the product prefix; PENDING and
     * unspecified purchases are left out.
     */
    private void processPurchases(List<Purchase> list) {
        for (Purchase purchase : list) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    for (String sku : purchase.getSkus()) {
                        if (sku.contains("quadedex.apps.movieshareplus.inapp.product"))
                            purchases.add(purchase);
                    }
                    break;
                case Purchase.PurchaseState.PENDING:
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    break;
            }
        }
        // Processing is routed through runWhenConnected, so verification starts only once the
        // client has connected.
        runWhenConnected(this::processPendingPurchases);
    }

    private void queryPurchasesWhenReady() {
        runWhenConnected(this::queryPurchases);
    }

    /**
     * Requests details for every in-app id from ProductCatalog; the builder is captured in the
     * lambda so the request can wait for a connection.
     */
    private void loadProductDetails() {
        List<String> skuList = ProductCatalog.getProductIds(BillingClient.SkuType.INAPP);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        runWhenConnected(() -> querySkuDetails(builder));
    }

    /**
     * Sends an implicit broadcast with a fixed action after a successful purchase, so listeners
     * elsewhere can refresh.
     */
    private void broadcastKeyPointChange() {
        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.did.change.key.point");
        context.sendBroadcast(intent);
    }

    /**
     * Reports a failed purchase for the given token and code; the callback ignores every response,
     * so the report is fire-and-forget.
     */
    private void sendPurchaseToServer(String sku, int code) {
        ServerApi api = ServerApi.getInstance(context, new ApiCallback() {
            @Override
            public void onMessage(String resp, String url) {
            }

            @Override
            public void onError(String resp, String url) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        api.setPurchaseTrack(sku, code);
    }

    /**
     * Shows at most one dialog at a time, on the attached context if set, otherwise on the
     * constructor context, and on the Activity's parent when it has one. Any exception, such as a
     * ClassCastException when that context is not an Activity, is printed and the dialog is
     * skipped.
     */
    private void showPurchaseDialog(String title, String message, int icon) {
        try {
            if (dialog != null && dialog.isShowing())
                return;
            Context target = context;
            if (fallbackContext != null)
                target = fallbackContext;

            Activity activity = (Activity) target;
            Context parent = activity.getParent() != null ? activity.getParent() : activity;
            dialog = new MessageDialog(parent, R.style.MainTheme_Dialog, title, message, icon);
            dialog.show();

            int[] screenSize = BitmapUtils.getScreenSize(activity);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Stretches the dialog to the screen width minus 10 pixels; on a 1080-pixel-wide
            // screen the width becomes 1070.
            layoutParams.width = screenSize[0] - 10;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call registers a fresh state listener. The runnable runs only after an OK setup; on
     * failure it is dropped while handleBillingError handles the code.
     */
    private void startConnection(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            // 启动连接，如果没有错误，连接商店
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 当购买流程设置完成后，调用这个方法
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                handleBillingError(billingResult);
            }

            // 商店断开连接
            @Override
            public void onBillingServiceDisconnected() {
                // Clears the flag so the next runWhenConnected call starts a new connection
                // instead of running against a lost service.
                connected = false;
            }
        });
    }

    // 如果尚未连接，启动连接并在连接后初始化
    private void ensureConnected() {
        // Checks the client's own readiness rather than the connected flag.
        if (!billingClient.isReady())
            startConnection(BillingManager.this::initBilling);
    }

    // 如果连接成功，执行，否则调用 startConnection()
    private void runWhenConnected(Runnable runnable) {
        // Relies on the connected flag, which is set only in onBillingSetupFinished and cleared on
        // disconnect.
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    // 计划消耗购买
    private void scheduleConsume(Purchase purchase) {
        // The token set is created on first use. A token already in the set means a consume is
        // queued or has failed, so the purchase is not consumed twice.
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchase.getPurchaseToken())) {
            Log.d(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        consumingTokens.add(purchase.getPurchaseToken());
        ConsumeResponseListener listener = BillingManager.this::handleConsumeResponse;
        runWhenConnected(() -> consumePurchase(purchase, listener));
    }

    // 初始化数据，加载商品详情，查询购买记录
    private void initBilling() {
        loadProductDetails();
        queryPurchasesWhenReady();
    }

    /**
     * Supplies the listener used for every error message and the context preferred for dialogs;
     * each call overwrites both.
     */
    public void attach(ErrorListener listener, Context context) {
        errorListener = listener;
        fallbackContext = context;
    }

    // 查询购买记录后，启动处理
    public void processPendingPurchases() {
        // The lock is held while a verification request is outstanding, so only one purchase is
        // verified at a time.
        if (purchaseInProgress)
            return;

        if (purchases != null && purchases.size() > 0) {
            // Only the head is handled. The next one is reached when the success callback removes
            // this head and posts another pass five seconds later.
            Purchase purchase = purchases.get(0);
            String receipt = purchase.getOriginalJson();
            for (String sku : purchase.getSkus()) {
                // 42 is the length of the shared product-id prefix, so "...product10" yields "10".
                // A shorter sku throws.
                String keySuffix = sku.substring(42);
                // API 结果进行查询
                if (!TextUtils.isEmpty(receipt)) {
                    ServerApi api = ServerApi.getInstance(context, new ApiCallback() {
                        @Override
                        public void onMessage(String resp, String url) {
                            // Clears the lock first so the pass posted at the end of this callback
                            // can start.
                            purchaseInProgress = false;
                            // For a SKU ending in product10 the logged event is main_cnt10.
                            MovieShareApplication.getInstance().
                                    logAnalyticsEvent("main_cnt" + keySuffix);
                            purchases.remove(purchase);
                            scheduleConsume(purchase);
                            // A positive limit from the application triggers the success dialog
                            // and the broadcast; with zero or less the purchase is still removed
                            // and consumed, with no dialog.
                            if (MovieShareApplication.getInstance().getLimit() > 0) {
                                try {
                                    showPurchaseDialog(context.getString(R.string.string_notification),
                                            String.format(context.getString(
                                                    R.string.string_message_buy_n_key_success),
                                                    MovieShareApplication.getInstance().getLimit()),
                                            R.drawable.alert_success);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                broadcastKeyPointChange();
                            }
                            handler.postDelayed(this::processNext, 5000);
                        }

                        @Override
                        public void onError(String resp, String url) {
                            try {
                                // Retries the same head five seconds later, clearing the lock
                                // first so the retry is not blocked.
                                handler.postDelayed(this::resetAndProcess, 5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        private void resetAndProcess() {
                            purchaseInProgress = false;
                            processPendingPurchases();
                        }

                        private void processNext() {
                            processPendingPurchases();
                        }
                    });

                    // A non-zero result leaves the lock clear and schedules another pass in five
                    // seconds; zero takes the lock until the callback answers.
                    if (api.verifyBuyKeyResult(receipt, purchase.getSignature(), keySuffix, pendingSku) != 0) {
                        handler.postDelayed(this::resumePurchaseProcessing, 5000);
                        continue;
                    } else
                        purchaseInProgress = true;
                }
            }
        }
    }

    // 开始购买产品
    public void purchaseProduct(Activity activity, int idx, String token) {
        // The application's comma-separated list is indexed by idx and parsed as the product
        // number. For example, "1,6,10" with idx 2 gives 10 and the key ending product10. idx must
        // fall within the list and the entry must be numeric, or this throws.
        String productPrices = MovieShareApplication.getInstance().getPriceList();
        String[] priceList = productPrices.split(",");
        int productNumber = Integer.parseInt(priceList[idx]);
        // BillingClient 为空时，需要重新构建
        if (billingClient == null) {
            // Rebuilds the client that endConnection clears, using the activity as its context.
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        // Without a connection the purchase is abandoned after the message, and the user must try
        // again once ensureConnected succeeds.
        if (!connected) {
            errorListener.showError(activity.getString(R.string.string_err_service_disconnected));
            ensureConnected();
            return;
        }

        // An empty cache means details have not loaded, so they are requested again. When the map
        // lacks the requested key, nothing happens.
        if (skuDetailsMap.size() > 0) {
            if (skuDetailsMap.containsKey("quadedex.apps.movieshareplus.inapp.product" + productNumber)) {
                // The token is stored before the flow starts so failure reports and verification
                // can carry it.
                this.pendingSku = token;
                launchBillingFlowWhenReady(activity, skuDetailsMap.get("quadedex.apps.movieshareplus.inapp.product" + productNumber));
            }
        } else {
            errorListener.showError(activity.getString(R.string.string_err_service_disconnected));
            loadProductDetails();
        }
    }

    // 购买流程结束时的回调（成功或失败）
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // A null list with OK falls to handleBillingError, where OK matches no case and is
        // ignored.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            processPurchases(list);
        } else {
            handleBillingError(result);
        }
    }

    // 结束真个商店对象
    public void endConnection() {
        // Only a ready client is ended and cleared; purchaseProduct rebuilds a cleared one.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    // 启动购买流程
    public void launchBillingFlowWhenReady(final Activity activity, final SkuDetails details) {
        // Captures activity and details so the flow can start after a pending connection
        // completes.
        runWhenConnected(() -> launchBillingFlow(details, activity));
    }
}
