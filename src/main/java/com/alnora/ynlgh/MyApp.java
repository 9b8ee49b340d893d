/*
 * Keeps the one Application object reachable statically and holds app-wide state: coordinate
 * offsets and the index data list. It resolves the main object from the settings and loads it from
 * its data folder when needed. It downloads mid-size images on a thread pool and answers on the
 * main thread, and it appends lines to log files under files/log.
 */
package com.alnora.ynlgh;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.alnora.ynlgh.data.DataDownTool;
import com.alnora.ynlgh.data.DataLoad;
import com.alnora.ynlgh.data.ITourData;
import com.alnora.ynlgh.data.SubObject;
import com.alnora.ynlgh.data.TourDataTool;
import com.alnora.ynlgh.happytour.utils.DefinitionAdv;
import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.service.NetWorkTools;
import com.alnora.ynlgh.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyApp extends Application {
    private static MyApp instance;
    /**
     * 坐标偏移量，resetMoveLatLng 按它平移
     */
    public static double moveLat = 0;
    public static double moveLng = 0;
    /**
     * 首页数据，第 7 项为路线列表；到达之前为 null
     */
    public List<Object> indexObjectList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance() returns null.
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * The main object of the settings' type and id: the complete one once DataLoad has it, else a
     * SubObject standing for it.
     */
    public ITourData getMainTourData() {
        int type = GlobalParam.getInstance().getAppMainSceneType();
        int id = GlobalParam.getInstance().getAppMainSceneId();
        // True means the complete object is cached by now, so the lookup below finds it.
        if (DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip))
            return TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(type, id));
        // Without the object's data, a bare SubObject with just its id and type stands in.
        SubObject sub = new SubObject();
        sub.complex_id = id;
        sub.object_type_id = type;
        return sub;
    }

    /**
     * Loads the mid-size image of a file id from the server in the background and answers on the
     * main thread.
     */
    public void loadMidImageUnlimted(final String fileId, final ImageView iv, final OnImageDownloadedReturn callback) {
        // executeOnExecutor on the thread pool lets several downloads run at once rather than one
        // after another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = NetWorkTools.open(NetWorkTools.getImageUrl() + "type=3&id=" + fileId);
                    try {
                        // decodeStream gives null for data it cannot decode, which ends in
                        // onFailed.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // Closed even when decoding throws.
                        in.close();
                    }
                } catch (IOException e) {
                    // A network failure is logged and reported as a failed download.
                    Log.e("MyApp", "loadMidImageUnlimted " + fileId, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                // Runs on the main thread; each download calls exactly one of the two callbacks.
                if (bmp != null)
                    callback.onSuccess(bmp, fileId, iv, false);
                else
                    callback.onFailed();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends the line to files/log/fileName.
     */
    public static synchronized void saveLog(String msg, String fileName) {
        try {
            // The true flag appends; synchronized keeps lines written from two threads from
            // mixing.
            FileWriter writer = new FileWriter(new File(DefinitionAdv.getDir("log"), fileName), true);
            try {
                writer.write(msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // A write failure is only logged; the caller does not learn of it.
            Log.e("MyApp", "saveLog " + fileName, e);
        }
    }

    public static void appendLogContext(String msg) {
        saveLog(msg, "context.log");
    }
}
