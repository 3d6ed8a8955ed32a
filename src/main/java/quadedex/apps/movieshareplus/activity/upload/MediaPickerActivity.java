/*
 * Lets the user pick photos and videos from a folder or the camera roll into a shared selection
 * held by app.getHelper(). It keeps a running size estimate in KB against a configured cap, then
 * either opens MediaSettingActivity or builds an upload request and broadcasts it. initialize
 * reads the intent, snapshots any earlier selection so Back or cancel can restore it, and starts
 * LoadMediaTask, whose result fills the grid through showMediaList. onItemClick toggles each item
 * after checking duration and size limits, then updates the Done item and the title. On Done,
 * confirmSelection verifies the files and either runs ContentCheckTask, which scores the media and
 * may warn before uploading, or calls submitUpload directly.
 */
package quadedex.apps.movieshareplus.activity.upload;

import ui.adapter.MediaSelectAdapter;

import analyzer.ImageQualityAnalyzer;

import app.api.ServerApi;

import app.binding.MediaPickBinding;

import app.database.MovieShareDb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import java.io.File;
import java.util.ArrayList;

import app.callback.ApiCallback;
import listener.MediaItemClickListener;

import app.model.Movie;
import app.model.Movie2;
import app.model.PlaybackState;
import app.model.Source;

import org.json.JSONArray;

import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.PrefUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.GridSpacingDecoration;
import quadedex.apps.movieshareplus.customize.MessageDialog2;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

public class MediaPickerActivity extends BaseActivity implements MediaItemClickListener {
    private MediaPickBinding binding;
    private Menu optionsMenu;
    private MediaSelectAdapter adapter;
    /**
     * Album passed by the caller; a position of -1 selects the whole-library query and the
     * camera-roll title, and any other position selects a single folder. setupToolbar reads it
     * without a null check, so the intent has to carry it.
     */
    private PlaybackState albumInfo;
    private MessageDialog2 messageDialog;
    /**
     * Items shown in the grid, replaced wholesale by LoadMediaTask; an item's priority is 1 while
     * selected and 0 otherwise, and buildSelectionLabel counts from that flag.
     */
    private ArrayList<Source> mediaItems = new ArrayList<Source>();
    /**
     * Snapshot of the selection as it was when the screen opened: empty for a fresh pick, or a
     * copy of the helper's list when adding (null if the helper had none). Back and
     * cancelSelection put it back into the helper, which discards changes made here.
     */
    private ArrayList<Source> selectedItems = new ArrayList<Source>();
    /**
     * Running size estimate of the selection in KB. When adding, it is seeded from the helper's
     * timestamp, and confirmSelection writes it back there, so the total carries over between
     * visits.
     */
    private long totalSize = 0;
    /**
     * Caller's source type, 4113 when the extra is missing; any other value needs a file on the
     * helper and leads to the upload path.
     */
    private int sourceType = 4113;
    private int maxSizeKb = 0;
    private int mediaAddMode = 0;

