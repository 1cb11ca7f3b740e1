/*
 * Shows a Baidu map with one location marker. initView places the first marker at a fixed
 * coordinate. On each map tap it clears every overlay, places a new marker at the tapped point and
 * recentres the map at zoom 20. The MapView's resume, pause and destroy calls follow the
 * activity's own lifecycle callbacks.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;

/**
 * 地址选择Activity
 */
public class AddrActivity extends ToolbarActivity {
    private Gson gson;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_choose_addr, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("选择小区");
        mMapView = (MapView) findViewById(R.id.bmapView);
        // The map view's child at index 1 is removed before the map is obtained, which requires
        // the view to have at least two children at this point.
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();

        showMarker(new LatLng(32.050583, 112.142043));

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing before adding keeps at most one marker on the map, since showMarker
                // adds exactly one overlay.
                mBaiduMap.clear();
                showMarker(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Taps on points of interest are not handled here, so no marker is placed for
                // them.
                return false;
            }
        });
    }

    /**
     * 图标标注
     */
    private void showMarker(LatLng position) {
        //改变地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(position).zoom(20).build();
        // The camera moves before the marker is added, so the new marker ends up centred; the icon
        // descriptor is rebuilt from resources on every call.
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_location);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(position)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    public void initData() {
        gson = new Gson();

    }


    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
    }
}
