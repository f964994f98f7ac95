/* Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient):
   the last location is android.location.LocationManager's last known one. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public final class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The first last-known fix of GPS, network, passive; null when none has one. Fails with
     *  SecurityException without location permission. */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return Task.forResult(location);
            }
            return Task.forResult(null);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }
}
