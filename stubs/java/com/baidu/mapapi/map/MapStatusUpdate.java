/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * MapStatusUpdate: a change of the map status, applied by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
