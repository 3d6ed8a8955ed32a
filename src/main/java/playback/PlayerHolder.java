/*
 * Holds one lazily built ExoPlayer in a static field, built with the application as its context.
 * After release clears the field, the next get builds a new player.
 */
package playback;

import com.google.android.exoplayer2.ExoPlayer;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * Keeps one ExoPlayer for the whole app, so a viewer opened again finds the player the last one
 * left. get() builds it on first use; release() drops it after the caller has released it.
 */
public class PlayerHolder {
    private static ExoPlayer player;

    public static ExoPlayer get() {
        if (player == null) {
            player = new ExoPlayer.Builder(MovieShareApplication.getInstance()).build();
        }
        return player;
    }

    public static void release() {
        // Only the reference is cleared. The player is not released here.
        player = null;
    }
}
