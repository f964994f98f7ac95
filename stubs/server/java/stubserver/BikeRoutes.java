/* Stand-in for the app's backend server: my bikes and bike detail routes (bike list, circle, add
 * and delete a bike, engine and alert settings, overview, trips and their alerts, packages and
 * subscriptions). Packages are never paid here: /purchase always answers "Payment not completed". */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.StubServer.map;

public class BikeRoutes {
    static final int MAX_BIKES = 5, MAX_CIRCLE = 20;

    static void register(StubServer s) {
        s.register("/tbike/mobile_mytbike/list", BikeRoutes::list);
        s.register("/tbike/mobile_mytbike/subs_summary", BikeRoutes::subsSummary);
        s.register("/tbike/mobile_mytbike/check_subs", c -> {
            State.Bike b = c.bike(c.integer("bike_id"));
            return c.ok(map("valid", c.state().packageActive(b), "subscription_due_date", c.state().dueDate(b), "package_id", b.packageId));
        });
        s.register("/tbike/mobile_mytbike/circle/list", BikeRoutes::circleList);
        s.register("/tbike/mobile_mytbike/circle/track_list", BikeRoutes::circleTrackList);
        s.register("/tbike/mobile_mytbike/circle/add", BikeRoutes::circleAdd);
        s.register("/tbike/mobile_misc/bike_brand_and_model_list", BikeRoutes::brands);
        s.register("/tbike/mobile_mytbike/add", BikeRoutes::add);
        s.register("/tbike/mobile_misc/engine_status/update", BikeRoutes::engine);
        s.register("/tbike/mobile_mytbike/bike_overview", BikeRoutes::overview);
        s.register("/tbike/mobile_mytbike/bike_overview/update", BikeRoutes::updateOverview);
        s.register("/tbike/mobile_mytbike/trip_list", BikeRoutes::tripList);
        s.register("/tbike/mobile_mytbike/trip_detail", c -> c.ok(tripJson(c.state(), trip(c))));
        s.register("/tbike/mobile_mytbike/trip_alert_list", BikeRoutes::tripAlerts);
        s.register("/tbike/mobile_misc/bike_setting", c -> {
            State.Bike b = c.bike(c.integer("bike_id"));
            return c.ok(map("bike_id", b.id, "bike_engine_status", b.engineStatus, "bike_engine_lock", b.engineLock,
                    "bike_tamper_alert", b.tamperAlert, "bike_speed_alert", b.speedAlert, "bike_geofence_alert", b.geofenceAlert,
                    "bike_speed_limit", b.speedLimit));
        });
        s.register("/tbike/mobile_misc/setting/alert/update", BikeRoutes::alertSettings);
        s.register("/tbike/mobile_misc/speed_limit/update", BikeRoutes::speedLimit);
        s.register("/tbike/mobile_mytbike/packages/list", BikeRoutes::packages);
        s.register("/tbike/mobile_mytbike/packages/current", BikeRoutes::currentPackages);
        s.register("/tbike/mobile_mytbike/purchase", BikeRoutes::purchase);
        s.register("/tbike/mobile_mytbike/delete/", BikeRoutes::delete);
    }

    static Object list(Call c) {
        State st = c.state();
        List<Object> list = new ArrayList<>();
        for (State.Bike b : st.bikesOf(c.requireUser().username)) {
            Map<String, Object> m = st.bikeInfo(b);
            State.Trip t = st.lastTrip(b);
            State.Point end = t == null ? null : t.points.get(t.points.size() - 1);
            m.putAll(map("bike_imei", b.imei, "bike_model_year", b.year, "bike_status", b.engineStatus, "bike_on_off", b.engineLock,
                    "bike_engine_status", b.engineStatus, "bike_engine_lock", b.engineLock, "package_active", st.packageActive(b),
                    "last_trip", t == null ? null : map("trip_id", t.id, "latitude", end.lat, "longitude", end.lng,
                            "trip_start_date", t.start, "trip_stop_date", t.end, "trip_mileage", t.km)));
            list.add(m);
        }
        return c.ok(map("listBike", list));
    }

