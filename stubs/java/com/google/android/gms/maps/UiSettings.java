// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings), written for this
// app's build; not the real library. It only keeps the setting; the stand-in map draws no buttons.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
