/*
 * Fetches the route list for a parent id and wraps the server's status and the raw data text in an
 * IOStatusObject. On any failure it returns status -1 instead of throwing.
 */
package com.alnora.ynlgh.total.network;

import android.util.Log;

import com.alnora.ynlgh.happytour.utils.FileHandler;
import com.alnora.ynlgh.service.NetWorkTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConnectServerObject {

    /**
     * The routes under a parent id. The server answers {"status":111,"data":[routes]}; status
     * -1 stands for no answer.
     */
    public IOStatusObject getRouteLineUsePID(int pid) {
        try {
            // open throws on any non-200 answer, so those answers also end in the -1 result.
            InputStream in = NetWorkTools.open(NetWorkTools.getServerUrl() + "route?pid=" + pid);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                FileHandler.copy(in, body);
            } finally {
                // The stream is closed even if copying fails partway.
                in.close();
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // data is kept as text rather than parsed. A missing data key gives "", while a
            // missing status throws and also yields -1.
            return new IOStatusObject(json.getInt("status"), json.optString("data"));
        } catch (IOException | JSONException e) {
            Log.e("ConnectServerObject", "getRouteLineUsePID " + pid, e);
            return new IOStatusObject(-1, "");
        }
    }
}
