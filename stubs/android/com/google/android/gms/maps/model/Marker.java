/* Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker kept
   by a stand-in GoogleMap. Nothing is drawn; the info window is the View the map's
   InfoWindowAdapter builds, kept for inspection. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
    private final GoogleMap map;
    private final List<Marker> onMap;
    private LatLng position;
    private BitmapDescriptor icon;
    private final boolean draggable;
    private Object tag;
    private boolean infoWindowShown;
    private View infoWindow;

    /** Made by GoogleMap.addMarker; onMap is the map's own marker list, which holds this marker. */
    public Marker(GoogleMap map, List<Marker> onMap, MarkerOptions options) {
        this.map = map;
        this.onMap = onMap;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        hideInfoWindow();
        onMap.remove(this);
    }

    /**
     * Closes any other window, then asks the map's adapter for getInfoWindow and, when that is
     * null, getInfoContents. A null view (or no adapter) shows nothing, as a marker without a
     * title does. A hideInfoWindow call made by the adapter while building wins.
     */
    public void showInfoWindow() {
        for (Marker other : onMap) {
            other.hideInfoWindow();
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindowShown = true;
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) view = adapter.getInfoContents(this);
        }
        if (infoWindowShown) {
            infoWindow = view;
            infoWindowShown = view != null;
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The View the adapter built for the open info window, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
