// Stand-in for Google Play services Maps (com.google.android.gms.maps.Projection), written for this
// app's build; not the real library.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator between LatLng and pixels of the map view: the world is 256 dp wide at zoom 0 and
 * doubles per zoom step; the camera target sits in the middle of the view.
 */
public final class Projection {
    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final double halfWidth;
    private final double halfHeight;

    Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
        worldSize = 256d * density * Math.pow(2d, camera.zoom);
        centreX = worldX(camera.target);
        centreY = worldY(camera.target);
        halfWidth = viewWidth / 2d;
        halfHeight = viewHeight / 2d;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(screenX(location)), (int) Math.round(screenY(location)));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    double screenX(LatLng location) {
        return worldX(location) - centreX + halfWidth;
    }

    double screenY(LatLng location) {
        return worldY(location) - centreY + halfHeight;
    }

    LatLng fromScreen(double x, double y) {
        final double wx = x - halfWidth + centreX;
        final double wy = y - halfHeight + centreY;
        final double longitude = wx / worldSize * 360d - 180d;
        final double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * wy / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180d) / 360d * worldSize;
    }

    private double worldY(LatLng location) {
        final double sin = Math.max(-0.9999d, Math.min(0.9999d, Math.sin(Math.toRadians(location.latitude))));
        return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * worldSize;
    }
}
