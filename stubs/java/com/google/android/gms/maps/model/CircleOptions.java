// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CircleOptions), written
// for this app's build; not the real library. The app only declares fields of this type.
package com.google.android.gms.maps.model;

public final class CircleOptions {
}
