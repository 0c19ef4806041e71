/*
 * Callback receiving ImageAPI's bitmap, or null when the download or decoding fails.
 */
package in.calbelio.callerid.api;

import android.graphics.Bitmap;

public interface ImageTaskCompleted {
    void onTaskComplete(Bitmap result);
}
