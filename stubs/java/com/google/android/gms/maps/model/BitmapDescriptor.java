// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor),
// written for this app's build; not the real library.
package com.google.android.gms.maps.model;

/** Names a marker image; the map decodes it when a marker is added with it. */
public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** Stand-in only (the real class hides its image): the drawable resource the map decodes. */
    public int getResourceId() {
        return resId;
    }
}
