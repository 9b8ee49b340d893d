/*
 * Holds a spot read from spot.xml: the shared SubObject fields plus its category, its play flag
 * and whether another spot shares its coordinate. Coordinate setters go through setLatlng, which
 * changes one value and keeps the other; getters read the inherited fields.
 */
package com.alnora.ynlgh.data;

/**
 * 景区下的景点（tour type 3）；按 SubObject 的顺序（分数高的在前）排序
 */
public class SpotPlace extends SubObject {
    private int type = 0;//景点类别
    private int is_play = 0;
    private boolean alike = false;//与其他景点坐标相同

    public SpotPlace() {
        // Type 3 for every spot.
        object_type_id = 3;
    }

    /**
     * The folder name is the spot's id.
     */
    public int getFoldername() {
        return complex_id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        setLatlng(lat, lng);
    }

    public double getLon() {
        return lng;
    }

    public void setLon(double lon) {
        setLatlng(lat, lon);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScore() {
        return score_value;
    }

    public int getIs_play() {
        return is_play;
    }

    public void setIs_play(int is_play) {
        this.is_play = is_play;
    }

    public boolean isAlike() {
        return alike;
    }

    public void setAlike(boolean alike) {
        this.alike = alike;
    }

    public int getRadius() {
        return radius;
    }
}
