/*
 * An axis-aligned latitude/longitude box, normalised at construction so min ≤ max on each axis,
 * with an inclusive containment test.
 */
package com.alnora.ynlgh.service;

/**
 * 经纬度矩形范围，两个角可按任意顺序给出
 */
public class Rectangle {
    private double minLat, minLng, maxLat, maxLng;

    public Rectangle(double lat1, double lng1, double lat2, double lng2) {
        // Example: corners (40, 117) and (39, 116) give minLat 39, maxLat 40, minLng 116 and
        // maxLng 117.
        minLat = Math.min(lat1, lat2);
        maxLat = Math.max(lat1, lat2);
        minLng = Math.min(lng1, lng2);
        maxLng = Math.max(lng1, lng2);
    }

    /**
     * Points on the border count as inside.
     */
    public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
        // With the box above, the point (40, 116.5) is inside because 40 equals maxLat.
        return coord.getLatitude() >= rect.minLat && coord.getLatitude() <= rect.maxLat
                && coord.getLongitude() >= rect.minLng && coord.getLongitude() <= rect.maxLng;
    }
}
