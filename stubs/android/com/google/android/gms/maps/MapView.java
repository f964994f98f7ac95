/* Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): a plain light-grey
   FrameLayout; nothing is drawn. As with the real view, getMapAsync answers only once onCreate has
   been called, and the camera survives onSaveInstanceState / onCreate(bundle). */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "MapView.lat", KEY_LNG = "MapView.lng", KEY_ZOOM = "MapView.zoom";
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe5e3df);
        map.view = this;
    }

    /** Answers on the main looper with this view's one GoogleMap, once onCreate has run. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (created) answer();
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
        answer();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Empties the map and drops callbacks not yet answered. */
    public void onDestroy() {
        created = false;
        resumed = false;
        waiting.clear();
        map.clear();
    }

    public void onLowMemory() {
        // Nothing is drawn or cached (no tiles), so there is nothing to free.
    }

    /** Test accessor: true between onResume and onPause. */
    public boolean isResumed() {
        return resumed;
    }

    private void answer() {
        for (final OnMapReadyCallback callback : waiting) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        waiting.clear();
    }
}
