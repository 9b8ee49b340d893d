/*
 * Treats a city as a scene with tour type 0, giving it the tour id 1000000 + id.
 */
package com.alnora.ynlgh.data;

/**
 * 城市（tour type 0），数据与景区相同
 */
public class CityObject extends SceneObject {
    @Override
    public int getTourType() {
        return 0;
    }

    @Override
    public int getTourId() {
        return TourDataTool.getTourDataId(0, getId());
    }
}
