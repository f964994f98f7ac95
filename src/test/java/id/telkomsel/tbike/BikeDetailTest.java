/*
 * Drives the bike detail screens through Robolectric against a test server whose shared State the
 * tests both seed and inspect. Helpers create users and bikes in that state and log in through the
 * app's request queue. They then build activities from the intent extras the bike list passes,
 * with a faked GPS last-known position. Each test works the screen's views, dialogs, menu or map,
 * then checks the screen and the server side: the fields of the State.Bike object, or counts of
 * matching lines in the server log. Tests that add brands, trips or routes put them back in a
 * finally block, so later tests see the seeded data.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import id.telkomsel.tbike.activity.GeoFenceActivity;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.PackageStatusActivity;
import id.telkomsel.tbike.activity.TripHistoryActivity;
import id.telkomsel.tbike.activity.TripHistoryActivity2;
import id.telkomsel.tbike.activity.TripHistoryDetailActivity;
import id.telkomsel.tbike.app.Constant;
import id.telkomsel.tbike.fragment.HomeFragment;
import id.telkomsel.tbike.object.MyTbikeObject;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.Route;
import stubserver.State;

/** Bike detail: header, overview, trips, trip detail, settings, package and delete. */
public class BikeDetailTest extends AppTestBase {
    /**
     * Day-month-year pattern the date inputs are expected to show, e.g. 05-01-2027; the date
     * picker bounds are compared through it too, so the time of day never matters.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * At most one fraction digit and no forced integer digit, e.g. 12.34 gives "12.3"; expected
     * distance texts are built with it before appending " Km".
     */
    static final DecimalFormat KM = new DecimalFormat(".#");

    /**
     * Logs a user in with the password "secret123" that ownBike also gives its users, then waits
     * for the success callback; the error callback does nothing, so a failed login ends as an
     * await timeout, not an exception.
     */
    static void login(String user) {
        Context ctx = RuntimeEnvironment.getApplication();
        // One-element array because a lambda cannot assign a local variable, only change what a
        // final reference points to.
        boolean[] done = {false};
        TbikeRequestQueue.getInstance(ctx).addToRequestQueue(
                new LoginHandler(ctx).authUser(user, "secret123", r -> done[0] = true, e -> { }));
        await(() -> done[0]);
    }

    /** A new user with one bike, logged in. */
    static State.Bike ownBike() {
        // Gives a test its own verified user, named from nextId so each call is unique, owning one
        // bike from addBike. Changing that bike's settings, name or package then leaves the seeded
        // bikes as other tests expect them.
        State st = server.state();
        State.User u = new State.User();
        u.id = st.newUserId();
        u.username = "rider" + st.nextId();
        u.password = "secret123";
        u.verified = true;
        // Synchronized on the state object, as is every change these tests make to the state's
        // maps and lists.
        synchronized (st) { st.users.put(u.username, u); }
        State.Bike b = addBike(u.username);
        login(u.username);
        return b;
    }

    /**
     * Builds a bike with the fixed values other tests assert: mileage 300, STNK date 2027-01-05,
     * speed limit 60, speed alert off, package and engine lock 1. Plate and IMEI embed the id so
     * each bike's are unique, e.g. id 5012 gives plate B5012XY.
     */
    static State.Bike addBike(String owner) {
        State st = server.state();
        State.Bike b = new State.Bike();
        b.id = st.nextId();
        b.owner = owner;
        b.name = "Scoopy Biru";
        b.brandId = 1;
        b.modelId = 13;
        b.plate = "B" + b.id + "XY";
        b.year = "2022";
        b.mileage = 300;
        b.stnkExpired = "2027-01-05";
        b.imei = "TEST" + b.id;   // no tracker
        // Chained assignment: both packageId and engineLock become 1.
        b.packageId = b.engineLock = 1;
        b.speedLimit = 60;
        b.speedAlert = 0;
        synchronized (st) { st.bikes.put(b.id, b); }
        return b;
    }

