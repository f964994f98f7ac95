/*
 * Tests the Notifications tab of HomeActivity, the alert list and alert detail screens, push
 * intents and the adapters' binding, against the stub server. Rider writes a user, a paid bike,
 * trips and alerts straight into server.state(), and login() signs in through the app. rider()
 * builds one shared rider once, with speed, geofence and tamper alerts, a booking, a support reply
 * and due reminders, for the list and button tests. The paging tests make fresh Riders so their
 * counts are exact, and several of them wrap the alert-list route on the server and put the
 * original back in finally. The last tests bind adapters directly to check that a reused holder
 * drops earlier values.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import id.telkomsel.tbike.activity.GeoAlertDetailActivity;
import id.telkomsel.tbike.activity.GeoAlertListActivity;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.ReminderActivity;
import id.telkomsel.tbike.activity.ReminderMaintenanceActivity;
import id.telkomsel.tbike.activity.ReportProblemChatActivity;
import id.telkomsel.tbike.activity.ServiceBikeActivity;
import id.telkomsel.tbike.adapter.GeoAlertAdapter;
import id.telkomsel.tbike.adapter.NotificationAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.app.SettingsHandler;
import id.telkomsel.tbike.fragment.NotificationFragment;
import id.telkomsel.tbike.object.GeoAlertDetailListObject;
import id.telkomsel.tbike.object.NotificationObject;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.ProblemRoutes;
import stubserver.Route;
import stubserver.ServiceRoutes;
import stubserver.State;

/** Notifications tab: the alert list, its buttons and the screens they open, and a push. */
public class NotificationsTest extends AppTestBase {

    /** A fresh rider with one paid bike (no tracker), so no other test's data shows in the lists. */
    static class Rider {
        /**
         * All three are built when the Rider is created, so the constructor only fills them in and
         * registers them.
         */
        final State st = server.state();
        final State.User user = new State.User();
        final State.Bike bike = new State.Bike();

        Rider(int daysAgo) {
            // The username comes from the server's user id, e.g. id 57 gives "notif57".
            user.id = st.newUserId(); user.username = "notif" + user.id; user.password = "secret123"; user.fullName = "Nina Notif";
            user.verified = user.emailVerified = true;
            st.users.put(user.username, user);
            bike.id = st.nextId(); bike.owner = user.username; bike.name = "Scoopy Nina"; bike.brandId = 1; bike.modelId = 13;
            // Plate and IMEI come from the bike id (id 57 gives "B57NN" and "9957"); createdAt
            // lies daysAgo whole days before the server's now.
            bike.plate = "B" + bike.id + "NN"; bike.imei = "99" + bike.id; bike.createdAt = st.now() - daysAgo * State.DAY;
            bike.packageActive = true;
            st.bikes.put(bike.id, bike);
        }

        /** A finished trip of some points going north-east from Monas, ended minutesAgo. */
        State.Trip trip(int minutesAgo, int points) {
            State.Trip t = new State.Trip();
            // Ends minutesAgo before now and starts 30 minutes earlier, which the screens show as
            // "30 minutes" and "00 h 30 m".
            t.id = st.nextId(); t.imei = bike.imei; t.end = st.now() - minutesAgo * State.MINUTE; t.start = t.end - 30 * State.MINUTE;
            // 4.8 km is shown as "4.80 Km", and the speeds as "10 Km/h" and "95 Km/h".
            t.km = 4.8; t.avgSpeed = 10; t.maxSpeed = 95;
            for (int i = 0; i < points; i++) {
                State.Point p = new State.Point();
                // Each point lies 0.004 degrees further south in latitude and east in longitude,
                // 200000 ms apart; with 10 points the last one is at start plus 1800000 ms, which
                // is the trip's end.
                p.lat = -6.1754 - i * 0.004; p.lng = 106.8272 + i * 0.004; p.time = t.start + i * 200000;
                t.points.add(p);
            }
            st.trips.put(t.id, t);
            return t;
        }

