/*
 * Previews a remote media pack named by the password in the launching intent, then lets the user
 * start downloading it. initViews reads the intent extras and asks ServerApi for the pack's
 * thumbnail data. The reply comes back through onMessage to handleThumbData, which runs
 * ThumbLoadTask to turn the file names into Source items off the main thread. Its onPostExecute
 * then shows the first thumbnail, builds the grid and enables the download button. A one-second
 * countdown on the Handler tracks the free period and the validity period. Download clicks pass
 * through checkPasswordAndDownload, which checks the database, the key count and the points before
 * broadcasting a start intent and moving to DownloadingActivity.
 */
package quadedex.apps.movieshareplus.activity.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;

import app.api.ServerApi;
import app.binding.PreviewBinding;
import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.TimeFormatter;
import app.model.Source;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.MediaGridHelper;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

/**
 * Registered as the grid's click listener in ThumbLoadTask, so taps on grid cells arrive in
 * onThumbClick.
 */
public class PreviewActivity extends BaseActivity implements MediaGridHelper.ThumbClickListener {
    private PreviewBinding binding;
    private AsyncHttpClient httpClient;

    /**
     * Filled by buildItems on the background thread, then read on the main thread by onPostExecute
     * and onThumbClick; it is never cleared, so each ThumbLoadTask run appends to it.
     */
    private final ArrayList<Source> items = new ArrayList<>();

    /**
     * fileNames and thumbUrls are parallel lists: buildItems pairs entry i of each and loops over
     * thumbUrls, so fileNames needs at least as many entries.
     */
    private List<String> fileNames;
    private List<String> thumbUrls;

    /**
     * Set by the first back press; after that, onMessage and onError ignore every server callback.
     */
    private boolean exiting = false;
    /**
     * Counts failed thumbnail requests so that onError can stop retrying after five.
     */
    private int errorCount = 0;

    /**
     * keyTime and limitTime are counted down once per second by countdownTask; needKey becomes
     * true when keyTime goes below zero.
     */
    private boolean needKey = false;
    private boolean keyExpired = false;
    private int pointsNeeded = 0;
    private long limitTime = 0;
    private long keyTime = 0;
    private long totalSize = 0;
    private int imageCount = 0;
    private int videoCount = 0;
    private String password = "";
    /**
     * The value 1 makes back finish the screen at once and makes openDownloadingScreen capture a
     * different root view.
     */
    private int isFollowSearch = 0;

    /**
     * Created during construction, so it posts to the main looper and the countdown may touch
     * views.
     */
    private final Handler handler = new Handler();

