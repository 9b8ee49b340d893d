/*
 * Fetches an object's data archive from the server on a background thread and unpacks it into that
 * object's data directory. startDownTask is the only way to build the task, and it hands a new
 * instance to AsyncTask's shared thread pool. run builds the request from id, type and dataType,
 * then streams the zip entries one by one to files. Any IOException is logged rather than thrown,
 * so the caller gets no report of a failure.
 */
package com.alnora.ynlgh.runnable;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.ynlgh.data.DataDownTool;
import com.alnora.ynlgh.happytour.utils.FileHandler;
import com.alnora.ynlgh.service.NetWorkTools;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 后台下载对象数据：服务器给出 zip，解压到对象的数据目录
 */
public class DataDownloadRunnable implements Runnable {
    private final int id;
    private final int type;
    private final int dataType;

    private DataDownloadRunnable(int id, int type, int dataType) {
        this.id = id;
        this.type = type;
        this.dataType = dataType;
    }

    public static void startDownTask(int id, int type, int dataType) {
        // The task runs on the shared pool, so several downloads can run at once and startDownTask
        // returns before any file is written.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new DataDownloadRunnable(id, type, dataType));
    }

    @Override
    public void run() {
        String url = NetWorkTools.getServerUrl() + "data?id=" + id + "&type=" + type + "&data=" + dataType;
        String dir = DataDownTool.getDataBasePath(id, type);
        try {
            ZipInputStream zip = new ZipInputStream(NetWorkTools.open(url));
            try {
                // Each entry is kept open for the next one, and is saved under its bare name.
                FilterInputStream entryStream = new FilterInputStream(zip) {
                    @Override
                    public void close() {
                    }
                };
                // getNextEntry positions the shared stream at the next entry's data, so each save
                // reads only that entry; two entries from different folders with the same file
                // name map to the same target file.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    FileHandler.saveStream(entryStream, new File(dir, new File(entry.getName()).getName()));
                }
            } finally {
                // Closing the ZipInputStream also closes the HTTP body stream it wraps.
                zip.close();
            }
        } catch (IOException e) {
            Log.e("DataDownloadRunnable", "download failed: " + url, e);
        }
    }
}
