/*
 * Static Android helpers for a media app: they decode, scale, crop, rotate, blur and save bitmaps,
 * format byte sizes, speeds, durations and colors, and handle small UI and system tasks. The
 * file-based image path runs from a bounds-only decode (decodeImageBounds, calculateSampleSize),
 * through a sampled decode (decodeSampledBitmap), a resize (scaleBitmap, resizeBitmap,
 * centerCropBitmap) and an EXIF rotation (readExifRotation through exifOrientationToDegrees), to a
 * JPEG write. No mutable state is shared. The only fields are constant edge caps, picked by a
 * compression level, and video thumbnail sizes.
 */
package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import app.model.Source;
import quadedex.apps.movieshareplus.R;

/**
 * All members are static, so callers use the class without an instance. Each method works only on
 * its arguments and the constants below.
 */
public class ImageHelper {
    /**
     * Caps chosen by compressionLevel in compressImageForUpload and estimateImageMemoryKb.
     * compressImageForUpload applies the cap to the shorter edge and falls back to the level-2 cap
     * for unknown levels.
     */
    private static final int IMAGE_SIZE_LEVEL_0_MAX_EDGE = 360;
    private static final int IMAGE_SIZE_LEVEL_1_MAX_EDGE = 720;
    private static final int IMAGE_SIZE_LEVEL_2_MAX_EDGE = 1242;
    /**
     * In extractVideoFrame, MINI_KIND frames are scaled so their longer edge is at most 512 px.
     * MICRO_KIND frames are center-cropped to a 96 x 96 square.
     */
    private static final int DEFAULT_THUMBNAIL_SIZE = 512;
    private static final int DEFAULT_THUMBNAIL_SIZE_MICRO_KIND = 96;

    /**
     * Kind 1 is MediaStore's MINI_KIND, so a 1920x1080 frame comes back as 512x288. timeUs is in
     * microseconds, as getFrameAtTime expects, and the result is null when the video can't be
     * read.
     */
    public static Bitmap getVideoThumbnail(String videoPath, long timeUs) {
        int kind = 1;
        return extractVideoFrame(videoPath, kind, timeUs);
    }

    /**
     * The -1 default marks a missing setting. Only a stored value other than -1 and 0 (normally 1)
     * counts as enabled.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation", -1);
        return !(value == -1 || value == 0);
    }

    private static void dismissSnackbar(Snackbar snackbar, View v1) {
        snackbar.dismiss();
    }

    /**
     * Uses binary steps of 1024 and truncates with an int cast, so 1536 bytes gives "1KB" and
     * 5,000,000 bytes gives "4MB". Anything of 1024 GB or more still ends in "GB".
     */
    public static String formatByteSize(float bytes) {
        float kb = bytes / 1024.0f;
        if (kb < 1.0f)
            return (int) bytes + "B";
        float mb = kb / 1024.0f;
        if (mb < 1.0f)
            return (int) kb + "KB";
        float gb = mb / 1024.0f;
        if (gb < 1.0f)
            return (int) mb + "MB";
        return (int) gb + "GB";
    }

    /**
     * Joins the two icon strings with the counts, e.g. "<video icon> 3  <image icon> 12". The size
     * is appended only when it is positive. The long is passed to a float parameter, so very large
     * totals lose low-order precision.
     */
    public static String buildMediaSummary(Context context, int videoCount, int imageCount, long totalSize) {
        String summary = context.getString(R.string.icon_video_04) + " " + videoCount + "  " + context.getString(R.string.icon_image_02) + " " + imageCount;
        if (totalSize > 0L) {
            summary = summary + "   " + ImageHelper.formatByteSize(totalSize);
        }
        return summary;
    }

    /**
     * Uses decimal steps of 1000 with one decimal place, so 1500 gives "1.5 KB". String.format
     * uses the default locale, so the decimal separator follows the device language.
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSizeDecimal(float bytes) {
        float kb = bytes / 1000.0f;
        if (kb < 1.0f)
            return String.format("%.01f", bytes) + " B";
        float mb = kb / 1000.0f;
        if (mb < 1.0f)
            return String.format("%.01f", kb) + " KB";
        float gb = mb / 1000.0f;
        if (gb < 1.0f)
            return String.format("%.01f", mb) + " MB";
        return String.format("%.01f", gb) + " GB";
    }

    /**
     * Uses binary steps and no space before the unit, so 2048 bytes per second gives "2.0KB/s".
     */
    @SuppressLint("DefaultLocale")
    public static String formatTransferSpeed(float bytesPerSecond) {
        float kb = bytesPerSecond / 1024.0f;
        if (kb < 1.0f)
            return String.format("%.1fB/s", bytesPerSecond);
        float mb = kb / 1024.0f;
        if (mb < 1.0f)
            return String.format("%.1fKB/s", kb);
        float gb = mb / 1024.0f;
        if (gb < 1.0f)
            return String.format("%.1fMB/s", mb);
        return String.format("%.1fGB/s", gb);
    }

