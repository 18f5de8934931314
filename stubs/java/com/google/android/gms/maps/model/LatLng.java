// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLng), written for
// this app's build; not the real library.
package com.google.android.gms.maps.model;

/** A point on the earth in degrees: latitude clamped to [-90, 90], longitude wrapped to [-180, 180). */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        this.longitude = (longitude >= -180d && longitude < 180d)
                ? longitude : ((longitude - 180d) % 360d + 360d) % 360d - 180d;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