        /**
         * Places the alert on the trip's point at that index; it throws if the trip has fewer
         * points.
         */
        State.Alert alert(State.Trip t, int typeId, int point, Integer geofenceId) {
            State.Alert a = new State.Alert();
            a.id = st.nextId(); a.typeId = typeId; a.imei = bike.imei; a.tripId = t.id; a.pointIndex = point; a.geofenceId = geofenceId;
            State.Point p = t.points.get(point);
            // Time and position are copied from the point, so markers and dates can be matched
            // against the trip.
            a.time = p.time; a.lat = p.lat; a.lng = p.lng; a.speed = 95;
            st.alerts.add(a);
            return a;
        }

        /** Logs in through the app's LoginHandler and waits for the session (onboarding already seen). */
        Rider login() {
            Context ctx = RuntimeEnvironment.getApplication();
            new SettingsHandler(ctx).setGreetings(false);
            TbikeRequestQueue.getInstance(ctx).addToRequestQueue(new LoginHandler(ctx).authUser(user.username, user.password, r -> { }, e -> { }));
            // Also requires the session's username to be this rider's, so an earlier rider's
            // session cannot end the wait.
            await(() -> new SessionHandler(ctx).isLoggedIn() && user.username.equals(new SessionHandler(ctx).getUsername()));
            return this;
        }
    }