    /**
     * Scales each axis on its own to hit the exact size, so aspect ratio is not kept: 100x50 to
     * 200x200 uses factors 2 and 4. Returns null on null or recycled input and on any exception or
     * out-of-memory error.
     */
    private static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        if (src == null || src.isRecycled())
            return null;
        Bitmap result = null;
        try {
            float scaleX = dstWidth / (float) src.getWidth();
            float scaleY = dstHeight / (float) src.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void openInBrowser(Context context, String rawUrl) {
        String url = rawUrl;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(Intent.createChooser(intent, "Chose browser"));
    }

    /**
     * -1 means no resource. The copy turns the decoded bitmap into a mutable ARGB_8888 one, for
     * callers that draw on it.
     */
    public static Bitmap decodeResourceBitmap(Context context, int resourceId) {
        Bitmap bitmap = null;
        try {
            if (context == null || resourceId == -1)
                return null;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            // When decodeResource returns null (e.g. for a non-bitmap resource), this call throws.
            // The catch then returns null.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Stretches the resource to the full screen width and height without keeping aspect ratio.
     * Returns null if decoding or scaling fails.
     */
    public static Bitmap loadScreenSizedBitmap(Context context, int resourceId) {
        try {
            Bitmap bitmap = decodeResourceBitmap(context, resourceId);
            if (bitmap != null && !bitmap.isRecycled()) {
                int[] screen = ImageHelper.getScreenSize(context);
                return scaleBitmap(bitmap, screen[0], screen[1]);
            }
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a bitmap that fits inside the screen with its aspect ratio kept. Smaller images are
     * enlarged too, because the smaller of the two ratios is used whether it is above or below 1.
     */
    public static Bitmap loadScaledPhoto(Context context, String filePath) {
        Bitmap resultBitmap = null;
        Bitmap originalBitmap;
        if (context == null)
            return null;
        if (TextUtils.isEmpty(filePath))
            return null;
        int[] screenSize = ImageHelper.getScreenSize(context);
        int targetHeight = screenSize[1];
        int targetWidth = screenSize[0];
        // Level 0 means a full-resolution decode first, with smaller retries only on an exception.
        // When the file can't be decoded, the bundled default photo is used instead.
        originalBitmap = decodeSampledBitmap(filePath, 0);
        if (originalBitmap == null) {
            try {
                originalBitmap = decodeResourceBitmap(context, R.drawable.default_photoimg);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        int bmpWidth = originalBitmap.getWidth();
        int bmpHeight = originalBitmap.getHeight();
        // Example: a 1080x1920 screen and a 4000x3000 photo give ratios 0.27 and 0.64. The smaller
        // one, 0.27, yields about 1080x810, so the wide side fills the screen width.
        double widthRatio = (double) targetWidth / (double) bmpWidth;
        double heightRatio = (double) targetHeight / (double) bmpHeight;
        double chosenRatio = widthRatio > heightRatio ? heightRatio : widthRatio;
        float finalRatio = (float) (chosenRatio * 1.0);
        resultBitmap = originalBitmap;
        // An exact fit needs no new bitmap, so the decoded one is returned as is.
        if (chosenRatio == 1.0)
            return resultBitmap;
        try {
            Matrix m = new Matrix();
            m.postScale(finalRatio, finalRatio);
            resultBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, bmpWidth, bmpHeight, m, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            // If scaling runs out of memory, the caller still gets the unscaled image rather than
            // null.
            return originalBitmap;
        }
        return resultBitmap;
    }

    /**
     * Only the 90, 180 and 270 degree EXIF tags produce a rotation. An empty path, an unreadable
     * file or a mirrored orientation all give 0.
     */
    private static float readExifRotation(String filePath) {
        int orientation = 0;
        if (TextUtils.isEmpty(filePath))
            return orientation;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Default 1 is EXIF "normal", used when the tag is absent, and it maps to 0 degrees.
            orientation = (int) exifOrientationToDegrees(exif.getAttributeInt("Orientation", 1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Computes a BitmapFactory inSampleSize for the file. When both edges exceed maxDimension, the
     * shorter edge is brought to the cap, and the sample is the smaller whole-number ratio. A
     * second check then keeps the decoded pixel count near 1,048,576. Returns 1 for an empty path,
     * a failed decode or an image with one or both edges within the cap.
     */
    private static int calculateSampleSize(String filePath, int maxDimension) {
        int sampleSize = 1;
        if (TextUtils.isEmpty(filePath))
            return sampleSize;

        int targetWidth = 0;
        int targetHeight = 0;
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. That
            // makes the recycle branch below a guard only.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sampleSize;
        }
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // -1 in outWidth or outHeight means the file couldn't be decoded, so the sample stays 1.
        if (originalWidth != -1 && originalHeight != -1) {
            targetWidth = originalWidth;
            targetHeight = originalHeight;
            // Example for 4000x3000 with cap 1242: the width becomes 4000*1242/3000 = 1656 and the
            // height becomes 1242.
            if (targetWidth > maxDimension && targetHeight > maxDimension) {
                if (targetWidth > targetHeight) {
                    targetWidth = targetWidth * maxDimension / targetHeight;
                    targetHeight = maxDimension;
                } else if (targetWidth < targetHeight) {
                    targetHeight = targetHeight * maxDimension / targetWidth;
                    targetWidth = maxDimension;
                } else {
                    targetWidth = maxDimension;
                    targetHeight = maxDimension;
                }
            }
            // Continuing the example: min(4000/1656, 3000/1242) = min(2, 2) = 2. That leaves
            // 12,000,000 / 4 = 3,000,000 pixels, so the check below runs.
            sampleSize = Math.min(originalWidth / targetWidth, originalHeight / targetHeight);
            int totalPixels = originalWidth * originalHeight;
            int maxPixels = totalPixels / (sampleSize * sampleSize);
            // Keep the decoded image at no more than about one megapixel
            if (maxPixels > 1048576) {
                // The division is in int before the double conversion, so 12,000,000 / 1,048,576
                // gives 11 rather than 11.44. Then ceil(sqrt(11)) = 4, so the file decodes at
                // 1000x750.
                double ratio = totalPixels / 1048576;
                sampleSize = (int) Math.ceil(Math.sqrt(ratio));
            }
        }
        return sampleSize;
    }

    // Returns true when the thumbnail could not be written
    public static boolean saveThumbnailFromResource(int resourceId, String targetPath, Context context) {
        // Decodes the resource, stretches it to the thumb_width by thumb_height dimens, and writes
        // it as a quality-78 JPEG. A null context, an empty path, a -1 id, an undecodable resource
        // or a failed resize all return true without writing.
        Bitmap bitmap = null;
        boolean success = true;
        if (context == null || TextUtils.isEmpty(targetPath) || resourceId == -1)
            return success;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap != null && !bitmap.isRecycled()) {
            // If either dimen is 0, resizeBitmap returns the decoded bitmap unchanged.
            int thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.thumb_width);
            int thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.thumb_height);
            Bitmap resized = resizeBitmap(bitmap, thumbWidth, thumbHeight);
            if (resized != null && !resized.isRecycled()) {
                File outFile = new File(targetPath);
                try {
                    // Writes straight to targetPath, replacing any file there. A write that
                    // completes returns false.
                    FileOutputStream fos = new FileOutputStream(outFile);
                    resized.compress(Bitmap.CompressFormat.JPEG, 78, fos);
                    fos.flush();
                    fos.close();
                    success = true;
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                    success = false;
                }
                return !success;
            }
            return success;
        }
        return success;
    }

    // Returns true when the bitmap could not be written
    public static boolean saveBitmapToFile(Bitmap bitmap, String targetPath, Context context) {
        // A null or recycled bitmap, an empty path or a null context returns true before any file
        // is touched.
        if (bitmap == null || bitmap.isRecycled())
            return true;
        if (TextUtils.isEmpty(targetPath))
            return true;
        if (context == null)
            return true;
        // The JPEG goes to a "_temp" sibling first, so targetPath is not opened for writing. Only
        // the rename moves the data there.
        String tempPath = targetPath + "_temp";
        File tempFile = new File(tempPath);
        boolean success = true;
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 78, fos);
            fos.flush();
            fos.close();
            // The rename's boolean becomes the result, so a full write with a failed rename still
            // returns true.
            success = FileManager.getInstance(context).renameFile(new File(tempPath), new File(targetPath));
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            success = false;
        }
        return !success;
    }

    // Returns true when the thumbnail could not be written
    public static boolean saveThumbnailToFile(String targetPath, boolean noRotate, String rotationPath, Context context) {
        // Re-encodes the image already at targetPath as a center-cropped thumbnail. When noRotate
        // is false, it is rotated by the EXIF orientation read from rotationPath, which may be a
        // different file from the one being shrunk. A missing file, an empty path or a null
        // context returns true.
        if (TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(rotationPath) || context == null)
            return true;

        File targetFile = new File(targetPath);
        if (!targetFile.exists())
            return true;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        // This full decode is used only for its width and height, which set the thumbnail's aspect
        // ratio. decodeThumbnail then decodes the file again.
        Bitmap bitmap = BitmapFactory.decodeFile(targetPath, options);
        if (bitmap == null)
            return true;
        int origHeight = bitmap.getHeight();
        int origWidth = bitmap.getWidth();
        int thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.thumb_height);
        // Keeps the thumbnail's height at the dimen and widens it by the aspect ratio. With a 200
        // px dimen, a 4000x3000 image gives 200*4000/3000 = 266, so centerCropBitmap returns the
        // whole image at 266x200.
        int thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.thumb_width) * origWidth / origHeight;
        bitmap = decodeThumbnail(targetPath, thumbWidth, thumbHeight);
        if (bitmap == null || bitmap.isRecycled())
            return true;

        Bitmap rotated = null;
        if (!noRotate) {
            float rotation = readExifRotation(rotationPath);
            if (rotation != 0.0f) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                // The source region starts at the top-left and is capped at the thumb dimens. With
                // 200 px dimens, a 266x200 thumbnail passes only its left 200 columns into the
                // rotation.
                rotated = Bitmap.createBitmap(bitmap,
                        0, 0,
                        Math.min(context.getResources().getDimensionPixelSize(R.dimen.thumb_width), bitmap.getWidth()),
                        Math.min(context.getResources().getDimensionPixelSize(R.dimen.thumb_height), bitmap.getHeight()),
                        m, true);
            }
        }
        // With noRotate set or a 0 degree orientation, the unrotated thumbnail is written.
        if (rotated == null) {
            rotated = bitmap;
        }
        String tempPath = targetPath + "_temp";
        File tempFile = new File(tempPath);
        boolean success = true;
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            rotated.compress(Bitmap.CompressFormat.JPEG, 78, fos);
            fos.flush();
            fos.close();
            success = FileManager.getInstance(context).renameFile(new File(tempPath), new File(targetPath));
        } catch (OutOfMemoryError | IOException e) {
            e.printStackTrace();
            success = false;
        }
        return !success;
    }

