/*
 * Shows a list of history media items from the launching intent as a swipeable pager of zoomable
 * thumbnails, and plays non-image items in an ExoPlayer taken from PlayerHolder. initViews reads
 * the intent, wires the touch and click handlers, starts a volume-watch thread, then sets up the
 * player and the pager. The pager's selected position is kept in currentIndex, which the play,
 * save, report and progress code read. Tapping the play button swaps the pager for the video pane
 * and calls playMediaAt, and uiHandler message 3 swaps back. Two handlers carry timed work:
 * uiHandler hides the toolbar and control panel after delays, and mainHandler runs player start,
 * volume sync and the repeating seek runnables, while speed, rotation lock and the last played
 * index persist through PrefUtils.
 */
package quadedex.apps.movieshareplus.activity.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoSize;

import app.binding.MediaViewerBinding;
import app.model.MediaFile;
import app.model.Source;
import playback.PlayerHolder;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.PrefUtils;
import app.media.TimeFormatter;
import zoom.ZoomAttacher;
import zoom.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.customize.PageTransformer;

public class MediaViewerActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Preferences file that holds the keys current_idx, rotate_mode and play_speed, which this
     * screen writes and reads.
     */
    private static final String PREF_FILE = "share_pref";
    /**
     * Delay in milliseconds before uiHandler hides the toolbar (message 1) or the control panel
     * (message 2). resetHideTimer, showButtons and the seek runnables re-arm hiding with this
     * value.
     */
    private static final int UI_DELAY_MIN = 5000;
    /**
     * Message codes for mainHandler only; uiHandler switches on its own literal codes 1 to 3, so
     * sharing the value 3 does not mix the two.
     */
    private static final int MSG_ADJUST_VIDEO_SIZE = 3;
    private static final int MSG_PLAYER_STARTED = 5;
    private static final int MSG_TASK_COMPLETED = 6;
    private static final int MSG_SET_MEDIA_VOLUME = 28673;
    /**
     * States of touchMode: it becomes TOUCH_VOLUME once a vertical drag has changed the volume,
     * and onTouchEvent reports a touch as consumed only while it is not TOUCH_NONE.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    /**
     * Largest vertical drift in pixels a fling may have and still count as a horizontal swipe in
     * GestureListener.onFling.
     */
    private static final float SWIPE_MAX_OFF_PATH = 250.0f;

    private MediaViewerBinding binding;
    private GestureDetector gestureDetector;
    /**
     * Items from the intent; pager positions map one to one onto indices of this list, and the
     * MIME type of each entry decides image or video handling.
     */
    private ArrayList<Source> mediaList;
    /**
     * Source of the album name used for the title, save folder and report, and of the score that
     * decides whether the report menu item shows.
     */
    private MediaFile historyInfo;

    private int videoWidth;
    private int videoHeight;
    /**
     * Index of the selected page. lastIndex is set to size - 1 in initPlayer and bounds navigation
     * and playMediaAt.
     */
    private int currentIndex = 0;
    private int lastIndex = 0;
    /**
     * Last known STREAM_MUSIC level, shared by the drag-to-volume code and VolumeWatchThread;
     * maxVolume is read once in initViews and caps drag results.
     */
    private int currentVolume = 0;
    private int maxVolume = 0;
    /**
     * Press start times used to tell a short tap under 500 ms (one 5 s jump) from a hold
     * (repeating 3 s jumps).
     */
    private long prevForwardTouchTime;
    private long prevTouchTime;
    private int touchMode;
    /**
     * True lets the orientation follow the sensor freely; false pins it to the current portrait or
     * landscape. Stored as rotate_mode.
     */
    private boolean rotateLock = true;

    /**
     * Decoded thumbnails keyed by pager position, filled lazily by loadBitmap and never evicted
     * here.
     */
    private HashMap<Integer, Bitmap> bitmapCache;
    private Runnable forwardRunnable;
    private Runnable rewindRunnable;
    private StyledPlayerView playerView;
    private ExoPlayer player;
    private VolumeWatchThread volumeThread;
    /**
     * Shorter side of the player view, measured on the first touch in the video pane; a tenth of
     * it is one volume step when dragging.
     */
    private int playerViewHeight;
    /**
     * Raw screen coordinates of the drag origin; adjustVolumeByDrag moves them to the current
     * point after each step so the next step needs a fresh distance.
     */
    private float touchStartX;
    private float touchStartY;
    private AudioManager audioManager;

    /**
     * True while the video pane is shown in place of the pager; taps and drags behave differently
     * in each mode.
     */
    private boolean mediaVisible;
    private boolean toolbarVisible;
    /**
     * True while the control panel is visible, so a tap in the video pane hides it instead of
     * showing it.
     */
    private boolean buttonsVisible;
    /**
     * Holds the system auto-rotate setting read in onResume, so onPause can put it back after this
     * screen forced auto-rotate on.
     */
    private boolean keepScreenOn;
    /**
     * Set by the first onPlayerStarted; releasePlayer does nothing until it is true and clears it.
     */
    private boolean playing;
    private boolean hasPendingAction;
    private boolean autoHideEnabled;
    /**
     * Set when a press on the seek buttons paused playback, so releasing the button resumes only
     * if playback was running before the press.
     */
    private boolean pausedByTouch;
    private final PlayerStateListener playerListener = new PlayerStateListener();

    {
        // Starting state: pager shown, toolbar visible, control panel hidden, no playback yet.
        mediaVisible = false;
        toolbarVisible = true;
        buttonsVisible = false;
        keepScreenOn = false;
        playing = false;
        hasPendingAction = false;
        autoHideEnabled = true;
        pausedByTouch = false;
    }

    /**
     * Message 1 hides the toolbar, message 2 hides the toolbar together with the control panel,
     * and message 3 returns from the video pane to the pager.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showControls(false, 0);
                    break;

                case 2:
                    showButtons(false, 0);
                    break;

                case 3:
                    try {
                        if (mediaList != null && binding.btnPlayVideo != null) {
                            // Non-image items get the play button so the user can start them;
                            // image items hide it.
                            if (!mediaList.get(currentIndex).getMimeType().contains("image"))
                                binding.btnPlayVideo.setVisibility(View.VISIBLE);
                            else
                                binding.btnPlayVideo.setVisibility(View.GONE);
                        }

                        // Leaves the video pane: pauses playback, shows the pager, and for video
                        // items refreshes the play icon and progress labels.
                        setVideoVisible(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the play button, play/pause, rotate and speed views. Every click falls through to
     * resetHideTimer, so using any of them keeps the control panel up for another UI_DELAY_MIN.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.r_lyt_speed) {
                if (binding.rlytSpeedBar.getVisibility() == View.GONE) {
                    binding.rlytSpeedBar.setVisibility(View.VISIBLE);
                } else {
                    binding.rlytSpeedBar.setVisibility(View.GONE);
                }
            }
            // 播放/暂停
            else if (id == R.id.r_lyt_playpause) {
                // The video pane is shown first so the toggle acts on the visible player rather
                // than a hidden one.
                if (!mediaList.get(currentIndex).getMimeType().contains("image"))
                    setVideoVisible(true);
                togglePlayPause();
            }
            // 旋转锁定
            else if (id == R.id.r_lyt_rotate_onoff) {
                rotateLock = !rotateLock;
                // applyRotationMode both applies the new mode and saves it, so the toggle survives
                // a restart.
                applyRotationMode();
            }
            else if (id == R.id.btn_play_video) {
                if (!mediaList.get(currentIndex).getMimeType().contains("image"))
                    setVideoVisible(true);
                // Replaces whatever the player had queued with the selected item and starts it
                // from the beginning.
                playMediaAt(currentIndex, 0);
                binding.btnPlayVideo.setVisibility(View.GONE);
            }

            resetHideTimer();
        }
    };

    /**
     * 100 hundredths is 1.0x on the speed bar's scale.
     */
    private void resetPlaybackSpeed(View view) {
        setPlaybackSpeed(100);
    }

    /**
     * Order matters here: the toolbar and listeners are set up before the intent is read, and the
     * player, placeholder and pager only after mediaList is known to be non-empty.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setupToolbar();

        // Touches on the video pane go through onTouch to the gesture detector for taps and
        // flings.
        binding.rLayoutVideoPane.setOnTouchListener(this);

        binding.rlytSpeedBar.setVisibility(View.GONE);
        binding.tvPlaySpeedReset.setOnClickListener(this::resetPlaybackSpeed);

        binding.sbSpeedProgress.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    // Only user drags are handled; setPlaybackSpeed moves this bar itself, and
                    // ignoring those non-user changes keeps the two from calling each other.
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            resetHideTimer();
                            setPlaybackSpeed(progress);
                        }
                    }
                });

        // Max and current STREAM_MUSIC levels feed the drag-to-volume steps; the max also decides
        // the step size when it exceeds 20.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Speed bar runs 0 to 200 hundredths, so its far end is 2.0x.
        binding.sbSpeedProgress.setMax(200);
        binding.sbPlayProgress.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The play bar's max is the duration in milliseconds (set in
                        // updateProgress), so progress here is a position in milliseconds.
                        if (fromUser) {
                            resetHideTimer();
                            seekFromBar(progress);
                        }
                    }
                });

        binding.btnPlayVideo.setOnClickListener(clickListener);
        binding.rLytPlaypause.setOnClickListener(clickListener);
        // Raw touch listeners instead of click listeners, so press length can pick between a
        // single jump and repeated seeking.
        binding.rLytPrev.setOnTouchListener((View v, MotionEvent event) -> onRewindTouch(v, event));
        findViewById(R.id.r_lyt_next).setOnTouchListener((View v, MotionEvent event) -> onForwardTouch(v, event));
        binding.rLytRotateOnoff.setOnClickListener(clickListener);
        binding.rLytSpeed.setOnClickListener(clickListener);
        playerView = (StyledPlayerView) findViewById(R.id.sv_video);
        // Player view touches feed the gesture detector and then onTouchEvent, which handles
        // vertical drags as volume changes.
        playerView.setOnTouchListener((View v, MotionEvent event) -> onVideoTouch(v, event));
        // Returning true consumes touches on the control panel so they do not reach the views
        // beneath it.
        binding.llytControlPanel.setOnTouchListener((View v, MotionEvent event) -> ignoreTouch(v, event));

        Intent intent = getIntent();

        // Any missing extra ends the screen; the early returns stop setup from running on a null
        // list or null history entry.
        if (intent == null) {
            finish();
            return;
        }

        historyInfo = intent.getParcelableExtra("history_info");

        if (historyInfo == null) {
            finish();
            return;
        }

        currentIndex = intent.getIntExtra("selected_media_index", 0);
        mediaList = intent.getParcelableArrayListExtra("history_media_info");

        if (mediaList == null ||
            mediaList.size() <= 0) {
            finish();
            return;
        }

        // Started once per activity; onDestroy interrupts it.
        if (volumeThread == null) {
            volumeThread = new VolumeWatchThread();
            volumeThread.start();
        }

        // Reset to -1 so the stored index only reflects an item this visit actually played, which
        // playMediaAt records.
        PrefUtils.putInt(appContext, PREF_FILE, "current_idx", -1);
        bitmapCache = new HashMap<>(3);
        gestureDetector = new GestureDetector(this, new GestureListener());

        showControls(true, 0);
        // initPlayer needs mediaList for lastIndex and the playerView found above; the pager is
        // set up afterwards so its first page reads the same list.
        initPlayer();
        setupPlaceholder();
        setupPager();

        binding.hvpPager.setPageTransformer(true, new PageTransformer());
        binding.hvpPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    public void onPageScrollStateChanged(int arg0) {
                    }

                    // Keeps currentIndex and the title in sync with swipes and programmatic page
                    // changes, and leaves the video pane for the new page.
                    public void onPageSelected(int position) {
                        currentIndex = position;
                        updateTitle();
                        uiHandler.sendEmptyMessage(3);
                    }
                }
        );

        // The pager already starts at 0, so only a later index needs moving; for index 2 this
        // fires onPageSelected(2).
        if (currentIndex > 0)
            binding.hvpPager.setCurrentItem(currentIndex);

        // Defaults to true, sensor-driven rotation, when no value has been saved.
        rotateLock = PrefUtils.getBoolean(getApplicationContext(), PREF_FILE, "rotate_mode", true);
        applyRotationMode();
        // While the forward button is held, every 500 ms this jumps 3000 ms ahead and pushes the
        // toolbar hide back. It reposts itself until ACTION_UP removes it or seekTo passes the
        // end.
        forwardRunnable = new Runnable() {
            public void run() {
                uiHandler.removeMessages(1);
                fastForward(3000);
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1),
                        UI_DELAY_MIN);
                mainHandler.postDelayed(this, 500);
            }
        };

        // Mirror of forwardRunnable, stepping 3000 ms back every 500 ms; seekTo removes it when
        // the target drops below zero.
        rewindRunnable = new Runnable() {
            public void run() {
                uiHandler.removeMessages(1);
                rewind(3000);
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1),
                        UI_DELAY_MIN);
                mainHandler.postDelayed(this, 500);
            }
        };

        uiHandler.sendEmptyMessage(3);
    }

    /**
     * A press released in under 500 ms gives one 5000 ms rewind at release; a longer hold lets
     * rewindRunnable start at 500 ms. Holding 1.6 s runs it at 500, 1000 and 1500 ms for 9000 ms
     * back, with no extra 5000 ms since the release came after 500 ms.
     */
    private boolean onRewindTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevTouchTime = System.currentTimeMillis();
                mainHandler.postDelayed(rewindRunnable, 500);

                // Pausing during the press makes each step land visibly; pausedByTouch records
                // that this press did the pausing.
                if (player.isPlaying()) {
                    pausedByTouch = true;
                    player.pause();
                }

                // Cancels the pending control-panel hide while held; the release re-arms it for
                // UI_DELAY_MIN.
                uiHandler.removeMessages(2);
                break;

            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - prevTouchTime < 500)
                    rewind(5000);
                if (player != null && pausedByTouch) {
                    pausedByTouch = false;
                    player.play();
                }
                mainHandler.removeCallbacks(rewindRunnable);
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2),
                        UI_DELAY_MIN);
                break;
        }
        return true;
    }

    /**
     * Same as onRewindTouch in the forward direction: a tap under 500 ms gives one 5000 ms jump, a
     * hold repeats 3000 ms jumps through forwardRunnable.
     */
    private boolean onForwardTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevForwardTouchTime = System.currentTimeMillis();
                mainHandler.postDelayed(forwardRunnable, 500);

                if (player.isPlaying()) {
                    pausedByTouch = true;
                    player.pause();
                }

                uiHandler.removeMessages(2);
                break;

            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - prevForwardTouchTime < 500)
                    fastForward(5000);
                if (player != null && pausedByTouch) {
                    pausedByTouch = false;
                    player.play();
                }
                mainHandler.removeCallbacks(forwardRunnable);
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2),
                        UI_DELAY_MIN);
                break;
        }
        return true;
    }

    /**
     * Always returns true so the player view keeps getting the rest of the gesture.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        onTouchEvent(event);
        return true;
    }

    private static boolean ignoreTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Also hosts forwardRunnable and rewindRunnable via postDelayed, so
     * removeCallbacksAndMessages(null) in releasePlayer cancels them too.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_COMPLETED:
                    finish();
                    break;

                case MSG_SET_MEDIA_VOLUME:
                    setSystemVolume(-1);
                    break;

                case MSG_PLAYER_STARTED:
                    onPlayerStarted();
                    break;

                case MSG_ADJUST_VIDEO_SIZE:
                    adjustVideoSize();
                    break;
            }
        }
    };

    /**
     * Separate handler that only drives progressRunnable; released stops the loop.
     */
    Handler handler = new Handler();
    private boolean released = false;

    /**
     * Every second refreshes the play bar and time labels for non-image items, and keeps
     * rescheduling until released is set.
     */
    private final Runnable progressRunnable =
            new Runnable() {
                public void run() {
                    if (!released) {
                        if (!mediaList.get(currentIndex).getMimeType().contains("image"))
                            updateProgress(-1);
                        handler.postDelayed(progressRunnable, 1000);
                    }
                }
            };

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Takes the shared player and drops its old listener and queue, so items or callbacks from an
     * earlier screen do not carry over; the queue stays empty until playMediaAt adds an item.
     */
    private void initPlayer() {
        player = PlayerHolder.get();

        if (player != null) {
            player.removeListener(playerListener);
            player.clearMediaItems();
        }

        lastIndex = mediaList.size() - 1;

        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.CONTENT_TYPE_MOVIE)
                        .build();

        // Passing true lets ExoPlayer manage audio focus for media playback.
        player.setAudioAttributes(audioAttributes, true);
        playerView.setPlayer(player);
        player.prepare();
        setVideoVisible(false);
        updateTitle();
        player.addListener(playerListener);
        setVolumeControlStream(C.STREAM_TYPE_MUSIC);
        // Posted rather than called, so onPlayerStarted restores the saved speed after setup
        // finishes on the main thread.
        mainHandler.sendEmptyMessage(MSG_PLAYER_STARTED);
        // Runs the first progress update now; it then repeats itself every second.
        progressRunnable.run();
    }

    /**
     * Does nothing for an index outside 0 to lastIndex. Otherwise the queue becomes the single
     * item at its local path, tagged with its Source, and playback starts from the default
     * position. Any exception ends the activity.
     */
    private void playMediaAt(int index, int nPosition) {
        if (index < lastIndex + 1 && index >= 0) {
            try {
                player.clearMediaItems();

                Source media = mediaList.get(index);
                String path = media.getLocalPath();
                MediaItem mediaItem =
                        new MediaItem.Builder()
                                .setUri(path)
                                .setTag(media)
                                .build();

                player.addMediaItem(mediaItem);
                player.seekTo(0, C.TIME_UNSET);
                // After clearMediaItems the player is not playing, so this toggle takes its play
                // branch.
                togglePlayPause();
                PrefUtils.putInt(getApplicationContext(), PREF_FILE, "current_idx", index);
                playerView.setKeepScreenOn(true);
                currentIndex = index;
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Keeps the screen on only while playing; the icon shows the action the next press will take.
     */
    private void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
            playerView.setKeepScreenOn(false);
            binding.ivStartpause.setImageResource(R.drawable.player_play);
        } else {
            player.play();
            playerView.setKeepScreenOn(true);
            binding.ivStartpause.setImageResource(R.drawable.player_pause);
        }
    }

    /**
     * Shows a progress dialog while saveMediaFile runs off the main thread, then dismisses it and
     * shows the saved message; cancelling only dismisses the dialog.
     */
    private class SaveMediaTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            saveMediaFile();
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            BitmapUtils.showSnackbar(appContext, getString(R.string.message_saved), -1, rootView);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
            super.onCancelled();
        }
    }

    /**
     * Sends the album, the file name after the last slash ("/a/b/c.mp4" gives "c.mp4"), the remote
     * URL and the history name to ReportActivity. Items with no local path are skipped.
     */
    private void openReport() {
        String path = mediaList.get(currentIndex).getLocalPath();

        if (TextUtils.isEmpty(path))
            return;

        Intent intent = new Intent(appContext, ReportActivity.class);
        intent.putExtra("report_content_name", historyInfo.getAlbum());
        intent.putExtra("report_content_path",
                path.substring(path.lastIndexOf("/") +
                                       1));
        intent.putExtra("report_content_thumbpath", mediaList.get(currentIndex).getRemoteUrl());
        intent.putExtra("report_content_hid", historyInfo.getName());
        startActivity(intent);
    }

    /**
     * Removing pending message 2 before sending keeps only one hide queued, so the panel hides
     * UI_DELAY_MIN after the last interaction.
     */
    private void resetHideTimer() {
        uiHandler.removeMessages(2);
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2),
                UI_DELAY_MIN);
    }

    /**
     * Runs on a background thread from SaveMediaTask. The item's local path is treated as the
     * source file path.
     */
    private void saveMediaFile() {
        String path = mediaList.get(currentIndex).getLocalPath();

        if (TextUtils.isEmpty(path))
            return;

        try {
            // From Android 11 the stream goes through FileManager.saveToGallery into a folder named
            // after the album. Older versions copy the file directly and ask the media scanner to
            // index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String parent = File.separator + historyInfo.getAlbum();
                // File name after the last slash of the local path.
                String file = path.substring(path.lastIndexOf("/") + 1);
                // Takes the name up to two characters before the first dot and splits it on
                // underscores: "x_1_ab.jpg" gives "x_1_a", then segments x, 1, a, so lock is "1".
                // A name with no dot or no underscore throws an unchecked exception here, which
                // the IOException catch does not take.
                String lock = file.substring(0, file.indexOf(".") - 1);
                String[] segs = lock.split("_");
                lock = segs[1];
                // The second underscore-separated segment equal to "1" marks a video, which
                // saveToGallery stores under Movies instead of Pictures.
                boolean ispublic = "1".equals(lock);
                FileInputStream fis =
                        new FileInputStream(path);
                FileManager.getInstance(appContext).saveToGallery(fis, file, parent,
                        ispublic);
            } else {
                // Before Android 11 the file is copied into FileManager's save directory under the
                // name it derives from the source path.
                String picturePath = FileManager.getInstance(appContext).getSaveDirectory();
                String fileName = FileManager.getInstance(appContext).getSaveFileName(path);
                File saveDir = new File(picturePath + File.separator + fileName);
                FileManager.copyFile(new File(path), saveDir);
                appContext.sendBroadcast(
                        new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + saveDir.getAbsolutePath()))
                );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips items with no local path before creating the task, so no progress dialog appears for
     * them.
     */
    private void startSaveTask() {
        if (TextUtils.isEmpty(mediaList.get(currentIndex).getLocalPath()))
            return;

        FileManager.getInstance(appContext).executeAsync(new SaveMediaTask(), new String[]{null, null});
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mediaview_toolbar, menu);
        // The report action shows only for history entries whose score is not zero.
        menu.findItem(R.id.report_action).setVisible(historyInfo.getScore() != 0);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.save_action)
            startSaveTask();
        else if (item.getItemId() == R.id.report_action)
            openReport();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Entering TOUCH_VOLUME makes onTouchEvent report the gesture as consumed and treats the
     * following moves as volume drags even when they are not steep.
     */
    private void setVolumeFromDrag(int currentVolume) {
        touchMode = TOUCH_VOLUME;
        setSystemVolume(currentVolume);
    }

    /**
     * Pager taps toggle the toolbar when the pager is shown. In the video pane they toggle the
     * toolbar while the play button is visible, otherwise they hide the control panel or show it
     * with an auto-hide after UI_DELAY_MIN.
     */
    private void setupPager() {
        MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(this,
                new ZoomAttacher.PhotoTapListener() {
                    public void onOutsidePhotoTap() {
                    }

                    public void onPhotoTap(View view, float x, float y) {
                        if (mediaVisible) {
                            if (binding.btnPlayVideo.getVisibility() == View.VISIBLE)
                                showControls(!toolbarVisible, 0);
                            else if (buttonsVisible)
                                showButtons(false, 0);
                            else
                                showButtons(true, UI_DELAY_MIN);
                        } else {
                            showControls(!toolbarVisible, 0);
                        }
                    }
                });

        binding.hvpPager.setAdapter(pagerAdapter);
    }

    private void setupPlaceholder() {
    }

    /**
     * Albums longer than 10 characters show their first 7 plus "...": "ABCDEFGHIJKL" at index 0 of
     * 5 items gives "ABCDEFG... (1 / 5)".
     */
    private void updateTitle() {

        if (historyInfo != null) {
            String title = historyInfo.getAlbum();
            if (title.length() > 10) {
                title = title.substring(0, 7) + "...";
            }

            toolbarTitle.setText(String.format("%s (%d / %d)", title, currentIndex + 1, lastIndex + 1));
        }
    }

    /**
     * A progress of 0 or below means read the player's position. The bar's max is the duration in
     * milliseconds; labels show seconds, with remaining time prefixed by "-". Duration 90000 and
     * position 30000 give 60 s remaining and 30 s elapsed.
     */
    private void updateProgress(long progress) {

        int length = (int) player.getDuration();

        if (progress <= 0) {
            progress = player.getCurrentPosition();
        }

        binding.sbPlayProgress.setMax(length);

        binding.sbPlayProgress.setProgress((int) progress);

        // The remaining label is only refreshed while the position is within the duration.
        if (progress <= length) {
            long remain = length - progress;
            remain = remain / 1000;
            binding.tvLength.setText("-" + TimeFormatter.formatTime(appContext, remain));
        }

        long playIndex = progress / 1000;
        binding.tvPlayback.setText(TimeFormatter.formatTime(appContext, playIndex));
    }

    /**
     * Past the end or below zero, playback toggles, the position goes to 0 and the matching repeat
     * runnable stops. A rewind of 3000 from 2000 targets -1000, which lands at 0 and removes
     * rewindRunnable.
     */
    private void seekTo(int nPosition) {
        int total = (int) player.getDuration();

        if (nPosition > total) {
            togglePlayPause();
            player.seekTo(0);
            updateProgress(-1);
            mainHandler.removeCallbacks(forwardRunnable);
            return;
        }

        if (nPosition < 0) {
            togglePlayPause();
            player.seekTo(0);
            updateProgress(-1);
            mainHandler.removeCallbacks(rewindRunnable);
            return;
        }

        player.seekTo(nPosition);
        updateProgress(-1);
    }

    /**
     * Locked (true) uses full sensor rotation with the unlock icon; unlocked pins the current
     * orientation while still allowing the sensor to flip within portrait or landscape. The mode
     * is saved each time.
     */
    private void applyRotationMode() {
        if (rotateLock) {
            binding.ivRotateOnoff.setImageResource(R.drawable.player_unlock);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            binding.ivRotateOnoff.setImageResource(R.drawable.player_lock);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        PrefUtils.putBoolean(getApplicationContext(), PREF_FILE, "rotate_mode", rotateLock);
    }

    /**
     * Ignores targets within 1 ms of the end: with a 60000 ms duration, 59999 or more does
     * nothing.
     */
    private void seekFromBar(int progress) {
        int last = (int) player.getDuration();

        if (progress + 1 >= last) {
            return;
        }

        player.seekTo(progress);
        updateProgress(-1);
    }

    /**
     * Converts the saved float speed back to bar hundredths, so 1.25 becomes 125; with nothing
     * saved it restores 1.0x.
     */
    private void restoreSpeed() {
        float speed = PrefUtils.getFloat(getApplicationContext(), PREF_FILE, "play_speed", 1.0f);
        setPlaybackSpeed((int)(speed * 100));
    }

    /**
     * The speed bar is in hundredths, so its 0 to 200 range means up to 2x, with 0 raised to the
     * lowest step, and the reset button uses 100 for 1x. ExoPlayer requires a speed above zero.
     */
    private void setPlaybackSpeed(int progress) {

        if (progress < 1)
            progress = 1;

        // Bar, label and saved value are all updated from the same clamped value: 150 gives 1.5f
        // and the label "1.50x".
        binding.sbSpeedProgress.setProgress(progress);
        float curSpeed = progress / 100.0f;

        player.setPlaybackSpeed(curSpeed);
        binding.tvPlaySpeedValue.setText(String.format("%.2f", curSpeed) + "x");
        PrefUtils.saveFloat(getApplicationContext(), PREF_FILE, "play_speed", curSpeed);
    }

    /**
     * A volume of -1 only makes sure audioManager exists without changing the level, which is how
     * MSG_SET_MEDIA_VOLUME uses it. Flags 0 means no system volume panel.
     */
    private void setSystemVolume(int volume) {

        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }

            if (volume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects the toolbar only. A non-zero delay replaces any pending hide with a new one; hiding
     * does not cancel pending messages.
     */
    private void showControls(boolean visible, int delay) {

        if (visible) {
            toolbarVisible = true;
            toolbar.setVisibility(View.VISIBLE);

            if (delay != 0) {
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.removeMessages(1);
                uiHandler.sendMessageDelayed(msg, delay);
            }
        } else {
            toolbarVisible = false;
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps at the last item; setCurrentItem then fires onPageSelected, which sets currentIndex
     * and the title again.
     */
    private void nextItem() {

        if (currentIndex + 1 > lastIndex) {
            currentIndex = lastIndex;
        } else {
            currentIndex += 1;
        }

        binding.hvpPager.setCurrentItem(currentIndex);
    }

    /**
     * Clamps at the first item, with the same page-change callback as nextItem.
     */
    private void previousItem() {

        if (currentIndex - 1 < 0) {
            currentIndex = 0;
        } else {
            currentIndex -= 1;
        }

        binding.hvpPager.setCurrentItem(currentIndex);
    }

    /**
     * Shows or hides the control panel together with the toolbar; a non-zero delay replaces any
     * pending hide with message 2.
     */
    private void showButtons(boolean visible, int delay) {

        if (visible) {
            buttonsVisible = true;
            binding.llytControlPanel.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);

            if (delay != 0) {
                Message msg = uiHandler.obtainMessage(2);
                uiHandler.removeMessages(2);
                uiHandler.sendMessageDelayed(msg, delay);
            }
        } else {
            buttonsVisible = false;
            binding.llytControlPanel.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the speed restore only on the first call; later calls return at once.
     */
    private void onPlayerStarted() {

        if (playing) {
            return;
        }

        playing = true;
        restoreSpeed();
    }

    /**
     * Fits the player view inside the screen while keeping the video's height-to-width ratio.
     */
    private void adjustVideoSize() {
        int[] screenSize = BitmapUtils.getScreenSize(appContext);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        double width = screenWidth;
        double height = screenHeight;
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swap the screen sides to match the current orientation
        if (screenWidth > screenHeight && portrait || screenWidth < screenHeight && !portrait) {
            double temp = width;
            width = height;
            height = temp;
        }

        // Both products are checked so a zero screen or video side skips the resize rather than
        // dividing by zero.
        if (width * height != 0.0) {
            if (videoWidth * videoHeight != 0) {
                double ratio = (double) videoHeight / videoWidth;

                if (width / height < ratio) {
                    height = (int) (width / ratio);
                } else {
                    width = (int) (ratio * height);
                }

                ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
                layoutParams.width = (int) width;
                layoutParams.height = (int) height;
                playerView.setLayoutParams(layoutParams);
                playerView.invalidate();
            }
        }
    }

    /**
     * Only seeks when the duration is known and positive and the target is before the end: at
     * 58000 of 60000, a 3000 step targets 61000 and nothing happens.
     */
    private void fastForward(long delay) {
        long total = player.getDuration();
        long current = player.getCurrentPosition() + delay;

        if (total > 0 && current < total && current != 0) {
            seekTo((int) current);
        }
    }

    /**
     * No lower bound here; a negative target goes to seekTo, which resets to 0 and stops the
     * repeat.
     */
    private void rewind(long delay) {
        long total = player.getDuration();
        long current = player.getCurrentPosition() - delay;

        if (total > 0 && current != 0) {
            seekTo((int) current);
        }
    }

    /**
     * Saves the current auto-rotate setting and forces auto-rotate on while this screen is
     * visible; onPause restores the saved setting.
     */
    protected void onResume() {
        super.onResume();

        keepScreenOn = BitmapUtils.isAutoRotateEnabled(appContext);

        if (!keepScreenOn)
            BitmapUtils.setAutoRotate(appContext, true);
    }

    /**
     * Only acts when finishing. If the video pane is up, the player is fully released; otherwise
     * the progress loop stops and the listener and view are detached without releasing the shared
     * player.
     */
    protected void onPause() {

        super.onPause();

        if (mediaVisible && isFinishing()) {
            releasePlayer();
        } else if (isFinishing()) {
            released = true;
            handler.removeCallbacks(progressRunnable);
            if (player != null)
                player.removeListener(playerListener);
            playerView.setPlayer(null);
        }

        BitmapUtils.setAutoRotate(appContext, keepScreenOn);
    }

    /**
     * Stops, clears and releases the player, then releases the holder's instance; the player field
     * is null afterwards, so calls that use it must not run after this.
     */
    private void releasePlayer() {
        if (!playing) {
            return;
        }
        released = true;
        playing = false;
        player.removeListener(playerListener);
        mainHandler.removeCallbacksAndMessages(null);
        playerView.setKeepScreenOn(false);
        player.stop();
        player.clearMediaItems();
        player.release();
        player = null;
        PlayerHolder.release();
    }

    /**
     * Turns taps and horizontal flings on the pane and player view into control toggling and page
     * changes.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Vertical drift over 250 px rejects the fling. A horizontal travel over 100 px at over
         * 100 px/s moves one page, right-to-left forward and left-to-right back. A single-item
         * list, or the matching end of the list, returns false; a caught exception also returns
         * false.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)// Not a horizontal swipe
                    return false;
                else if ((e1.getX() - e2.getX()) - 100 > 0
                        && Math.abs(velocityX) > 100)// Right to left
                {
                    if (lastIndex < 1)
                        return false;

                    if (currentIndex == 0) {
                        nextItem();
                        uiHandler.sendEmptyMessage(3);
                        return true;
                    } else if (currentIndex == lastIndex)
                        return false;

                    nextItem();
                    uiHandler.sendEmptyMessage(3);
                } else if ((e2.getX() - e1.getX()) - 100 > 0
                        && Math.abs(velocityX) > 100)//Left to right
                {
                    if (lastIndex < 1)
                        return false;

                    if (currentIndex == 0)
                        return false;

                    previousItem();
                    uiHandler.sendEmptyMessage(3);
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Same toggling rules as taps on the pager's photo view.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (mediaVisible) {
                if (binding.btnPlayVideo.getVisibility() == View.VISIBLE)
                    showControls(!toolbarVisible, 0);
                else if (buttonsVisible)
                    showButtons(false, 0);
                else
                    showButtons(true, UI_DELAY_MIN);
            } else {
                showControls(!toolbarVisible, 0);
            }

            return super.onSingleTapUp(e);
        }
    }

    /**
     * The binding is inflated and set as content before initViews, since all setup goes through
     * it.
     */
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        binding = MediaViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initViews();
    }

    /**
     * Interrupting makes the thread's sleep throw, which ends its loop.
     */
    protected void onDestroy() {

        if (volumeThread != null && volumeThread.isAlive()) {
            try {
                volumeThread.interrupt();
                volumeThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Showing swaps the pager for the video pane. Hiding pauses playback, brings the pager back,
     * refreshes the play icon and progress for video items, and hides the pane and control panel.
     */
    private void setVideoVisible(boolean on) {

        if (on) {
            if (!mediaVisible) {
                binding.hvpPager.setVisibility(View.GONE);
                binding.rLayoutVideoPane.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.VISIBLE);
            }

            mediaVisible = true;
        } else {
            if (mediaVisible) {
                if (playerView != null && player.isPlaying())
                    player.pause();

                binding.hvpPager.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
            }

            if (!mediaList.get(currentIndex).getMimeType().contains("image"))
                updatePlayButton(currentIndex);

            binding.rLayoutVideoPane.setVisibility(View.GONE);
            mediaVisible = false;

            if (buttonsVisible)
                binding.llytControlPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the play/pause icon with the player's state, then refreshes the progress bar and
     * labels.
     */
    private void updatePlayButton(int i) {
        if (player.isPlaying()) {
            binding.ivStartpause.setImageResource(R.drawable.player_pause);
        } else {
            binding.ivStartpause.setImageResource(R.drawable.player_play);
        }

        updateProgress(-1);
    }

    /**
     * The navigation icon finishes the activity through onBackClick.
     */
    public void setupToolbar() {
        getWindow().setFlags(1024, 1024);
        toolbar.setBackgroundColor(ContextCompat.getColor(appContext, R.color.transparent_dark));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * Volume keys step STREAM_MUSIC with the system panel, and back finishes directly. Returning
     * true for every key means no key reaches the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                setSystemVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                setSystemVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;

            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return gestureDetector.onTouchEvent(arg1);
    }

    /**
     * Volume control by vertical drag, only in the video pane. A move first needs 40 px of
     * vertical travel, then counts when steeper than 2:1 or once volume mode is on: dx 10 and dy
     * -60 give 6. A purely vertical move gives an infinite ratio, which counts as steep.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!mediaVisible) {
            return true;
        }

        // Measured lazily because the view has no size before layout.
        if (playerViewHeight == 0) {
            playerViewHeight =
                    Math.min(playerView.getWidth(), playerView.getHeight());
        }

        float offsetY = event.getRawY() - touchStartY;
        float offsetX = event.getRawX() - touchStartX;
        float offset = offsetY / offsetX;
        offset = Math.abs(offset);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                // Reads the live level at the start of each drag so steps build on changes made
                // elsewhere.
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                touchStartX = event.getRawX();
                touchMode = TOUCH_NONE;
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchMode == TOUCH_NONE && Math.abs(offsetY) < 40)
                    return false;

                if (offset > 2
                        || touchMode == TOUCH_VOLUME) {
                    adjustVolumeByDrag(offsetY, event.getRawY(), event.getRawX());
                }
                break;

            // Clears the mode and origin so the next gesture starts fresh.
            case MotionEvent.ACTION_UP:
                touchMode = TOUCH_NONE;
                touchStartX = 0;
                touchStartY = 0;
                break;
        }

        return touchMode != TOUCH_NONE;
    }

    // Each tenth of the player's shorter side dragged vertically changes the volume by one step
    private void adjustVolumeByDrag(float offsetY, float rawY, float rawX) {
        // Upward drags are negative offsetY, hence the sign flip. With a 1000 px side one step is
        // 100 px; dragging up 120 px gives 1.2 and one step up. The step is maxVolume / 20 when
        // the max exceeds 20, else 1, so max 30 gives 1.
        float offsetYRatio = -offsetY / (playerViewHeight / 10.0f);

        if (offsetYRatio >= 1) {

            if (maxVolume > 20)
                currentVolume += maxVolume / 20;
            else
                currentVolume += 1;
        } else {
            if (!(offsetYRatio <= -1))
                return;

            if (maxVolume > 20) {
                currentVolume -= maxVolume / 20;
            } else {
                currentVolume -= 1;
            }
        }

        touchStartX = rawX;
        touchStartY = rawY;

        if (currentVolume < 0)
            currentVolume = 0;

        // Clamped to 0 to maxVolume before being applied.
        int volume = Math.min(currentVolume, maxVolume);

        // Steps the stream once with the system panel, then setVolumeFromDrag sets the computed
        // level.
        if (offsetYRatio > 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        else
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

        setVolumeFromDrag(volume);
    }

    /**
     * Caches a scaled decode of the file, or the default photo when decoding gives null or a
     * recycled bitmap. Exceptions and out-of-memory errors are caught, leaving the position
     * uncached, so the page then gets a null bitmap.
     */
    private void loadBitmap(String path, int index) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        try {
            if (bitmapCache != null) {
                Bitmap bitmap = BitmapUtils.loadScaledPhoto(appContext, path);

                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapUtils.decodeResourceBitmap(appContext, R.drawable.default_photoimg);
                }

                bitmapCache.put(index, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        }
    }

    /**
     * The only callback that acts is onEvents: when playback reaches STATE_ENDED it sends message
     * 3 to return to the pager.
     */
    private class PlayerStateListener implements Player.Listener {

        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {

        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {

        }

        @Override
        public void onCues(CueGroup cueGroup) {

        }

        @Override
        public void onCues(List<Cue> cues) {

        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {

        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            // Reads the state from the activity's player field rather than from the callback's
            // argument.
            if (events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED) && MediaViewerActivity.this.player.getPlaybackState() == Player.STATE_ENDED) {
                uiHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {

        }

        @Override
        public void onPlayerErrorChanged(@Nullable PlaybackException error) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

        }

        @Override
        public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) { }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) { }

        @Override
        public void onTracksChanged(Tracks tracks) {

        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {

        }

        @Override
        public void onVolumeChanged(float volume) {

        }
    }

    /**
     * Builds a new zoomable view for each page and removes it when destroyed; bitmaps stay in
     * bitmapCache, so revisiting a page skips decoding.
     */
    private class MediaPagerAdapter extends PagerAdapter {
        private final Context context;
        private final ZoomAttacher.PhotoTapListener listener;

        MediaPagerAdapter(Context context, ZoomAttacher.PhotoTapListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView photoView = new ZoomImageView(context);
            photoView.setOnViewTapListener(listener);
            String sFileName = null;

            // Entries whose MIME type lacks "image" are treated as video and show the remote URL
            // field as their thumbnail. Image entries load their local path.
            if (!mediaList.get(position).getMimeType().contains("image"))
                sFileName = mediaList.get(position).getRemoteUrl();
            else
                sFileName = mediaList.get(position).getLocalPath();

            // A missing file at the chosen path shows the default photo instead of decoding.
            File media = new File(sFileName);

            if (media.exists()) {
                Bitmap bitmap;

                if (!bitmapCache.containsKey(position))
                    loadBitmap(sFileName, position);

                bitmap = bitmapCache.get(position);
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageResource(R.drawable.default_photoimg);
            }

            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's object is its view itself.
            return arg0.equals(arg1);
        }
    }

    /**
     * Polls STREAM_MUSIC once a second. On a change it posts MSG_SET_MEDIA_VOLUME and stores the
     * new level in currentVolume, so later drag steps start from it. Any exception, including the
     * interrupt from onDestroy, ends the thread.
     */
    private class VolumeWatchThread extends Thread {

        public void run() {
            super.run();

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    if (currentVolume != volume) {
                        mainHandler.sendEmptyMessageDelayed(MSG_SET_MEDIA_VOLUME, 10);
                        currentVolume = volume;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