    static Object subsSummary(Call c) {
        State st = c.state();
        List<State.Bike> bikes = st.bikesOf(c.requireUser().username);
        List<String> inactive = bikes.stream().filter(b -> !st.packageActive(b)).map(b -> b.plate).collect(Collectors.toList());
        return c.ok(map("inactive_bikes", inactive, "total_active", bikes.size() - inactive.size(), "total_bike", bikes.size(),
                "total_inactive", inactive.size()));
    }

    /** One entry per bike of each circle member (one without bike fields for a member with no bike). */
    static Object circleList(Call c) {
        State st = c.state();
        List<Object> list = new ArrayList<>();
        for (String name : c.requireUser().circle) {
            State.User m = st.users.get(name);
            if (m == null) continue;
            Map<String, Object> who = map("user_id", m.id, "user_full_name", m.fullName, "user_name", m.username, "user_avatar", m.avatar);
            List<State.Bike> bikes = st.bikesOf(m.username);
            if (bikes.isEmpty()) {
                who.putAll(map("bike_id", null, "bike_name", "", "bike_brand_name", "", "bike_model_name", "", "bike_license_plate", "",
                        "bike_engine_status", 0, "lastTrip", tripEnds(null)));
                list.add(who);
            }
            for (State.Bike b : bikes) {
                Map<String, Object> e = new java.util.LinkedHashMap<>(who);
                e.putAll(st.bikeInfo(b));
                e.putAll(map("bike_engine_status", b.engineStatus, "lastTrip", tripEnds(st.lastTrip(b))));
                list.add(e);
            }
        }
        return c.ok(map("listUserCircle", list));
    }

    static Map<String, Object> tripEnds(State.Trip t) {
        State.Point a = t == null ? null : t.points.get(0), z = t == null ? null : t.points.get(t.points.size() - 1);
        return map("trip_id", t == null ? null : t.id, "start_latitude", a == null ? null : a.lat, "start_longitude", a == null ? null : a.lng,
                "end_latitude", z == null ? null : z.lat, "end_longitude", z == null ? null : z.lng,
                "trip_start_date", t == null ? null : t.start, "trip_stop_date", t == null ? null : t.end);
    }

    /** The circle members' bikes where they are now. */
    static Object circleTrackList(Call c) {
        State st = c.state();
        List<Object> list = new ArrayList<>();
        for (String name : c.requireUser().circle) {
            State.User m = st.users.get(name);
            if (m == null) continue;
            for (State.Bike b : st.bikesOf(m.username)) {
                double[] p = st.position(b);
                if (p == null) continue;
                State.Trip t = st.lastTrip(b);
                Map<String, Object> e = map("user_id", m.id, "user_full_name", m.fullName, "user_name", m.username, "user_avatar", m.avatar,
                        "latitude", p[0], "longitude", p[1], "current_speed", st.speed(b));
                e.putAll(st.bikeInfo(b));
                e.putAll(map("bike_type_name", st.modelName(b), "engine_status", b.engineStatus, "bike_on_off", b.engineLock,
                        "lastTrip", map("trip_id", t == null ? null : t.id, "latitude", p[0], "longitude", p[1], "speed", st.speed(b))));
                list.add(e);
            }
        }
        return c.ok(map("listUserCircle", list));
    }

    /** {username}: a registered user's username, e-mail or phone number. */
    static Object circleAdd(Call c) {
        State st = c.state();
        State.User u = c.requireUser();
        String key = c.str("username");
        State.User m = key == null || key.trim().isEmpty() ? null : st.findUser(key);
        if (m == null && key != null && key.replaceAll("[^0-9]", "").length() >= 6) m = st.userByPhone(key);
        if (m == null || !m.verified) return c.fail("No user with this username or phone number");
        if (m == u) return c.fail("You cannot add yourself to your circle");
        if (u.circle.contains(m.username)) return c.fail(m.username + " is already in your circle");
        if (u.circle.size() >= MAX_CIRCLE) return c.fail("Your circle is full (" + MAX_CIRCLE + " members)");
        u.circle.add(m.username);
        return c.ok((m.fullName.isEmpty() ? m.username : m.fullName) + " has been added to your circle", null);
    }

