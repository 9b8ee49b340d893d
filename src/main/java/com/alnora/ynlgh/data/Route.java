/*
 * Holds a scene route's name and minimum zoom, both read from data.xml and fixed once built.
 */
package com.alnora.ynlgh.data;

/**
 * 景区内的路径
 */
public class Route {
    private String name;
    private float minZoom;

    public Route(String name, float minZoom) {
        this.name = name;
        this.minZoom = minZoom;
    }

    public String getName() {
        return name;
    }

    public float getMinZoom() {
        return minZoom;
    }
}
