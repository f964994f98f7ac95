/* Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): only the
   all-gestures switch the app sets. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    /** Test accessor: the last value given to setAllGesturesEnabled (true at first). */
    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
