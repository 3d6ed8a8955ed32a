/*
 * Wraps one stream's JSON object. b, c and e read bit_rate, codec_name and codec_type through d,
 * which returns null when the object is null or the key is absent.
 */
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class j_2 {
    private final JSONObject a;

    public j_2(JSONObject json) {
        this.a = json;
    }

    public JSONObject a() {
        return a;
    }

    public String b() {
        return d("bit_rate");
    }

    public String c() {
        return d("codec_name");
    }

    public String d(String propertyName) {
        JSONObject stream = a();
        if (stream == null) {
            return null;
        }

        if (stream.has(propertyName)) {
            return stream.optString(propertyName);
        }

        return null;
    }

    public String e() {
        return d("codec_type");
    }
}