    /**
     * Each run lowers both counters by one and reposts itself after 1000 ms, unless one of the
     * branches returns early.
     */
    private final Runnable countdownTask = new Runnable() {
        private void closeScreen() {
            finish();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void run() {
            // The first run happens as soon as startCountdown posts it, so with key_time 60 the
            // first text shown is 59.
            keyTime--; limitTime--;

            if (keyTime >= 0) {
                String contents = TimeFormatter.formatTime((int)keyTime);
                binding.tvFreePeriod.setText(getString(R.string.icon_clock_03) + " " + contents);
            } else {
                // With key_time 1 and no key needed, the second tick reaches -1. needKey becomes
                // true and updateDownloadButton reposts this task through startCountdown. The
                // chain therefore goes on and, from the next tick, shows the locked text.
                if (!needKey) {
                    // This removal comes before updateDownloadButton, so the post made inside it
                    // survives.
                    handler.removeCallbacks(this);
                    needKey = true;
                    updateDownloadButton();
                    return;
                } else
                    binding.tvFreePeriod.setText(getString(R.string.icon_clock_03) + " " + getString(R.string.string_contents_locked));
            }

            // The validity check is reached only when the key branch did not return. Once
            // limitTime is negative, it ends the screen only if a key is now needed; otherwise
            // ticking continues.
            if (limitTime >= 0) {
                String contents = TimeFormatter.formatTime((int)limitTime);
                binding.tvValidityPeriod.setText(getString(R.string.icon_bomb2) + " " + contents);
            } else {
                if (needKey) {
                    handler.removeCallbacks(this);
                    // The alert's action closes the screen; the countdown has already been
                    // stopped, so nothing updates behind the dialog.
                    showAlertDialogWithAction(getString(R.string.string_contents_expired), getString(R.string.string_message_no_password), R.drawable.alert_warning, () -> closeScreen());
                    return;
                }
            }

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * readIntentExtras must run first, because setupSearchField and downloadThumb both use the
     * password it reads.
     */
    private void initViews() {
        setupToolbar();
        readIntentExtras();

        httpClient = new AsyncHttpClient();
        httpClient.setURLEncodingEnabled(false);

        ViewGroup.LayoutParams params = binding.ivPackThumb.getLayoutParams();
        // Makes the thumbnail 1.2 times the computed thumbnail width; a width of 300 gives a
        // height of 360.
        params.height = (int)(BitmapUtils.calculateThumbnailWidth(appContext) * 1.2f);
        binding.ivPackThumb.setLayoutParams(params);

        binding.ivBackground.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.blur_background));

        // The container's height is known only after layout, so the background is resized in the
        // first layout pass and the listener then removes itself to run once.
        binding.lLytBackground.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams imageParams = binding.ivBackground.getLayoutParams();
                        imageParams.height = binding.lLytBackground.getHeight();
                        binding.ivBackground.setLayoutParams(imageParams);
                        binding.lLytBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        binding.btnDownload.setOnClickListener(this::onDownloadClicked);
        // The rounded background is built from the button's measured size, so it waits for the
        // first layout.
        binding.btnDownload.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        binding.btnDownload.setBackground(BitmapUtils.createRoundedBackground(appContext, binding.btnDownload, R.color.color_common_button_background));
                        binding.btnDownload.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        exiting = false;
        setupSearchField();
        showProgressDialog();

        // The progress dialog shown above stays until ThumbLoadTask finishes or onError gives up
        // after five failures.
        ServerApi.getInstance(appContext, this).downloadThumb(password);

        // Besides setting the text, this starts the countdown; the button is then disabled until
        // the thumbnails are built.
        updateDownloadButton();
        setDownloadEnabled(false);
        updateSummary();
    }

    /**
     * Checks run in a fixed order: an existing video with this name, then an entry in the history
     * queue, then the key path or the points path. In each confirm dialog, onNegative carries the
     * action and onPositive only dismisses. Any exception is printed and swallowed.
     */
    private void checkPasswordAndDownload() {
        try {
            if (MovieShareDb.getInstance(appContext).existsVideoName(password)) {
                showConfirmDialog(getString(R.string.string_warning), getString(R.string.string_message_already_exist_password), getString(R.string.string_cancel), getString(R.string.string_content_show), R.drawable.alert_warning, new TwoButtonMessageDialog.TwoButtonListener() {
                    @Override
                    public void onPositive(int buttonIndex) {
                        dismissConfirmDialog();
                    }

                    @Override
                    public void onNegative(int buttonIndex) {
                        // Hands the password to a receiver through a broadcast instead of starting
                        // a download again.
                        Intent intent = new Intent("quadedex.apps.movieshareplus.confirm.password.photos");
                        intent.putExtra("password", password);
                        sendBroadcast(intent);
                        dismissConfirmDialog();
                    }
                }, -1);
            } else {
                if (MovieShareDb.getInstance(appContext).existsHistory(password)) {
                    showConfirmDialog(getString(R.string.string_warning), getString(R.string.string_message_already_exist_password_queue), getString(R.string.string_cancel), getString(R.string.string_content_show), R.drawable.alert_warning, new TwoButtonMessageDialog.TwoButtonListener() {
                        @Override
                        public void onPositive(int buttonIndex) {
                            dismissConfirmDialog();
                        }

                        @Override
                        public void onNegative(int buttonIndex) {
                            openDownloadingScreen();
                            dismissConfirmDialog();
                        }
                    }, -1);
                    // Returning here stops a second download of a pack that is already queued.
                    return;
                }

                if (needKey) {
                    if (app.getCount() > 0) {
                        // needKey is true in this branch, so the flag sent is always 1. The count
                        // is lowered before the broadcast goes out.
                        consumeKey();
                        sendDownloadBroadcast(password, needKey ? 1 : 0);
                        openDownloadingScreen();
                    } else {
                        // With no keys left, an empty para19 value gives a plain alert; otherwise
                        // the dialog offers a purchase step.
                        String purchaseUrl = app.getString2("para19", "");
                        if (TextUtils.isEmpty(purchaseUrl))
                            showAlertDialog(getString(R.string.string_warning), getString(R.string.string_message_purchase_key), R.drawable.alert_warning);
                        else
                            showConfirmDialog(getString(R.string.string_download_preview), getString(R.string.string_message_purchase_key), getString(R.string.string_cancel), getString(R.string.string_purchase_key), R.drawable.alert_notice, new TwoButtonMessageDialog.TwoButtonListener() {
                                @Override
                                public void onPositive(int buttonIndex) {
                                    dismissConfirmDialog();
                                }

                                @Override
                                public void onNegative(int buttonIndex) {
                                    dismissConfirmDialog();
                                    // A URL that ends in target=_external is opened as an external
                                    // link; any other value opens WebViewActivity with type 2.
                                    if (purchaseUrl.endsWith("target=_external")) {
                                        BitmapUtils.openExternalLink(appContext, purchaseUrl);
                                    } else {
                                        Intent intent = new Intent(appContext, WebViewActivity.class);
                                        intent.putExtra("web_view_type", 2);
                                        startActivity(intent);
                                    }
                                }
                            }, -1);
                    }
                } else {
                    if (pointsNeeded > 0) {
                        // pointsNeeded fills both placeholders of the format string.
                        String contents = String.format(getString(R.string.label_free_download_exceeded_descr), pointsNeeded, pointsNeeded);
                        showConfirmDialog(getString(R.string.label_free_download_exceeded), contents, getString(R.string.string_cancel), getString(R.string.string_download), R.drawable.alert_notice, new TwoButtonMessageDialog.TwoButtonListener() {
                            @Override
                            public void onPositive(int buttonIndex) {
                                dismissConfirmDialog();
                            }

                            @Override
                            public void onNegative(int buttonIndex) {
                                dismissConfirmDialog();
                                // The comparison happens only after confirmation and nothing is
                                // deducted here; with pointsNeeded 3 and getState() 2, the
                                // shortage alert is shown.
                                if (app.getState() >= pointsNeeded) {
                                    sendDownloadBroadcast(password, 0);
                                    openDownloadingScreen();
                                } else {
                                    showAlertDialog(getString(R.string.string_warning), getString(R.string.string_message_exchange_point_no_enough), R.drawable.alert_warning);
                                }
                            }
                        }, -1);
                    } else {
                        sendDownloadBroadcast(password, 0);
                        openDownloadingScreen();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Missing extras fall back to false or 0. getStringExtra gives null when "password" is absent.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        needKey = intent.getBooleanExtra("key_need", false);
        pointsNeeded = intent.getIntExtra("point_need", 0);
        limitTime = intent.getLongExtra("limit_time", 0);
        keyTime = intent.getLongExtra("key_time", 0);
        isFollowSearch = intent.getIntExtra("is_follow_search", 0);

        password = intent.getStringExtra("password");
        // keyExpired is true only when no key is needed and no free time remains; for example,
        // key_need false with key_time 0 gives the plain download label.
        keyExpired = !needKey && keyTime <= 0;
    }

    private void onDownloadClicked(View view) { checkPasswordAndDownload(); }

    private void onBackClicked(View view) { finish(); }

    /**
     * Copies the pack name view's text, which setupSearchField set to the password.
     */
    private void onSearchClicked(View view) { copyPassword(binding.tvPackName.getText().toString()); }

    /**
     * Returns at zero, and Math.max keeps the stored value from going below zero; a count of -1
     * becomes -2 and is stored as 0.
     */
    private void consumeKey() {
        int count = app.getCount();

        if (count == 0) { return; }
        count -= 1;

        app.setCount(Math.max(count, 0));
    }

    /**
     * Runs once from initViews with all counts at zero and again after buildItems has filled in
     * the totals.
     */
    private void updateSummary() {
        String summary = BitmapUtils.buildMediaSummary(appContext, videoCount, imageCount, totalSize);
        binding.tvCapacity.setText(summary);
    }

    private void setupSearchField() {
        binding.tvPackName.setOnClickListener(this::onSearchClicked);
        binding.tvPackName.setText(password);
        binding.tvDownloads.setText(getString(R.string.icon_download_10) + " : " + 0);
    }

    /**
     * Fields are separated by three tabs, and the limit -1 keeps empty trailing fields. At least
     * five fields are needed, because parts[2] to parts[4] are read. For
     * "a\t\t\tb\t\t\t12\t\t\tx_1_500_10.mp4\tx_0_200.jpg\t\t\tu1\tu2" the download count is 12,
     * with two names and two URLs.
     */
    private void handleThumbData(String data) {
        if (TextUtils.isEmpty(data))
            return;

        String[] parts = data.split("\t\t\t", -1);

        binding.tvDownloads.setText(getString(R.string.icon_download_10) +  " : " + parts[2]);

        fileNames = Arrays.asList(parts[3].split("\t", -1));
        thumbUrls = Arrays.asList(parts[4].split("\t", -1));

        // ThumbLoadTask does not read the two null arguments.
        FileManager.getInstance(appContext).executeAsync(new ThumbLoadTask(), new String[]{ null, null });
    }

    /**
     * Runs in doInBackground, so items, the counts and totalSize change off the main thread. If
     * either list is empty it returns at once, leaving items empty.
     */
    private void buildItems() {
        if (fileNames == null || fileNames.size() <= 0)
            return;
        if (thumbUrls == null || thumbUrls.size() <= 0)
            return;

        for (int i = 0; i < thumbUrls.size(); i ++) {
            String thumbnail = thumbUrls.get(i);

            // File names carry "_"-separated fields: [1] type ("1" = video), [2] size, [3] duration in seconds
            String index = fileNames.get(i);
            // "clip_1_2048_15.mp4" becomes "clip_1_2048_15": type 1, size 2048 and duration 15000
            // ms as video/mp4. "pic_0_512.jpg" becomes an image of size 512. A name needs a dot
            // and enough underscore fields, or substring and parse throw.
            index = index.substring(0, index.lastIndexOf("."));
            String[] paths = index.split("_");

            String type = paths[1];
            String localPath;
            long size = Long.parseLong(paths[2]);
            int duration = 0;
            String mime;

            if ("1".equals(type)) {
                duration = Integer.parseInt(paths[3]) * 1000;
                mime = "video/mp4";
                videoCount++;
            } else {
                mime = "image/jpeg";
                imageCount++;
            }

            // The name without its extension is stored as the Source's local path.
            localPath = index;
            totalSize += size;

            // para10 is read once per item, with 15 as the default.
            int frequency = MovieShareApplication.getInstance().getInt("para10", 15);
            Source source = new Source(-1, size, "", localPath, duration, mime, thumbnail, -1, frequency);
            items.add(source);
        }
    }

    private void setDownloadEnabled(boolean enabled) {
        binding.btnDownload.setEnabled(enabled);
    }

    private void openDownloadingScreen() {
        // When the screen came from a follow search, the capture is taken from the layout root and
        // the flag is passed on.
        Intent intent = new Intent(PreviewActivity.this, DownloadingActivity.class);
        if (isFollowSearch == 1) {
            setScreenShotBitmap(findViewById(R.id.l_layout_root));
            intent.putExtra("is_follow_search", 1);
        } else {
            setScreenShotBitmap(rootView);
        }
        // finish only schedules teardown, so startActivity still launches the next screen.
        finish();
        startActivity(intent);
    }

    /**
     * The secret code and the key flag (1 or 0) travel in a broadcast to whatever receiver handles
     * the download start.
     */
    private void sendDownloadBroadcast(String password, int key) {
        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.download.start");
        intent.putExtra("secret_code", password);
        intent.putExtra("key_need", key);
        sendBroadcast(intent);
    }

    /**
     * Removing any pending run first keeps a single chain of posts, so repeated calls never make
     * the clock tick faster.
     */
    private void startCountdown() {
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }

    /**
     * The label changes only while the button is enabled. Each call restarts the countdown, whose
     * next tick then runs at once instead of a second after the last one.
     */
    private void updateDownloadButton() {
        if (binding.btnDownload.isEnabled()) {
            if (keyExpired)
                binding.btnDownload.setText(getString(R.string.string_download));
            else
                binding.btnDownload.setText(getString(needKey ? R.string.string_use_key : R.string.string_download));
        }
        startCountdown();
    }

    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_download_preview));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    @Override
    public void onMessage(String action, String parameter) {
        // Replies that arrive after the first back press are dropped.
        if (exiting)
            return;
        if ("THUMB_DOWNLOAD".equals(action)) {
            handleThumbData(parameter);
        }
    }

    @Override
    public void handleStatusCode(int statusCode) {
        super.handleStatusCode(statusCode);
    }

    @Override
    public void onThumbClick(int position) {
        Source source;

        // Positions past the built items, such as the footer, fall back to the first item.
        if (position < imageCount + videoCount) {
            source = items.get(position);
        } else {
            source = items.get(0);
        }

        // Videos load as they are, while other media get BlurTransformation with radius 25 and
        // sampling 3, to match the grid's setBlurNonVideo.
        if (source.getMimeType().contains("video"))
            Glide.with(appContext)
                    .load(source.getRemoteUrl())
                    .placeholder(R.drawable.default_photoimg)
                    .error(R.drawable.default_photoimg)
                    .into(binding.ivPackThumb);
        else
            Glide.with(appContext)
                    .load(source.getRemoteUrl())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .placeholder(R.drawable.default_photoimg)
                    .error(R.drawable.default_photoimg)
                    .into(binding.ivPackThumb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so that countdownTask never touches the views after the screen is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public void onError(String action, String parameter) {
        if (exiting)
            return;
        // Failures 1 to 4 request the thumbnails again; the fifth resets the counter and hides the
        // progress dialog, so the button stays disabled.
        if ("THUMB_DOWNLOAD".equals(action)) {
            errorCount ++;
            if (errorCount >= 5) {
                errorCount = 0;
                dismissProgressDialog();
            } else {
                ServerApi.getInstance(appContext, this).downloadThumb(password);
            }
        } else {
            super.onError(action, parameter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press marks the screen as exiting and starts the request
        // cancellation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exiting) {
                exiting = true;
                FileManager.getInstance(appContext).executeAsync(new CancelRequestsTask(), new Void[]{ null, null });
            }

            // For follow-search screens the event is consumed after finishing; otherwise it falls
            // to the default key handling.
            if (isFollowSearch == 1) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * doInBackground builds the items on a worker thread, and onPostExecute then updates the views
     * on the main thread.
     */
    private class ThumbLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(String... args) {
            buildItems();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This assumes buildItems produced at least one item.
            Source source = items.get(0);

            if (source.getMimeType().contains("video"))
                Glide.with(getApplicationContext())
                        .load(source.getRemoteUrl())
                        .placeholder(source.getMimeType().contains("image") ? R.drawable.default_photoimg : R.drawable.default_videoimg)
                        .error(source.getMimeType().contains("image") ? R.drawable.default_photoimg : R.drawable.default_videoimg)
                        .into(binding.ivPackThumb);
            else
                Glide.with(getApplicationContext())
                        .load(source.getRemoteUrl())
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                        .placeholder(source.getMimeType().contains("image") ? R.drawable.default_photoimg : R.drawable.default_videoimg)
                        .error(source.getMimeType().contains("image") ? R.drawable.default_photoimg : R.drawable.default_videoimg)
                        .into(binding.ivPackThumb);

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerLayout = inflater.inflate(R.layout.layout_gridview_footer, null);

            // The grid is built only after the items exist; this activity receives its clicks, and
            // non-video cells are blurred like the large thumbnail.
            MediaGridHelper mediaGridHelper = new MediaGridHelper(appContext, (RelativeLayout)findViewById(R.id.r_layout_thumb_gridview), items, null, footerLayout, false);
            mediaGridHelper.setItemClickListener(PreviewActivity.this);
            mediaGridHelper.setBlurNonVideo(true);

            // The button is enabled before updateDownloadButton so that the label check sees it
            // enabled and sets the key or download text.
            setDownloadEnabled(true);
            updateDownloadButton();
            updateSummary();
            dismissProgressDialog();

            // The extra broadcast is sent only when para30 is 1.
            if (MovieShareApplication.getInstance().getInt("para30", 0) == 1) {
                Intent intent = new Intent();
                intent.setAction("quadedex.apps.movieshareplus.show.ad.web.view");
                sendBroadcast(intent);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Cancels every pending request on httpClient on a worker thread; the null check skips the
     * call when either the client or the context is missing.
     */
    public class CancelRequestsTask extends AsyncTask<Void, Void, Void> {
        CancelRequestsTask() { }

        @Override
        protected Void doInBackground(Void... params) {
            if (httpClient != null && appContext != null) {
                httpClient.cancelAllRequests(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
