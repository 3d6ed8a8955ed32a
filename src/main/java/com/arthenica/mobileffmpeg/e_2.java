/*
 * Wraps a parsed JSON object and its stream list. a and b read bit_rate and duration from the
 * nested format object through e, and d returns the list exactly as it was given.
 */
package com.arthenica.mobileffmpeg;

import java.util.List;

import org.json.JSONObject;

public class e_2 {
    private final JSONObject a;
    private final List<j_2> b;

    public e_2(JSONObject json, List<j_2> streams) {
        this.a = json;
        this.b = streams;
    }

    public String a() {
        return e("bit_rate");
    }

    public String b() {
        return e("duration");
    }

    public JSONObject c() {
        return a.optJSONObject("format");
    }

    public List<j_2> d() {
        return b;
    }

    // Reads a property of the "format" object, or null when absent
    public String e(String propertyName) {
        JSONObject format = c();
        if (format == null) {
            return null;
        }

        // optString turns a present non-string value into text, so a numeric duration of 12.5
        // comes back as "12.5".
        if (format.has(propertyName)) {
            return format.optString(propertyName);
        }

        return null;
    }
}
