/*
 * Holds one map marker for several spots at the same place: its coordinate, the ids of those spots
 * and the object that holds them. Coordinate setters go through setLatlng, which changes one value
 * and keeps the other.
 */
package com.alnora.ynlgh.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标相同的一组景点在地图上的一个标记（tour type 4）
 */
public class AlikeMarkerObject extends SubObject {
    private int target_id = -1;
    private int target_type_id = -1;
    private List<Integer> spotIdList = new ArrayList<>();

    public AlikeMarkerObject() {
        // Tour type 4 for every alike marker.
        object_type_id = 4;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    /**
     * The type of the object that holds the spots (2 for a scene).
     */
    public void setObject_type_id(int object_type_id) {
        // Sets target_type_id; object_type_id stays 4.
        this.target_type_id = object_type_id;
    }

    public double getLatitude() {
        return lat;
    }

    public void setLatitude(double latitude) {
        setLatlng(latitude, lng);
    }

    public double getLongitude() {
        return lng;
    }

    public void setLongitude(double longitude) {
        setLatlng(lat, longitude);
    }

    public List<Integer> getSpotIdList() {
        return spotIdList;
    }
}
