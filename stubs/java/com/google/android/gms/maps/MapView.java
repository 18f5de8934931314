// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapView), written for this
// app's build; not the real library. It draws a plain background and the markers; it is no renderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Shows one GoogleMap. A tap reaches the map's OnMarkerClickListener when it falls on a marker, a
 * long press reaches its OnMapLongClickListener with the LatLng under the finger.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        markerPaint.setColor(Color.rgb(0xDB, 0x44, 0x37));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return MapView.this.map.onTap(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapView.this.map.onLongPress(e.getX(), e.getY());
            }
        });
        this.map = new GoogleMap(context);
        this.map.attach(this);
    }

    /** Hands the map over on the main thread, later, as the real view does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        deliver(map, callback);
    }

    /** The old synchronous getter, which this app still calls. */
    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas, markerPaint);
    }

    static void deliver(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
