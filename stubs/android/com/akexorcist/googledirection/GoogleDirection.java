/* Stand-in for google-direction (com.akexorcist.googledirection.GoogleDirection): the route is
 * computed on the device, with no web call. The path runs straight from origin to destination as
 * points about 50 m apart (2 to 101 points); its length is the haversine distance and its duration
 * assumes 30 km/h. The callback gets a Direction with one route of one leg and a raw body shaped
 * like a Directions API answer, on the main looper. A request missing its origin or destination
 * answers with status NOT_FOUND and no route. */
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GoogleDirection {
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double SPEED_M_PER_S = 30000.0 / 3600.0;
    private static final double POINT_SPACING_M = 50.0;

    private LatLng origin;
    private LatLng destination;
    /** A straight local path crosses no tolls, ferries or highways; the list is named in the route summary. */
    private final List<String> avoid = new ArrayList<>();

    private GoogleDirection() {
    }

    /** The key is not needed: no web call is made. */
    public static GoogleDirection withServerKey(String serverKey) {
        return new GoogleDirection();
    }

    public GoogleDirection from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public GoogleDirection to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public GoogleDirection avoid(String avoidType) {
        avoid.add(avoidType);
        return this;
    }

    public void execute(final DirectionCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        final Direction direction;
        final String rawBody;
        try {
            JSONObject body = new JSONObject();
            if (origin == null || destination == null) {
                direction = new Direction("NOT_FOUND", Collections.<Route>emptyList());
                body.put("status", "NOT_FOUND").put("routes", new JSONArray());
            } else {
                double metres = haversine(origin, destination);
                int count = (int) Math.max(2, Math.min(101, Math.round(metres / POINT_SPACING_M) + 1));
                ArrayList<LatLng> points = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    double f = i / (double) (count - 1);
                    points.add(new LatLng(origin.latitude + (destination.latitude - origin.latitude) * f,
                            origin.longitude + (destination.longitude - origin.longitude) * f));
                }
                direction = new Direction("OK",
                        Collections.singletonList(new Route(Collections.singletonList(new Leg(points)))));
                long seconds = Math.round(metres / SPEED_M_PER_S);
                JSONObject leg = new JSONObject()
                        .put("distance", new JSONObject().put("text", distanceText(metres)).put("value", Math.round(metres)))
                        .put("duration", new JSONObject().put("text", durationText(seconds)).put("value", seconds))
                        .put("start_location", location(origin))
                        .put("end_location", location(destination));
                JSONObject route = new JSONObject()
                        .put("summary", avoid.isEmpty() ? "straight line" : "straight line, avoids " + TextUtils.join("|", avoid))
                        .put("legs", new JSONArray().put(leg));
                body.put("status", "OK").put("routes", new JSONArray().put(route));
            }
            rawBody = body.toString();
        } catch (final JSONException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDirectionFailure(e);
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onDirectionSuccess(direction, rawBody);
            }
        });
    }

    private static JSONObject location(LatLng point) throws JSONException {
        return new JSONObject().put("lat", point.latitude).put("lng", point.longitude);
    }

    private static double haversine(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        long rest = minutes % 60;
        String mins = rest + (rest == 1 ? " min" : " mins");
        if (hours == 0) {
            return mins;
        }
        String h = hours + (hours == 1 ? " hour" : " hours");
        return rest == 0 ? h : h + " " + mins;
    }
}
