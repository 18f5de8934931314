// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback), written
// for this app's build; not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
