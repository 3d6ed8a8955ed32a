package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's statistics callback (mobile-ffmpeg is not served): receives the
 * statistics of the running ffmpeg command.
 */
public interface i_2 {
    void a(h_2 statistics);
}
