/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * MapView: a FrameLayout (inflatable from XML) with two children, like the SDK's view:
 * child 0 is the map surface, child 1 the logo label (apps may remove it). The surface draws a
 * plain placeholder: a grid, the centre and zoom of the current MapStatus, and each marker at its
 * place (Web Mercator projection around the centre; the marker image's bottom centre on the point).
 * A tap on the surface is turned back into a LatLng and passed to BaiduMap's OnMapClickListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final Surface surface;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("百度地图");
        logo.setTextColor(Color.GRAY);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        logo.setPadding(pad, pad, pad, pad);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no render thread to resume; it draws only when something changes. */
    public void onResume() {
    }

    /** The stand-in has no render thread to pause. */
    public void onPause() {
    }

    /** Drops the markers; the map is not used afterwards. */
    public void onDestroy() {
        map.markers.clear();
    }

    void redraw() {
        surface.invalidate();
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    private static double worldY(double latitude, float zoom) {
        double rad = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * worldSize(zoom);
    }

    private static double longitudeAt(double x, float zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    private static double latitudeAt(double y, float zoom) {
        double n = Math.PI * (1 - 2 * y / worldSize(zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private class Surface extends View {
        private final Paint gridPaint = new Paint();
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private final float density;
        private float downX;
        private float downY;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xF0, 0xED, 0xE5));
            gridPaint.setColor(Color.rgb(0xDD, 0xD8, 0xCC));
            density = getResources().getDisplayMetrics().density;
            gridPaint.setStrokeWidth(density);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(12 * density);
            pinPaint.setColor(Color.RED);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float step = 64 * density;
            for (float x = 0; x < w; x += step) {
                canvas.drawLine(x, 0, x, h, gridPaint);
            }
            for (float y = 0; y < h; y += step) {
                canvas.drawLine(0, y, w, y, gridPaint);
            }
            MapStatus status = map.getMapStatus();
            canvas.drawText(String.format(Locale.US, "%.6f, %.6f  zoom %.0f",
                    status.target.latitude, status.target.longitude, status.zoom),
                    8 * density, 20 * density, textPaint);
            double centerX = worldX(status.target.longitude, status.zoom);
            double centerY = worldY(status.target.latitude, status.zoom);
            for (MarkerOptions marker : map.markers) {
                if (marker.position == null) {
                    continue;
                }
                float x = (float) (w / 2.0 + worldX(marker.position.longitude, status.zoom) - centerX);
                float y = (float) (h / 2.0 + worldY(marker.position.latitude, status.zoom) - centerY);
                Drawable icon = marker.icon == null ? null
                        : getResources().getDrawable(marker.icon.resourceId, getContext().getTheme());
                if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                    int iw = icon.getIntrinsicWidth();
                    int ih = icon.getIntrinsicHeight();
                    icon.setBounds((int) (x - iw / 2f), (int) (y - ih), (int) (x + iw / 2f), (int) y);
                    icon.draw(canvas);
                } else {
                    canvas.drawCircle(x, y, 8 * density, pinPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                        MapStatus status = map.getMapStatus();
                        double x = worldX(status.target.longitude, status.zoom) + event.getX() - getWidth() / 2.0;
                        double y = worldY(status.target.latitude, status.zoom) + event.getY() - getHeight() / 2.0;
                        map.onTap(new LatLng(latitudeAt(y, status.zoom), longitudeAt(x, status.zoom)));
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
