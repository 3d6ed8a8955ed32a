/*
 * Makes a hex MD5 fingerprint of text, so equal input always yields the same 32-character code.
 */
package app.media;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a string into a fixed-length code (hex MD5), used for generated ids and tokens.
 */
public class CodeUtils {

    public static String encode(String text) {
        try {
            // Hashes the UTF-8 bytes, so the code does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives the unsigned byte value, and %02X keeps leading zeros, so 0x0A
                // becomes "0A" and the 16 digest bytes always make 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this unchecked wrap should not be reached
            // in practice.
            throw new IllegalStateException(e);
        }
    }
}
