/* Stand-in for google-direction (com.akexorcist.googledirection.util.DirectionConverter): turns a
 * list of points into PolylineOptions, the width given in dp. */
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class DirectionConverter {
    private DirectionConverter() {
    }

    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> locationList, int width, int color) {
        float widthPx = width * context.getResources().getDisplayMetrics().density;
        return new PolylineOptions().width(widthPx).color(color).addAll(locationList);
    }
}