    static Object brands(Call c) {
        c.requireUser();
        List<Object> list = new ArrayList<>();
        for (JsonElement e : c.state().brands) {
            JsonObject b = e.getAsJsonObject();
            List<Object> models = new ArrayList<>();
            for (JsonElement me : b.getAsJsonArray("models"))
                models.add(map("bike_model_id", me.getAsJsonObject().get("id").getAsInt(), "bike_model_name", me.getAsJsonObject().get("name").getAsString()));
            list.add(map("bike_brand_id", b.get("id").getAsInt(), "bike_brand_name", b.get("name").getAsString(), "listModel", models));
        }
        return c.ok(map("TbBikeBrands", list));
    }

    static String plateKey(String plate) { return plate == null ? "" : plate.replaceAll("\\s", "").toUpperCase(); }

    /** Checks plate, brand and model; returns the problem or null. */
    static String checkBike(State st, Integer bikeId, String plate, Integer brandId, Integer modelId) {
        if (plateKey(plate).isEmpty()) return "License plate is required";
        for (State.Bike o : st.bikes.values())
            if ((bikeId == null || o.id != bikeId) && plateKey(o.plate).equals(plateKey(plate))) return "License plate " + plate + " is already registered";
        if (brandId == null || st.brand(brandId) == null) return "Unknown brand";
        if (modelId == null || st.model(brandId, modelId) == null) return "Unknown model for this brand";
        return null;
    }

    /** {bike_name, bike_license_plate, bike_year, imei_number, bike_brand_id, bike_model_id}: binds a spare tracker. */
    static Object add(Call c) {
        State st = c.state();
        State.User u = c.requireUser();
        String imei = c.str("imei_number") == null ? "" : c.str("imei_number").trim(), name = c.str("bike_name");
        if (st.bikesOf(u.username).size() >= MAX_BIKES) return c.fail("You can have at most " + MAX_BIKES + " bikes");
        if (name == null || name.trim().isEmpty()) return c.fail("Bike name is required");
        if (!st.trackers.containsKey(imei)) return c.fail("Unknown IMEI " + imei + ". Scan the code on the tracker.");
        if (st.bikeByImei(imei) != null) return c.fail("This tracker is already registered to a bike");
        Integer brandId = c.integer("bike_brand_id"), modelId = c.integer("bike_model_id");
        String problem = checkBike(st, null, c.str("bike_license_plate"), brandId, modelId);
        if (problem != null) return c.fail(problem);
        State.Bike b = new State.Bike();
        b.id = st.nextId();
        b.owner = u.username;
        b.name = name.trim();
        b.plate = plateKey(c.str("bike_license_plate"));
        b.year = c.str("bike_year") == null ? "" : c.str("bike_year");
        b.imei = imei;
        b.brandId = brandId;
        b.modelId = modelId;
        b.packageId = st.defaultPackageId;
        b.createdAt = st.now();
        st.bikes.put(b.id, b);
        return c.ok("Bike added", map("bike_id", b.id));
    }

    /** {bike_id, bike_engine_status}: needs a paid package with engine on/off (feature 1). */
    static Object engine(Call c) {
        State.Bike b = c.bike(c.integer("bike_id"));
        GeofenceRoutes.requireFeature(c, b, 1);
        Integer value = c.integer("bike_engine_status");
        if (value == null || (value != 0 && value != 1)) return c.fail("bike_engine_status must be 0 or 1");
        b.engineStatus = value;
        b.engineLock = value;
        c.log("COMMAND to tracker " + b.imei + ": engine " + (value == 1 ? "on" : "off"));
        return c.ok("Engine status updated", map("bike_engine_status", b.engineStatus, "bike_engine_lock", b.engineLock));
    }

    static Object overview(Call c) {
        State st = c.state();
        State.Bike b = c.bike(c.integer("bike_id"));
        Map<String, Object> m = st.bikeInfo(b);
        m.putAll(map("bike_model_year", b.year, "bike_millage", Math.round(b.mileage), "bike_stnk_expired", b.stnkExpired,
                "bike_brand_id", b.brandId, "bike_model_id", b.modelId, "bike_imei", b.imei));
        return c.ok(m);
    }

