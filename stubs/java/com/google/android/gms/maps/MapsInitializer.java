// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapsInitializer), written for
// this app's build; not the real library. Nothing needs setting up, so it reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
