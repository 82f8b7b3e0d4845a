// Stand-in for the map renderer, which needs Google Play services on a device: the part of the map
// on screen.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.nearLeft = latLngBounds.southwest;
        this.farRight = latLngBounds.northeast;
        this.latLngBounds = latLngBounds;
    }
}
