/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * BitmapDescriptor: a marker image, kept as its drawable resource id; MapView loads it
 * with its own resources when it draws the marker.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
