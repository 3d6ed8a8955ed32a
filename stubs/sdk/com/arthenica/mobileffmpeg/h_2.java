// Stand-in for mobile-ffmpeg's statistics (mobile-ffmpeg is not served): one progress report of
// the running ffmpeg command.
package com.arthenica.mobileffmpeg;

public class h_2 {
    private final long time;

    public h_2(long time) {
        this.time = time;
    }

    // The media time processed so far, in milliseconds.
    public long e() {
        return time;
    }
}
