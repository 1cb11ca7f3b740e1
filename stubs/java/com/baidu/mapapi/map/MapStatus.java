/*
 * Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi); it is not the
 * SDK's code. A real map is a tile renderer with its own engine; this is a plain stand-in.
 * MapStatus: what the map shows: its centre (target) and zoom level (3..21; at level z the
 * whole world is 256 * 2^z pixels wide). Builder starts from the centre of Beijing at level 12.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target = new LatLng(39.914935, 116.403119);
        private float zoom = 12f;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = Math.max(3f, Math.min(21f, zoom));
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
