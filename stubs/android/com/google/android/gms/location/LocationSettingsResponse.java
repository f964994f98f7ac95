/* Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsResponse). */
package com.google.android.gms.location;

/**
 * A plain holder here, not the library's Response subclass.
 */
public final class LocationSettingsResponse {
    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
