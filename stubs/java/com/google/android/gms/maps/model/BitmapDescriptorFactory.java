// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory),
// written for this app's build; not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The image is decoded through the app's resources when a marker using it is added. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
