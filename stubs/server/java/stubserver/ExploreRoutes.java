/* Stand-in for the app's backend server: Explore routes. poi/place/nearby gives the seeded places
 * within RADIUS_KM of a point, nearest first, each with its category and promo (or null);
 * poi/category/list gives the categories. Pictures are resource names (served under resources/). */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.State.DAY;
import static stubserver.State.byId;
import static stubserver.StubServer.map;

public class ExploreRoutes {
    static final double RADIUS_KM = 10;

    static void register(StubServer s) {
        s.register("/tbike/mobile_mytbike/poi/category/list", c -> {
            c.requireUser();
            List<Object> list = new ArrayList<>();
            for (JsonElement e : c.state().poiCategories) list.add(category(e.getAsJsonObject()));
            return c.ok(list);
        });
        s.register("/tbike/mobile_mytbike/poi/place/nearby", ExploreRoutes::nearby);
    }

    static Map<String, Object> category(JsonObject o) {
        return map("id", o.get("id").getAsInt(), "name", o.get("name").getAsString(), "icon", o.get("icon").getAsString(), "enable", 1);
    }

    /** {latitude, longitude}: places within RADIUS_KM, nearest first, in the app's POI shape. */
    static Object nearby(Call c) {
        c.requireUser();
        State st = c.state();
        Double lat = c.dbl("latitude"), lng = c.dbl("longitude");
        if (lat == null || lng == null) return c.fail("latitude and longitude are required");
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : st.pois) {
            JsonObject p = e.getAsJsonObject();
            if (distance(p, lat, lng) <= RADIUS_KM) near.add(p);
        }
        near.sort(Comparator.comparingDouble(p -> distance(p, lat, lng)));
        List<Object> list = new ArrayList<>();
        for (JsonObject p : near) {
            Map<String, Object> m = map("active", 1);
            for (Map.Entry<String, JsonElement> e : p.entrySet())
                if (!e.getKey().equals("categoryId") && !e.getKey().equals("promo")) m.put(e.getKey(), e.getValue());
            JsonObject cat = byId(st.poiCategories, "id", p.get("categoryId").getAsInt());
            m.put("poiCategory", cat == null ? null : category(cat));
            JsonElement promo = p.get("promo");
            if (promo != null && promo.isJsonObject()) {
                JsonObject o = promo.getAsJsonObject();
                long created = st.loadedAt - o.get("daysAgo").getAsLong() * DAY;
                m.put("promo", map("promoId", o.get("promoId").getAsInt(), "promoDefaultImg", o.get("promoDefaultImg").getAsString(),
                        "promoDefaultTitle", o.get("promoDefaultTitle").getAsString(), "promoDefaultDesc", o.get("promoDefaultDesc").getAsString(),
                        "url", o.get("url").getAsString(), "createdDate", created, "publishStart", created, "promoStatus", 1, "status", 1));
            } else {
                m.put("promo", null);
            }
            list.add(m);
        }
        return c.ok(list);
    }

    static double distance(JsonObject p, double lat, double lng) {
        return State.km(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
    }
}
