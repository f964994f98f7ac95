/* Stand-in for Google Play services legacy Places (com.google.android.gms.location.places.ui.PlaceAutocomplete):
   the intent opens the stand-in PlaceAutocompleteActivity, which resolves typed text with
   android.location.Geocoder; getPlace/getStatus read its result extras. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** The first Geocoder match for text as a Place (named by its feature name, else by text), or null. */
    static Place find(Context context, String text) throws IOException {
        List<Address> found = geocode(new Geocoder(context), text);
        if (found == null || found.isEmpty()) return null;
        Address address = found.get(0);
        String name = address.getFeatureName() != null ? address.getFeatureName() : text;
        return new Place(name, new LatLng(address.getLatitude(), address.getLongitude()));
    }

    /** getFromLocationName(text, 1); from API 33 through the listener form, which replaces it there. */
    private static List<Address> geocode(Geocoder geocoder, String text) throws IOException {
        if (Build.VERSION.SDK_INT < 33) return geocoder.getFromLocationName(text, 1);
        final CountDownLatch done = new CountDownLatch(1);
        final List<Address> found = new ArrayList<>();
        final String[] error = {null};
        geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = message != null ? message : "geocoder failed";
                done.countDown();
            }
        });
        try {
            if (!done.await(15, TimeUnit.SECONDS)) throw new IOException("geocoder timed out");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (error[0] != null) throw new IOException(error[0]);
        return found;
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
