/* Stand-in for the app's backend server: its in-memory data, seeded at start from
 * stubserver/seed.json (times in the seed are relative to the moment of loading). Fields are public
 * so routes and tests can read and set them; e.g. a test may set bike.packageActive = true, which
 * no route does (there is no payment). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.map;

public class State {
    /** A bike stays this long at each point of its tracker's track, then moves to the next one. */
    public static final long TRACK_STEP_MS = 5000;
    /** Distance between neighbouring track points (70 m in 5 s is about 50 km/h). */
    public static final double TRACK_STEP_KM = 0.07;
    public static final long MINUTE = 60000, DAY = 86400000;

    public static class User {
        public int id, gender = 1;
        public String username, password, fullName = "", phone = "", email = "", avatar = "";
        public String otp, emailToken, fbId, deviceImei, fcmToken;
        public Long dob, otpAt;
        public Integer languageId;
        public boolean verified, emailVerified, pushEnabled = true;
        public List<String> circle = new ArrayList<>();
        public JsonObject device;
    }

    public static class Bike {
        public int id, brandId, modelId, engineStatus = 1, engineLock, speedAlert = 1, geofenceAlert = 1, tamperAlert = 1;
        public int speedLimit = 80, packageId;
        public String owner, name, plate, year, stnkExpired = "", imei;
        public double mileage;
        public long createdAt;
        /** Paid state of the bike's package: false for every bike, set only by test code. */
        public boolean packageActive;
        public Long packageStart, packageEnd;
    }

    public static class Point {
        public double lat, lng;
        public long time;
        public int speed;
    }

    public static class Trip {
        public int id, maxSpeed, avgSpeed;
        public String imei;
        public long start, end;
        public double km;
        public List<Point> points = new ArrayList<>();
    }

    /** A tracker alert (types 1-5, by IMEI and trip) or a user notification (types 7-10, by refId). */
    public static class Alert {
        public int id, typeId, speed;
        public String imei, username;
        public Integer bikeId, tripId, pointIndex, geofenceId, refId;
        public long time;
        public double lat, lng;
    }

    public static class Geofence {
        public int id, bikeId, areaType = 1, active = 1;
        public String name;
        public List<double[]> polygon = new ArrayList<>();
    }

    public static class Booking {
        public int id, bikeId, outletId, serviceId, serviceHourId, statusId = 1;
        public String username, reason;
        public long selectedDate, estimation, created;
    }

    public static class Reminder {
        public int id, bikeId, serviceId;
        public String username;
        public double registeredMileage, registeredDuration;
    }

    public static class Message {
        public int id;
        public long userId, created;
        public String userFullname, message;
    }

    public static class Problem {
        public long id;
        public int bikeId, categoryId, statusId = 1;
        public Integer adminId;
        public String username, message;
        public long created, updated;
        public Long closed;
        public List<Message> messages = new ArrayList<>();
    }

    /** A tracker's recorded loop: track.get(k) is the point k * TRACK_STEP_KM along the waypoints. */
    public static class Tracker {
        public final String imei;
        public final List<double[]> waypoints;
        public final List<double[]> track = new ArrayList<>();
        public final List<Trip> trips = new ArrayList<>();
        private final double[] cumulative;

        Tracker(String imei, List<double[]> waypoints) {
            this.imei = imei;
            this.waypoints = waypoints;
            cumulative = new double[waypoints.size() + 1];
            for (int i = 0; i < waypoints.size(); i++) {
                double[] a = waypoints.get(i), b = waypoints.get((i + 1) % waypoints.size());
                cumulative[i + 1] = cumulative[i] + km(a[0], a[1], b[0], b[1]);
            }
            for (double d = 0; d < loopKm(); d += TRACK_STEP_KM) { double[] p = at(d); track.add(new double[]{round(p[0], 6), round(p[1], 6)}); }
        }

        public double loopKm() { return cumulative[cumulative.length - 1]; }

        /** The position this far (km) along the loop, wrapping round. */
        public double[] at(double distance) {
            double d = ((distance % loopKm()) + loopKm()) % loopKm();
            int i = 0;
            while (i < waypoints.size() - 1 && cumulative[i + 1] < d) i++;
            double[] a = waypoints.get(i), b = waypoints.get((i + 1) % waypoints.size());
            double len = cumulative[i + 1] - cumulative[i], f = len == 0 ? 0 : (d - cumulative[i]) / len;
            return new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f};
        }

        /** Records a trip along the loop: points every ~100 m, times and speeds spread over it. */
        Trip addTrip(int id, long start, long end, double startKm, double km) {
            Trip t = new Trip();
            t.id = id; t.imei = imei; t.start = start; t.end = end; t.km = round(km, 2);
            int n = Math.max(2, (int) Math.ceil(km / 0.1) + 1);
            t.avgSpeed = (int) Math.round(km / ((end - start) / 3600000.0));
            for (int i = 0; i < n; i++) {
                double f = i / (double) (n - 1);
                double[] p = at(startKm + f * km);
                Point pt = new Point();
                pt.lat = round(p[0], 6); pt.lng = round(p[1], 6);
                pt.time = start + Math.round(f * (end - start));
                double s = Math.sin(i * 0.9 + id);
                pt.speed = i == 0 || i == n - 1 ? 0 : (int) Math.round(t.avgSpeed * (0.7 + 0.6 * s * s));
                t.maxSpeed = Math.max(t.maxSpeed, pt.speed);
                t.points.add(pt);
            }
            trips.add(t);
            return t;
        }
    }

    public long clockOffset;
    public final long loadedAt = System.currentTimeMillis();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Bike> bikes = new LinkedHashMap<>();
    public final Map<String, Tracker> trackers = new LinkedHashMap<>();
    public final Map<Integer, Trip> trips = new LinkedHashMap<>();
    public final List<Alert> alerts = new ArrayList<>();
    public final Map<Integer, Geofence> geofences = new LinkedHashMap<>();
    public final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    public final Map<Integer, Reminder> reminders = new LinkedHashMap<>();
    public final Map<Long, Problem> problems = new LinkedHashMap<>();
    /** Facebook test accounts by access token: {token, id, name, email, gender, birthday, picture}. */
    public final Map<String, JsonObject> facebook = new LinkedHashMap<>();
    /** Session id (cookie SESSION) to username. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Uploaded files by name; names in seedImages are served as generated pictures. */
    public final Map<String, byte[]> resources = new ConcurrentHashMap<>();
    public final Set<String> seedImages = new HashSet<>();
    public JsonArray versions, brands, alertTypes, packageFeatures, packages, news, outlets, serviceHours,
            serviceTypes, serviceStatuses, services, problemCategories, problemStatuses, admins, poiCategories, pois, places;
    public int defaultPackageId;
    private int lastId = 100000;

    /** The server's clock: real time plus clockOffset (tests may move it). */
    public long now() { return System.currentTimeMillis() + clockOffset; }

    /** A fresh id for any new record. */
    public synchronized int nextId() { return ++lastId; }

    static State load() {
        InputStream in = State.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the class path");
        State s = new State();
        s.read(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        return s;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private void read(JsonObject seed) {
        long t0 = loadedAt;
        versions = arr(seed, "versions"); brands = arr(seed, "brands"); alertTypes = arr(seed, "alertTypes");
        packageFeatures = arr(seed, "packageFeatures"); packages = arr(seed, "packages"); news = arr(seed, "news");
        outlets = arr(seed, "outlets"); serviceHours = arr(seed, "serviceHours"); serviceTypes = arr(seed, "serviceTypes");
        serviceStatuses = arr(seed, "serviceStatuses"); services = arr(seed, "services");
        problemCategories = arr(seed, "problemCategories"); problemStatuses = arr(seed, "problemStatuses");
        admins = arr(seed, "admins"); poiCategories = arr(seed, "poiCategories"); pois = arr(seed, "pois");
        places = arr(seed, "places");
        defaultPackageId = num(seed, "defaultPackageId");
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = GSON.fromJson(o, User.class);
            u.dob = parseDate(o.has("birthDate") && !o.get("birthDate").isJsonNull() ? o.get("birthDate").getAsString() : null, "yyyy-MM-dd");
            if (u.otp != null) u.otpAt = t0;
            users.put(u.username, u);
        }
        for (JsonElement e : arr(seed, "facebook")) facebook.put(e.getAsJsonObject().get("token").getAsString(), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "trackers")) {
            JsonObject o = e.getAsJsonObject();
            List<double[]> way = new ArrayList<>();
            for (JsonElement w : arr(o, "waypoints")) way.add(GSON.fromJson(w, double[].class));
            Tracker tr = new Tracker(o.get("imei").getAsString(), way);
            trackers.put(tr.imei, tr);
            for (JsonElement te : arr(o, "trips")) {
                JsonObject t = te.getAsJsonObject();
                long start = t0 - num(t, "minutesAgo") * MINUTE;
                Trip trip = tr.addTrip(num(t, "id"), start, start + num(t, "minutes") * MINUTE,
                        t.get("startKm").getAsDouble(), t.get("km").getAsDouble());
                trips.put(trip.id, trip);
            }
            for (JsonElement ae : arr(o, "alerts")) {
                JsonObject a = ae.getAsJsonObject();
                Trip trip = trips.get(num(a, "trip"));
                Alert al = new Alert();
                al.id = num(a, "id"); al.typeId = num(a, "typeId"); al.imei = tr.imei; al.tripId = trip.id;
                al.pointIndex = (int) Math.round(a.get("at").getAsDouble() * (trip.points.size() - 1));
                Point p = trip.points.get(al.pointIndex);
                if (a.has("speed")) { p.speed = num(a, "speed"); trip.maxSpeed = Math.max(trip.maxSpeed, p.speed); }
                al.time = p.time; al.lat = p.lat; al.lng = p.lng; al.speed = p.speed;
                if (a.has("geofenceId")) al.geofenceId = num(a, "geofenceId");
                alerts.add(al);
            }
        }
        for (JsonElement e : arr(seed, "bikes")) {
            Bike b = GSON.fromJson(e, Bike.class);
            b.createdAt = t0 - num(e.getAsJsonObject(), "daysAgo") * DAY;
            bikes.put(b.id, b);
        }
        for (JsonElement e : arr(seed, "geofences")) { Geofence g = GSON.fromJson(e, Geofence.class); geofences.put(g.id, g); }
        for (JsonElement e : arr(seed, "reminders")) { Reminder r = GSON.fromJson(e, Reminder.class); reminders.put(r.id, r); }
        for (JsonElement e : arr(seed, "bookings")) {
            JsonObject o = e.getAsJsonObject();
            Booking b = GSON.fromJson(o, Booking.class);
            b.selectedDate = startOfDay(t0 + num(o, "daysFromNow") * DAY) + hourOf(b.serviceHourId) * 3600000L;
            b.estimation = b.selectedDate + num(o, "estimationMinutes") * MINUTE;
            b.created = t0 - num(o, "createdMinutesAgo") * MINUTE;
            bookings.put(b.id, b);
        }
        for (JsonElement e : arr(seed, "problems")) {
            JsonObject o = e.getAsJsonObject();
            Problem p = GSON.fromJson(o, Problem.class);
            p.messages = new ArrayList<>();
            p.created = t0 - num(o, "minutesAgo") * MINUTE;
            for (JsonElement me : arr(o, "messages")) {
                JsonObject m = me.getAsJsonObject();
                String from = m.get("from").getAsString();
                JsonObject admin = p.adminId == null ? null : byId(admins, "id", p.adminId);
                if (from.equals("admin") && admin != null) addMessage(p, admin.get("id").getAsLong(), admin.get("name").getAsString(), m.get("message").getAsString());
                else addMessage(p, users.get(from).id, users.get(from).fullName, m.get("message").getAsString());
                p.messages.get(p.messages.size() - 1).created = p.updated = t0 - num(m, "minutesAgo") * MINUTE;
            }
            if (p.statusId == 3) p.closed = p.updated;
            problems.put(p.id, p);
        }
        for (JsonElement e : arr(seed, "notifications")) {
            JsonObject o = e.getAsJsonObject();
            Alert a = new Alert();
            a.id = num(o, "id"); a.typeId = num(o, "typeId"); a.username = o.get("username").getAsString();
            a.time = t0 - num(o, "minutesAgo") * MINUTE;
            if (o.has("bookingId")) { a.refId = num(o, "bookingId"); a.bikeId = bookings.get(a.refId).bikeId; }
            if (o.has("problemId")) { a.refId = num(o, "problemId"); a.bikeId = problems.get((long) a.refId).bikeId; }
            if (o.has("reminderId")) { a.refId = num(o, "reminderId"); a.bikeId = reminders.get(a.refId).bikeId; }
            alerts.add(a);
        }
        for (User u : users.values()) seedImages.add(u.avatar);
        for (JsonObject f : facebook.values()) seedImages.add(f.get("picture").getAsString());
        for (JsonElement e : news) seedImages.add(e.getAsJsonObject().get("img").getAsString());
        for (JsonElement e : poiCategories) seedImages.add(e.getAsJsonObject().get("icon").getAsString());
        for (JsonElement e : admins) seedImages.add(e.getAsJsonObject().get("avatar").getAsString());
        for (JsonElement e : pois) {
            JsonObject p = e.getAsJsonObject();
            seedImages.add(p.get("photo").getAsString());
            if (p.get("promo").isJsonObject()) seedImages.add(p.getAsJsonObject("promo").get("promoDefaultImg").getAsString());
        }
        for (JsonElement e : services)
            if (e.getAsJsonObject().get("offer").isJsonObject())
                seedImages.add(e.getAsJsonObject().getAsJsonObject("offer").get("serviceOfferDefaultImage").getAsString());
        seedImages.remove("");
    }

    /** Appends a chat message to a problem report (userId is a user's or an admin's id). */
    public Message addMessage(Problem p, long userId, String fullName, String text) {
        Message m = new Message();
        m.id = nextId(); m.userId = userId; m.userFullname = fullName; m.message = text; m.created = p.updated = now();
        p.messages.add(m);
        return m;
    }

    /** Start hour of a service hour slot named like "09:00 - 10:00". */
    public int hourOf(int serviceHourId) {
        JsonObject h = byId(serviceHours, "id", serviceHourId);
        return h == null ? 8 : Integer.parseInt(h.get("name").getAsString().substring(0, 2));
    }

    // ---- look-ups ----

    public static JsonObject byId(JsonArray a, String key, long id) {
        for (JsonElement e : a)
            if (e.isJsonObject() && e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** A user by username or e-mail (case-insensitive). */
    public User findUser(String nameOrEmail) {
        if (nameOrEmail == null) return null;
        String k = nameOrEmail.trim();
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(k) || (u.email != null && !u.email.isEmpty() && u.email.equalsIgnoreCase(k))) return u;
        return null;
    }

    public User userById(long id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    /** Digits of a phone number without country prefix or leading 0 ("+62812…", "0812…", "812…" match). */
    public static String phoneKey(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (d.startsWith("62")) d = d.substring(2);
        while (d.startsWith("0")) d = d.substring(1);
        return d;
    }

    /** The phone in international form for the SMS log, e.g. "+6281234567890". */
    public static String msisdn(String phone) { return "+62" + phoneKey(phone); }

    public User userByPhone(String phone) {
        String k = phoneKey(phone);
        if (k.isEmpty()) return null;
        for (User u : users.values()) if (phoneKey(u.phone).equals(k)) return u;
        return null;
    }

    public int newUserId() {
        int max = 0;
        for (User u : users.values()) max = Math.max(max, u.id);
        return max + 1;
    }

    public List<Bike> bikesOf(String username) {
        return bikes.values().stream().filter(b -> b.owner.equals(username)).collect(Collectors.toList());
    }

    public Bike bikeByImei(String imei) {
        for (Bike b : bikes.values()) if (b.imei != null && b.imei.equals(imei)) return b;
        return null;
    }

    /** The bike an alert belongs to: by bikeId for notifications, else the bike holding the tracker. */
    public Bike bikeOf(Alert a) { return a.bikeId != null ? bikes.get(a.bikeId) : bikeByImei(a.imei); }

    /** Where the bike is now: its tracker's track point for the current time step; null without a track. */
    public double[] position(Bike b) {
        Tracker t = b.imei == null ? null : trackers.get(b.imei);
        if (t == null || t.track.isEmpty()) return null;
        return t.track.get((int) ((now() / TRACK_STEP_MS) % t.track.size()));
    }

    /** Current speed in km/h from the step between this track point and the next. */
    public int speed(Bike b) {
        Tracker t = b.imei == null ? null : trackers.get(b.imei);
        if (t == null || t.track.size() < 2) return 0;
        int i = (int) ((now() / TRACK_STEP_MS) % t.track.size());
        double[] p = t.track.get(i), q = t.track.get((i + 1) % t.track.size());
        return (int) Math.round(km(p[0], p[1], q[0], q[1]) / (TRACK_STEP_MS / 3600000.0));
    }

    /** The bike's finished trips, newest first. */
    public List<Trip> tripsOf(Bike b) {
        Tracker t = b.imei == null ? null : trackers.get(b.imei);
        if (t == null) return new ArrayList<>();
        long now = now();
        return t.trips.stream().filter(x -> x.end <= now).sorted(Comparator.comparingLong((Trip x) -> x.start).reversed())
                .collect(Collectors.toList());
    }

    public Trip lastTrip(Bike b) {
        List<Trip> list = tripsOf(b);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Tracker alerts of the bike's IMEI and notifications about it, newest first. */
    public List<Alert> alertsOf(String username) {
        return alerts.stream().filter(a -> {
            Bike b = bikeOf(a);
            return a.username != null ? a.username.equals(username) : b != null && b.owner.equals(username);
        }).filter(a -> a.time <= now()).sorted(Comparator.comparingLong((Alert a) -> a.time).reversed()).collect(Collectors.toList());
    }

    public String alertTypeName(int typeId) {
        JsonObject t = byId(alertTypes, "id", typeId);
        return t == null ? "Alert" : t.get("name").getAsString();
    }

    public JsonObject brand(int id) { return byId(brands, "id", id); }

    public JsonObject model(int brandId, int modelId) {
        JsonObject b = brand(brandId);
        return b == null ? null : byId(b.getAsJsonArray("models"), "id", modelId);
    }

    public String brandName(Bike b) { JsonObject o = brand(b.brandId); return o == null ? "" : o.get("name").getAsString(); }

    public String modelName(Bike b) { JsonObject o = model(b.brandId, b.modelId); return o == null ? "" : o.get("name").getAsString(); }

    // ---- packages ----

    public JsonObject pkg(int packageId) { return byId(packages, "packageId", packageId); }

    /** Paid and not expired. Nothing but test code sets packageActive. */
    public boolean packageActive(Bike b) {
        return b.packageActive && (b.packageEnd == null || b.packageEnd > now());
    }

    /** When the subscription ends (or ended): packageEnd, else start + duration, else when the bike was added. */
    public long dueDate(Bike b) {
        if (b.packageEnd != null) return b.packageEnd;
        JsonObject p = pkg(b.packageId);
        if (b.packageActive && b.packageStart != null && p != null) return b.packageStart + p.get("packageDuration").getAsLong() * DAY;
        return b.packageActive ? now() + 30 * DAY : b.createdAt;
    }

    /** A package in the app's PackageProduct shape (features as model/PackageFeatures: featureId, featureName);
     * with a bike, its dates and "purchase" = may buy (true while the bike has no paid package). */
    public Map<String, Object> packageJson(JsonObject p, Bike b) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!e.getKey().equals("features")) m.put(e.getKey(), e.getValue());
        List<Object> features = new ArrayList<>();
        for (JsonElement f : p.getAsJsonArray("features")) {
            JsonObject feature = byId(packageFeatures, "id", f.getAsInt());
            features.add(map("featureId", f.getAsInt(), "featureName", feature == null ? "" : feature.get("name").getAsString()));
        }
        m.put("features", features);
        boolean active = b != null && packageActive(b);
        m.put("startDate", active ? b.packageStart : null);
        m.put("endDate", active ? Long.valueOf(dueDate(b)) : null);
        m.put("expireDate", active ? Long.valueOf(dueDate(b)) : null);
        m.put("purchase", b != null && !active);
        return m;
    }

    // ---- JSON pieces shared by routes ----

    /** The user as login, profile and registration replies give it. */
    public Map<String, Object> userJson(User u) {
        return map("user_id", u.id, "username", u.username, "full_name", u.fullName, "mobile_number", u.phone, "phone", u.phone,
                "email", u.email, "gender", u.gender, "gender_id", u.gender, "dob", u.dob, "user_avatar", u.avatar,
                "language_id", u.languageId, "verify_email_status", u.emailVerified ? 1 : 0);
    }

    /** bike_id, bike_name, bike_brand_name, bike_model_name, bike_license_plate. */
    public Map<String, Object> bikeInfo(Bike b) {
        return map("bike_id", b.id, "bike_name", b.name, "bike_brand_name", brandName(b), "bike_model_name", modelName(b),
                "bike_license_plate", b.plate);
    }

    /** {trip_id, trip_start_date, trip_stop_date, total_mileage (miles: the app multiplies by 1.60934)} or null. */
    public static Map<String, Object> lastTripJson(Trip t) {
        return t == null ? null : map("trip_id", t.id, "trip_start_date", t.start, "trip_stop_date", t.end,
                "total_mileage", round(t.km / 1.60934, 3));
    }

    /** The fields every alert list reads: ids, date, type, bike and its trip. */
    public Map<String, Object> alertJson(Alert a) {
        Bike b = bikeOf(a);
        Map<String, Object> m = map("alert_id", a.id, "alert_date", a.time, "alert_type_id", a.typeId,
                "alert_type_name", alertTypeName(a.typeId));
        if (b != null) m.putAll(bikeInfo(b));
        else m.putAll(map("bike_id", null, "bike_name", "", "bike_brand_name", "", "bike_model_name", "", "bike_license_plate", ""));
        m.putAll(map("trip_id", a.tripId, "latitude", a.lat, "longitude", a.lng, "speed", a.speed,
                "lastTrip", lastTripJson(a.tripId == null ? null : trips.get(a.tripId))));
        return m;
    }

    /** The seeded place nearest to a position: {name, region, country, lat, lng}. */
    public JsonObject place(double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double d = km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d < bestKm) { bestKm = d; best = p; }
        }
        return best;
    }

    // ---- numbers and dates ----

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    public static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    /** Midnight (server time zone) of the day holding t. */
    public static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Parses a date in the pattern; null for null, empty or malformed text. */
    public static Long parseDate(String s, String pattern) {
        if (s == null || s.trim().isEmpty()) return null;
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try { return f.parse(s.trim()).getTime(); } catch (ParseException e) { return null; }
    }
}
