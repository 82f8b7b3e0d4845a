// Stand-in for the map renderer, which needs Google Play services on a device: a marker icon, the
// drawable resource it shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
