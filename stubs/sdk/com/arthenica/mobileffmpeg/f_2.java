// Stand-in for mobile-ffmpeg's media-information parser (mobile-ffmpeg is not served): reads the
// JSON that ffprobe prints with -print_format json -show_format -show_streams.
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class f_2 {

    // Returns null when the text is not ffprobe JSON.
    public static e_2 a(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            List<j_2> streams = new ArrayList<>();
            JSONArray streamArray = jsonObject.optJSONArray("streams");
            if (streamArray != null) {
                for (int i = 0; i < streamArray.length(); i++) {
                    streams.add(new j_2(streamArray.getJSONObject(i)));
                }
            }
            return new e_2(jsonObject, streams);
        } catch (Exception e) {
            return null;
        }
    }
}
