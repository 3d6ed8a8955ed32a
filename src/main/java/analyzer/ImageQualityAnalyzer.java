/*
 * Measures how much of a picture is skin-coloured by shrinking it to a 64 by 64 grid and counting
 * the pixels that pass a fixed RGB test. analyzeFile decodes a file cheaply and hands the bitmap
 * to analyzeBitmap.
 */
package analyzer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Scores a picture for the upload content check: the share of skin-coloured pixels, from 0 to 1.
 * The check multiplies the score by 100 and compares it with the para143 threshold.
 */
public class ImageQualityAnalyzer {
    /**
     * One shared instance; it keeps no state between calls, so callers do not affect each other.
     */
    public static final ImageQualityAnalyzer INSTANCE = new ImageQualityAnalyzer();

    // pictures are scored on a copy scaled down to this size
    private static final int SAMPLE_SIZE = 64;

    public static class Result {
        private final float score;

        Result(float score) {
            this.score = score;
        }

        public float getScore() {
            return score;
        }
    }

    public Result analyzeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds are read first so the full picture never loads: a 4000 by 3000 photo gives 3000 /
        // 64 = 46, while one under 64 pixels on its short side gives 0, raised to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SAMPLE_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file scores 0 instead of throwing.
        if (bitmap == null) {
            return new Result(0f);
        }
        return analyzeBitmap(bitmap);
    }

    public Result analyzeBitmap(Bitmap bitmap) {
        // The sample is always square, so wide pictures are squeezed, and the count is always
        // taken over 4096 pixels whatever the source size.
        Bitmap sample = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        int skin = 0;
        for (int pixel : pixels) {
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            // the RGB skin rule for daylight pictures
            if (r > 95 && g > 40 && b > 20 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15
                    && Math.abs(r - g) > 15 && r > g && r > b) {
                // A pixel of 200, 150, 120 passes with a spread of 80 and red minus green of 50;
                // an even grey fails r > g.
                skin++;
            }
        }
        // For example, 1024 passing pixels give 1024 / 4096 = 0.25.
        return new Result((float) skin / pixels.length);
    }
}
