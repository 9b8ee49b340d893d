/*
 * Holds a mutable latitude/longitude pair plus a tag, and offers a static datum conversion that
 * always returns a new object. The no-argument constructor leaves the point at 0,0 with a null
 * tag.
 */
package com.alnora.ynlgh.service;

/**
 * 经纬度坐标；tag 指回拥有这个坐标的对象
 */
public class GeoCoordinate {
    private double latitude;
    private double longitude;
    private Object tag;

    public GeoCoordinate() {
    }

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * A is the equatorial radius in metres and EE the squared eccentricity of the ellipsoid; the
     * conversion's last steps use them to turn metre offsets into degrees.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 to GCJ-02, the datum of maps in China. Points outside China are returned unchanged.
     */
    public static GeoCoordinate autoConvertCoord(double lat, double lng) {
        // This bounding box only roughly outlines China. For example, lat 40, lng 0 comes back as
        // a new object with the same values.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new GeoCoordinate(lat, lng);
        }
        // x and y are the distances in degrees from the reference point 35°N 105°E. dLat and dLng
        // are polynomial-plus-sine offsets in metres.
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        // magic is 1 − e²·sin²φ. dLat is divided by the meridian radius a(1−e²)/magic^1.5, and
        // dLng by the parallel radius a/√magic·cos φ, each times π/180, which converts metres to
        // degrees.
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The offset is added without any check, so passing an already converted point would shift
        // it a second time.
        return new GeoCoordinate(lat + dLat, lng + dLng);
    }
}
