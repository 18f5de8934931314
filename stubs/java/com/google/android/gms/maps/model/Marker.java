// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker), written for
// this app's build; not the real library.
package com.google.android.gms.maps.model;

/** A marker a GoogleMap made from its MarkerOptions; remove() takes it off that map. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Runnable remover;

    /** Only GoogleMap.addMarker makes markers; remover takes this marker off its map. */
    public Marker(MarkerOptions options, Runnable remover) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.remover = remover;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        remover.run();
    }
}
