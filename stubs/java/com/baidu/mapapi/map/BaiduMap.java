/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * BaiduMap: the controller of one MapView. It keeps the map status and the markers added as
 * overlays, has the view redrawn when they change, and passes taps on the map (as LatLng)
 * to the OnMapClickListener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView mapView;
    private MapStatus status = new MapStatus.Builder().build();
    final List<MarkerOptions> markers = new ArrayList<>();
    private OnMapClickListener clickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        mapView.redraw();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options);
        mapView.redraw();
    }

    public void clear() {
        markers.clear();
        mapView.redraw();
    }

    void onTap(LatLng latLng) {
        if (clickListener != null) {
            clickListener.onMapClick(latLng);
        }
    }
}
