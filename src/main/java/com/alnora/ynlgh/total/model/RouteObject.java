/*
 * A serializable value for one route: its name, thumbnail file id, number of days and address.
 * DecodeJSONObject builds it, and RouteLineViewActivity reads it back from the "route" extra.
 */
package com.alnora.ynlgh.total.model;

import java.io.Serializable;

/**
 * 一条行程路线
 */
public class RouteObject implements Serializable {
    private String name;
    private String thumb_file_id;
    private int route_line_day;
    private String route_line_address;

    public RouteObject(String name, String thumb_file_id, int route_line_day, String route_line_address) {
        this.name = name;
        this.thumb_file_id = thumb_file_id;
        this.route_line_day = route_line_day;
        this.route_line_address = route_line_address;
    }

    public String getName() {
        return name;
    }

    public String getThumb_file_id() {
        return thumb_file_id;
    }

    public int getRoute_line_day() {
        return route_line_day;
    }

    public String getRoute_line_address() {
        return route_line_address;
    }
}
