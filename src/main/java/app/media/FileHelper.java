/*
 * Exposes FileManager's operations under a second class name.
 */
package app.media;

import android.content.Context;

/**
 * FileManager under the name LoadingPhotosIntentService uses.
 */
public class FileHelper extends FileManager {

    private FileHelper(Context context) {
        super(context);
    }
}
