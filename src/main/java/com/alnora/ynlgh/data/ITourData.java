/*
 * Gives countries, cities, scenes, sub-objects and spots one shape for the map and guide. That
 * shape covers identity, names, position and bounds, zoom range, media paths, radius and distance
 * to the device. getTourId is the key under which TourDataTool caches and finds each object.
 */
package com.alnora.ynlgh.data;

import com.alnora.ynlgh.service.GeoCoordinate;

import java.util.List;

/**
 * 国家、城市、景区、子景区与景点共用的导览数据接口
 */
public interface ITourData {
    int getTourId();

    int getParentType();

    int getParentId();

    int getId();

    String getTourName();

    String getTourNameEn();

    double getTourLat();

    double getTourLng();

    String getThumbPath();

    String getThumbName();

    double getTourScore();

    int getTourType();

    int getTourDataType();

    boolean isAudio();

    String getAudioPath();

    String getAudioPath_only();

    String getTtsBrief();

    float getMinZoom();

    float getMaxZoom();

    /**
     * A value below 0 means there is no location fix, as TourDataTool.isTourDataFenceRange reads
     * it.
     */
    int getToSelfDistance();

    int getToSelfDistance(double lat, double lng);

    double getTourRadius();

    void setTourRadius(double radius);

    GeoCoordinate getGeoCoordinate();

    String getLabelPath();

    String getIconPath();

    String getSelectIconPath();

    boolean isPlay();

    boolean isTrueAudio();

    int getGuideNum();

    void loadGuideList();

    List<GuideObject> getGuideList();

    String getDesc();

    double getMaxLat();

    double getMaxLng();

    double getMinLat();

    double getMinLng();

    String getAudioUrl();

    float getMapLevel();

    void setLatlng(double lat, double lng);

    int getSpotNum();

    String getTourSpeaker();

    void setTourSpeaker(String speaker);
}
