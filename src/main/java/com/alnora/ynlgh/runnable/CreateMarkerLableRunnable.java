/*
 * Draws a name as white 28 px text on a filled rectangle and saves it as a PNG at the given path,
 * on the shared AsyncTask thread pool. startTask is the only way in, since the constructor is
 * private.
 */
package com.alnora.ynlgh.runnable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.alnora.ynlgh.happytour.utils.FileHandler;

/**
 * 后台把名字画成地图标签图片（PNG）；有语音的标签为绿色底
 */
public class CreateMarkerLableRunnable implements Runnable {
    private final String name;
    private final String path;
    private final boolean isAudio;

    private CreateMarkerLableRunnable(String name, String path, boolean isAudio) {
        this.name = name;
        this.path = path;
        this.isAudio = isAudio;
    }

    public static void startTask(int tourId, String name, String path, boolean isAudio) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new CreateMarkerLableRunnable(name, path, isAudio));
    }

    @Override
    public void run() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(28);
        paint.setColor(Color.WHITE);
        // The text width plus 8 px on each side, by 40 px; a name 100 px wide gives a 116 x 40
        // label.
        Bitmap label = Bitmap.createBitmap((int) paint.measureText(name) + 16, 40, Bitmap.Config.ARGB_8888);
        label.eraseColor(isAudio ? 0xff2e7d32 : 0xff455a64);
        // Drawn 8 px in from the left, with its baseline at y = 30 of the 40 px height.
        new Canvas(label).drawText(name, 8, 30, paint);
        // Written through a temporary file, so a reader never finds half a label.
        FileHandler.saveBitmap(label, path);
    }
}
