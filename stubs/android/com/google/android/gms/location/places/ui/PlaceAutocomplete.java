/* Stand-in for Google Play services legacy Places (com.google.android.gms.location.places.ui.PlaceAutocomplete):
   the intent opens the stand-in PlaceAutocompleteActivity, which resolves typed text to the places of
   the gazetteer (stubgeo.Gazetteer) whose name contains it; getPlace/getStatus read its result extras. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import stubgeo.Gazetteer;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_NAME = "place_name", EXTRA_LAT = "place_lat", EXTRA_LNG = "place_lng";
    static final String EXTRA_STATUS_CODE = "status_code", EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(EXTRA_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static final class IntentBuilder {
        /** The one stand-in screen serves every mode. */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    /** The first gazetteer place whose name contains text (one named text itself first), or null. */
    static Place find(String text) {
        List<Gazetteer.Place> found = Gazetteer.named(text);
        if (found.isEmpty()) return null;
        Gazetteer.Place place = found.get(0);
        return new Place(place.name, new LatLng(place.latitude, place.longitude));
    }

    static Intent placeResult(Place place) {
        return new Intent().putExtra(EXTRA_NAME, place.getName().toString())
                .putExtra(EXTRA_LAT, place.getLatLng().latitude).putExtra(EXTRA_LNG, place.getLatLng().longitude);
    }

    static Intent statusResult(Status status) {
        return new Intent().putExtra(EXTRA_STATUS_CODE, status.getStatusCode())
                .putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
    }
}
