/*
 * Converts a map point between coordinate systems. It removes fixed offsets, adjusts the point's
 * polar radius and angle with small sine and cosine terms, and converts the result back.
 */
package com.cytebex.hpzs.base.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换：百度（BD-09）转高德/腾讯（GCJ-02）
 */
public class TransBaiduGaodePoint {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static LatLng baidu_to_gaode(LatLng point) {
        double x = point.longitude - 0.0065;
        double y = point.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // LatLng takes latitude first, so the sine component becomes the latitude.
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
