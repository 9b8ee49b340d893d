package com.alnora.ynlgh.service;

/**
 * Computes the distance between two points on a sphere of radius 6378137 m.
 */
public class LocalLocationService {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 两点间的球面距离（米），haversine 公式
     */
    public static double compDist(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat2 - radLat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
        // min(1, h) stops rounding from pushing asin outside its domain. For example, two points
        // 0.001° of latitude apart give about 111 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
