/* Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a camera move
   that a stand-in GoogleMap applies at once. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    /** zoom NaN keeps the current zoom; a non-null bounds centres on it and fits it. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition current, View mapView) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        // Without a given size the map view's size is used; with no size known the zoom stays.
        int w = width > 0 ? width : mapView == null ? 0 : mapView.getWidth();
        int h = height > 0 ? height : mapView == null ? 0 : mapView.getHeight();
        float z = current.zoom;
        if (w - 2 * padding > 0 && h - 2 * padding > 0) {
            // World width is 256 dp at zoom 0; longitude is linear, latitude Mercator.
            double tile = 256 * (mapView == null ? 1 : mapView.getResources().getDisplayMetrics().density);
            double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double dy = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double scale = Math.min((w - 2 * padding) / (tile * dx), (h - 2 * padding) / (tile * dy));
            z = (float) Math.max(2, Math.min(21, Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition(bounds.getCenter(), z);
    }

    private static double mercator(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }
}
