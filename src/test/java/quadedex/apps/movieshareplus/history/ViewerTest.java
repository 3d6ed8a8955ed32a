package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        files.put("m2_1_" + clip.length + "_1.mp4", clip);
        receive("viewpass", server.addPack("viewpass", files, thumbs(files)));
        PrefUtils.saveFloat(main, "share_pref", "play_speed", 1.5f);

        MediaListActivity pack = openFirstPack();
        clickRow(pack.findViewById(R.id.rv_medias), 0);
        MediaViewerActivity viewer = follow(pack, MediaViewerActivity.class);
        TextView title = viewer.findViewById(R.id.toolbar_title);
        assertEquals("viewpass (1 / 2)", title.getText().toString());

        // Swipe to the video and play it: the shared player gets the file at the saved speed.
        ((ViewPager) viewer.findViewById(R.id.hvp_pager)).setCurrentItem(1);
        idle();
        assertEquals("viewpass (2 / 2)", title.getText().toString());
        viewer.findViewById(R.id.btn_play_video).performClick();
        idle();
        ExoPlayer player = PlayerHolder.get();
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith(".mp4"));
        assertTrue(player.getPlayWhenReady());
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001f);
        assertEquals("1.50x", ((TextView) viewer.findViewById(R.id.tv_play_speed_value)).getText().toString());

        // Reset the speed and unlock rotation; both are kept for the next viewer.
        viewer.findViewById(R.id.r_lyt_speed).performClick();
        viewer.findViewById(R.id.tv_play_speed_reset).performClick();
        assertEquals(1.0f, player.getPlaybackParameters().speed, 0.001f);
        assertEquals(1.0f, PrefUtils.getFloat(main, "share_pref", "play_speed", 0f), 0.001f);
        viewer.findViewById(R.id.r_lyt_rotate_onoff).performClick();
        assertFalse(PrefUtils.getBoolean(main, "share_pref", "rotate_mode", true));
    }
}
