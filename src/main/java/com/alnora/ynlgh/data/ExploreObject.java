/*
 * Groups a scene's spots that have no coordinate of their own and marks them at the position of
 * the object they belong to. That object is found by its type and id in the TourDataTool cache.
 * Type and id start at -1 until set.
 */
package com.alnora.ynlgh.data;

import com.alnora.ynlgh.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区的探索物体：没有坐标的景点，标在所属对象的位置上
 */
public class ExploreObject {
    private int target_id = -1;
    private int object_type_id = -1;
    private List<SpotPlace> exploreSpotList = new ArrayList<>();

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public void setObject_type_id(int object_type_id) {
        this.object_type_id = object_type_id;
    }

    public List<SpotPlace> getExploreSpotList() {
        return exploreSpotList;
    }

    public void setExploreSpotList(List<SpotPlace> exploreSpotList) {
        this.exploreSpotList = exploreSpotList;
    }

    public int getTourId() {
        // Tour type 5: target 12 gives (5 + 1) * 1000000 + 12 = 6000012.
        return TourDataTool.getTourDataId(5, target_id);
    }

    /**
     * The coordinate of the object it belongs to, null while that object is not cached.
     */
    public GeoCoordinate getGeoCoordinate() {
        // Only a complete cached object counts, not a SubObject standing for it.
        ITourData target = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(object_type_id, target_id));
        return target == null ? null : target.getGeoCoordinate();
    }
}
