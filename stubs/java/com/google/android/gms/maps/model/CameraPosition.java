// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CameraPosition),
// written for this app's build; not the real library.
package com.google.android.gms.maps.model;

/** Where the camera looks: its target and zoom (256 dp world width at zoom 0, doubling per step). */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
