/*
 * Callback for an image load: it receives the bitmap, its key, the target view and whether the
 * image came from memory, or else a failure.
 */
package com.alnora.ynlgh.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {
    void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory);

    void onFailed();
}
