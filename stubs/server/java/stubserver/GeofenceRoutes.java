/* Stand-in for the app's backend server: geofence routes (list, detail, add, update, switch on/off,
 * delete) for the session user's bikes. add and update take the polygon as the app sends it, a JSON
 * text "[[lat,lng],...]"; replies give it as bike_geofence_polygon [{latitude, longitude}]. Saving a
 * geofence or switching one on needs a paid package with the geofence feature (2), as engine on/off
 * needs feature 1. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;

public class GeofenceRoutes {

    static void register(StubServer s) {
        s.register("/tbike/mobile_geofence/list", GeofenceRoutes::list);
        s.register("/tbike/mobile_geofence/detail", c -> c.ok(map("geofenceData", json(geofence(c)))));
        s.register("/tbike/mobile_geofence/add", c -> save(c, true));
        s.register("/tbike/mobile_geofence/update", c -> save(c, false));
        s.register("/tbike/mobile_geofence/change_status", GeofenceRoutes::changeStatus);
        s.register("/tbike/mobile_geofence/delete", c -> {
            State.Geofence g = geofence(c);
            c.state().geofences.remove(g.id);
            return c.ok("Geofence deleted", map("bike_geofence_id", g.id));
        });
    }

    /** A geofence as the list, detail and alert replies give it. */
    public static Map<String, Object> json(State.Geofence g) {
        List<Object> polygon = new ArrayList<>();
        for (double[] p : g.polygon) polygon.add(map("latitude", p[0], "longitude", p[1]));
        return map("bike_geofence_id", g.id, "bike_id", g.bikeId, "bike_geofence_name", g.name,
                "bike_geofence_area_type", g.areaType, "is_active", g.active, "bike_geofence_polygon", polygon);
    }

    /** The geofence named by bike_geofence_id, if it is on one of the session user's bikes. */
    static State.Geofence geofence(Call c) {
        String user = c.requireUser().username;
        Integer id = c.integer("bike_geofence_id");
        State.Geofence g = id == null ? null : c.state().geofences.get(id);
        State.Bike b = g == null ? null : c.state().bikes.get(g.bikeId);
        if (b == null || !b.owner.equals(user)) throw c.failure("Geofence not found");
        return g;
    }

    static Object list(Call c) {
        State.Bike b = c.bike(c.integer("bike_id"));
        List<Object> list = new ArrayList<>();
        for (State.Geofence g : c.state().geofences.values()) if (g.bikeId == b.id) list.add(json(g));
        return c.ok(map("listGeofence", list));
    }

    /** add: bike_id, is_active, geofence_name/_area_type/_polygon; update: bike_geofence_id and bike_geofence_* keys. */
    static Object save(Call c, boolean create) {
        State st = c.state();
        State.Geofence g = create ? new State.Geofence() : geofence(c);
        State.Bike b = create ? c.bike(c.integer("bike_id")) : st.bikes.get(g.bikeId);
        String key = create ? "geofence_" : "bike_geofence_", name = c.str(key + "name");
        Integer area = c.integer(key + "area_type"), active = c.integer("is_active");
        List<double[]> polygon = polygon(c.str(key + "polygon"));
        requireFeature(c, b, 2);
        if (name == null || name.trim().isEmpty()) return c.fail("Geofence name is required");
        if (area == null || area < 1 || area > 3) return c.fail("Area type must be 1, 2 or 3");
        if (polygon == null) return c.fail("Invalid polygon");
        if (polygon.size() < 3) return c.fail("A geofence needs at least 3 points");
        if (create) {
            g.id = st.nextId();
            g.bikeId = b.id;
            st.geofences.put(g.id, g);
        }
        g.name = name.trim();
        g.areaType = area;
        g.active = active != null && active == 1 ? 1 : 0;
        g.polygon = polygon;
        return c.ok(create ? "Geofence added" : "Geofence updated", map("bike_geofence_id", g.id));
    }

    /** Ends the call unless the bike's package is paid and has the feature (1 engine on/off, 2 geofence, 4 speed limit). */
    static void requireFeature(Call c, State.Bike b, int featureId) {
        JsonObject p = c.state().pkg(b.packageId);
        boolean feature = false;
        if (p != null) for (JsonElement f : p.getAsJsonArray("features")) feature |= f.getAsInt() == featureId;
        if (!feature || !c.state().packageActive(b)) throw c.failure("This needs an active package with this feature");
    }

    /** The points of "[[lat,lng],...]"; null when the text is not such a list of valid coordinates. */
    static List<double[]> polygon(String text) {
        try {
            List<double[]> points = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                JsonArray p = e.getAsJsonArray();
                double lat = p.get(0).getAsDouble(), lng = p.get(1).getAsDouble();
                if (p.size() != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
                points.add(new double[]{lat, lng});
            }
            return points;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Object changeStatus(Call c) {
        State.Geofence g = geofence(c);
        Integer value = c.integer("is_active");
        if (value == null || (value != 0 && value != 1)) return c.fail("is_active must be 0 or 1");
        if (value == 1) requireFeature(c, c.state().bikes.get(g.bikeId), 2);
        g.active = value;
        return c.ok(value == 1 ? "Geofence switched on" : "Geofence switched off", map("bike_geofence_id", g.id, "is_active", g.active));
    }
}
