// Stand-in for mobile-ffmpeg's statistics callback (mobile-ffmpeg is not served): receives the
// statistics of the running ffmpeg command.
package com.arthenica.mobileffmpeg;

public interface i_2 {
    void a(h_2 statistics);
}
