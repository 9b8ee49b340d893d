/*
 * Keeps an in-memory map from tour id to zoom level, shared through a lazily created singleton.
 * Nothing is persisted, so the values last only as long as the process.
 */
package com.alnora.ynlgh.service;

import android.util.SparseArray;

/**
 * 各对象的显示级别缓存（内存）
 */
public class MapZoomCache {
    private static MapZoomCache instance;
    private final SparseArray<Float> zoomMap = new SparseArray<>();

    public static synchronized MapZoomCache getInstance() {
        if (instance == null)
            instance = new MapZoomCache();
        return instance;
    }

    /**
     * -1 when no zoom is stored for the tour id.
     */
    public synchronized float getZoom(int tourId) {
        // Both accessors synchronize because SparseArray is not thread-safe.
        return zoomMap.get(tourId, -1f);
    }

    public synchronized void addZoomNoSave(int tourId, float zoom) {
        // A second put for the same id replaces the earlier zoom.
        zoomMap.put(tourId, zoom);
    }
}
