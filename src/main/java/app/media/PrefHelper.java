package app.media;

/**
 * PrefUtils under the name LoadingPhotosIntentService uses.
 */
public class PrefHelper extends PrefUtils {
}
