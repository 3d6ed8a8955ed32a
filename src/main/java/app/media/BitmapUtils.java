package app.media;

/**
 * ImageHelper under the name most of the app uses.
 */
public class BitmapUtils extends ImageHelper {
}
