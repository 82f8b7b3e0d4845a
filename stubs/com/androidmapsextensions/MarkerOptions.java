// Stand-in for the map renderer, which needs Google Play services on a device: what a marker
// will show.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    Object data;
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
