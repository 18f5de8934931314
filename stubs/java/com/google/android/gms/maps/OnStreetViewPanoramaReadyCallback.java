// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback),
// written for this app's build; not the real library.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
