/*
 * Runs MainActivity under Robolectric, with the mode and server address taken from system
 * properties and written to the settings first. It then repeats a 50 ms sleep, a run of queued
 * main-looper work and a layout on a tall 1080-wide window a hundred times, so background loads
 * can finish and the list can bind its rows. Last it prints the row count, any failure text and
 * each bound row.
 */
package com.alnora.ynlgh;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.ynlgh.service.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, as a host would run it (not a test):
 *   mvn -q test -Dtest=StartApp -Dmode=server|index [-Dserver=http://127.0.0.1:8765/]
 * It launches MainActivity in that mode, waits for its data and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Any mode other than "index", or no mode given, means server mode.
        boolean serverMode = !"index".equals(System.getProperty("mode", "server"));
        // app_type is 1 for server mode and 2 for index mode; commit() writes at once, so the
        // values are in place before the activity is created below.
        GlobalParam.getSettings().edit().putInt("app_type", serverMode ? 1 : 2)
                .putString("server_url", System.getProperty("server", "http://127.0.0.1:8765/")).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_main);
        // About five seconds in all: 100 rounds of 50 ms.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            // Runs what background work has posted to the main thread, such as task results.
            ShadowLooper.idleMainLooper();
            // A height of 1920 * 4 = 7680 pixels lets the list lay out about four screens of rows,
            // so more of them are bound as children.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920 * 4);
        }
        // The adapter count includes rows that were not laid out.
        System.out.println("mode: " + (serverMode ? "server" : "index") + ", rows: " + list.getAdapter().getItemCount());
        View fail = root.findViewById(R.id.countryLoadingFailTextView);
        if (fail != null && fail.getVisibility() == View.VISIBLE)
            System.out.println(((TextView) fail).getText() + " [" + activity.getString(R.string.retry) + "]");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row holding ll_top is the header; each of its two buttons is printed by its first
            // text.
            if (row.findViewById(R.id.ll_top) != null) {
                System.out.println("header: " + words((ViewGroup) row.findViewById(R.id.ll_guonei)) + " | "
                        + words((ViewGroup) row.findViewById(R.id.ll_guowai)));
                continue;
            }
            ImageView image = (ImageView) row.findViewById(R.id.iv_route);
            // Assumes the route image holds a bitmap drawable; its size and its top-left pixel in
            // ARGB hex show which image was set.
            android.graphics.Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
            System.out.println("row: " + ((TextView) row.findViewById(R.id.tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_detail)).getText() + " | image "
                    + bmp.getWidth() + "x" + bmp.getHeight() + " #" + Integer.toHexString(bmp.getPixel(0, 0)));
        }
    }

    /**
     * The text of the group's first child, which must be a TextView.
     */
    private static String words(ViewGroup button) {
        return ((TextView) button.getChildAt(0)).getText().toString();
    }
}
