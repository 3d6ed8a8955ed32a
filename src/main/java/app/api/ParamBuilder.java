/*
 * Builds a form-encoded query string in one shared buffer that grows with each add until clear
 * empties it.
 */
package app.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Packs one request's fields as k1=v1&k2=v2..., each key and value URL-encoded (UTF-8), in the
 * order added. One shared instance: callers clear it before adding a request's fields.
 */
public class ParamBuilder {
    private static ParamBuilder instance;
    private final StringBuilder fields = new StringBuilder();

    public static synchronized ParamBuilder getInstance() {
        if (instance == null) {
            instance = new ParamBuilder();
        }
        return instance;
    }

    public void clear() {
        fields.setLength(0);
    }

    public void add(String key, String value) {
        if (fields.length() > 0) {
            fields.append('&');
        }
        // add("q", "a b") followed by add("n", null) gives "q=a+b&n="; a null key or value becomes
        // empty.
        fields.append(encode(key)).append('=').append(encode(value));
    }

    public void addExtra(String key, String value) {
        add(key, value);
    }

    /**
     * build leaves the fields in place, so calling it twice gives the same text.
     */
    public String build() {
        return fields.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
