/*
 * One static conversion that never throws for an unknown charset name. A null string still fails
 * with NullPointerException.
 */
package common;

import java.io.UnsupportedEncodingException;

/**
 * Bytes of a string in a named charset, for WebView.postUrl. A name that is no charset (the
 * callers pass "BASE64") falls back to the platform charset, so the form body goes out as is.
 */
public class Base64Util {

    public static byte[] encode(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
