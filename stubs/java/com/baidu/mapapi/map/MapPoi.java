/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * MapPoi: the type of a clicked point of interest. The stand-in map draws no points of
 * interest, so OnMapClickListener.onMapPoiClick is never called.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
