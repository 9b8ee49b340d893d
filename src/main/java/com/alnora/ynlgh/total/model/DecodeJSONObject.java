/*
 * Turns a JSON array of route objects into RouteObject instances, keeping the array order.
 */
package com.alnora.ynlgh.total.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DecodeJSONObject {
    /**
     * Each element: {"name", "thumb_file_id", "route_line_day", "route_line_address"}.
     */
    public static List<RouteObject> decodeRouteObejct(JSONArray array) throws JSONException {
        List<RouteObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // A missing name throws JSONException and stops the whole decode. The other fields
            // fall back to "" or 0.
            list.add(new RouteObject(o.getString("name"), o.optString("thumb_file_id"),
                    o.optInt("route_line_day"), o.optString("route_line_address")));
        }
        return list;
    }
}