    /** Starts HomeActivity and opens the Notifications tab with a tap; returns its list once loaded. */
    static RecyclerView openNotificationsTab(HomeActivity home) {
        await(() -> tabLabelled(home, "Notification") != null);
        View tab = tabLabelled(home, "Notification");
        // One timestamp serves every tap.
        long t = SystemClock.uptimeMillis();
        // Each poll sends another down and up pair at 1, 1 in the tab's coordinates and drains the
        // looper, so the tap repeats until the fragment is visible.
        await(() -> {
            tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            return notificationList(home) != null;
        });
        RecyclerView list = notificationList(home);
        // Waits both for items in the adapter and for laid-out rows, since the tests read views.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    static View tabLabelled(HomeActivity home, String label) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View v = tabs.getTabAt(i).getCustomView();
            // The parent of the custom view is the tab's own view, which takes the touch events.
            if (v != null && label.equals(((TextView) v.findViewById(R.id.tab_label)).getText().toString())) return (View) v.getParent();
        }
        return null;
    }

    static RecyclerView notificationList(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof NotificationFragment && f.isVisible() && f.getUserVisibleHint()) return f.getView().findViewById(R.id.recyclerNotif);
        return null;
    }

    /** The rider of the list and its buttons: a trip with speed, geofence and tamper alerts, a booking
     * update, a support reply and the maintenance reminders the server finds due (bike added 82 days ago). */
    static Rider rider;
    /**
     * Set by rider() together with the shared rider.
     */
    static State.Alert speed, fence;
    static State.Problem problem;

    /**
     * Built once and kept in static fields; the data stays in the server state, so later tests see
     * the same alerts and only log in again.
     */
    static synchronized Rider rider() {
        if (rider != null) return rider;
        Rider r = new Rider(82);
        State st = r.st;
        // One trip that ended 20 minutes ago with 10 points.
        State.Trip trip = r.trip(20, 10);
        State.Geofence g = new State.Geofence();
        g.id = st.nextId(); g.bikeId = r.bike.id; g.name = "Kantor Nina";
        // A rectangle between latitudes -6.19 and -6.21 and longitudes 106.83 and 106.85, drawn on
        // the detail map as a 4-point polygon.
        for (double[] p : new double[][]{{-6.19, 106.83}, {-6.19, 106.85}, {-6.21, 106.85}, {-6.21, 106.83}}) g.polygon.add(p);
        st.geofences.put(g.id, g);
        // Alert types 1, 2 and 3 on points 3, 6 and 8. The detail screen lists all three, while
        // the list test expects no "Tamper" row.
        speed = r.alert(trip, 1, 3, null);
        fence = r.alert(trip, 2, 6, g.id);
        r.alert(trip, 3, 8, null);
        State.Booking b = new State.Booking();
        b.id = st.nextId(); b.username = r.user.username; b.bikeId = r.bike.id; b.outletId = 1; b.serviceId = 1; b.serviceHourId = 2;
        // The booking is at the start of the day two days ahead plus 9 hours, and its estimate 90
        // minutes later is shown as "1 hour 30 minutes".
        b.selectedDate = State.startOfDay(st.now() + 2 * State.DAY) + 9 * 3600000L; b.estimation = b.selectedDate + 90 * State.MINUTE;
        b.created = st.now();
        st.bookings.put(b.id, b);
        ServiceRoutes.setBookingStatus(server, b.id, 2);
        problem = new State.Problem();
        problem.id = st.nextId(); problem.username = r.user.username; problem.bikeId = r.bike.id; problem.categoryId = 1;
        problem.message = "Tracker shows me at home"; problem.created = st.now();
        // The rider's own first message goes in before the problem is stored; the agent's reply
        // then follows it.
        st.addMessage(problem, r.user.id, r.user.fullName, problem.message);
        st.problems.put(problem.id, problem);
        ProblemRoutes.addAgentReply(server, problem.id, "We restarted your tracker.");
        // Assigned only after everything is in place, so a failure partway leaves rider null and a
        // later call builds it again.
        return rider = r;
    }

    /** Scrolls the list to a row and returns its view. */
    static View row(RecyclerView list, int position) {
        // Scrolls and then waits for a bound holder, since binding happens on a later layout pass.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row of the notification list whose texts hold the text. */
    static View rowWith(RecyclerView list, String text) {
        // Scrolls to every position from the top until one row's texts include the text exactly,
        // then returns that row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (texts(row(list, i)).contains(text)) return row(list, i);
        throw new AssertionError("no row with " + text);
    }

    static HomeActivity home() {
        // Builds and runs Home up to resume; these controllers are never taken down.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static Intent click(Activity a, View row, int button) {
        // Returns the next intent started from a, or whatever nextStarted gives when nothing was
        // started.
        row.findViewById(button).performClick();
        return nextStarted(a);
    }

    @Test
    public void listShowsEachAlertInItsLayout() throws Exception {
        rider().login();
        HomeActivity home = home();
        RecyclerView list = openNotificationsTab(home);
        showScreen(home, "notifications");
        List<String> rows = new ArrayList<>();
        // Each entry is the row's view type followed by its texts, e.g. "78 [Service Update,
        // ...]", so type and content are checked together.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.getAdapter().getItemViewType(i) + " " + texts(row(list, i)));
        // The shared rider yields six rows, and the tamper alert is not among them.
        assertEquals(6, rows.size());
        assertTrue(rows.toString(), rows.contains("78 [Service Update, Scoopy Nina, Honda, " + rider.bike.plate
                + ", Regular Service, AHASS Senayan, " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(rider.st.now() + 2 * State.DAY))
                + ", 1 hour 30 minutes, Service booking]"));
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.startsWith("9 [Rina (Support), replied to your problem report, ")));
        View trip = rowWith(list, "Speed Violation alert");
        assertEquals("4.80 Km", ((TextView) trip.findViewById(R.id.distance)).getText().toString());
        assertEquals("30 minutes", ((TextView) trip.findViewById(R.id.duration)).getText().toString());
        assertTrue(texts(rowWith(list, "Geofence Violation alert")).contains("Honda Scoopy"));
        // The first reminder shows its mileage and days limits and an offer, "Hemat Servis".
        assertTrue(rows.toString(), rows.contains("10 [Maintenance reminder, Servis Berkala 4.000 km, Scoopy Nina, Honda, "
                + rider.bike.plate + ", 4000 Km, 90 days, Hemat Servis, All reminders, Detail]"));
        // Row 5, the second reminder, has no offer.
        assertTrue(rows.get(5), rows.get(5).startsWith("10 [Maintenance reminder, Ganti Oli,") && !rows.get(5).contains("Hemat"));
        assertFalse(rows.toString().contains("Tamper"));
    }

    @Test
    public void allAlertsOfATypePageOnScrollAndOpenTheDetail() throws Exception {
        Rider r = new Rider(10);
        State.Trip trip = r.trip(60, 12);
        State.Alert oldest = r.alert(trip, 1, 0, null);
        // Twelve speed alerts, one on each trip point, plus one alert of type 4 on another trip,
        // which must not appear among the speed alerts.
        for (int i = 1; i < 12; i++) r.alert(trip, 1, i, null);
        r.alert(r.trip(30, 5), 4, 2, null);
        r.login();
        HomeActivity home = home();
        RecyclerView notifications = openNotificationsTab(home);
        // The positive button of the speed row opens the list of type 1 alerts.
        Intent all = click(home, rowWith(notifications, "Speed Violation alert"), R.id.positive_button);
        assertEquals(1, all.getIntExtra("alert_type", 0));

        GeoAlertListActivity alerts = Robolectric.buildActivity(GeoAlertListActivity.class, all).setup().get();
        RecyclerView list = alerts.findViewById(R.id.recycler);
        // The first page holds 10 of the 12 alerts.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Speed", alerts.getSupportActionBar().getTitle());
        View first = row(list, 0);
        showScreen(alerts, "alert-list");
        assertTrue(texts(first).contains(r.bike.plate));
        assertTrue(texts(first).contains("00 h 30 m"));
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) first.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null && map[0].getPolylines().size() == 1);
        // The row's map draws the whole 12-point trip.
        assertEquals(12, map[0].getPolylines().get(0).getPoints().size());
        // Reaching row 9 loads the next page, which brings the count to 12.
        row(list, 9);
        await(() -> list.getAdapter().getItemCount() == 12);
        View last = row(list, 11);
        // The last row is the alert on point 0, whose time is formatted in English with month name
        // and AM/PM.
        assertTrue(texts(last).toString(), texts(last).contains("Alert Occured At : " + new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a",
                Locale.ENGLISH).format(new Date(trip.points.get(0).time))));
        Intent detail = click(alerts, last, R.id.parent);
        assertEquals(GeoAlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the oldest row opens its detail with that alert's id.
        assertEquals(oldest.id, detail.getIntExtra("alert_id", 0));
    }

    static final String DETAIL_LIST = "/tbike/mobile_misc/bike_alert_detail_list";


    /** The alert list's reply with its row at index, if any, lacking lastTrip. */
    @SuppressWarnings("unchecked")
    static Object withoutLastTrip(Object reply, int index) {
        // Expects a map reply with data.alertDetailList as a list of maps, and changes that reply
        // in place.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) ((Map<String, Object>) reply).get("data")).get("alertDetailList");
        // Pages with no row at that index pass through untouched.
        if (rows.size() > index) rows.get(index).remove("lastTrip");
        return reply;
    }

    /** A new rider, logged in, with that many speed alerts on one trip; the list of speed alerts opened. */
    static RecyclerView speedAlertList(int alerts) {
        Rider r = new Rider(10);
        State.Trip trip = r.trip(60, alerts);
        // One trip with as many points as alerts, and one speed alert on each point.
        for (int i = 0; i < alerts; i++) r.alert(trip, 1, i, null);
        r.login();
        // Opens the speed alert list directly, without going through Home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeoAlertListActivity.class).putExtra("alert_type", 1);
        return Robolectric.buildActivity(GeoAlertListActivity.class, intent).setup().get().findViewById(R.id.recycler);
    }

    @Test
    public void alertListShowsTheRowsBeforeABadRowOfItsFirstPage() throws Exception {
        Route original = route(DETAIL_LIST);
        // Every page the route returns loses lastTrip on its third row.
        server.register(DETAIL_LIST, c -> withoutLastTrip(original.handle(c), 2));
        try {
            RecyclerView list = speedAlertList(5);
            // With 5 alerts, only rows 0 and 1, the ones before the bad row, are shown.
            await(() -> list.getChildCount() == 2);
        } finally {
            server.register(DETAIL_LIST, original);
        }
    }

    @Test
    public void alertListPagesOnAfterABadRowOfALaterPage() throws Exception {
        Route original = route(DETAIL_LIST);
        // Only page 1 is changed, on its second row.
        server.register(DETAIL_LIST, c -> c.integer("page", 0) == 1 ? withoutLastTrip(original.handle(c), 1) : original.handle(c));
        try {
            RecyclerView list = speedAlertList(22);
            await(() -> list.getAdapter().getItemCount() == 10);
            row(list, 9);
            await(() -> list.getAdapter().getItemCount() >= 11);
            row(list, 10);
            // 22 alerts at 10 per page give 10 from page 0, 1 from page 1 (the row before the bad
            // one) and 2 from page 2, 13 in all.
            await(() -> list.getAdapter().getItemCount() == 13);
        } finally {
            server.register(DETAIL_LIST, original);
        }
    }

    @Test
    public void alertListAsksAgainForAPageThatFailed() throws Exception {
        Route original = route(DETAIL_LIST);
        int[] failed = {0};
        server.register(DETAIL_LIST, c -> {
            // failed[0]++ is compared before it increases, so only the first request for page 1
            // throws and every later one is answered.
            if (c.integer("page", 0) == 1 && failed[0]++ == 0) throw new IllegalStateException("server down");
            return original.handle(c);
        });
        try {
            RecyclerView list = speedAlertList(12);
            await(() -> list.getAdapter().getItemCount() == 10);
            row(list, 9);
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connection problem"));
            // Scrolling away and back to row 9 must ask for page 1 again, which now succeeds and
            // makes 12 rows.
            row(list, 0);
            row(list, 9);
            await(() -> list.getAdapter().getItemCount() == 12);
        } finally {
            server.register(DETAIL_LIST, original);
        }
    }

    @Test
    public void detailShowsRouteAlertPointsGeofenceTripAndItsAlerts() throws Exception {
        rider().login();
        HomeActivity home = home();
        // The negative button of the geofence row opens the detail for that alert's id.
        Intent intent = click(home, rowWith(openNotificationsTab(home), "Geofence Violation alert"), R.id.negative_button);
        assertEquals(fence.id, intent.getIntExtra("alert_id", 0));
        GeoAlertDetailActivity detail = Robolectric.buildActivity(GeoAlertDetailActivity.class, intent).setup().get();
        RecyclerView alerts = detail.findViewById(R.id.recycler);
        // The trip carries three alerts, so the list inside the detail has three items.
        await(() -> alerts.getAdapter().getItemCount() == 3 && alerts.getChildCount() > 0);
        showScreen(detail, "alert-detail");
        List<String> shown = texts(detail.getWindow().getDecorView());
        for (String t : new String[]{"Geofence Violation Alert", "Scoopy Nina", "Honda Scoopy", rider.bike.plate, "Jl. Medan Merdeka",
                "Jl. Jatinegara Barat", "4.80 Km", "00 h 30 m", "10 Km/h", "95 Km/h", "Speed", "Tamper"})
            assertTrue(t + " in " + shown, shown.contains(t));
        GoogleMap map = mapOf(detail);
        assertEquals(1, map.getPolylines().size());
        assertEquals(10, map.getPolylines().get(0).getPoints().size());
        // The geofence's four corners make one polygon.
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        List<LatLng> alertPoints = new ArrayList<>();
        // The three alert points are the markers drawn with the yellow alert icon.
        for (Marker m : map.getMarkers()) if (m.getIcon().getResourceId() == R.drawable.icon_alert_yellow) alertPoints.add(m.getPosition());
        assertEquals(3, alertPoints.size());
        assertTrue(alertPoints.contains(new LatLng(fence.lat, fence.lng)));
        // Five markers in all: the three alerts and two more.
        assertEquals(5, map.getMarkers().size());
    }

    static GoogleMap mapOf(AppCompatActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void serviceBookingOpensTheServiceScreen() throws Exception {
        rider().login();
        HomeActivity home = home();
        Intent intent = click(home, rowWith(openNotificationsTab(home), "Service Update"), R.id.positive_button);
        assertEquals(ServiceBikeActivity.class.getName(), intent.getComponent().getClassName());
        ServiceBikeActivity service = Robolectric.buildActivity(ServiceBikeActivity.class, intent).setup().get();
        await(() -> texts(service.getWindow().getDecorView()).contains("AHASS Senayan"));
        showScreen(service, "alert-booking");
    }

    @Test
    public void problemReplyOpensItsChat() throws Exception {
        rider().login();
        HomeActivity home = home();
        Intent intent = click(home, rowWith(openNotificationsTab(home), "Rina (Support)"), R.id.positive_button);
        // The chat intent carries the user, problem and bike details under these extra names.
        assertEquals(rider.user.id, intent.getLongExtra("userId", 0));
        assertEquals(problem.id, intent.getLongExtra("problemId", 0));
        assertEquals("Nina Notif", intent.getStringExtra("userFullName"));
        assertEquals("Scoopy Nina", intent.getStringExtra("bikeName"));
        ReportProblemChatActivity chat = Robolectric.buildActivity(ReportProblemChatActivity.class, intent).setup().get();
        await(() -> texts(chat.getWindow().getDecorView()).contains("We restarted your tracker."));
        showScreen(chat, "alert-chat");
    }

    @Test
    public void maintenanceReminderOpensTheReminderScreens() throws Exception {
        rider().login();
        HomeActivity home = home();
        View row = rowWith(openNotificationsTab(home), "Servis Berkala 4.000 km");
        // The negative button opens the reminder list; the same row's positive button opens that
        // reminder's detail.
        assertEquals(ReminderActivity.class.getName(), click(home, row, R.id.negative_button).getComponent().getClassName());
        Intent intent = click(home, row, R.id.positive_button);
        ReminderMaintenanceActivity reminder = Robolectric.buildActivity(ReminderMaintenanceActivity.class, intent).setup().get();
        await(() -> texts(reminder.getWindow().getDecorView()).contains("Periodic check of engine, brakes, chain and lights"));
        assertTrue(texts(reminder.getWindow().getDecorView()).contains("4000 Km"));
        showScreen(reminder, "alert-reminder");
    }

    @Test
    public void pushOpensTheScreenOfItsAlertType() throws Exception {
        rider().login();
        // Each pair is an alert type and the screen its push must start.
        Object[][] pushes = {{2, GeoAlertDetailActivity.class}, {7, ServiceBikeActivity.class}, {8, ServiceBikeActivity.class},
                {9, ReportProblemChatActivity.class}, {10, ReminderMaintenanceActivity.class}};
        Intent detail = null;
        for (Object[] p : pushes) {
            // Every push carries both paramId and alertId, so the screen has to be chosen by
            // alertTypeId alone.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("alertTypeId", (int) p[0])
                    .putExtra("paramId", problem.id).putExtra("alertId", fence.id);
            // create() alone is enough; Home starts the alert's screen while it is created.
            Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class, push).create().get());
            assertEquals("type " + p[0], ((Class<?>) p[1]).getName(), next.getComponent().getClassName());
            if ((int) p[0] == 2) detail = next;
            if ((int) p[0] == 9) assertEquals(problem.id, next.getLongExtra("paramId", 0));
        }
        // Without push extras, Home starts nothing.
        assertNull(nextStarted(Robolectric.buildActivity(HomeActivity.class).create().get()));
        GeoAlertDetailActivity screen = Robolectric.buildActivity(GeoAlertDetailActivity.class, detail).setup().get();
        await(() -> texts(screen.getWindow().getDecorView()).contains("Geofence Violation Alert"));
    }

    @Test
    public void viewTypeFollowsAlertType() {
        List<NotificationObject> items = new ArrayList<>();
        // Types 1 to 11, with every other field zero or empty.
        for (int type = 1; type <= 11; type++) items.add(new NotificationObject(type, type, 0, "", "", "", "", "", 0, 0, 0, new JSONObject()));
        NotificationAdapter adapter = new NotificationAdapter(RuntimeEnvironment.getApplication(), items);
        // The view type by alert type: types 1 and 2 share layout 1, types 7 and 8 share 78, and
        // types 3, 6 and 11 give 0.
        int[] expected = {1, 1, 0, 4, 5, 0, 78, 78, 9, 10, 0};
        for (int i = 0; i < expected.length; i++) assertEquals("type " + (i + 1), expected[i], adapter.getItemViewType(i));
    }

    @Test
    public void detailWithoutGeofenceDrawsNoPolygon() throws Exception {
        rider().login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeoAlertDetailActivity.class).putExtra("alert_id", speed.id);
        GeoAlertDetailActivity detail = Robolectric.buildActivity(GeoAlertDetailActivity.class, intent).setup().get();
        await(() -> ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        assertEquals("Speed Violation Alert", ((TextView) detail.findViewById(R.id.alertType)).getText().toString());
        assertTrue(mapOf(detail).getPolygons().isEmpty());
        assertEquals(5, mapOf(detail).getMarkers().size());
    }

    @Test
    public void detailOfAnAlertWhoseTripHasNoPointsOpens() {
        Rider r = new Rider(10);
        State.Trip trip = r.trip(30, 0);
        State.Alert a = new State.Alert();
        // Built by hand because alert() reads a trip point, and this trip has none.
        a.id = r.st.nextId(); a.typeId = 1; a.imei = r.bike.imei; a.tripId = trip.id; a.time = trip.end; a.lat = -6.1754; a.lng = 106.8272;
        r.st.alerts.add(a);
        r.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeoAlertDetailActivity.class).putExtra("alert_id", a.id);
        GeoAlertDetailActivity detail = Robolectric.buildActivity(GeoAlertDetailActivity.class, intent).setup().get();
        // Waits for the title, since the screen fills it in only after the server answers.
        await(() -> ((TextView) detail.findViewById(R.id.alertType)).getText().length() > 0);
        assertEquals("Speed Violation Alert", ((TextView) detail.findViewById(R.id.alertType)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledAlertRowWithoutAnAddressShowsNoEarlierPlace() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The second alert lies at 0, 0, for which no place name is expected.
        RecyclerView.Adapter adapter = new GeoAlertAdapter(ctx, Arrays.asList(geoAlert(-6.1754, 106.8272), geoAlert(0, 0)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), 0);
        TextView place = holder.itemView.findViewById(R.id.place_name);
        // Binding the same holder twice, as a recycled row is bound, must clear the earlier street
        // name.
        adapter.bindViewHolder(holder, 0);
        assertEquals("Jl. Medan Merdeka", place.getText().toString());
        adapter.bindViewHolder(holder, 1);
        assertEquals("", place.getText().toString());
    }

    static GeoAlertDetailListObject geoAlert(double lat, double lng) {
        return new GeoAlertDetailListObject(1, 1, "Speed", "Beat Budi", "Honda", "Beat", "B 1234 BB", 0, 0, 0, 0,
                new ArrayList<>(Arrays.asList(new LatLng(lat, lng))), new ArrayList<>());
    }

    /** One holder of the notification list bound to each item in turn, as a recycled row is. */
    static List<String> shownInTurn(NotificationObject... items) {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationAdapter adapter = new NotificationAdapter(ctx, Arrays.asList(items));
        // The holder is made for the first item's view type and reused for every item, so only the
        // last binding shows.
        NotificationAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), adapter.getItemViewType(0));
        for (int i = 0; i < items.length; i++) adapter.bindViewHolder(holder, i);
        return texts(holder.itemView);
    }

    static NotificationObject notification(int type, JSONObject detail) {
        // Only type 7 gets the title "Service Update"; every other field is fixed.
        return new NotificationObject(1, type, 0, type == 7 ? "Service Update" : "", "Beat Budi", "Honda", "Beat", "B 1234 BB", 0, 0, 0, detail);
    }

    static JSONObject booking() throws JSONException {
        // A fixed time in epoch milliseconds, with an estimate 90 minutes later.
        return new JSONObject().put("serviceTypeName", "Regular Service").put("branchOutletName", "AHASS Senayan")
                .put("selectedDate", 1700000000000L).put("estimation", 1700000000000L + 90 * 60000L);
    }

    @Test
    public void recycledBookingRowWithAnEmptyDetailShowsNoEarlierBooking() throws Exception {
        // After an empty detail, the service, outlet, date and duration lines of the earlier
        // booking are gone.
        assertEquals(Arrays.asList("Service Update", "Beat Budi", "Honda", "B 1234 BB", "Service booking"),
                shownInTurn(notification(7, booking()), notification(7, new JSONObject())));
    }

    @Test
    public void bookingWithoutASelectedDateShowsItsServiceAndNoDate() throws Exception {
        JSONObject detail = booking();
        // Without selectedDate the service and outlet still show, but neither a date nor a
        // duration does.
        detail.remove("selectedDate");
        assertEquals(Arrays.asList("Service Update", "Beat Budi", "Honda", "B 1234 BB", "Regular Service", "AHASS Senayan", "Service booking"),
                shownInTurn(notification(7, detail)));
    }

    @Test
    public void recycledReminderRowWithAnEmptyParameterShowsNoEarlierOffer() throws Exception {
        JSONObject offer = new JSONObject().put("serviceName", "Servis Berkala 4.000 km").put("parameterMileage", 4000)
                .put("parameterPeriodeDays", 90).put("offerName", "Hemat Servis");
        // After an empty parameter, the reminder shows none of the earlier service, limits or
        // offer.
        assertEquals(Arrays.asList("Maintenance reminder", "Beat Budi", "Honda", "B 1234 BB", "All reminders", "Detail"),
                shownInTurn(notification(10, offer), notification(10, new JSONObject())));
    }
}
