// Stand-in for Google Play services Maps (com.google.android.gms.maps.SupportMapFragment), written
// for this app's build; not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A fragment whose view is a MapView; each view has its own GoogleMap, as the real one does. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapView view = new MapView(inflater.getContext());
        map = view.getMap();
        for (OnMapReadyCallback callback : waiting)
            MapView.deliver(map, callback);
        waiting.clear();
        return view;
    }

    /** The map reaches the callback on the main thread, later, once the view has made it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null)
            MapView.deliver(map, callback);
        else
            waiting.add(callback);
    }
}
