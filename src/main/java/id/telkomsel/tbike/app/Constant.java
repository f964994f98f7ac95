package id.telkomsel.tbike.app;

import id.telkomsel.tbike.model.PackageBikeStatus;

import java.util.List;

/**
 * App-wide values shared between screens.
 */
public class Constant {

    /**
     * Current package of each of the user's bikes, from packages/current. Null until
     * HomeActivity has loaded it.
     */
    public static List<PackageBikeStatus> packagesBikes;

    /**
     * Minimum time between two bike-location refreshes on the home map, in milliseconds.
     */
    public static final long INTERVAL_REFRESH_BIKE_LOCATION = 5000;
}
