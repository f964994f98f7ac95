/* Stand-in for Google Play services location (com.google.android.gms.location.SettingsClient):
   settings checks always report the settings satisfied. */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Task.forResult(new LocationSettingsResponse(new LocationSettingsStates(context)));
    }
}
