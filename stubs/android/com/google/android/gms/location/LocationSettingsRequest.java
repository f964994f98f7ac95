/* Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsRequest). */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> requests;
    private final boolean alwaysShow;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
    }

    /** Test accessor: the requests added to the builder. */
    public List<LocationRequest> getLocationRequests() {
        return requests;
    }

    /** Test accessor: the value given to setAlwaysShow. */
    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    /**
     * Unlike the library's builder, this one has no setNeedBle or addAllLocationRequests.
     */
    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests, alwaysShow);
        }
    }
}