    /** {bike_id, bike_name, bike_brand_id, bike_model_id, bike_model_year, bike_license_plate, bike_millage, bike_stnk_expired (yyyy-MM-dd)}. */
    static Object updateOverview(Call c) {
        State st = c.state();
        State.Bike b = c.bike(c.integer("bike_id"));
        Integer brandId = c.integer("bike_brand_id"), modelId = c.integer("bike_model_id");
        String name = c.str("bike_name"), stnk = c.str("bike_stnk_expired");
        String problem = checkBike(st, b.id, c.str("bike_license_plate"), brandId, modelId);
        if (problem != null) return c.fail(problem);
        if (name == null || name.trim().isEmpty()) return c.fail("Bike name is required");
        Double mileage = c.dbl("bike_millage");
        if (mileage == null || mileage < 0) return c.fail("Mileage must be a number");
        if (stnk != null && !stnk.isEmpty() && State.parseDate(stnk, "yyyy-MM-dd") == null) return c.fail("STNK expiry must be a date (yyyy-MM-dd)");
        b.name = name.trim();
        b.brandId = brandId;
        b.modelId = modelId;
        b.year = c.str("bike_model_year") == null ? b.year : c.str("bike_model_year");
        b.plate = plateKey(c.str("bike_license_plate"));
        b.mileage = mileage;
        b.stnkExpired = stnk == null ? "" : stnk;
        return c.ok("Bike updated", null);
    }

    /** {bike_id, start_date, end_date (epoch ms; the end date's whole day counts), page (from 0), count}. */
    static Object tripList(Call c) {
        State st = c.state();
        State.Bike b = c.bike(c.integer("bike_id"));
        Long from = c.lng("start_date"), to = c.lng("end_date");
        if (from == null || to == null) return c.fail("start_date and end_date are required");
        long start = State.startOfDay(from), end = State.startOfDay(to) + State.DAY;
        if (end <= start) return c.fail("The end date is before the start date");
        int page = Math.max(0, c.integer("page", 0)), count = c.integer("count", 5);
        if (count <= 0) count = 5;
        List<State.Trip> trips = st.tripsOf(b).stream().filter(t -> t.start >= start && t.start < end).collect(Collectors.toList());
        List<Object> list = new ArrayList<>();
        for (int i = page * count; i < Math.min(trips.size(), (page + 1) * count); i++) list.add(tripJson(st, trips.get(i)));
        return c.ok(map("listTrip", list, "page", page, "count", count, "total", trips.size(),
                "page_count", (trips.size() + count - 1) / count));
    }

    static Map<String, Object> tripJson(State st, State.Trip t) {
        State.Point a = t.points.get(0), z = t.points.get(t.points.size() - 1);
        List<Object> points = new ArrayList<>();
        for (State.Point p : t.points) points.add(map("latitude", p.lat, "longitude", p.lng, "speed", p.speed, "time", p.time));
        State.Bike b = st.bikeByImei(t.imei);
        Map<String, Object> m = map("trip_id", t.id);
        if (b != null) { m.putAll(st.bikeInfo(b)); m.put("bike_type_name", st.modelName(b)); }
        m.putAll(map("start_latitude", a.lat, "start_longitude", a.lng, "end_latitude", z.lat, "end_longitude", z.lng,
                "trip_mileage", t.km, "max_speed", t.maxSpeed, "average_speed", t.avgSpeed,
                "trip_date", t.start, "start_trip_date", t.start, "end_trip_date", t.end, "trip_details", points));
        return m;
    }

    /** The trip named by trip_id if it is on one of the session user's bikes. */
    static State.Trip trip(Call c) {
        State.User u = c.requireUser();
        Integer id = c.integer("trip_id");
        State.Trip t = id == null ? null : c.state().trips.get(id);
        State.Bike b = t == null ? null : c.state().bikeByImei(t.imei);
        if (b == null || !b.owner.equals(u.username)) throw c.failure("Trip not found");
        return t;
    }

    static Object tripAlerts(Call c) {
        State st = c.state();
        State.Trip t = trip(c);
        List<Object> list = new ArrayList<>();
        for (State.Alert a : st.alerts)
            if (a.tripId != null && a.tripId == t.id) list.add(st.alertJson(a));
        list.sort((x, y) -> Long.compare((Long) ((Map<?, ?>) x).get("alert_date"), (Long) ((Map<?, ?>) y).get("alert_date")));
        return c.ok(map("listAlert", list));
    }

