// Stands in for the Baidu map MapStatusUpdate: a new centre or a new zoom level.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;
    final float zoom;

    MapStatusUpdate(MapStatus status, float zoom) {
        this.status = status;
        this.zoom = zoom;
    }
}
