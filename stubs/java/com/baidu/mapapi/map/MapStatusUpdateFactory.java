/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * MapStatusUpdateFactory: makes the update that sets the whole map status.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