    /** {bike_id, bike_speed_alert, bike_geofence_alert, bike_tamper_alert}: switches given as 0/1. */
    static Object alertSettings(Call c) {
        State.Bike b = c.bike(c.integer("bike_id"));
        b.speedAlert = c.integer("bike_speed_alert", b.speedAlert) == 1 ? 1 : 0;
        b.geofenceAlert = c.integer("bike_geofence_alert", b.geofenceAlert) == 1 ? 1 : 0;
        b.tamperAlert = c.integer("bike_tamper_alert", b.tamperAlert) == 1 ? 1 : 0;
        return c.ok("Alert settings saved", null);
    }

    /** {bike_id, bike_speed_limit} in km/h: needs a paid package with speed limit (feature 4). */
    static Object speedLimit(Call c) {
        State.Bike b = c.bike(c.integer("bike_id"));
        GeofenceRoutes.requireFeature(c, b, 4);
        Integer limit = c.integer("bike_speed_limit");
        if (limit == null || limit < 1 || limit > 200) return c.fail("Speed limit must be between 1 and 200 km/h");
        b.speedLimit = limit;
        return c.ok("Speed limit saved", null);
    }

    /** Items start..start+length of the list (all of it when "all" is true). */
    static List<Object> page(Call c, List<Object> all) {
        if ("true".equals(c.str("all"))) return all;
        int start = Math.max(0, c.integer("start", 0)), length = c.integer("length", 10);
        if (length <= 0) length = 10;
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + length)));
    }

    static boolean matches(Call c, String... texts) {
        String q = c.str("search") == null ? "" : c.str("search").trim().toLowerCase();
        for (String t : texts) if (t != null && t.toLowerCase().contains(q)) return true;
        return false;
    }

    /** {search, start, length, all}: data {list:[package], totalRecords}. */
    static Object packages(Call c) {
        c.requireUser();
        State st = c.state();
        List<Object> all = new ArrayList<>();
        for (JsonElement e : st.packages) {
            JsonObject p = e.getAsJsonObject();
            if (matches(c, p.get("packageNameEN").getAsString(), p.get("packageNameID").getAsString(), p.get("packageDesc").getAsString()))
                all.add(st.packageJson(p, null));
        }
        return c.ok(map("list", page(c, all), "totalRecords", all.size()));
    }

    /** Each of the user's bikes with its package: data {list:[{bikeId, bikeImei, bikeLicensePlate, bikeName, currrentPackage}], totalRecords}. */
    static Object currentPackages(Call c) {
        State st = c.state();
        List<Object> all = new ArrayList<>();
        for (State.Bike b : st.bikesOf(c.requireUser().username)) {
            JsonObject p = st.pkg(b.packageId);
            if (matches(c, b.name, b.plate))
                all.add(map("bikeId", b.id, "bikeImei", b.imei, "bikeLicensePlate", b.plate, "bikeName", b.name,
                        "currrentPackage", p == null ? null : st.packageJson(p, b)));
        }
        return c.ok(map("list", page(c, all), "totalRecords", all.size()));
    }

    /** {bike_id, os, package_id}: there is no payment here, so the answer is always "not paid". */
    static Object purchase(Call c) {
        State.Bike b = c.bike(c.integer("bike_id"));
        Integer packageId = c.integer("package_id");
        if (packageId == null || c.state().pkg(packageId) == null) return c.fail("Package not found");
        c.log("PURCHASE of package " + packageId + " for bike " + b.id + " (" + c.str("os") + "): no payment received");
        return c.fail("Payment not completed");
    }

    /** DELETE /tbike/mobile_mytbike/delete/{bike_id}: the tracker becomes free for another bike. */
    static Object delete(Call c) {
        if (!c.method().equals("DELETE")) {
            c.status(405);
            return c.fail("Use DELETE");
        }
        Integer id;
        try { id = Integer.valueOf(c.suffix()); } catch (NumberFormatException e) { id = null; }
        State.Bike b = c.bike(id);
        State st = c.state();
        st.bikes.remove(b.id);
        st.geofences.values().removeIf(g -> g.bikeId == b.id);
        return c.ok("Bike deleted", null);
    }
}
