// Stand-in for the map renderer, which needs Google Play services on a device: the visible region
// is the box around the camera target, 360 / 2^zoom degrees wide and high.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition cameraPosition;

    public Projection(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - half, target.longitude - half),
                new LatLng(target.latitude + half, target.longitude + half)));
    }
}
