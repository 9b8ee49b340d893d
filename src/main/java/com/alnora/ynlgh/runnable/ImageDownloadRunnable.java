/*
 * Downloads one file from the server's file endpoint to a local path on AsyncTask's thread pool;
 * failures are only logged, by NetWorkTools.download.
 */
package com.alnora.ynlgh.runnable;

import android.os.AsyncTask;

import com.alnora.ynlgh.service.NetWorkTools;

/**
 * 后台下载图片（或音频）文件：type 2 缩略图，3 中图，4 音频
 */
public class ImageDownloadRunnable implements Runnable {
    private final String url;
    private final String path;

    private ImageDownloadRunnable(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public static void startTask(int tourId, String md5, String path) {
        // Requests type 2, the thumbnail size.
        startTask(tourId, md5, path, 2);
    }

    public static void startTask(int tourId, String md5, String path, int type) {
        // With type 3 and md5 m the URL is the server address followed by file?type=3&md5=m.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ImageDownloadRunnable(NetWorkTools.getImageUrl() + "type=" + type + "&md5=" + md5, path));
    }

    @Override
    public void run() {
        NetWorkTools.download(url, path);
    }
}
