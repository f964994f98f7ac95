/* Stand-in for the app's backend server: bike service routes (outlets, service hours, the services
 * a bike can have, booking a service and the booking history) and maintenance reminders. A
 * reminder is due when a service's interval (parameterMileage km or parameterPeriodDays days) is
 * 90% used: counted from the bike's last done booking of that service (km from its trips since),
 * or, with none on record, from when the bike was added (km = its odometer). A reminder that falls
 * due gets a type-10 notification; a new booking a type-7 one, a status change a type-8 one. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import static stubserver.State.DAY;
import static stubserver.State.byId;
import static stubserver.StubServer.map;

public class ServiceRoutes {
    /** Share of a service interval after which its reminder is due. */
    static final double DUE = 0.9;
    /** serviceStatuses ids: a new booking, and a done one (which restarts the service's interval). */
    static final int BOOKED = 1, DONE = 4;
    /** Reminders that already have a notification for the time they are due, per server state. */
    private static final Map<State, Set<Integer>> NOTIFIED = Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer s) {
        s.register("/tbike/mobile_mytbike/outlet/list", c -> { c.requireUser(); return c.ok(c.state().outlets); });
        s.register("/tbike/mobile_mytbike/service_hour/list", c -> { c.requireUser(); return c.ok(c.state().serviceHours); });
        s.register("/tbike/mobile_mytbike/get-services/list/", ServiceRoutes::services);
        s.register("/tbike/mobile_mytbike/service_booking/add", ServiceRoutes::addBooking);
        s.register("/tbike/mobile_mytbike/service_booking/list", ServiceRoutes::bookings);
        s.register("/tbike/mobile_mytbike/service_reminder/list", ServiceRoutes::reminders);
        for (State.User u : s.state().users.values()) syncReminders(s.state(), u.username);
    }

    /** For tests: sets a booking's status (serviceStatuses id) and notifies its owner (type 8). */
    public static void setBookingStatus(StubServer s, int bookingId, int statusId) {
        State.Booking b = s.state().bookings.get(bookingId);
        b.statusId = statusId;
        notify(s.state(), b, 8);
    }

    static void notify(State st, State.Booking b, int typeId) {
        State.Alert a = new State.Alert();
        a.id = st.nextId(); a.typeId = typeId; a.username = b.username; a.bikeId = b.bikeId; a.refId = b.id; a.time = st.now();
        st.alerts.add(a);
    }

    static boolean fits(JsonObject service, State.Bike b) {
        for (JsonElement e : service.getAsJsonArray("brandIds")) if (e.getAsInt() == b.brandId) return true;
        return false;
    }

    /** A service in the app's ServiceMaintenance shape (offer included, or null). */
    static Map<String, Object> serviceJson(State st, JsonObject svc) {
        JsonObject outlet = byId(st.outlets, "id", svc.get("companyBranchOutletId").getAsInt());
        Map<String, Object> m = map();
        for (Map.Entry<String, JsonElement> e : svc.entrySet())
            if (!e.getKey().equals("typeId") && !e.getKey().equals("brandIds")) m.put(e.getKey(), e.getValue());
        m.put("companyBranchOutletName", outlet == null ? null : outlet.get("name").getAsString());
        return m;
    }

    /** get-services/list/{bikeId}: the services offered for the bike's brand. */
    static Object services(Call c) {
        Integer bikeId;
        try { bikeId = Integer.valueOf(c.suffix()); } catch (NumberFormatException e) { bikeId = null; }
        State.Bike b = c.bike(bikeId);
        List<Object> list = new ArrayList<>();
        for (JsonElement e : c.state().services) if (fits(e.getAsJsonObject(), b)) list.add(serviceJson(c.state(), e.getAsJsonObject()));
        return c.ok(list);
    }

    /** {outlet_id, bike_id, services_id, service_hour_id, booking_time (ms of the chosen day)}. */
    static Object addBooking(Call c) {
        State st = c.state();
        State.Bike bike = c.bike(c.integer("bike_id"));
        Integer outletId = c.integer("outlet_id"), serviceId = c.integer("services_id"), hourId = c.integer("service_hour_id");
        Long day = c.lng("booking_time");
        JsonObject svc = serviceId == null ? null : byId(st.services, "serviceId", serviceId);
        if (outletId == null || byId(st.outlets, "id", outletId) == null) return c.fail("Choose an outlet");
        if (svc == null || !fits(svc, bike)) return c.fail("This service is not offered for this bike");
        if (hourId == null || byId(st.serviceHours, "id", hourId) == null) return c.fail("Choose a service hour");
        if (day == null) return c.fail("Choose a booking date");
        long at = State.startOfDay(day) + st.hourOf(hourId) * 3600000L;
        if (at <= st.now()) return c.fail("That service time has already passed");
        for (State.Booking o : st.bookings.values())
            if (o.bikeId == bike.id && o.selectedDate == at && o.statusId < DONE) return c.fail("This bike is already booked at that time");
        State.Booking b = new State.Booking();
        b.id = st.nextId(); b.username = bike.owner; b.bikeId = bike.id; b.outletId = outletId; b.serviceId = serviceId;
        b.serviceHourId = hourId; b.statusId = BOOKED; b.selectedDate = at; b.estimation = at + 3600000L; b.created = st.now();
        st.bookings.put(b.id, b);
        notify(st, b, 7);
        return c.ok("Service booked", bookingJson(st, b));
    }

    /** A booking in the app's ServiceHistory shape. */
    static Map<String, Object> bookingJson(State st, State.Booking b) {
        State.Bike bike = st.bikes.get(b.bikeId);
        State.User u = st.users.get(b.username);
        JsonObject outlet = byId(st.outlets, "id", b.outletId), svc = byId(st.services, "serviceId", b.serviceId);
        return map("id", b.id, "userId", u == null ? null : u.id, "userFullname", u == null ? null : u.fullName,
                "bikeId", b.bikeId, "bikeName", bike == null ? "" : bike.name, "bikeBrandName", bike == null ? "" : st.brandName(bike),
                "bikeModelName", bike == null ? "" : st.modelName(bike), "bikePlateNo", bike == null ? "" : bike.plate,
                "outletId", b.outletId, "outletName", outlet == null ? "" : outlet.get("name").getAsString(),
                "outletAddress", outlet == null ? "" : outlet.get("address").getAsString(),
                "selectedDate", b.selectedDate, "estimation", b.estimation, "dateCreated", b.created, "reason", b.reason,
                "tbServiceHour", byId(st.serviceHours, "id", b.serviceHourId),
                "tbServiceStatus", byId(st.serviceStatuses, "id", b.statusId),
                "tbServiceType", svc == null ? null : byId(st.serviceTypes, "id", svc.get("typeId").getAsInt()));
    }

    /** The "object" of a type 7/8 notification. */
    static Map<String, Object> bookingObject(State st, State.Booking b) {
        Map<String, Object> m = bookingJson(st, b);
        JsonObject type = (JsonObject) m.get("tbServiceType"), status = (JsonObject) m.get("tbServiceStatus");
        return map("id", b.id, "estimation", b.estimation, "selectedDate", b.selectedDate,
                "serviceTypeName", type == null ? "" : type.get("name").getAsString(), "branchOutletName", m.get("outletName"),
                "serviceStatusName", status == null ? "" : status.get("name").getAsString());
    }

    /** {start_date, end_date (ms of days), start, length}: the user's bookings made in those days, newest first. */
    static Object bookings(Call c) {
        State st = c.state();
        String user = c.requireUser().username;
        Long from = c.lng("start_date"), to = c.lng("end_date");
        long lo = from == null ? Long.MIN_VALUE : State.startOfDay(from), hi = to == null ? Long.MAX_VALUE : State.startOfDay(to) + DAY;
        List<State.Booking> all = st.bookings.values().stream().filter(b -> b.username.equals(user) && b.created >= lo && b.created < hi)
                .sorted(Comparator.comparingLong((State.Booking b) -> b.created).reversed()).collect(Collectors.toList());
        List<Object> list = new ArrayList<>();
        for (State.Booking b : page(all, c)) list.add(bookingJson(st, b));
        return c.ok(map("list", list, "totalRecords", all.size()));
    }

    /** The rows of {start, length} (default 0 and 10). */
    static <T> List<T> page(List<T> all, Call c) {
        int start = Math.max(0, c.integer("start", 0)), length = Math.max(0, c.integer("length", 10));
        return start >= all.size() ? new ArrayList<>() : all.subList(start, Math.min(all.size(), start + length));
    }

    /** {start, length}: the due reminders in the app's ReminderMaintenance shape. */
    static Object reminders(Call c) {
        State st = c.state();
        List<State.Reminder> due = syncReminders(st, c.requireUser().username);
        List<Object> list = new ArrayList<>();
        for (State.Reminder r : page(due, c)) {
            State.Bike b = st.bikes.get(r.bikeId);
            list.add(map("id", r.id, "userId", st.users.get(b.owner).id, "registeredMileage", r.registeredMileage,
                    "registeredDuration", r.registeredDuration,
                    "bike", map("bikeId", b.id, "bikeName", b.name, "bikeLicensePlate", b.plate, "bikeImei", b.imei),
                    "service", serviceJson(st, byId(st.services, "serviceId", r.serviceId))));
        }
        return c.ok(map("list", list, "totalRecords", due.size()));
    }

    /** The "object" of a type-10 notification. */
    static Map<String, Object> reminderObject(State st, State.Reminder r) {
        JsonObject svc = byId(st.services, "serviceId", r.serviceId);
        if (svc == null) return map();
        JsonElement offer = svc.get("offer");
        return map("id", r.id, "serviceName", svc.get("serviceDefaultName").getAsString(),
                "parameterMileage", svc.get("parameterMileage").getAsInt(), "parameterPeriodeDays", svc.get("parameterPeriodDays").getAsInt(),
                "offerName", offer != null && offer.isJsonObject() ? offer.getAsJsonObject().get("serviceOfferDefaultName").getAsString() : null,
                "registeredMileage", r.registeredMileage, "registeredDuration", r.registeredDuration);
    }

    /**
     * Recomputes the user's reminders (one record per bike and service, registeredMileage/Duration =
     * km and days since that service) and returns the due ones; one that has just fallen due gets a
     * type-10 notification dated when it fell due.
     */
    public static synchronized List<State.Reminder> syncReminders(State st, String username) {
        Set<Integer> notified = NOTIFIED.computeIfAbsent(st, k -> {
            Set<Integer> seen = new HashSet<>();
            for (State.Alert a : st.alerts) if (a.typeId == 10 && a.refId != null) seen.add(a.refId);
            return seen;
        });
        List<State.Reminder> due = new ArrayList<>();
        long now = st.now();
        for (State.Bike b : st.bikesOf(username)) {
            for (JsonElement e : st.services) {
                JsonObject svc = e.getAsJsonObject();
                if (!fits(svc, b)) continue;
                int serviceId = svc.get("serviceId").getAsInt(), everyKm = svc.get("parameterMileage").getAsInt();
                int everyDays = svc.get("parameterPeriodDays").getAsInt();
                State.Booking last = null;
                for (State.Booking o : st.bookings.values())
                    if (o.bikeId == b.id && o.serviceId == serviceId && o.statusId == DONE && o.selectedDate <= now
                            && (last == null || o.selectedDate > last.selectedDate)) last = o;
                long since = last == null ? b.createdAt : last.selectedDate;
                double km = b.mileage;
                if (last != null) {
                    km = 0;
                    for (State.Trip t : st.tripsOf(b)) if (t.start >= since) km += t.km;
                }
                double days = (now - since) / (double) DAY;
                boolean byTime = days >= DUE * everyDays, isDue = byTime || km >= DUE * everyKm;
                State.Reminder r = null;
                for (State.Reminder x : st.reminders.values()) if (x.bikeId == b.id && x.serviceId == serviceId) r = x;
                if (r == null && !isDue) continue;
                if (r == null) {
                    r = new State.Reminder();
                    r.id = st.nextId(); r.bikeId = b.id; r.serviceId = serviceId;
                    st.reminders.put(r.id, r);
                }
                r.username = b.owner;
                r.registeredMileage = State.round(km, 1);
                r.registeredDuration = Math.floor(days);
                if (!isDue) { notified.remove(r.id); continue; }
                due.add(r);
                if (notified.add(r.id)) {
                    State.Alert a = new State.Alert();
                    a.id = st.nextId(); a.typeId = 10; a.username = b.owner; a.bikeId = b.id; a.refId = r.id;
                    a.time = byTime ? Math.min(now, since + (long) Math.ceil(DUE * everyDays) * DAY) : now;
                    st.alerts.add(a);
                }
            }
        }
        return due;
    }
}
