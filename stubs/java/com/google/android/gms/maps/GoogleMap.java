// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap), written for this
// app's build; not the real library. getMarkers() is a stand-in-only accessor for tests (the real
// map has no such getter).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain map: keeps its markers, camera, settings and listeners, and is shown by one MapView at a
 * time, which hands it the user's taps and long presses.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /** Radius in dp of the dot drawn for a marker without an icon. */
    private static final float DOT_RADIUS_DP = 10f;

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, Bitmap> icons = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0d, 0d), 2f);
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private MapView view;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void attach(MapView view) {
        this.view = view;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Like the real map, refuses without a granted location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        invalidate();
    }

    /** The stand-in does not animate: the camera is where it ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Pixels are those of the MapView now showing this map. */
    public Projection getProjection() {
        return new Projection(camera,
                view == null ? 0 : view.getWidth(),
                view == null ? 0 : view.getHeight(),
                context.getResources().getDisplayMetrics().density);
    }

    /** An icon is decoded here: a missing resource or one that is no bitmap throws, and no marker is added. */
    public Marker addMarker(MarkerOptions options) {
        Bitmap icon = null;
        if (options.getIcon() != null) {
            final int resId = options.getIcon().getResourceId();
            icon = BitmapFactory.decodeResource(context.getResources(), resId);
            if (icon == null)
                throw new IllegalArgumentException("marker icon 0x" + Integer.toHexString(resId) + " is not a decodable bitmap");
        }
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(added[0]);
                icons.remove(added[0]);
                invalidate();
            }
        });
        markers.add(added[0]);
        if (icon != null)
            icons.put(added[0], icon);
        invalidate();
        return added[0];
    }

    public void clear() {
        markers.clear();
        icons.clear();
        invalidate();
    }

    /** Stand-in only, for tests: the markers on the map now, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap at view pixel (x, y): the topmost marker whose image covers it goes to the listener. */
    boolean onTap(float x, float y) {
        if (onMarkerClickListener == null)
            return false;
        final Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            final Marker marker = markers.get(i);
            final double mx = projection.screenX(marker.getPosition());
            final double my = projection.screenY(marker.getPosition());
            final Bitmap icon = icons.get(marker);
            final double halfWidth = icon != null ? icon.getWidth() / 2d : dotRadius();
            final double height = icon != null ? icon.getHeight() : 2d * dotRadius();
            // markers stand on their point: bottom centre of the image
            if (x >= mx - halfWidth && x <= mx + halfWidth && y >= my - height && y <= my)
                return onMarkerClickListener.onMarkerClick(marker);
        }
        return false;
    }

    void onLongPress(float x, float y) {
        if (onMapLongClickListener != null)
            onMapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
    }

    void draw(Canvas canvas, Paint paint) {
        final Projection projection = getProjection();
        final float radius = dotRadius();
        for (Marker marker : markers) {
            final float mx = (float) projection.screenX(marker.getPosition());
            final float my = (float) projection.screenY(marker.getPosition());
            final Bitmap icon = icons.get(marker);
            if (icon != null)
                canvas.drawBitmap(icon, mx - icon.getWidth() / 2f, my - icon.getHeight(), null);
            else
                canvas.drawCircle(mx, my - radius, radius, paint);
        }
    }

    private float dotRadius() {
        return DOT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    private void invalidate() {
        if (view != null)
            view.invalidate();
    }
}
