package com.alnora.ynlgh.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.alnora.ynlgh.happytour.utils.DefinitionAdv;
import com.alnora.ynlgh.happytour.utils.FileHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 导览数据缓存池：每个 tourId 一项
 */
public class TourDataTool {
    public static List<ITourData> allSpotCacheList = new CopyOnWriteArrayList<>();
    public static List<ITourData> allExploreCacheList = new CopyOnWriteArrayList<>();

    /**
     * Country 8000 + id and scene 100000 + id, as CountryObject and SceneObject give them; any
     * other type (city 0, spot 3, alike marker 4, explore object 5) (type + 1) * 1000000 + id.
     */
    public static int getTourDataId(int type, int id) {
        if (type == 1)
            return 8000 + id;
        if (type == 2)
            return 100000 + id;
        return (type + 1) * 1000000 + id;
    }

    public static ITourData getTourDataForId(List<ITourData> list, int tourId) {
        for (ITourData data : list) {
            if (data.getTourId() == tourId)
                return data;
        }
        return null;
    }

    public static ITourData getTourDataCacheForId(int tourId) {
        ITourData data = getTourDataForId(allSpotCacheList, tourId);
        return data != null ? data : getTourDataForId(allExploreCacheList, tourId);
    }

    /**
     * The loaded country, city or scene, never a SubObject standing for it.
     */
    public static ITourData getCompleteTourDataForId(int tourId) {
        ITourData data = getTourDataForId(allSpotCacheList, tourId);
        return data instanceof SubObject ? null : data;
    }

    /**
     * Type 3 (explore spots) goes to the explore list, every other type to the spot list; an
     * entry with the same tour id is replaced.
     */
    public static void addTourData(int type, ITourData data) {
        List<ITourData> list = type == 3 ? allExploreCacheList : allSpotCacheList;
        removeTourData(list, data.getTourId());
        list.add(data);
    }

    public static void removeTourData(List<ITourData> list, int tourId) {
        ITourData data = getTourDataForId(list, tourId);
        if (data != null)
            list.remove(data);
    }

    /**
     * Builds the marker image in the background: a square in the marker colour (select 1 for the
     * selected one) with the object's thumbnail inside when that file is there.
     */
    public static void checkMarkerImage(final ITourData data, final int select, final String path, int spotNum) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap marker = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                marker.eraseColor(select == 1 ? 0xfff57c00 : 0xff1976d2);
                File thumb = new File(DefinitionAdv.getThumbPath() + data.getThumbName());
                Bitmap bmp = thumb.isFile() ? BitmapFactory.decodeFile(thumb.getPath()) : null;
                if (bmp != null)
                    new Canvas(marker).drawBitmap(bmp, null, new Rect(4, 4, 60, 60), null);
                FileHandler.saveBitmap(marker, path);
            }
        });
    }

    /**
     * True when the device's rough location is within range metres of the object's edge (its
     * distance less its radius); false without a location fix.
     */
    public static boolean isTourDataFenceRange(ITourData data, int range) {
        int dist = data.getToSelfDistance();
        return dist >= 0 && dist - data.getTourRadius() <= range;
    }
}
