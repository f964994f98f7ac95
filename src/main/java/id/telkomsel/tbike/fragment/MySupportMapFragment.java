/*
 * onCreateView lets the map fragment build its usual view, places it inside a TouchableWrapper and
 * returns the wrapper as the fragment's view.
 */
package id.telkomsel.tbike.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment whose content view is wrapped in a TouchableWrapper.
 */
public class MySupportMapFragment extends SupportMapFragment {

    /**
     * The map's own view; it stays null until onCreateView runs.
     */
    public View mOriginalContentView;
    public TouchableWrapper mTouchView;

    /**
     * Returns the inner map view, not the wrapper that was handed back from onCreateView.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent,
                savedInstanceState);
        // The wrapper is created from the hosting activity, so the fragment must be attached when
        // this runs.
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);

        return mTouchView;
    }
}
