/*
 * A card view for a RecyclerView list that inflates a bike layout into itself and forwards each
 * lifecycle call it receives to the one MapView in that layout. The owner must call
 * mapViewOnCreate before the others and mapViewOnDestroy last, because MapView expects its host's
 * lifecycle in order.
 */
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
 * Row view of MyTbikeAdapter: a bike card with its map. It inflates R.layout.adapter_my_tbike into
 * itself and hands the card's MapView its lifecycle calls.
 */
public class MapViewListItemView extends FrameLayout {

    private MapView mapView;

    public MapViewListItemView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // attachToRoot true makes the layout's views children of this FrameLayout, which is why
        // the findViewById below finds the map.
        LayoutInflater.from(context).inflate(R.layout.adapter_my_tbike, this, true);
        mapView = findViewById(R.id.map);
    }

    public void mapViewOnCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void mapViewOnResume() {
        mapView.onResume();
    }

    public void mapViewOnPause() {
        mapView.onPause();
    }

    public void mapViewOnDestroy() {
        mapView.onDestroy();
    }

    public void mapViewOnSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void mapViewOnLowMemory() {
        mapView.onLowMemory();
    }
}
