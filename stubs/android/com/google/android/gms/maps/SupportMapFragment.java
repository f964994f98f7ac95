/* Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment): a
   support Fragment whose view is a plain light-grey FrameLayout; nothing is drawn. As with the real
   fragment, each new view comes with a new, empty GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffe5e3df);
        map = new GoogleMap();
        map.view = view;
        return view;
    }

    /** Answers on the main looper with the GoogleMap of the fragment's view at that time. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
