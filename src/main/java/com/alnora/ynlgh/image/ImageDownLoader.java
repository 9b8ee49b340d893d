/*
 * Decodes the list's default image from resources on the first request and returns that same
 * bitmap on every later call.
 */
package com.alnora.ynlgh.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.R;

public class ImageDownLoader {
    private static Bitmap default_bmp640_400;

    /**
     * 列表图片加载前显示的默认图
     */
    public static Bitmap getDefault_bmp640_400() {
        // Decoded only once; the static field keeps it for the rest of the process.
        if (default_bmp640_400 == null)
            default_bmp640_400 = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.default_bmp640_400);
        return default_bmp640_400;
    }
}
