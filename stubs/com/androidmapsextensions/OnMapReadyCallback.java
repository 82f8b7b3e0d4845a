// Stand-in for the map renderer, which needs Google Play services on a device: the callback that
// receives the map.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
