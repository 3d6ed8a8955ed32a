/*
 * A single callback with the tapped row's position and its check image.
 */
package listener;

import android.widget.ImageView;

// A tap on a row of the uploading / downloading list, with the row's check mark.
public interface UploadListener {
    void onCheckToggled(ImageView checkImage, int position);
}
