// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.StreetViewPanoramaLocation),
// written for this app's build; not the real library.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
