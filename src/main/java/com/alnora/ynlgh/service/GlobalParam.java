/*
 * Reads app settings from the private SharedPreferences file "settings" on every call, falling
 * back to fixed defaults, and finds the device's newest cached position. The singleton holds no
 * state of its own. The static getters and the instance methods read the same file, so a value
 * written elsewhere, such as server_url, is seen on the next call.
 */
package com.alnora.ynlgh.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.alnora.ynlgh.MyApp;

/**
 * 应用设置（SharedPreferences "settings"，缺省值如下）与设备位置
 */
public class GlobalParam {
    private static GlobalParam instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GlobalParam getInstance() {
        if (instance == null)
            instance = new GlobalParam();
        return instance;
    }

    public static SharedPreferences getSettings() {
        return MyApp.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getCurrentAppType() {
        return getSettings().getInt("app_type", 1);
    }

    public int getAppMainSceneType() {
        return getSettings().getInt("main_scene_type", 1);
    }

    public int getAppMainSceneId() {
        return getSettings().getInt("main_scene_id", 1);
    }

    /**
     * The newest last known fix of any provider, or null when there is none.
     */
    public GeoCoordinate getLastLocation() {
        LocationManager lm = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Fixes are compared only by their time, so the newest wins even if it is less accurate. A
        // SecurityException ends the loop, but any fix found before it is kept.
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
        } catch (SecurityException e) {
            Log.e("GlobalParam", "no location permission", e);
        }
        return best == null ? null : new GeoCoordinate(best.getLatitude(), best.getLongitude());
    }

    /**
     * Never null: 0,0 stands for no fix.
     */
    public GeoCoordinate getLocationRough() {
        GeoCoordinate coord = getLastLocation();
        return coord == null ? new GeoCoordinate(0, 0) : coord;
    }
}
