/* Stand-in for the app's backend server: the notification list (trackers' recorded alerts, service
 * bookings, problem-report replies and maintenance reminders, newest first) and the alert list and
 * detail screens of tracker alerts. A tracker alert is notified only while the bike's switch for
 * its kind is on (speed 1, geofence 2, tamper 3). Pages are {page, count}: page n holds rows
 * n*10 .. n*10+9 (the app sends count 10 with every page). */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.StubServer.map;

public class AlertRoutes {
    static final int PAGE = 10;

    static void register(StubServer s) {
        s.register("/app/mobile_misc/bike_alert_list", AlertRoutes::list);
        s.register("/tbike/mobile_misc/bike_alert_detail_list", AlertRoutes::detailList);
        s.register("/tbike/mobile_misc/bike_alert_detail", c -> {
            String user = c.requireUser().username;
            Integer id = c.integer("alert_id");
            for (State.Alert a : alerts(c.state(), user)) if (id != null && a.id == id && a.tripId != null) return c.ok(map("alertDetail", detail(c.state(), a)));
            return c.fail("Alert not found");
        });
    }

    /** The user's notifications, newest first, without tracker alerts whose switch is off. */
    static List<State.Alert> alerts(State st, String user) {
        return st.alertsOf(user).stream().filter(a -> {
            State.Bike b = st.bikeOf(a);
            if (a.tripId == null || b == null) return true;
            return a.typeId == 1 ? b.speedAlert == 1 : a.typeId == 2 ? b.geofenceAlert == 1 : a.typeId != 3 || b.tamperAlert == 1;
        }).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, Call c) {
        int from = Math.max(0, c.integer("page", 0)) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** {count, page}: each notification with its "object" as the notification list reads it per type. */
    static Object list(Call c) {
        State st = c.state();
        String user = c.requireUser().username;
        ServiceRoutes.syncReminders(st, user);
        String resources = c.server().url() + "/tbike/resources/";
        List<Object> list = new ArrayList<>();
        for (State.Alert a : page(alerts(st, user), c)) {
            Map<String, Object> m = st.alertJson(a);
            Object detail;
            if (a.typeId == 7 || a.typeId == 8) {
                State.Booking b = st.bookings.get(a.refId);
                detail = b == null ? map() : ServiceRoutes.bookingObject(st, b);
            } else if (a.typeId == 9) {
                State.Problem p = st.problems.get((long) a.refId);
                detail = p == null ? map() : ProblemRoutes.replyObject(st, p, a.time, resources);
            } else if (a.typeId == 10) {
                State.Reminder r = st.reminders.get(a.refId);
                detail = r == null ? map() : ServiceRoutes.reminderObject(st, r);
            } else {
                detail = map("trip_id", a.tripId, "latitude", a.lat, "longitude", a.lng, "speed", a.speed, "geofence_id", a.geofenceId);
            }
            m.put("object", detail);
            list.add(m);
        }
        return c.ok(map("listAlert", list));
    }

    /** {page, count, alert_type_id}: tracker alerts of that type (0: every type) with their trip's route. */
    static Object detailList(Call c) {
        State st = c.state();
        int type = c.integer("alert_type_id", 0);
        List<State.Alert> all = alerts(st, c.requireUser().username).stream()
                .filter(a -> a.tripId != null && (type == 0 || a.typeId == type)).collect(Collectors.toList());
        List<Object> list = new ArrayList<>();
        for (State.Alert a : page(all, c)) list.add(detail(st, a));
        return c.ok(map("alertDetailList", list));
    }

    /** A tracker alert with its trip: speeds, route points (status 1 where the trip had an alert) and geofence. */
    static Map<String, Object> detail(State st, State.Alert a) {
        Map<String, Object> m = st.alertJson(a);
        State.Trip t = st.trips.get(a.tripId);
        List<Object> route = new ArrayList<>();
        for (int i = 0; i < t.points.size(); i++) {
            boolean alerted = false;
            for (State.Alert x : st.alerts) alerted |= t.id == (x.tripId == null ? -1 : x.tripId) && x.pointIndex != null && x.pointIndex == i;
            route.add(map("latitude", t.points.get(i).lat, "longitude", t.points.get(i).lng, "status", alerted ? 1 : 0));
        }
        State.Geofence g = a.geofenceId == null ? null : st.geofences.get(a.geofenceId);
        m.putAll(map("average_speed", t.avgSpeed, "max_speed", t.maxSpeed, "list_location", route,
                "bike_geofence", g == null ? null : GeofenceRoutes.json(g)));
        return m;
    }
}
