package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;

import id.telkomsel.tbike.R;

/**
 * Row view of TripHistoryAdapter: a trip with its route preview.
 * It inflates R.layout.adapter_trip_history into itself and hands the row's MapView its
 * lifecycle calls.
 */
public class TripHistoryMapAdapter extends FrameLayout {

    private MapView mapView;

    public TripHistoryMapAdapter(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.adapter_trip_history, this, true);
        mapView = findViewById(R.id.map);
    }

    public void mapViewOnCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void mapViewOnResume() {
        mapView.onResume();
    }
}
