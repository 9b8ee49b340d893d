package com.alnora.ynlgh.service;

import android.util.Log;

import com.alnora.ynlgh.happytour.utils.FileHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds server URLs from the server_url setting and performs plain GET requests. open is the
 * shared entry point: it checks the status code and returns the body stream, which the caller must
 * close. download saves a body to a file and logs failures instead of throwing them.
 */
public class NetWorkTools {

    /**
     * The server address, setting "server_url".
     */
    public static String getServerUrl() {
        // The default points at a local port. The trailing slash matters because callers append
        // paths such as "data?" and "route?" directly.
        return GlobalParam.getSettings().getString("server_url", "http://127.0.0.1:8765/");
    }

    /**
     * File URLs are this plus "type=…&md5=…" or "type=…&id=…".
     */
    public static String getImageUrl() {
        return getServerUrl() + "file?";
    }

    public static String getAudioUrl(String md5) {
        // Type 4 selects audio on the file endpoint.
        return getImageUrl() + "type=4&md5=" + md5;
    }

    /**
     * Opens a GET request; any answer but 200 is an IOException.
     */
    public static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // openConnection does not send anything; getResponseCode sends the request and reads the
        // status line.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // The connection is dropped only on error. On success it stays open until the returned
            // stream is closed.
            conn.disconnect();
            throw new IOException(url + " answered " + code);
        }
        return conn.getInputStream();
    }

    public static void download(String url, String path) {
        try {
            // When open throws, nothing reaches saveStream and only the log line records the
            // failure.
            FileHandler.saveStream(open(url), new File(path));
        } catch (IOException e) {
            Log.e("NetWorkTools", "download failed: " + url, e);
        }
    }
}