    public class LoadMediaTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Sort order from preferences, 0 if unset, passed to both queries.
            int photoSort = PrefUtils.getInt(appContext, "share_pref", "key_photo_sort", 0);
            // Runs on a background thread; the result replaces mediaItems, which showMediaList
            // then reads on the UI thread from onPostExecute.
            if (albumInfo.getPosition() == -1) {
                mediaItems = MovieShareDb.getInstance(appContext).queryVideos(selectedItems, photoSort);
            } else {
                mediaItems = MovieShareDb.getInstance(appContext).queryFolderMedia(albumInfo, selectedItems, photoSort);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress shown by onPreExecute is closed before the list is shown, including the
            // empty case, where showMediaList shows a warning instead.
            dismissProgressDialog();
            showMediaList();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }
    }

    /**
     * Must run after the binding is set, because setupRecyclerView uses it; it fixes the selection
     * state and the size cap before starting the load.
     */
    private void initialize() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave mediaAddMode at 0 and sourceType at 4113.
            albumInfo  = intent.getParcelableExtra("album_info");
            mediaAddMode = intent.getIntExtra("media_add", 0);
            sourceType = intent.getIntExtra("folder_list_from", 4113);
        }
        // set up toolbar
        setupToolbar();
        setupRecyclerView();

        // A fresh pick clears the shared selection and the total. Adding keeps the shared list,
        // copies it as the restore snapshot and restores the running total from the helper's
        // timestamp.
        if (mediaAddMode == 0) {
            app.getHelper().setSources(new ArrayList<Source>());
            totalSize = 0;
        } else {
            ArrayList<Source> currentSources = app.getHelper().getSources();
            selectedItems = currentSources == null ? null : new ArrayList<Source>(currentSources);
            totalSize = app.getHelper().getTimestamp();
        }

        // The cap defaults to 307200 KB, which is 300 MB, as shown by maxSizeKb / 1024 in the
        // overflow message, and comes from the para35 setting. For any type but 4113 the activity
        // closes before loading if the helper has no file.
        maxSizeKb = 3072 * 100;
        if (sourceType == 4113) {
            maxSizeKb = app.getInt("para35", 3072 * 100);
        } else {
            if (app.getHelper().getFile() == null) {
                finish();
                // Returning here skips the load task, so nothing is queried for a screen that is
                // closing.
                return;
            }
            maxSizeKb = app.getInt("para35", 3072 * 100);
        }

        // doInBackground ignores the two null parameters.
        FileManager.getInstance(appContext).executeAsync(new LoadMediaTask(), new String[] { null, null });
    }

    private class ContentCheckTask extends AsyncTask<String, String, Boolean> {
        /**
         * Request object later passed to submitUpload; doInBackground stores the scores in it
         * before any upload.
         */
        private final Movie2 uploadInfo;

        ContentCheckTask(Movie2 info) {
            uploadInfo = info;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The para143 array is read by position: 0 is the score threshold, 1 the decision
            // rule, 2 the number of frames sampled per video and 3 what to do when the rule
            // matches. An empty array means no check and a false result.
            JSONArray default_offset = new JSONArray();
            JSONArray array = app.getJsonArray("para143", default_offset);
            boolean ret = false;
            try {
                if (array.length() > 0) {
                    int image_qualtiy = array.getInt(0);
                    int image_min = array.getInt(1);
                    int check_frame_count = array.getInt(2);
                    // Scores the helper's current selection, not the snapshot field of the same
                    // name.
                    ArrayList<Source> selectedItems = app.getHelper().getSources();
                    ArrayList<Integer> analysisResult = new ArrayList<Integer>();
                    int max_quality = 0;
                    int total_quality = 0;
                    int accepted_count = 0;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        Source item = selectedItems.get(i);
                        int frame_quality = 0;
                        // getMimeType is dereferenced directly, so a null type throws and the
                        // catch returns false.
                        if ((item.getMimeType()).contains("video")) {
                            // When no frame count is configured, videos are skipped, yet they
                            // still count in the divisor of the average below.
                            if (check_frame_count > 0) {
                                int duration = item.getQuality();
                                // Sample points split the clip into check_frame_count + 1 parts by
                                // percent. With 3 frames the period is 25, and the times are the
                                // 25, 50 and 75 percent points of the duration value times 1000;
                                // for a duration of 60000 the first is 25 * 1 * 60000 * 10 =
                                // 15,000,000.
                                int period = 100 / (check_frame_count + 1) ;
                                int pos = 0;
                                int frame_value = 0;
                                String fname= item.getLocalPath();
                                // sample frames evenly spread over the video and keep the highest score
                                for (int j = 0; j < check_frame_count; j++) {
                                    // Scores are scaled to whole percent and truncated, so 0.734
                                    // becomes 73; only the highest sampled frame is kept.
                                    pos = (int) (ImageQualityAnalyzer.INSTANCE.analyzeBitmap(
                                            BitmapUtils.getVideoThumbnail(fname, (long) period * (j + 1) * duration * 10L)).getScore() * 100.0F);
                                    if (pos > frame_value) {
                                        frame_value = pos;
                                    }
                                }
                                frame_quality = frame_value;
                            } else {
                                continue;
                            }
                        } else {
                            // Images get a single score for the whole file.
                            frame_quality = (int) (ImageQualityAnalyzer.INSTANCE.analyzeFile(item.getLocalPath()).getScore() * 100.0F);
                        }
                        total_quality += frame_quality;
                        analysisResult.add(frame_quality);
                        // A score counts as accepted when it reaches the threshold, inclusive.
                        if (frame_quality >= image_qualtiy) {
                            accepted_count++;
                        }
                        if (max_quality < frame_quality) {
                            max_quality = frame_quality;
                        }
                    }
                    // Integer division. An empty selection throws here, and the catch turns that
                    // into false, which leads straight to upload.
                    int avg_quality = total_quality / selectedItems.size();

                    // The accepted count, average and maximum travel on the request through these
                    // setters and are read back for the user log in onPostExecute.
                    uploadInfo.setAudioChannels(accepted_count);
                    uploadInfo.setFrameRate(avg_quality);
                    uploadInfo.setSampleRate(max_quality);
                    // List.toString gives "[40, 72]", and cutting the first and last character
                    // leaves "40, 72".
                    String resultValues = analysisResult.toString();
                    resultValues  = resultValues.substring(1, resultValues.length() - 1);
                    uploadInfo.setLanguage(resultValues);
                    // Rule 2 needs every item to reach the threshold, rule 3 at least half by
                    // integer division (2 of 5 is enough), rule 4 at least one item and rule 5 the
                    // average. Any other value leaves the result false.
                    if (image_min == 2) {
                        if (accepted_count == selectedItems.size()) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else if (image_min == 3) {
                        if (accepted_count >= (selectedItems.size()/2)) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else if (image_min == 4) {
                        if (accepted_count >= 1) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else if (image_min == 5) {
                        if (avg_quality >= image_qualtiy) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    }
                } else {
                    ret = false;
                }
            } catch (Exception e) {
                return false;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissDialog();
            // true means the rule matched, so the upload is held; false uploads at once.
            if (result) {
                JSONArray default_offset = new JSONArray();
                // The config is read again; a missing index throws and is printed, which leaves no
                // dialog and no upload.
                JSONArray array = app.getJsonArray("para143", default_offset);
                try {
                    if (array.length() > 0) {
                        int force_upload = array.getInt(3);    // 0 - show error only / 1 - ask whether to upload anyway
                        // With 0 nothing is uploaded, and the error dialog ends this attempt.
                        if (force_upload == 0) {
                            showAlertDialog(getString(R.string.string_warning),
                                    getString(R.string.string_message_objectionable_content_error),
                                    R.drawable.alert_warning);
                        } else if (force_upload == 1) {
                            // Of the two callbacks below, only onNegative calls submitUpload;
                            // onPositive just closes the dialog.
                            showConfirmDialog(getString(R.string.string_warning),
                                    getString(R.string.string_message_objectionable_content_warning),
                                    getString(R.string.string_no),
                                    getString(R.string.string_yes),
                                    R.drawable.alert_warning,
                                    new TwoButtonMessageDialog.TwoButtonListener() {
                                        @Override
                                        public void onPositive(int identify) {
                                            dismissConfirmDialog();
                                        }

                                        @Override
                                        public void onNegative(int identify) {
                                            dismissConfirmDialog();
                                            submitUpload(uploadInfo);
                                        }
                                    }, -1);
                        }
                        // The scores are logged for both settings after the dialog is shown, for
                        // example "Count:[2]-Max:[88]-Average[61]"; the callback ignores every
                        // reply.
                        ServerApi.getInstance(appContext, new ApiCallback() {
                            @Override
                            public void onMessage(String API_TAG, String result) {
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onError(String API_TAG, String errorMsg) {
                            }
                        }).setUserLog(1, String.format("Count:[%d]-Max:[%d]-Average[%d]", uploadInfo.getAudioChannels(), uploadInfo.getSampleRate(), uploadInfo.getFrameRate()));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                submitUpload(uploadInfo);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Cancelling only closes the check dialog; nothing is uploaded.
            dismissDialog();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.string_warning),
                    getString(R.string.string_message_check_files),
                    R.drawable.alert_warning);
        }
    }

    /**
     * Returns true only when the check task was started, so the task now decides whether to
     * upload. false tells confirmSelection to upload directly, which covers an empty para143, a
     * rule of 0 or a failed read.
     */
    private boolean startContentCheck(Movie2 info) {
        JSONArray default_offset = new JSONArray();
        JSONArray array = app.getJsonArray("para143", default_offset);
        try {
            if (array.length() > 0) {
                int image_min = array.getInt(1);
                if (image_min != 0)  {
                    FileManager.getInstance(appContext).executeAsync(new ContentCheckTask(info), new String[] { null, null });
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The comparison is strict: a total equal to the cap fails, and confirmSelection then returns
     * without any message.
     */
    private boolean isWithinSizeLimit() {
        if (totalSize < maxSizeKb) {
            return true;
        }
        return false;
    }

    /**
     * Counts selected grid items by the priority flag, skipping the camera entry with source id
     * -1; anything that is not an image counts as video. One photo uses the singular photo string
     * and several use the plural, likewise for videos; any mix, or no selection, uses the items
     * string with the total.
     */
    private String buildSelectionLabel() {
        int photoCnt = 0;
        int videoCnt = 0;
        int totalCnt = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            Source item = mediaItems.get(i);
            if (item.getSourceId() == -1) continue;
            if (item.getPriority() != 1) continue;
            if (item.getMimeType().contains("image")) {
                photoCnt++;
            } else {
                videoCnt++;
            }
            totalCnt++;
        }
        String formatString = "";

        if (photoCnt == 1 && videoCnt == 0) {
            formatString = String.format(getString(R.string.string_photo_selected), photoCnt);
        } else if (photoCnt == 0 && videoCnt == 1) {
            formatString = String.format(getString(R.string.string_movie_selected), videoCnt);
        } else if(photoCnt > 1 && videoCnt == 0) {
            formatString = String.format(getString(R.string.string_photos_selected), photoCnt);
        } else if(photoCnt == 0 && videoCnt > 1) {
            formatString = String.format(getString(R.string.string_movies_selected), videoCnt);
        } else {
            formatString = String.format(getString(R.string.string_items_selected), totalCnt);
        }
        return formatString;
    }

    /**
     * Estimates the upload size in KB after conversion, given a quality level (0, 1 or 2) that
     * selects the target from para51, para50 or para49. When no media info is returned it falls
     * back to the raw file size in KB. It also throws if the duration or bitrate text
     * does not parse.
     */
    private long estimateSizeKb(String fname, int quality) {
        // Quality 2, 1 and 0 take para49, para50 and para51, with defaults 3072, 2048 and 1024;
        // any other value keeps the para51 value.
        int output_max_length = app.getInt("para51", 1024);
        if (quality == 2) {
            output_max_length = app.getInt("para49", 3072);
        } else if (quality == 1) {
            output_max_length = app.getInt("para50", 2048);
        } else if (quality == 0) {
            output_max_length = app.getInt("para51", 1024);
        }
        File originFile = new File(fname);
        long originSize = originFile.length();
        com.arthenica.mobileffmpeg.e_2 mediaInformation = com.arthenica.mobileffmpeg.c_2.b(fname);
        // A null result returns the raw size, so 5,242,880 bytes gives 5120.
        if (mediaInformation == null) {
            return originSize / 1024;
        }
        long duration = Long.parseLong(mediaInformation.a());
        // The bitrate text is parsed as a float and scaled by 1000, so "2.5" gives 2500.
        long bitrate = (long) (1000 * Float.parseFloat(mediaInformation.b()));
        long audioBitrate = 0;
        boolean isVideoConvert = true;
        boolean isAudioConvert = true;
        int aCount = 0;
        // A zero duration or bitrate skips the estimate, and the raw size is returned.
        boolean hasMediaInfo = duration != 0 && bitrate != 0;
        // Entries matching "audio" are counted; the first non-empty audio bitrate is kept, and an
        // "aac" entry clears the audio-convert flag. An "h264" video entry clears the
        // video-convert flag, and with no audio entry the audio-convert flag stays true.
        if (mediaInformation.d() != null) {
            for (com.arthenica.mobileffmpeg.j_2 param: mediaInformation.d()) {
                if (param.e().equals("audio")) {
                    if (audioBitrate <= 0 && !TextUtils.isEmpty(param.b())) {
                        audioBitrate = Long.parseLong(param.b());
                    }
                    if (param.c().equals("aac")) {
                        isAudioConvert = false;
                    }
                    aCount++;
                }
                if (param.e().equals("video")) {
                    if (param.c().equals("h264")) {
                        isVideoConvert = false;
                    }
                }
            }
        }
        if (hasMediaInfo) {
            // whether the audio or video stream would be reduced by the conversion
            boolean isAudioReduce;
            // Audio is treated as reduced above 100 with two or more audio entries, or above 50
            // with one; the estimate then uses 56 in place of the audio bitrate.
            if (aCount >= 2 && audioBitrate > 100) {
                isAudioReduce = true;
            } else if (aCount == 1 && audioBitrate > 50) {
                isAudioReduce = true;
            } else {
                isAudioReduce = false;
            }

            boolean isVideoReduce;
            // When the target length from para49 to para51 is below the duration, it replaces the
            // duration in the estimate.
            if (output_max_length < duration) {
                isVideoReduce = true;
            } else {
                isVideoReduce = false;
            }

            if (isAudioConvert || isAudioReduce || isVideoConvert || isVideoReduce) {
                // Example with quality 1 (2048), duration 5000, one audio entry at 128 and a
                // bitrate of 2500: (2048 + 56) * 2500 / 8 = 657500, which is under 8,500,000 for a
                // 10,000,000-byte file, so 642 is returned.
                long outputSize = ((isVideoReduce ? output_max_length : duration)
                        + (isAudioReduce ? 56 : audioBitrate)) * bitrate / 8;
                // An estimate above 85% of the original size falls through to the raw size.
                if (outputSize <= originSize * 0.85f) {
                    return (outputSize / 1024);
                }
            }
        }
        return originSize / 1024;
    }

    @Override
    public void onItemClick(View v, ImageView iv, int position) {

        Source item = null;
        // Positions outside the list are ignored.
        if (position >= 0 && position < mediaItems.size()) {
            item = mediaItems.get(position);
        }

        if (item == null) return;
        long fileSize = 0;

        // The camera entry opens the still-image camera and never joins the selection.
        if (item.getSourceId() == -1) {
            openCamera();
            return;
        }
        boolean editMem = false;
        // The image quality preference, 1 if unset, feeds both estimators; a non-positive estimate
        // falls back to the file size.
        int quality = PrefUtils.getInt(appContext, "share_pref", "key_image_quality", 1);
        if (item.getMimeType().contains("image")) {
            editMem = true;
            fileSize = BitmapUtils.estimateImageMemoryKb(item.getLocalPath(), quality);
        } else {
            fileSize = estimateSizeKb(item.getLocalPath(), quality);
        }
        if (fileSize <= 0) {
            fileSize = FileManager.getInstance(appContext).getFileSizeKb(item.getLocalPath());
        }
        Movie helper = app.getHelper();
        // This local shadows the snapshot field and is fetched before the toggle; the Done state
        // below is decided from it.
        ArrayList<Source> selectedItems = helper.getSources();

        // Deselecting subtracts a freshly computed estimate, which can differ from the amount
        // added earlier, so the total is clamped at 0.
        if (helper.containsSource(item)) {
            item.setPriority(0);
            helper.removeSource(item);
            v.setVisibility(View.INVISIBLE);
            iv.setVisibility(View.INVISIBLE);
            totalSize -= fileSize;
            if (totalSize < 0) totalSize = 0;
        } else {
            // Images skip the duration limits. Videos are checked against para53 (default 900
            // seconds) and para54 (default 5 seconds), with getQuality compared in milliseconds.
            if (editMem) {

            } else {
                int duration_free_max = MovieShareApplication.getInstance().getInt("para53", 15 * 60);    // seconds
                int duration_free_min = MovieShareApplication.getInstance().getInt("para54", 5);    // seconds
                if (item.getQuality() > (duration_free_max * 1000)) {
                    String formatString = getString(R.string.string_message_max_one_video_size_overflow);
                    // The maximum is shown in minutes, so 900 seconds reads as 15; the minimum is
                    // shown in seconds.
                    String message = String.format(formatString, duration_free_max / 60, duration_free_max / 60);
                    showAlertDialog(getString(R.string.string_error), message, R.drawable.alert_warning);
                    return;
                }
                if (item.getQuality() < (duration_free_min * 1000)) {
                    String formatString = getString(R.string.string_message_min_one_video_size_overflow);
                    String message = String.format(formatString, duration_free_min, duration_free_min);
                    showAlertDialog(getString(R.string.string_error), message, R.drawable.alert_warning);
                    return;
                }
            }
            // A 5% margin applies to the new total: with a 307200 KB cap, 280000 already selected
            // and 15000 more, 295000 * 1.05 = 309750, which is rejected.
            float margin = (float) (1.05);
            if ((totalSize + fileSize) * margin > maxSizeKb) {
                String formatString = getString(R.string.string_message_overflow_image_size);
                String message = String.format(formatString, maxSizeKb / 1024);
                showAlertDialog(getString(R.string.string_error), message, R.drawable.alert_warning);
                return;
            }
            // Only an accepted item updates the total, the priority flag and the shared list, and
            // shows its overlay views.
            totalSize += fileSize;
            item.setPriority(1);
            helper.addSource(item);
            v.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
        }

        boolean isUpdate = false;
        if (selectedItems != null && selectedItems.size() > 0) {
            isUpdate = true;
        }
        setDoneEnabled(isUpdate);
        // With a selection the title shows the selected count; otherwise it returns to the album
        // title that setupToolbar sets.
        if (isUpdate) {
            toolbarTitle.setText(buildSelectionLabel());
        } else {
            if (albumInfo.getPosition() == -1) {
                toolbarTitle.setText(getString(R.string.string_camera_roll));
            } else {
                toolbarTitle.setText(albumInfo.getPath());
            }
        }
    }

    private void setupRecyclerView() {
        // Four columns with 5 dp spacing, outer edges included.
        binding.rvMedias.setLayoutManager(new GridLayoutManager(appContext, 4));
        binding.rvMedias.setItemAnimator(new DefaultItemAnimator());
        int spanCount = 4;
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, appContext.getResources().getDisplayMetrics());
        boolean includeEdge = true;
        binding.rvMedias.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));

        adapter = new MediaSelectAdapter(appContext);
        binding.rvMedias.setAdapter(adapter);

        // Clicks from the adapter come back to onItemClick.
        adapter.setSelectionListener(this);
    }

    /**
     * Discards this visit's changes by restoring the snapshot into the helper.
     */
    private void cancelSelection() {
        finish();
        app.getHelper().setSources(selectedItems);
    }

    private void confirmSelection() {
        final ArrayList<Source> items = app.getHelper().getSources();
        if (items != null && items.size() > 0) {
            int photos = 0;
            int videos = 0;
            for (int i = 0; i < items.size(); i++) {
                Source item = items.get(i);
                File file = new File(item.getLocalPath());
                // Any missing file stops the whole confirmation; acknowledging the error cancels
                // the selection and closes the screen.
                if (!file.exists()) {
                    showAlertDialogWithAction(getString(R.string.string_error),
                            getString(R.string.string_message_failed_check_photos),
                            R.drawable.alert_error, () -> cancelSelection());
                    return;
                }
                if ((item.getMimeType()).contains("video")) {
                    videos++;
                } else {
                    photos++;
                }

            }

            if (!isWithinSizeLimit()) return;

            // Counts and the total go to the helper for the next screen; the total is what
            // initialize reads back as the timestamp when adding.
            app.getHelper().setRating(videos);
            app.getHelper().setQuality(photos);
            app.getHelper().setTimestamp(totalSize);
            app.getHelper().setSynopsis("true");

            // For type 4113, modes 0 and 1 both open MediaSettingActivity. Any other mode or type
            // builds an upload request, and the content check runs first when configured.
            if (sourceType == 4113 && mediaAddMode == 0) {
                setResult(Activity.RESULT_OK);
                finish();
                startActivity(new Intent(MediaPickerActivity.this, MediaSettingActivity.class));
            } else if (sourceType == 4113 && mediaAddMode == 1) {
                setResult(Activity.RESULT_OK);
                finish();
                startActivity(new Intent(MediaPickerActivity.this, MediaSettingActivity.class));
            } else {
                Movie2 uploadInfo = new Movie2();
                boolean analysis = startContentCheck(uploadInfo);
                if (!analysis) {
                    submitUpload(uploadInfo);
                }
            }
        }
    }

    private void submitUpload(Movie2 uploadInfo) {
        Movie upgradeInfo = app.getHelper();
        // The helper's file is not null here, because initialize closes the screen for types other
        // than 4113 when it has no file.
        uploadInfo.setTitle(upgradeInfo.getFile().getAlbum());
        uploadInfo.setOriginalTitle(upgradeInfo.getFile().getName());
        uploadInfo.setPosterUrl(MovieShareDb.getInstance(appContext).generateId());
        uploadInfo.setRating(upgradeInfo.getYear());
        uploadInfo.setFilePath("" + upgradeInfo.getFile().getFileSize());
        uploadInfo.setStreamUrl(upgradeInfo.getPosterUrl());
        // Empty intervals are filled from para4 (default 432000 seconds, 5 days) and para5
        // (default 1296000 seconds, 15 days) and written back to the helper before being copied.
        if (TextUtils.isEmpty(upgradeInfo.getUpdateInterval())) {
            upgradeInfo.setUpdateInterval("" + app.getInt("para4", 5 * 24 * 60 * 60));
        }
        uploadInfo.setShortCacheTtl(upgradeInfo.getUpdateInterval());
        if (TextUtils.isEmpty(upgradeInfo.getExpiryInterval())) {
            upgradeInfo.setExpiryInterval("" + app.getInt("para5", 15 * 24 * 60 * 60));
        }
        uploadInfo.setLongCacheTtl(upgradeInfo.getExpiryInterval());
        uploadInfo.setSequence(upgradeInfo.getRating());
        uploadInfo.setViewCount(upgradeInfo.getQuality());
        uploadInfo.setSubtitleUrl(upgradeInfo.getFile().resolveFilePath());
        uploadInfo.setSummaryText(upgradeInfo.getCountry());

        uploadInfo.setState(PrefUtils.getInt(appContext, "share_pref", "key_image_quality", 1));
        // The value stored is twice the number of selected items.
        uploadInfo.setDownloadedBytes(upgradeInfo.getSources().size() * 2);
        uploadInfo.setChapters(upgradeInfo.getSources());
        uploadInfo.setFlags(4114);
        uploadInfo.setChapterIndex(upgradeInfo.getFile().getScore());
        uploadInfo.setSourceType(upgradeInfo.getFile().getDiscNumber());
        uploadInfo.setViewMode(upgradeInfo.getFile().getBitrate());
        uploadInfo.setOrientation(upgradeInfo.getFile().getRotation());
        uploadInfo.setCookie(upgradeInfo.getFile().getArtist());
        uploadInfo.setReferer(upgradeInfo.getFile().getFolderPath());
        uploadInfo.setStartOffset(upgradeInfo.getFile().getStartOffset());

        // The request carries the total file size of the selected sources.
        uploadInfo.setStartTime(BitmapUtils.totalFileSize(upgradeInfo.getSources()));

        // The request is broadcast under this action. The helper is reset only after every value
        // has been read from it.
        Intent message = new Intent();
        message.setAction("quadedex.apps.movieshareplus.new.uploadtask.add");
        message.putExtra("upload_info", uploadInfo);
        sendBroadcast(message);
        upgradeInfo.reset();
        goToUploading();
    }

    private void onNavigateBack(View view) {
        finish();
    }

    public void setupToolbar() {
        // Reads albumInfo, so initialize must set it before calling this.
        if (albumInfo.getPosition() == -1) {
            toolbarTitle.setText(getString(R.string.string_camera_roll));
        } else {
            toolbarTitle.setText(albumInfo.getPath());
        }
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));
    }

    private void openCamera() {
        // Opens the camera without waiting for a result; the list is not reloaded afterwards.
        startActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA"));
    }

    private void setDoneEnabled(boolean isUpdate) {
        // Uses optionsMenu, which onCreateOptionsMenu stores.
        optionsMenu.findItem(R.id.done_action).setEnabled(isUpdate);
    }

    private void goToUploading() {
        // The screen is blurred and marked RESULT_OK before UploadingActivity starts.
        blurRootView();
        setResult(Activity.RESULT_OK);
        finish();
        Intent intent = new Intent(MediaPickerActivity.this, UploadingActivity.class);
        startActivity(intent);
    }

    private void showMediaList() {
        int len = mediaItems.size();

        // If external storage is not mounted, the grid is left as it is with no message; a mounted
        // but empty result shows a warning.
        if (FileManager.getInstance(appContext).isExternalStorageMounted()) {
            if (len <= 0) {
                dismissProgressDialog();
                showAlertDialog(getString(R.string.string_warning), getString(R.string.string_message_no_photos_or_videos), R.drawable.alert_warning);
                return;
            }
        } else {
            return;
        }

        // setupRecyclerView creates the adapter before loading starts, so here the new items are
        // set and the grid refreshed.
        if (adapter == null) {
            adapter = new MediaSelectAdapter(appContext);
            adapter.setItems(mediaItems);
            binding.rvMedias.setAdapter(adapter);
        } else {
            adapter.setItems(mediaItems);
            adapter.notifyDataSetChanged();
        }

        int videoTotal = 0;

        for (Source item : mediaItems) {

            // Anything whose type does not contain "video" counts as an image.
            if (item.getMimeType().contains("video")) {
                videoTotal++;
            }
        }

        int imageTotal = mediaItems.size() - videoTotal;

        updateCountLabel(imageTotal, videoTotal);
    }

    private void updateCountLabel(int imageCount, int videoCount) {
        String label = "";
        // The camera roll shows a single total. A folder shows photos and videos together when
        // both exist, otherwise whichever count is non-zero.
        if (albumInfo.getPosition() == - 1) {
            label = String.format(getString(R.string.string_count_items), (imageCount + videoCount));
        } else {
            if (videoCount > 0 && imageCount > 0) {
                label = String.format(getString(R.string.string_count_photos_videos), imageCount, videoCount);
            } else {
                String photoLabel = "";
                String videoLabel = "";
                if (imageCount > 0) {
                    photoLabel = String.format(getString(R.string.string_count_photos), imageCount);
                }
                if (videoCount > 0) {
                    videoLabel = String.format(getString(R.string.string_count_videos), videoCount);
                }
                label = photoLabel +  videoLabel;
            }
        }
        binding.tvMediaCount.setText(label);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MediaPickBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initialize();
    }

    /**
     * Clearing the reference lets showProgressDialog create a new dialog next time.
     */
    private void dismissDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Shows at most one dialog at a time and none while finishing; the user cannot dismiss it, and
     * it is stretched to the screen width less 10 pixels. Failures are printed and ignored.
     */
    private void showProgressDialog(String title, String message, int drawable) {
        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            // When the activity has a parent, the dialog is attached to the parent.
            Context context = (getParent() == null) ? this : getParent();
            messageDialog = new MessageDialog2(context, R.style.MainTheme_Dialog, title, message, drawable);
            messageDialog.setCancelable(false);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();

            int[] screenSize = BitmapUtils.getScreenSize(this);
            Window window = messageDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = (screenSize[0] - 10);
            window.setAttributes(wlp);
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done starts disabled and is enabled by onItemClick once something is selected.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        optionsMenu = menu;
        menu.findItem(R.id.done_action).setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restores the snapshot like cancelSelection, before the default handling closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.getHelper().setSources(selectedItems);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done runs the confirmation, and the event still goes on to the default handler.
        if (item.getItemId() == R.id.done_action) {
            confirmSelection();
        }
        return super.onOptionsItemSelected(item);
    }
}