    /**
     * Integer division on both edges, e.g. 1080x720 with divisor 3 gives 360x240. A divisor of 0,
     * or one larger than an edge, makes the division or createScaledBitmap throw.
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int divisor) {
        if (bitmap == null)
            return null;
        return Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth() / divisor,
                bitmap.getHeight() / divisor,
                true);
    }

    /**
     * Writes the same system setting that isAutoRotateEnabled reads. On API 23 and later it writes
     * only if the app holds write-settings permission and otherwise does nothing. Earlier versions
     * write directly.
     */
    public static void setAutoRotate(Context context, boolean enable) {
        int value = enable ? 1 : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", value);
            }
        } else {
            Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", value);
        }
    }

    /**
     * The close action's label comes from a string resource, and tapping it dismisses the
     * snackbar. duration is passed as is to Snackbar.make.
     */
    public static void showSnackbar(Context context, String message, int duration, View anchorView) {
        Snackbar snackbar = Snackbar.make(anchorView, message, duration);
        snackbar.setAction(context.getString(R.string.string_push_dialog_close),
                        view -> dismissSnackbar(snackbar, view))
                .setActionTextColor(ContextCompat.getColor(context, R.color.color_navigation_bar_background));
        snackbar.show();
    }

    /**
     * The toast is centered, and yOffset shifts it vertically in pixels. Any exception is printed
     * and swallowed, so a failed toast never reaches the caller.
     */
    public static void showToast(Context context, String message, int yOffset) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No rounding is applied, so callers get a fractional pixel value.
     */
    public static float spToPx(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * Only URLs that end with the marker are opened. The marker and the one character before it
     * are removed, so "page?target=_external" opens "page". A URL that is only the marker makes
     * substring throw, and the catch swallows it.
     */
    public static void openExternalLink(Context context, String url) {
        if (url.endsWith("target=_external")) {
            try {
                int cutIndex = url.indexOf("target=_external");
                url = url.substring(0, cutIndex - 1);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the pixels through an int array into a new ARGB_8888 bitmap. The result has 32-bit
     * pixels whatever the source config, at the cost of a width*height int buffer.
     */
    private static Bitmap copyBitmapPixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * The string is a count of seconds, and a non-numeric value throws NumberFormatException to
     * the caller. Only the largest whole unit is shown: 90000 gives 1 day, 7200 gives 2 hours and
     * 150 gives 2 minutes.
     */
    public static String formatDuration(Context context, String durationStr) {
        long totalSeconds = Long.parseLong(durationStr);
        int days = (int) (totalSeconds / 86400L);
        if (days >= 1)
            return days + context.getString(R.string.string_day_suffix);
        int hours = (int) (totalSeconds / 3600L);
        if (hours >= 1)
            return hours + context.getString(R.string.string_hour_suffix);
        int minutes = (int) (totalSeconds / 60L);
        if (minutes >= 1)
            return minutes + context.getString(R.string.string_min_suffix);
        // Reached only below 60 seconds, where days is 0. For example, 45 gives "0" followed by
        // the day suffix.
        return days + context.getString(R.string.string_day_suffix);
    }

    /**
     * Adds the on-disk length of every source with a non-empty local path. Empty or null paths are
     * skipped, and the list and its elements must not be null.
     */
    public static long totalFileSize(ArrayList<Source> sources) {
        long total = 0L;
        for (int i = 0; i < sources.size(); i++) {
            Source source = sources.get(i);
            // A file that does not exist adds 0.
            if (!TextUtils.isEmpty(source.getLocalPath())) {
                File file = new File(source.getLocalPath());
                total += file.length();
            }
        }
        return total;
    }

    /**
     * Scales so the shorter side meets its target, then takes the center of the longer side.
     * Example: 400x300 to 100x100 scales to 133x100 and crops 100x100 from x = 16. A square source
     * is only scaled to the target size, so a non-square target distorts it.
     */
    static Bitmap centerCropBitmap(Bitmap src, int targetWidth, int targetHeight) {
        if (src == null || src.isRecycled())
            return null;
        int origWidth = src.getWidth();
        int origHeight = src.getHeight();
        if (origWidth <= 0 || origHeight <= 0)
            return null;

        boolean hasOffset = false;
        int scaledWidth = targetWidth;
        int scaledHeight = targetHeight;
        // The shorter source edge decides which target edge is matched exactly. The other edge
        // grows in proportion.
        if (origWidth > origHeight) {
            scaledWidth = origWidth * targetHeight / origHeight;
            scaledHeight = targetHeight;
            hasOffset = true;
        } else if (origHeight > origWidth) {
            scaledHeight = origHeight * targetWidth / origWidth;
            scaledWidth = targetWidth;
            hasOffset = true;
        }
        Bitmap scaledBitmap = scaleBitmap(src, scaledWidth, scaledHeight);
        // With no offset, or a failed scale, the scaled bitmap is returned as the result. When
        // scaling failed, the untouched source is returned instead.
        if (!hasOffset || scaledBitmap == null || scaledBitmap.isRecycled())
            return scaledBitmap != null ? scaledBitmap : src;

        Bitmap cropped = null;
        try {
            Matrix matrix = new Matrix();
            // A scale of 1 keeps this createBitmap a pure crop of the already scaled bitmap.
            matrix.postScale(1.0f, 1.0f);
            int offsetX = 0;
            int offsetY = 0;
            // The offsets can't be below 0: a scaled edge that rounds down below its target
            // starts at the edge.
            if (scaledWidth > scaledHeight) {
                offsetX = Math.max(0, (scaledWidth - targetWidth) / 2);
            } else if (scaledHeight > scaledWidth) {
                offsetY = Math.max(0, (scaledHeight - targetHeight) / 2);
            }
            int cropWidth = targetWidth;
            int cropHeight = targetHeight;
            // Keeps the crop inside the scaled bitmap when the target is longer than the scaled
            // edge. Example: 400x300 to 300x100 scales to 133x100 with offset 0, so the crop width
            // becomes 133 and the result is smaller than the target.
            if (targetWidth - offsetX > scaledWidth) {
                cropWidth = scaledWidth + offsetX;
            } else if (targetHeight - offsetY > scaledHeight) {
                cropHeight = scaledHeight + offsetY;
            }
            cropped = Bitmap.createBitmap(scaledBitmap, offsetX, offsetY, cropWidth, cropHeight, matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return cropped;
    }

    /**
     * Prepares an image for upload as "upload_temp.jpg" in tempDir and returns its absolute path,
     * or "" when nothing usable was produced. Any earlier file of that name is deleted first, so
     * each call overwrites the last result. IO errors and out-of-memory errors from writing
     * propagate to the caller.
     */
    public static String compressImageForUpload(String originalPath, String tempDir, int compressionLevel) throws Exception, OutOfMemoryError {
        int maxDimension = 0;
        BitmapFactory.Options options = null;
        if (TextUtils.isEmpty(originalPath))
            return "";
        if (TextUtils.isEmpty(tempDir))
            return "";
        File tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        // Every call uses this same fixed name, so two calls sharing a tempDir write to one file.
        File compressedFile = new File(tempDirFile, "upload_temp.jpg");
        if (compressedFile.exists()) {
            compressedFile.delete();
        }
        options = decodeImageBounds(originalPath);
        if (options == null)
            return "";

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        if (srcWidth == -1 || srcHeight == -1)
            return "";

        int targetWidth = srcWidth;
        int targetHeight = srcHeight;
        switch (compressionLevel) {
            case 0:
                maxDimension = IMAGE_SIZE_LEVEL_0_MAX_EDGE;
                break;
            case 1:
                maxDimension = IMAGE_SIZE_LEVEL_1_MAX_EDGE;
                break;
            case 2:
                maxDimension = IMAGE_SIZE_LEVEL_2_MAX_EDGE;
                break;
            default:
                maxDimension = IMAGE_SIZE_LEVEL_2_MAX_EDGE;
                break;
        }

        // The cap applies to the shorter edge. For example, 4000x3000 at level 1 gives ratio
        // 1.333, so height 720 and width round(960.0) = 960. A landscape image whose height is
        // already within the cap keeps its size even if it is wider than the cap.
        if (srcWidth > maxDimension || srcHeight > maxDimension) {
            float ratio = srcWidth / (float) srcHeight;
            if (ratio > 1.0f) {
                if (srcHeight > maxDimension) {
                    targetWidth = Math.round(maxDimension * ratio);
                    targetHeight = maxDimension;
                }
            } else if (srcWidth > maxDimension) {
                targetHeight = Math.round(srcHeight * (float) maxDimension / srcWidth);
                targetWidth = maxDimension;
            }
        }
        // A JPEG that needs no resizing is copied as it is
        if (targetWidth == srcWidth && targetHeight == srcHeight
                && options.outMimeType.equals("image/jpeg")) {
            boolean copied = FileManager.copyFile(new File(originalPath), compressedFile);
            if (copied) {
                return compressedFile.getAbsolutePath();
            }
            return "";
        }
        // The output file is created here, before decoding, so it exists even on the paths that
        // return "".
        FileOutputStream fos = new FileOutputStream(compressedFile);
        // For 4000x3000 at cap 720 the sample is min(4, 4) = 4, which decodes 1000x750.
        // scaleBitmap then brings that to 960x720.
        int sampleSize = calculateSampleSize(originalPath, maxDimension);
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap sampledBitmap = BitmapFactory.decodeFile(originalPath, options);
        Bitmap scaledBitmap = null;
        // The sampled decode is used directly only when no resize was needed and no sampling
        // happened.
        if (srcHeight <= targetHeight && srcWidth <= targetWidth && options.inSampleSize < 2) {
            scaledBitmap = sampledBitmap;
        } else {
            scaledBitmap = scaleBitmap(sampledBitmap, targetWidth, targetHeight);
        }
        Bitmap rotated = null;
        float rotation = readExifRotation(originalPath);
        if (rotation != 0.0f) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            if (scaledBitmap != null) {
                // The region is the full target size, which is the scaled bitmap's size, so the
                // whole image is rotated. A 90 degree tag turns 960x720 into 720x960.
                rotated = Bitmap.createBitmap(scaledBitmap, 0, 0, targetWidth, targetHeight, m, true);
            }
        }
        // A rotated bitmap replaces the scaled one. If rotation produced nothing and the scaled
        // bitmap is missing or recycled, the result becomes null and "" is returned.
        if (rotated != null || scaledBitmap == null || scaledBitmap.isRecycled()) {
            scaledBitmap = rotated;
        }
        if (scaledBitmap != null) {
            // Quality 100 here, unlike the 78 used for thumbnails. The size reduction comes only
            // from the resizing above.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return compressedFile.getAbsolutePath();
        }
        fos.flush();
        fos.close();
        return "";
    }

    /**
     * Builds "#AARRGGBB" with two lowercase hex digits per channel, zero-padded. For example,
     * 0xFF00FF80 gives "#ff00ff80".
     */
    public static String colorToHexArgb(int color) {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        if (alpha.length() == 1)
            alpha = "0" + alpha;
        if (red.length() == 1)
            red = "0" + red;
        if (green.length() == 1)
            green = "0" + green;
        if (blue.length() == 1)
            blue = "0" + blue;
        return "#" + alpha + red + green + blue;
    }

    /**
     * Adds the leading '#' that Color.parseColor requires. Strings it can't parse throw
     * IllegalArgumentException to the caller.
     */
    public static int parseHexColor(String hexColor) throws IllegalArgumentException {
        String normalized = hexColor;
        if (!normalized.startsWith("#"))
            normalized = "#" + normalized;
        return Color.parseColor(normalized);
    }

    /**
     * Same as colorToHexArgb but drops alpha, so 0xFF00FF80 gives "#00ff80".
     */
    public static String colorToHexRgb(int color) {
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        if (red.length() == 1)
            red = "0" + red;
        if (green.length() == 1)
            green = "0" + green;
        if (blue.length() == 1)
            blue = "0" + blue;
        return "#" + red + green + blue;
    }

    /**
     * Grabs one frame and reduces it according to thumbnailKind. Other kinds, or a MINI_KIND frame
     * already within 512 px, return the raw frame.
     */
    private static Bitmap extractVideoFrame(String filePath, int thumbnailKind, long timeUs) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap frameBitmap = null;
        Bitmap thumbnail = null;
        try {
            // getFrameAtTime without an option uses the platform default, a nearby sync frame. Any
            // RuntimeException here leaves the frame null, and the retriever is released in the
            // finally block either way.
            mmr.setDataSource(filePath);
            frameBitmap = mmr.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            // unreadable video: no frame
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }

        if (frameBitmap == null)
            return null;
        if (thumbnailKind == MediaStore.Images.Thumbnails.MINI_KIND) {
            int width = frameBitmap.getWidth();
            int height = frameBitmap.getHeight();
            int maxDimension = Math.max(width, height);
            if (maxDimension > DEFAULT_THUMBNAIL_SIZE) {
                float scale = DEFAULT_THUMBNAIL_SIZE / (float) maxDimension;
                thumbnail = Bitmap.createScaledBitmap(frameBitmap,
                        Math.round(width * scale),
                        Math.round(height * scale),
                        true);
            }
        } else if (thumbnailKind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // Center-crops to a 96 x 96 square. OPTIONS_RECYCLE_INPUT recycles the full frame, so
            // only the returned thumbnail is valid afterward.
            thumbnail = ThumbnailUtils.extractThumbnail(frameBitmap,
                    DEFAULT_THUMBNAIL_SIZE_MICRO_KIND,
                    DEFAULT_THUMBNAIL_SIZE_MICRO_KIND,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return thumbnail == null ? frameBitmap : thumbnail;
    }

    /**
     * Decodes the file with a sample size of 2^attemptLevel. On an exception or out-of-memory
     * error it recurses with the next level, so the sizes tried are 1, 2, 4, 8, 16 and 32. After
     * the sixth failure it returns null. A file that decodeFile can't decode returns null at once,
     * without a retry.
     */
    private static Bitmap decodeSampledBitmap(String filePath, int attemptLevel) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath) || attemptLevel < 0)
            return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Level 0 gives sample 1 and a full-size decode. Each extra level halves both edges.
            options.inSampleSize = (int) Math.pow(2.0, attemptLevel);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            // Failing at level 5 (sample 32) ends the retries.
            if (attemptLevel > 4)
                return null;
            bitmap = decodeSampledBitmap(filePath, attemptLevel + 1);
        }
        return bitmap;
    }

    /**
     * The 0.5 is added so that a later int cast rounds to the nearest pixel. 10 dp at density
     * 2.625 gives 26.75, which casts to 26.
     */
    public static float dpToPx(Resources resources, float dp) {
        return (dp * resources.getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Maps the three EXIF rotation tags to degrees. Every other tag, including the mirrored ones,
     * gives 0.
     */
    private static float exifOrientationToDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90.0f;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180.0f;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270.0f;
        }
        return 0.0f;
    }

    /**
     * Blurs with RenderScript into a mutable copy of the input, in the input's own config. The
     * input bitmap is recycled before returning, so callers must use only the returned bitmap.
     */
    public static Bitmap blurBitmap(Context context, Bitmap input, int radius) {
        Bitmap blurredBitmap = input.copy(input.getConfig(), true);
        RenderScript renderScript = RenderScript.create(context);
        Allocation inputAlloc = Allocation.createFromBitmap(renderScript, input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation outputAlloc = Allocation.createTyped(renderScript, inputAlloc.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, and throws for others.
        script.setRadius(radius);
        script.setInput(inputAlloc);
        script.forEach(outputAlloc);
        outputAlloc.copyTo(blurredBitmap);
        renderScript.destroy();
        if (!input.isRecycled()) {
            // Runs after copyTo, so the pixels are already in the copy when the source is freed.
            input.recycle();
        }
        return blurredBitmap;
    }

    /**
     * Blurs an ARGB_8888 copy of the input into a new ARGB_8888 bitmap. The caller's bitmap is
     * never recycled, and the radius has the same 0 to 25 range as blurBitmap.
     */
    @SuppressLint("NewApi")
    public static Bitmap blurBitmapFast(Context context, Bitmap input, int radius) {
        Bitmap blurredBitmap = null;
        try {
            // Converts the input to 32-bit pixels to match the U8_4 element. If the copy throws an
            // exception, the original bitmap is blurred instead.
            input = copyBitmapPixels(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        blurredBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        Allocation inputAlloc = Allocation.createFromBitmap(renderScript, input);
        Allocation outputAlloc = Allocation.createFromBitmap(renderScript, blurredBitmap);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setInput(inputAlloc);
        blurScript.setRadius(radius);
        blurScript.forEach(outputAlloc);
        outputAlloc.copyTo(blurredBitmap);
        renderScript.destroy();
        return blurredBitmap;
    }

    /**
     * Stretches to an exact size like scaleBitmap. Returns null on any failure.
     */
    private static Bitmap resizeBitmap(Bitmap src, int dstWidth, int dstHeight) {
        if (src == null || src.isRecycled())
            return null;
        Bitmap result = null;
        try {
            int origWidth = src.getWidth();
            int origHeight = src.getHeight();
            // A 0 target edge means "no resize", and the same bitmap instance is returned.
            if (dstWidth == 0 || dstHeight == 0)
                return src;
            float scaleX = dstWidth / (float) origWidth;
            float scaleY = dstHeight / (float) origHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            result = Bitmap.createBitmap(src, 0, 0, origWidth, origHeight, matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes at full size and then center-crops to maxWidth by maxHeight. An undecodable file
     * gives a null decode, which centerCropBitmap turns into a null result.
     */
    public static Bitmap decodeThumbnail(String filePath, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath))
            return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = centerCropBitmap(bitmap, maxWidth, maxHeight);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Builds a pill-shaped background: a filled shape in colorRes with a white stroke on top. The
     * view must already be measured, because a 0 measured height gives square corners.
     */
    public static Drawable createRoundedBackground(Context context, View view, int colorRes) {
        Drawable drawable = null;
        // Half the height is used as every corner radius, so the short ends become full
        // semicircles.
        float halfHeight = view.getMeasuredHeight() / 2.0f;
        float[] radii = {halfHeight, halfHeight, halfHeight, halfHeight, halfHeight, halfHeight, halfHeight, halfHeight};
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, colorRes));
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
        RoundRectShape strokeShape = new RoundRectShape(radii, null, null);
        ShapeDrawable strokeDrawable = new ShapeDrawable(strokeShape);
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        strokeDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.white));
        Drawable[] layers = {shapeDrawable, strokeDrawable};
        drawable = new LayerDrawable(layers);
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // A stroke is drawn centered on its outline. Insetting the stroke layer by half its width
        // keeps the whole stroke inside the bounds.
        layerDrawable.setLayerInset(1, strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, strokeWidth / 2);
        return drawable;
    }

    /**
     * Returns {width, height} in pixels from the default display's metrics. The values follow the
     * current orientation, so they swap when the device rotates.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int[] size = new int[2];
        size[0] = screenWidth;
        size[1] = screenHeight;
        return size;
    }

    /**
     * Fills values[0..2] with the placeholder thumbnail's width, its scale to the gallery thumb
     * height, and the scaled height. values must hold at least three floats. If the thumbnail
     * can't be produced, values is left untouched.
     */
    public static void getDefaultThumbnailInfo(Context context, float[] values) {
        Bitmap bitmap = null;
        try {
            // The relative path "default" goes through the same decode-and-crop path as real
            // files. When it doesn't decode, the null result ends the method at the check below.
            bitmap = decodeThumbnail("default", context.getResources().getDimensionPixelSize(R.dimen.thumb_width), context.getResources().getDimensionPixelSize(R.dimen.thumb_height));
            bitmap = createPlaceholderBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (bitmap == null || bitmap.isRecycled())
            return;
        int actualWidth = bitmap.getWidth();
        int actualHeight = bitmap.getHeight();
        int targetHeight = context.getResources().getDimensionPixelSize(R.dimen.gallery_thumb_height);
        // Example: a 200 px tall placeholder with a 150 px gallery height gives scale 0.75.
        float scale = targetHeight / (float) actualHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int finalHeight = scaled.getHeight();
        values[0] = actualWidth;
        values[1] = scale;
        values[2] = finalHeight;
    }

    /**
     * A quarter of the screen width minus a 1 px gap, e.g. 1080 / 4 - 1 = 269 for a four-column
     * grid.
     */
    public static int calculateThumbnailWidth(Context context) {
        int[] screenSize = getScreenSize(context);
        int screenWidth = screenSize[0];
        int padding = 1;
        int quarterWidth = screenWidth / 4;
        return quarterWidth - padding;
    }

    /**
     * Bounds-only decode that never allocates pixels. The returned options are non-null even for
     * undecodable files, so callers must check outWidth and outHeight for -1.
     */
    private static BitmapFactory.Options decodeImageBounds(String filePath) {
        BitmapFactory.Options options = null;
        if (TextUtils.isEmpty(filePath))
            return null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return options;
    }

    /**
     * Returns 15 digits, from a two-digit year down to milliseconds, so lexical order matches time
     * order within a century.
     */
    public static String getTimestampString() {
        DateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSSS");
        // GMT keeps the value independent of the device time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentDate = new Date();
        return formatter.format(currentDate);
    }

    /**
     * Estimates the decoded size in KB after capping the shorter edge, but only when both edges
     * exceed the cap. Example: 4000x3000 at level 2 gives 1656x1242, and 1656*1242*3/1024 = 6025.
     * Returns 0 for an empty path or an undecodable file.
     */
    public static int estimateImageMemoryKb(String filePath, int compressionLevel) {
        int maxDimension = 0;
        int width = 0;
        int height = 0;
        BitmapFactory.Options options = null;
        if (TextUtils.isEmpty(filePath))
            return 0;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            int decodedWidth = 0;
            int decodedHeight = 0;
            BitmapFactory.decodeFile(filePath, options);
            decodedWidth = options.outWidth;
            decodedHeight = options.outHeight;
            if (decodedWidth == -1 || decodedHeight == -1)
                return 0;
            width = decodedWidth;
            height = decodedHeight;
            switch (compressionLevel) {
                case 0:
                    maxDimension = IMAGE_SIZE_LEVEL_0_MAX_EDGE;
                    break;
                case 1:
                    maxDimension = IMAGE_SIZE_LEVEL_1_MAX_EDGE;
                    break;
                case 2:
                    maxDimension = IMAGE_SIZE_LEVEL_2_MAX_EDGE;
                    break;
                default:
                    break;
            }
            // Same rule as calculateSampleSize. An image with one edge within the cap is estimated
            // at full size, unlike compressImageForUpload, which may still shrink it.
            if (decodedWidth > maxDimension && decodedHeight > maxDimension) {
                if (decodedWidth > decodedHeight) {
                    width = decodedWidth * maxDimension / decodedHeight;
                    height = maxDimension;
                } else if (decodedWidth < decodedHeight) {
                    height = decodedHeight * maxDimension / decodedWidth;
                    width = maxDimension;
                } else {
                    width = maxDimension;
                    height = maxDimension;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // three bytes per pixel, in kilobytes
        return (width * height * 3) / 1024;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with corners of the given radius made
     * transparent. The source is left untouched.
     */
    public static Bitmap roundCorners(Bitmap src, int cornerRadius) throws OutOfMemoryError {
        if (src == null || src.isRecycled())
            return null;
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF rectF = new RectF(bounds);
        paint.setAntiAlias(true);
        // Alpha 0 clears the canvas to transparent, so everything outside the rounded rectangle
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // SRC_IN keeps source pixels only where the rounded mask was drawn, scaled by the mask's
        // alpha. The mask's color channels don't reach the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, bounds, bounds, paint);
        return result;
    }

    /**
     * Same masking as roundCorners, but with the radius fixed at a tenth of the width. Used for
     * the placeholder thumbnail.
     */
    private static Bitmap createPlaceholderBitmap(Bitmap src) throws OutOfMemoryError {
        if (src == null || src.isRecycled())
            return null;
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF rectF = new RectF(bounds);
        // Ties the radius to the width, so a 200 px wide source gets 20 px corners.
        float cornerRadius = src.getWidth() / 10.0f;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 128, 128, 128);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, bounds, bounds, paint);
        return result;
    }
}
