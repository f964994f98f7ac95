/* Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsStates):
   which location providers are enabled, read from android.location.LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public final class LocationSettingsStates {
    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    /**
     * Providers are read once, here; the library's Present, BLE and isLocationUsable getters are
     * absent.
     */
    LocationSettingsStates(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsUsable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkLocationUsable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }
}
