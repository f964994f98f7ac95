/* Stand-in for google-direction (com.akexorcist.googledirection.model.Leg): one leg of a route,
 * as the points of its path. */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Leg {
    private final ArrayList<LatLng> directionPoint;

    public Leg(ArrayList<LatLng> directionPoint) {
        this.directionPoint = directionPoint;
    }

    public ArrayList<LatLng> getDirectionPoint() {
        return directionPoint;
    }
}
