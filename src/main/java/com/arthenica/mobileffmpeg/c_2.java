/*
 * Runs an argument array through Config.nativeFFprobeExecute and passes the code to Config.j. b
 * queries JSON format and stream data for one path and returns f_2.a of Config.e() only on code 0;
 * otherwise it logs Config.e() and returns null.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class c_2 {

    public static int a(String[] args) {
        int rc = Config.nativeFFprobeExecute(args);
        Config.j(rc);
        return rc;
    }

    public static e_2 b(String path) {
        String[] args = new String[]{"-v", "error", "-hide_banner", "-print_format", "json", "-show_format", "-show_streams", "-i", path};
        return c(args);
    }

    private static e_2 c(String[] args) {
        int rc = a(args);
        if (rc == 0) {
            return f_2.a(Config.e());
        } else {
            Log.w("mobile-ffmpeg", Config.e());
            return null;
        }
    }
}