    /** Opens the detail screen with the extras My bikes gives it, the phone being at -6.2, 106.8. */
    static TripHistoryActivity2 open(State.Bike b, double lat, double lng) {
        return start(TripHistoryActivity2.class, detail(TripHistoryActivity2.class, b, lat, lng));
    }

    /**
     * Grants fine location before the activity exists, so the screen may read the position that
     * start fakes. The bike's position comes from the caller rather than the state, which lets a
     * test pass 0, 0 for a bike with no fix. The brand extra is looked up by name from the state,
     * as the detail screen is given names, not ids.
     */
    static Intent detail(Class<? extends Activity> type, State.Bike b, double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("bike_id", b.id).putExtra("bike_lat", lat)
                .putExtra("bike_lng", lng).putExtra("bike_name", b.name).putExtra("bike_brand", server.state().brandName(b))
                .putExtra("bike_number", b.plate).putExtra("bike_status", b.engineStatus).putExtra("bike_on_off", b.engineLock);
    }

    /**
     * Builds the activity without creating it and sets the GPS last known location on its
     * LocationManager shadow. Only then does setup run the lifecycle, so the position is already
     * there when the screen first asks for it.
     */
    static <T extends Activity> T start(Class<T> type, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(type, i);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return c.setup().get();
    }

    /**
     * The map arrives through a callback, so it is caught in an array and waited for; the fragment
     * is found by the R.id.map id in the activity's own fragment manager.
     */
    static GoogleMap mapOf(FragmentActivity a) {
        GoogleMap[] m = {null};
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(x -> m[0] = x);
        await(() -> m[0] != null);
        return m[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView trips(Activity a) {
        return a.findViewById(R.id.recycler_trip_history);
    }

    /** Waits for the trip list's answer (the loading row hides) and lays the rows out. */
    static void loaded(Activity a) {
        // The loading container turning GONE marks the list answer as handled; the 100 ms idle
        // lets the RecyclerView lay out its rows so findViewByPosition can find them.
        await(() -> a.findViewById(R.id.containerLoading).getVisibility() == View.GONE);
        idleFor(100);
    }

    static View row(RecyclerView rv, int position, int id) {
        // findViewByPosition gives null for a row that is not laid out, which makes this throw, so
        // callers run loaded first.
        return rv.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running the tasks posted or delayed within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static long requests(String path) {
        // The server log is shared by all tests, so callers take a count before an action and
        // compare it after, rather than checking for an absolute number.
        return server.log().stream().filter(l -> l.contains(path)).count();
    }

    /** Picks a date in the trip tab's start (or end) date picker and accepts it. */
    static void pickDate(Activity a, int input, Calendar day) {
        // Clicking the input opens a DatePickerDialog, taken as the latest dialog. updateDate
        // moves its picker, and the positive button hands the date to the screen's listener; the
        // final idle runs the work that triggers.
        a.findViewById(input).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String hhmm(Calendar c) {
        // Zero-padded 24-hour time, e.g. 9:05 in the morning gives "09:05", the form the
        // start-time labels are compared in.
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    static Calendar daysAgo(int days) {
        // Keeps the current time of day and moves only the date, so daysAgo(0) is now and
        // daysAgo(1) is this time yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    static void tap(RecyclerView rv, int position) {
        // Sends a down then an up event, 50 ms apart, at the row's centre in the RecyclerView's
        // coordinates. Handling that works from touch events is reached this way, whereas
        // performClick on the row sends no touch events at all.
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static boolean onMap(GoogleMap map, int bikeId) {
        // Only markers tagged with a MyTbikeObject count, so a marker with any other tag never
        // matches a bike id.
        return map.getMarkers().stream().anyMatch(m -> m.getTag() instanceof MyTbikeObject && ((MyTbikeObject) m.getTag()).bike_id == bikeId);
    }

    @Test
    public void headerShowsTheBikeAndWhereItIs() throws Exception {
        // The seeded user budi and bike 101: the name, brand and plate expected below are that
        // bike's seeded values.
        login("budi");
        State.Bike b = server.state().bikes.get(101);
        double[] p = server.state().position(b);
        TripHistoryActivity2 a = open(b, p[0], p[1]);
        GoogleMap map = mapOf(a);
        // The wait ends once two markers are on the map; one of them is checked below to sit at
        // the bike's position.
        await(() -> map.getMarkers().size() == 2);
        showScreen(a, "bike_detail");
        // The four header fields are joined with | so one assertion reports them all when any
        // differs.
        assertEquals("Beat Merah|Honda|B3456KZT|" + a.getString(R.string.active), text(a, R.id.vehicle_name) + "|"
                + text(a, R.id.vehicle_brand) + "|" + text(a, R.id.vehicle_number) + "|" + text(a, R.id.status));
        // streetAndCity gives the address text expected for a position, the same form the trip
        // detail test uses for its start location.
        assertEquals(streetAndCity(p[0], p[1]), text(a, R.id.text_location));
        assertEquals("Unlock", text(a, R.id.engine_lock_label));
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == p[0] && m.getPosition().longitude == p[1]));
        // a bike without a position (0,0, open sea) has no address
        assertEquals(a.getString(R.string.unknown_location), text(open(b, 0, 0), R.id.text_location));
    }

    @Test
    public void theOtherDetailScreenShowsTheBikeOnItsMap() throws Exception {
        login("budi");
        State.Bike b = server.state().bikes.get(101);
        double[] p = server.state().position(b);
        TripHistoryActivity a = start(TripHistoryActivity.class, detail(TripHistoryActivity.class, b, p[0], p[1]));
        GoogleMap map = mapOf(a);
        await(() -> map.getMarkers().size() == 2);
        assertEquals(streetAndCity(p[0], p[1]), text(a, R.id.text_location));
    }

    @Test
    public void overviewShowsTheBikeAndSavesAnEdit() throws Exception {
        // An own bike, so saving the edited name and model changes only this test's data.
        State.Bike b = ownBike();
        TripHistoryActivity2 a = open(b, -6.25, 106.85);
        // The wait checks the field exists before reading it, as findViewById gives null until the
        // tab's view is in place, and then waits for the server's name to arrive.
        a.findViewById(R.id.tab_bike).performClick();
        await(() -> a.findViewById(R.id.input_vehicle_name) != null && text(a, R.id.input_vehicle_name).equals("Scoopy Biru"));
        // Gives the spinners time to fill and select the bike's brand and model before they are
        // read.
        idleFor(300);
        Spinner brand = a.findViewById(R.id.vehicle_brand_spinner), model = a.findViewById(R.id.vehicle_type_spinner);
        assertEquals("Honda", brand.getSelectedItem());
        assertEquals("Scoopy", model.getSelectedItem());
        assertEquals("300", text(a, R.id.input_current_mill));
        assertEquals("2027-01-05", text(a, R.id.input_stnk));
        showScreen(a, "bike_overview");

        ((EditText) a.findViewById(R.id.input_vehicle_name)).setText("Scoopy Kencang");
        // Position 3 of the model list is expected to be model id 14, checked on the server object
        // below.
        model.setSelection(3);
        idleFor(100);
        a.findViewById(R.id.save_button).performClick();
        // The data_saved toast marks the save answer; b is the server's own object, so its fields
        // show what was stored.
        await(() -> a.getString(R.string.data_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Scoopy Kencang", b.name);
        assertEquals(14, b.modelId);

        // A missing field is refused on the screen; nothing is sent.
        long updates = requests("bike_overview/update");
        ((EditText) a.findViewById(R.id.input_license_plate)).setText("");
        a.findViewById(R.id.save_button).performClick();
        idleFor(100);
        // The empty plate is refused with the field_required error on the EditText. The count of
        // update requests and the plate on the server both stay as they were.
        assertEquals(a.getString(R.string.error_field_required), ((EditText) a.findViewById(R.id.input_license_plate)).getError().toString());
        assertEquals(updates, requests("bike_overview/update"));
        assertEquals("B" + b.id + "XY", b.plate);
    }

    @Test
    public void tripsTabListsTheTripsOfTheChosenDays() throws Exception {
        login("budi");
        State.Bike b = server.state().bikes.get(101);
        TripHistoryActivity2 a = open(b, -6.2, 106.8);
        loaded(a);
        // The default range is yesterday to today.
        assertEquals(DAY.format(daysAgo(1).getTime()), text(a, R.id.input_start_date));
        assertEquals(DAY.format(daysAgo(0).getTime()), text(a, R.id.input_end_date));
        // Newest first; today's trip of 45 minutes ago is in (the end date counts for its whole day).
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(server.state().trips.get(1001).start);
        // Row 0 must be trip 1001, the newest, compared by its start hour and minute.
        assertEquals(hhmm(start), ((TextView) row(trips(a), 0, R.id.start_time)).getText().toString());
        // Five trips fall in the default two-day range.
        assertEquals(5, trips(a).getAdapter().getItemCount());

        // From 20 to 5 days ago: only the trip of 10 days ago.
        pickDate(a, R.id.input_start_date, daysAgo(20));
        // Each date change sends a new list request, so loaded is awaited after both picks.
        loaded(a);
        pickDate(a, R.id.input_end_date, daysAgo(5));
        loaded(a);
        assertEquals(DAY.format(daysAgo(5).getTime()), text(a, R.id.input_end_date));
        assertEquals(1, trips(a).getAdapter().getItemCount());
        // The only trip left is 1008; its distance text is built with KM as the row is expected to
        // show it.
        assertEquals(KM.format(server.state().trips.get(1008).km) + " Km", ((TextView) row(trips(a), 0, R.id.distance)).getText().toString());
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheLast() throws Exception {
        login("budi");
        TripHistoryActivity2 a = open(server.state().bikes.get(101), -6.2, 106.8);
        loaded(a);
        pickDate(a, R.id.input_start_date, daysAgo(20));   // 8 trips: pages of 5 and 3
        loaded(a);
        // maxPageCount and pageWorking are static fields of the activity, read directly: 8 trips
        // in pages of 5 need 2 pages, ceil(8 / 5).
        assertEquals(2, TripHistoryActivity2.maxPageCount);
        assertEquals(5, trips(a).getAdapter().getItemCount());
        NestedScrollView scroll = a.findViewById(R.id.nsScroll);
        long before = requests("trip_list");
        // Three scrolls to the bottom although only one more page exists, so the request count
        // below proves that scrolling past the last page sends nothing.
        for (int i = 0; i < 3; i++) {
            idleFor(100);
            // Scrolls by the height of the scroll view's only child, which puts the view at its
            // bottom.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            // What the next frame does after a scroll (Robolectric draws no frames).
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            // pageWorking false means no page load is in progress, whether one was started or not.
            await(() -> !TripHistoryActivity2.pageWorking);
        }
        assertEquals(8, trips(a).getAdapter().getItemCount());
        // Exactly one more trip_list request, for page 2; the other two scrolls send none.
        assertEquals(before + 1, requests("trip_list"));
    }

    @Test
    public void datePickersReachBackThreeMonthsAtMost() throws Exception {
        login("budi");
        TripHistoryActivity2 a = open(server.state().bikes.get(101), -6.2, 106.8);
        loaded(a);
        a.findViewById(R.id.input_start_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar min = Calendar.getInstance();
        min.add(Calendar.MONTH, -3);
        // The earliest allowed date is today less three months, compared by day only; the latest
        // is today.
        assertEquals(DAY.format(min.getTime()), DAY.format(d.getDatePicker().getMinDate()));
        assertEquals(DAY.format(new java.util.Date()), DAY.format(d.getDatePicker().getMaxDate()));
        // A date just over three months back is refused; one just within is taken.
        long lists = requests("trip_list");
        // Ten days before the earliest allowed date.
        min.add(Calendar.DAY_OF_MONTH, -10);
        // Calls the listener directly because the picker itself would clamp the date to its
        // minimum, so this checks the screen's own limit.
        shadowOf(d).getOnDateSetListenerCallback().onDateSet(d.getDatePicker(), min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
        assertEquals("Maksimal 3 bulan sebelumnya", ShadowToast.getTextOfLatestToast());
        // The refused date leaves the start date at its default, yesterday.
        assertEquals(DAY.format(daysAgo(1).getTime()), text(a, R.id.input_start_date));
        // Plus 11 days puts the date one day inside the three-month limit.
        min.add(Calendar.DAY_OF_MONTH, 11);
        shadowOf(d).getOnDateSetListenerCallback().onDateSet(d.getDatePicker(), min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
        assertEquals(DAY.format(min.getTime()), text(a, R.id.input_start_date));
        // Accepting the date sends exactly one more list request.
        await(() -> requests("trip_list") == lists + 1);
    }

    @Test
    public void aTripOpensItsRouteTimesSpeedsAndAlerts() throws Exception {
        login("budi");
        TripHistoryActivity2 a = open(server.state().bikes.get(101), -6.2, 106.8);
        loaded(a);
        // The clicker view of row 0, trip 1001, starts the detail screen; nextStarted reads the
        // intent without running the activity.
        row(trips(a), 0, R.id.clicker).performClick();
        Intent next = nextStarted(a);
        assertEquals(TripHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, next.getIntExtra("trip_id", 0));

        // The detail screen is started by hand from that intent, on the same faked position.
        TripHistoryDetailActivity d = start(TripHistoryDetailActivity.class, next);
        RecyclerView alerts = d.findViewById(R.id.recycler);
        // Waits for both the trip header and the alert list, as either may arrive first.
        await(() -> !text(d, R.id.vehicle_name).isEmpty() && alerts.getAdapter().getItemCount() > 0);
        idleFor(100);
        showScreen(d, "trip_detail");
        State.Trip t = server.state().trips.get(1001);
        Calendar s = Calendar.getInstance();
        s.setTimeInMillis(t.start);
        assertEquals("B3456KZT", text(d, R.id.vehicle_number));
        assertEquals(hhmm(s), text(d, R.id.start_time));
        assertEquals(streetAndCity(t.points.get(0).lat, t.points.get(0).lng), text(d, R.id.start_location));
        assertEquals(KM.format(t.km) + " Km", text(d, R.id.distance));
        // Trip 1001's duration, shown as zero-padded hours and minutes.
        assertEquals("00 h 25 m", text(d, R.id.duration));
        assertEquals(t.avgSpeed + " Km/h", text(d, R.id.avg_speed));
        // The expected max-speed text has two spaces before Km/h.
        assertEquals(t.maxSpeed + "  Km/h", text(d, R.id.max_speed));
        GoogleMap map = mapOf(d);
        // The route polyline has one point for each trip point, and the map holds two markers.
        assertEquals(t.points.size(), map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());
        assertEquals("Speed", ((TextView) row(alerts, 0, R.id.description)).getText().toString());
    }

    @Test
    public void overviewAsksForAModelWhenTheBrandHasNone() throws Exception {
        // Adds a brand with an empty models array to the server state, and removes it in finally
        // so other tests see only the seeded brands.
        State.Bike b = ownBike();
        JsonObject viar = new JsonObject();
        viar.addProperty("id", 9);
        viar.addProperty("name", "Viar");
        viar.add("models", new JsonArray());
        synchronized (server.state()) { server.state().brands.add(viar); }
        try {
            TripHistoryActivity2 a = open(b, -6.25, 106.85);
            a.findViewById(R.id.tab_bike).performClick();
            await(() -> a.findViewById(R.id.input_vehicle_name) != null && text(a, R.id.input_vehicle_name).equals("Scoopy Biru"));
            idleFor(300);
            ((Spinner) a.findViewById(R.id.vehicle_brand_spinner)).setSelection(5);
            idleFor(100);
            long updates = requests("bike_overview/update");
            a.findViewById(R.id.save_button).performClick();
            idleFor(100);
            // The save is refused with the theres_no_type toast, and no update request is sent.
            assertEquals(a.getString(R.string.theres_no_type), ShadowToast.getTextOfLatestToast());
            assertEquals(updates, requests("bike_overview/update"));
        } finally {
            synchronized (server.state()) { server.state().brands.remove(viar); }
        }
    }

    @Test
    public void settingsThatFailToLoadOfferToTryAgain() throws Exception {
        State.Bike b = ownBike();
        TripHistoryActivity2 a = open(b, -6.25, 106.85);
        String path = "/tbike/mobile_misc/bike_setting";
        long loads = requests(path);
        // replaceRoute returns the handler it replaced, which finally puts back. The replacement
        // throws on every call, so loading the settings fails.
        Route original = replaceRoute(path, c -> { throw new IllegalStateException("server down"); });
        try {
            a.findViewById(R.id.tab_settings).performClick();
            // Waits for an AlertDialog to be showing, then idles so any pending dialog work
            // finishes.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            idleFor(500);
            // Exactly one load attempt reached the server.
            assertEquals(loads + 1, requests(path));
            // No progress dialog is left showing after the failure, and the alert's text holds
            // connection_problem_try.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.connection_problem_try)));
        } finally {
            server.register(path, original);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With the route restored, the positive button retries the load, and the label shows 60,
        // the limit addBike set.
        await(() -> text(a, R.id.label_speed_limit).startsWith("60"));
    }

    @Test
    public void aTripEndingWhereNoAddressIsKnownShowsAnUnknownLocation() throws Exception {
        State.Bike b = ownBike();
        State st = server.state();
        State.Trip t = new State.Trip();
        t.id = st.nextId();
        t.imei = b.imei;
        // Ends 600,000 ms (10 minutes) before server time and lasts 1,500,000 ms (25 minutes).
        t.end = st.now() - 600000;
        t.start = t.end - 1500000;
        t.km = 20;
        for (double[] at : new double[][]{{-6.2, 106.8}, {0.5, 0.5}}) { // from Jakarta out to sea
            State.Point p = new State.Point();
            p.lat = at[0];
            p.lng = at[1];
            // Both points carry the start time; only their positions matter here.
            p.time = t.start;
            t.points.add(p);
        }
        // Removed in finally so the added trip is not in other tests' lists.
        synchronized (st) { st.trips.put(t.id, t); }
        try {
            TripHistoryDetailActivity d = start(TripHistoryDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TripHistoryDetailActivity.class).putExtra("trip_id", t.id));
            // A non-empty vehicle name marks the trip answer as shown on screen.
            await(() -> !text(d, R.id.vehicle_name).isEmpty());
            assertEquals(streetAndCity(-6.2, 106.8), text(d, R.id.start_location));
            assertEquals(d.getString(R.string.unknown_location), text(d, R.id.end_location));
        } finally {
            synchronized (st) { st.trips.remove(t.id); }
        }
    }

    @Test
    public void settingsShowTheServersValuesAndSaveEachChange() throws Exception {
        State.Bike b = ownBike();
        b.packageId = 2;            // Standard: engine on/off and speed limit
        b.packageActive = true;     // paid, in test code only
        TripHistoryActivity2 a = open(b, -6.25, 106.85);
        a.findViewById(R.id.tab_settings).performClick();
        // The label starting with 60 marks the settings answer as shown; the wait checks the label
        // exists first.
        await(() -> a.findViewById(R.id.label_speed_limit) != null && text(a, R.id.label_speed_limit).startsWith("60"));
        CompoundButton engine = a.findViewById(R.id.switch_engine), tamper = a.findViewById(R.id.switch_temperature),
                speed = a.findViewById(R.id.switch_speed), geofence = a.findViewById(R.id.switch_geofence);
        // The switches start from the server's values: engine, tamper and geofence on, speed alert
        // off.
        assertTrue(engine.isChecked() && tamper.isChecked() && geofence.isChecked());
        assertFalse(speed.isChecked());
        assertEquals("Unlock", text(a, R.id.engine_lock_label));
        showScreen(a, "bike_settings");

        // Each click flips one switch, and the wait checks that the server's field changed: speed
        // alert 0 to 1, then tamper and geofence alerts to 0.
        speed.performClick();
        await(() -> b.speedAlert == 1);
        tamper.performClick();
        await(() -> b.tamperAlert == 0);
        geofence.performClick();
        await(() -> b.geofenceAlert == 0);
        // Turning the engine switch off sets engine status 0 on the server, and the labels then
        // read engine_status_off and Lock.
        engine.performClick();
        await(() -> b.engineStatus == 0 && text(a, R.id.engine_status).equals(a.getString(R.string.engine_status_off)));
        assertEquals("Lock", text(a, R.id.engine_lock_label));

        SeekBar limit = a.findViewById(R.id.seek_speed_limit);
        // setProgress alone sends nothing; the stop-tracking callback does, so it is called by
        // hand. Progress 29 is refused with a toast, while 30 is saved as a limit of 30.
        limit.setProgress(29);
        shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        assertEquals("Speed limit cannot less than 30Km/h", ShadowToast.getTextOfLatestToast());
        limit.setProgress(30);
        shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        await(() -> b.speedLimit == 30);

        // Both buttons start screens that carry this bike's id.
        a.findViewById(R.id.geofence_button).performClick();
        Intent next = nextStarted(a);
        assertEquals(GeoFenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.id, next.getIntExtra("bike_id", 0));
        a.findViewById(R.id.button_package).performClick();
        next = nextStarted(a);
        assertEquals(PackageStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.id, next.getIntExtra("bike_id", 0));
    }

    @Test
    public void packageScreenShowsPackagesAndBuyingStaysUnpaid() throws Exception {
        State.Bike b = ownBike();
        // Building Home fills Constant.packagesBikes, a static list; the wait makes sure this bike
        // is in it before the package screen opens.
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> Constant.packagesBikes != null && Constant.packagesBikes.stream().anyMatch(s -> s.getBikeId() == b.id));
        TripHistoryActivity2 a = open(b, -6.25, 106.85);
        a.findViewById(R.id.tab_settings).performClick();
        idleFor(100);
        a.findViewById(R.id.button_package).performClick();
        PackageStatusActivity p = start(PackageStatusActivity.class, nextStarted(a));
        RecyclerView list = p.findViewById(R.id.list_package);
        // Four packages are listed.
        await(() -> list.getAdapter().getItemCount() == 4);
        idleFor(100);
        showScreen(p, "package_status");
        // addBike gives package 1, shown as the current Basic package at Rp. 25.000.
        assertEquals("Basic", text(p, R.id.current_package_title));
        assertEquals("Rp. 25.000", text(p, R.id.current_package_price));
        assertEquals("Standar", ((TextView) row(list, 1, R.id.current_package_title)).getText());

        // A touch tap on row 1 tries to buy it. No payment comes, so a dialog with "Payment not
        // completed" shows and the bike's package stays inactive.
        tap(list, 1);
        idleFor(200);
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).toString().contains("Payment not completed")));
        assertFalse(b.packageActive);
        // The server log line records the attempted purchase of package 2 for this bike.
        assertTrue(server.log().contains("PURCHASE of package 2 for bike " + b.id + " (standard_monthly): no payment received"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheBike() throws Exception {
        // A second bike for the same owner, to check Home's map still shows it after the first one
        // is deleted.
        State.Bike b = ownBike(), other = addBike(b.owner);
        TripHistoryActivity2 a = open(b, -6.25, 106.85);
        shadowOf(a).clickMenuItem(R.id.action_delete_bike);
        // The negative button dismisses the dialog and the bike stays on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        idleFor(100);
        assertTrue(server.state().bikes.containsKey(b.id));
        shadowOf(a).clickMenuItem(R.id.action_delete_bike);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The screen finishes once the delete answer arrives.
        await(() -> a.isFinishing());
        assertFalse(server.state().bikes.containsKey(b.id));
        Intent home = nextStarted(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from the intent the detail screen started.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        await(() -> h.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment && f.getView() != null));
        // The await above makes sure a HomeFragment exists, so findFirst has a value.
        HomeFragment f = (HomeFragment) h.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof HomeFragment).findFirst().get();
        GoogleMap[] map = {null};
        ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(x -> map[0] = x);
        // Waits for the remaining bike's marker, then checks the deleted bike has none.
        await(() -> map[0] != null && onMap(map[0], other.id));
        assertFalse(onMap(map[0], b.id));
    }
}
