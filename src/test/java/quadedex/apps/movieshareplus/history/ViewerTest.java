/*
 * Drives the media viewer under Robolectric. One test opens a received pack holding a photo and a
 * video, pages to the video and plays it through the player kept by PlayerHolder. It checks that
 * the speed stored in share_pref is applied, then reset and saved along with the rotation setting.
 * The other test sends hand-built multi-touch events to a photo page, checking that a pinch
 * enlarges it and a double tap restores scale 1. Both rely on the base class's startApp, receive,
 * openFirstPack, clickRow, follow and idle.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;

import java.util.Map;

import app.media.PrefUtils;
import playback.PlayerHolder;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.activity.history.MediaViewerActivity;

public class ViewerTest extends HistoryTestBase {
    @Test
    public void swipeFromAPhotoToAVideoAndPlayItAtTheSavedSpeed() throws Exception {
        startApp();
        byte[] clip = video();
        Map<String, byte[]> files = photos("m1");
        // The name carries the clip's length in bytes, and the same map feeds thumbs(files), so
        // the video gets a thumbnail just as the photo does.
        files.put("m2_1_" + clip.length + "_1.mp4", clip);
        receive("viewpass", server.addPack("viewpass", files, thumbs(files)));
        // Stored before the viewer opens so the player starts at 1.5 rather than the default,
        // which the reset below must bring back to 1.0.
        PrefUtils.saveFloat(main, "share_pref", "play_speed", 1.5f);

        MediaListActivity pack = openFirstPack();
        clickRow(pack.findViewById(R.id.rv_medias), 0);
        MediaViewerActivity viewer = follow(pack, MediaViewerActivity.class);
        TextView title = viewer.findViewById(R.id.toolbar_title);
        // The title is the pack name with the 1-based page over the page count: index 0 of two
        // items reads 1 / 2.
        assertEquals("viewpass (1 / 2)", title.getText().toString());

        // Swipe to the video and play it: the shared player gets the file at the saved speed.
        ((ViewPager) viewer.findViewById(R.id.hvp_pager)).setCurrentItem(1);
        // Idling lets the pager's page change reach the title before it is read again.
        idle();
        assertEquals("viewpass (2 / 2)", title.getText().toString());
        viewer.findViewById(R.id.btn_play_video).performClick();
        idle();
        // The player is fetched from the shared holder, so these checks see the same instance the
        // viewer handed the file to.
        ExoPlayer player = PlayerHolder.get();
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith(".mp4"));
        assertTrue(player.getPlayWhenReady());
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001f);
        // The label shows two decimals, so 1.5 reads 1.50x.
        assertEquals("1.50x", ((TextView) viewer.findViewById(R.id.tv_play_speed_value)).getText().toString());

        // Reset the speed and unlock rotation; both are kept for the next viewer.
        viewer.findViewById(R.id.r_lyt_speed).performClick();
        viewer.findViewById(R.id.tv_play_speed_reset).performClick();
        assertEquals(1.0f, player.getPlaybackParameters().speed, 0.001f);
        // The default of 0 makes a missing value fail instead of passing.
        assertEquals(1.0f, PrefUtils.getFloat(main, "share_pref", "play_speed", 0f), 0.001f);
        viewer.findViewById(R.id.r_lyt_rotate_onoff).performClick();
        // The default of true means only a stored false passes.
        assertFalse(PrefUtils.getBoolean(main, "share_pref", "rotate_mode", true));
    }

    /** Sends a touch event with one pointer per x, all at y = 100. */
    private static void touch(View view, int action, long time, float... xs) {
        // Pointer ids equal the array indices, so a finger keeps the same id from DOWN through
        // MOVE to UP.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Down time is 0 for every event; after the coordinates come meta state, button state, x
        // and y precision of 1, device id, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, xs.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsAPhotoAndADoubleTapResetsIt() throws Exception {
        startApp();
        receive("zoompass", share("zoompass", "z1"));
        MediaListActivity pack = openFirstPack();
        clickRow(pack.findViewById(R.id.rv_medias), 0);
        MediaViewerActivity viewer = follow(pack, MediaViewerActivity.class);
        View photo = ((ViewPager) viewer.findViewById(R.id.hvp_pager)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, t, 200);
        // Pointer index 1 is shifted into the action: a second finger lands at 600 while the first
        // stays at 200, a span of 400.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 10, 200, 600);
        // The fingers spread to 100 and 700, then to 0 and 800, doubling the span to 800.
        touch(photo, MotionEvent.ACTION_MOVE, t + 20, 100, 700);
        touch(photo, MotionEvent.ACTION_MOVE, t + 30, 0, 800);
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 40, 0, 800);
        touch(photo, MotionEvent.ACTION_UP, t + 50, 0);
        // The message carries the actual scale; only more than 1.2 is required, not the full 2x of
        // the spans.
        assertTrue(String.valueOf(photo.getScaleX()), photo.getScaleX() > 1.2f);

        // Taps start a second after the pinch ended, and the second DOWN comes 100 ms after the
        // first UP, so the two read as one double tap at x=300.
        touch(photo, MotionEvent.ACTION_DOWN, t + 1000, 300);
        touch(photo, MotionEvent.ACTION_UP, t + 1050, 300);
        touch(photo, MotionEvent.ACTION_DOWN, t + 1150, 300);
        touch(photo, MotionEvent.ACTION_UP, t + 1200, 300);
        assertEquals(1f, photo.getScaleX(), 0.001f);
    }
}
