/*
 * Runs the My bikes tab of HomeActivity and the screens it starts (trip detail, circle add and
 * track, add bike, barcode scan, IMEI code) end to end against the stub server that AppTestBase
 * holds. Each test writes its own users and bikes straight into server.state(), logs in through
 * the app's LoginHandler and opens activities with open(), which records every controller in
 * opened. cleanUp closes those controllers and deletes the bikes owned by the test's users.
 * Helpers read views by id, and await polls until asynchronous answers arrive. idle() drains the
 * main looper so that the effects of a click are in place before the assertions read them.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import id.telkomsel.tbike.activity.AddBikeActivity;
import id.telkomsel.tbike.activity.AddMyCircleActivity;
import id.telkomsel.tbike.activity.BarcodeScannerActivity;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.MyImeiCodeActivity;
import id.telkomsel.tbike.activity.TrackMyCircleActivity;
import id.telkomsel.tbike.activity.TripHistoryActivity2;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.app.SettingsHandler;
import id.telkomsel.tbike.fragment.MyBikeFragment;
import id.telkomsel.tbike.interfaces.HomeMyTbikeInterface;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubgeo.Gazetteer;
import stubserver.State;

/** My bikes tab (MyBikeFragment in HomeActivity) and the screens it opens, against the stub server. */
public class MyBikesTest extends AppTestBase {
    /**
     * Static, so the count carries over across test instances in one JVM; JUnit makes a new
     * instance for each test method, which resets the two lists below but not this.
     */
    private static int seq;
    /**
     * Users made by this test through newUser; cleanUp uses their usernames to find their bikes.
     * The user entries themselves stay in the server's map.
     */
    private final List<State.User> users = new ArrayList<>();
    /**
     * Every controller opened through open() or added by hand, so cleanUp can take each one down
     * after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void cleanUp() {
        // Pauses, stops and destroys in that order. A test that destroys a controller itself
        // removes it from the list first, as aLocationUpdateAfterLeavingHomeIsLeftAlone does.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Holds the state's monitor, like every other edit of server data here, while it removes
        // every bike whose owner is one of this test's users, including bikes the app registered
        // for them.
        synchronized (server.state()) { for (State.User u : users) server.state().bikes.values().removeIf(b -> b.owner.equals(u.username)); }
    }

    // ---- set-up: own users and bikes in the server's data, login through the app ----

    State.User newUser() {
        State st = server.state();
        State.User u = new State.User();
        u.id = st.newUserId();
        // The counter is followed by nanoTime modulo 100000 as a second part, e.g. seq 3 at a
        // nanoTime ending in 12345 gives "mybikes3_12345".
        u.username = "mybikes" + (++seq) + "_" + (System.nanoTime() % 100000);
        u.password = "secret123";
        u.fullName = "Rider " + seq;
        // The phone number is unique through the server's id sequence: nextId 42 gives
        // "85791000042". addMemberByUsernameOrPhone later searches with a leading "0" added.
        u.phone = "8579" + (1000000 + st.nextId());
        u.verified = u.emailVerified = true;
        // Users are keyed by username, the same key login() sends.
        st.users.put(u.username, u);
        users.add(u);
        return u;
    }

    /** The distinct places marked on a row's map (a reloaded list draws its rows again). */
    static long places(View row) {
        // The row's map view is read through mapOf. Positions are deduplicated before counting
        // because redrawn rows add their markers again at the same spots.
        return mapOf(row.findViewById(R.id.map)).getMarkers().stream().map(Marker::getPosition).distinct().count();
    }

    /**
     * Static so tests and helpers can add bikes at any point, including after a list has loaded,
     * as the pull-to-refresh test does.
     */
    static State.Bike newBike(State.User owner, String name, String plate, String imei) {
        State st = server.state();
        State.Bike b = new State.Bike();
        b.id = st.nextId(); b.owner = owner.username; b.name = name; b.plate = plate; b.imei = imei;
        // Fixed brand, model and package ids; the row assertions expect "Honda" for this brand id.
        b.brandId = 1; b.modelId = 1; b.packageId = 2; b.createdAt = st.now();
        b.packageActive = true; // a paid package (Standard, with engine on/off) opens the My bikes tab
        // Keyed by the new id. The bike appears in the next list the app requests, not in lists
        // already drawn.
        st.bikes.put(b.id, b);
        return b;
    }

    /** A tracker of the server's data that no bike uses (with recorded trips if asked). */
    static String freeTracker(boolean withTrips) {
        // Walks the trackers in the map's iteration order and takes the first one whose IMEI no
        // bike uses. When withTrips is set, the tracker must also have at least one recorded trip.
        for (State.Tracker t : server.state().trackers.values())
            if (server.state().bikeByImei(t.imei) == null && (!withTrips || !t.trips.isEmpty())) return t.imei;
        // Reached when every tracker is taken, or when none of the free ones has trips.
        throw new AssertionError("no free tracker");
    }

    static void login(State.User u) {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the app's own login request on the app's queue with callbacks that do nothing; the
        // outcome is read from the session instead.
        TbikeRequestQueue.getInstance(app).addToRequestQueue(new LoginHandler(app).authUser(u.username, u.password, r -> { }, e -> { }));
        // Polls until SessionHandler reports a session; there is no check of which user it belongs
        // to.
        await(() -> new SessionHandler(app).isLoggedIn());
    }

    /** Grants location and phone state and puts this context's device at -6.2, 106.8 (Jakarta). */
    static void here(Context ctx) {
        // Grants are made on the application, so they hold for every activity created afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(-6.2);
        loc.setLongitude(106.8);
        // The bike-list test works out the expected distance from the same -6.2, 106.8.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // myImeiShowsTheServersImeiAsTextAndQrCode expects Home to report this device id as the
        // user's deviceImei.
        tm.setDeviceId("356938035643809");
        tm.setSubscriberId("510101234567890");
    }

    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // buildActivity only constructs the activity, so here() can prepare its location and
        // telephony services before setup() runs its lifecycle.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        here(c.get());
        // Recorded before setup() so cleanUp sees the controller.
        opened.add(c);
        return c.setup();
    }

    /** Logs in, opens Home and taps the My bikes tab once it has loaded its lists. */
    ActivityController<HomeActivity> openMyBikes(State.User u) {
        login(u);
        // Greetings are switched off before Home is created.
        new SettingsHandler(RuntimeEnvironment.getApplication()).setGreetings(false);
        ActivityController<HomeActivity> c = open(HomeActivity.class, null);
        // The fragment view must exist, and both counters must show their limits ("/5" and "/20"),
        // before the tab is tapped.
        await(() -> tab(c.get()) != null && text(tab(c.get()), R.id.bike_installed).contains("/5")
                && text(tab(c.get()), R.id.added_to_circle).contains("/20"));
        // The tab asks for the bike list again. Its rows are tapped and read only once that answer has
        // filled them: an answer that came later would put back the states it was sent with.
        RequestQueue queue = requestQueue();
        // A one-element array lets the listener lambda increase the count.
        int[] lists = {0};
        // Only requests that finish after this listener is added are counted, so the list loaded
        // during Home's start does not satisfy the wait.
        RequestQueue.RequestFinishedListener<Object> listed = r -> { if (r.getUrl().endsWith("/mobile_mytbike/list")) lists[0]++; };
        queue.addRequestFinishedListener(listed);
        ((View) ((TabLayout) c.get().findViewById(R.id.tabs)).getTabAt(1).getCustomView().getParent()).performClick();
        await(() -> lists[0] > 0);
        // The listener is removed so it does not outlive this call on the shared queue.
        queue.removeRequestFinishedListener(listed);
        // Runs UI work the list answer posted, so the rows hold their final states.
        idle();
        assertEquals(1, ((ViewPager) c.get().findViewById(R.id.viewpager)).getCurrentItem());
        return c;
    }

    /**
     * Returns null until the pager has created MyBikeFragment and its view, which openMyBikes
     * waits for.
     */
    static View tab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof MyBikeFragment) return f.getView();
        return null;
    }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so only rows currently
     * attached can be reached.
     */
    static View row(View tab, int list, int i) { return ((RecyclerView) tab.findViewById(list)).getChildAt(i); }

    static int rows(View tab, int list) { return ((RecyclerView) tab.findViewById(list)).getChildCount(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static View decor(Activity a) { return a.getWindow().getDecorView(); }

    /**
     * Runs every task queued on the main looper up to the current clock, without moving the clock
     * forward.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void click(View v, int id) { v.findViewById(id).performClick(); idle(); }

    static void type(Activity a, int id, String value) { ((EditText) a.findViewById(id)).setText(value); }

    /**
     * The most recently created dialog, whether or not it is still showing.
     */
    static View dialog() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }

    /** Waits for the server's answer in a message dialog and returns its texts. */
    static List<String> message() {
        // Only an AlertDialog that is showing counts, so the app's own confirm dialogs, reached
        // through R.id.positive_button, do not end the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return texts(dialog());
    }

    /**
     * Assumes the latest dialog is an AlertDialog, as message() has just checked.
     */
    static void ok() { ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick(); idle(); }

    static GoogleMap mapOf(MapView view) {
        GoogleMap[] m = new GoogleMap[1];
        // The map may come later through the callback, hence the holder array and the wait.
        view.getMapAsync(g -> m[0] = g);
        await(() -> m[0] != null);
        return m[0];
    }

    /** Where the bike's last trip ended, as the geocoder stand-in names it. */
    static String lastPlace(State.Bike b) {
        // Uses the last point of the server's last trip for the bike; this fails on a bike without
        // trips.
        List<State.Point> points = server.state().lastTrip(b).points;
        State.Point end = points.get(points.size() - 1);
        return streetAndCity(end.lat, end.lng);
    }

    /** Pulls the list down by a finger drag, as a user refreshes. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Every event shares one timestamp.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Fifteen moves from y 120 to 680 in steps of 40 (700 is not reached, since 720 is past
        // the bound), then a release at 700: a drag of 600 px downward from the touch-down at 100.
        for (int y = 120; y <= 700; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        // The layout has to report refreshing after the release; otherwise the drag fell short of
        // its trigger distance.
        assertTrue(swipe.isRefreshing());
        // The library tells its listener when the spinner's view animation ends; views are not
        // animated here, so that call is made for it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // ---- jobs ----

    @Test
    public void bikeListShowsEachBikeWithMapAndDistanceAndRefreshesOnPull() throws Exception {
        State.User u = newUser();
        // The tracker needs trips so that the row has a last place and a distance.
        State.Bike bike = newBike(u, "Beat Merah", "B1111AA", freeTracker(true));
        ActivityController<HomeActivity> home = openMyBikes(u);
        View tab = tab(home.get()), row = row(tab, R.id.recycler_my_bike, 0);
        assertEquals("Bikes installed : 1/5", text(tab, R.id.bike_installed));
        List<State.Point> trip = server.state().lastTrip(bike).points;
        float[] m = new float[1];
        Location.distanceBetween(-6.2, 106.8, trip.get(trip.size() - 1).lat, trip.get(trip.size() - 1).lng, m);
        // Distance in km with at most one decimal and no leading zero: 3456 m gives 3.456,
        // formatted "3.5", while 450 m gives ".5".
        String km = new DecimalFormat(".#").format(m[0] / 1000);
        // The distance text is filled in later than the rest of the row, so the test waits for it
        // before comparing all texts.
        await(() -> text(row, R.id.distance).startsWith(km + " Km"));
        // The row's texts, in view order.
        assertEquals(List.of("Lock", "Beat Merah", "Honda", "B1111AA", "Active", "Detail", km + " Km away", lastPlace(bike),
                km + " Km from your current location"), texts(row));
        assertEquals(2, places(row)); // device and bike
        showScreen(home.get(), "mybikes_list");

        click(row, R.id.button_detail);
        // nextStarted gives the intent the tap started; the activity is then built from it by
        // hand.
        Intent detail = nextStarted(home.get());
        assertEquals(TripHistoryActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(bike.id, detail.getIntExtra("bike_id", 0));
        TripHistoryActivity2 d = open(TripHistoryActivity2.class, detail).get();
        await(() -> texts(decor(d)).containsAll(List.of("Bike Detail", "Beat Merah", "B1111AA")));

        // Added on the server after the list loaded and without a tracker, so only a refresh can
        // show it.
        newBike(u, "Vario Biru", "B2222BB", null);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe);
        pull(swipe);
        // Waits both for the second row and for the spinner to stop, so the counter read next is
        // the refreshed one.
        await(() -> rows(tab, R.id.recycler_my_bike) == 2 && !swipe.isRefreshing());
        assertEquals("Bikes installed : 2/5", text(tab, R.id.bike_installed));
        assertEquals("Vario Biru", text(row(tab, R.id.recycler_my_bike, 1), R.id.vehicle_name));
    }

    @Test
    public void engineSwitchAsksFirstThenSwitchesOnTheServer() throws Exception {
        State.User u = newUser();
        State.Bike bike = newBike(u, "Beat Merah", "B3333CC", null);
        View tab = tab(openMyBikes(u).get());
        // With engineLock at 0 the switch offers "Lock".
        assertEquals("Lock", text(row(tab, R.id.recycler_my_bike, 0), R.id.label_engine_lock));

        click(row(tab, R.id.recycler_my_bike, 0), R.id.icon);
        // The confirm dialog names the bike and its plate; the NO button must leave the server's
        // value untouched.
        assertTrue(texts(dialog()).contains("Beat Merah\nEngine B3333CC"));
        click(dialog(), R.id.negative_button);
        // The server's Bike object is read directly; the app's request changes the same object.
        assertEquals(0, bike.engineLock);

        click(row(tab, R.id.recycler_my_bike, 0), R.id.icon);
        click(dialog(), R.id.positive_button);
        // After YES, the server value and the row label change together; the label turns to
        // "Unlock" once engineLock is 1.
        await(() -> bike.engineLock == 1 && text(row(tab, R.id.recycler_my_bike, 0), R.id.label_engine_lock).equals("Unlock"));
        assertEquals("Your data has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Active", text(row(tab, R.id.recycler_my_bike, 0), R.id.status));
    }

    @Test
    public void circleListShowsMembersWithTheirBikeAndLastTrip() throws Exception {
        State.User u = newUser();
        newBike(u, "Beat Merah", "B4444DD", null);
        // "sari" is a seeded user whose bike has id 201 and recorded trips; the test only reads
        // that data.
        u.circle.add("sari"); // seeded member with bike 201 and its trips (read only)
        View tab = tab(openMyBikes(u).get());
        // Switching to the circle list shows the add-member button and hides the bike list.
        click(tab, R.id.my_circle);
        assertEquals("Members in circle : 1/20", text(tab, R.id.added_to_circle));
        assertTrue(tab.findViewById(R.id.add_member_button).isShown());
        assertFalse(tab.findViewById(R.id.recycler_my_bike).isShown());
        View row = row(tab, R.id.recycler_circle, 0);
        State.Bike sariBike = server.state().bikes.get(201);
        assertTrue(texts(row).toString(), texts(row).containsAll(List.of("Sari Wulandari", "sari", "B6678UKS", "Bike Status active",
                server.state().brandName(sariBike) + " " + server.state().modelName(sariBike), lastPlace(sariBike))));
        // The markers come later than the texts, so the test waits for both ends of the trip.
        await(() -> places(row) == 2); // start and end of the last trip
        showScreen((Activity) tab.getContext(), "mybikes_circle");
    }

    @Test
    public void addMemberByUsernameOrPhoneThenTheListShowsThem() throws Exception {
        State.User u = newUser(), friend = newUser();
        newBike(u, "Beat Merah", "B5555EE", null);
        newBike(friend, "NMAX Hitam", "B6666FF", null);
        ActivityController<HomeActivity> home = openMyBikes(u);
        View tab = tab(home.get());
        click(tab, R.id.my_circle);
        assertEquals("Members in circle : 0/20", text(tab, R.id.added_to_circle));
        click(tab, R.id.add_member_button);
        Intent next = nextStarted(home.get());
        // Home is paused and stopped while the add screen is in front, so home.start().resume()
        // later replays the return to Home.
        home.pause().stop();
        AddMyCircleActivity add = open(AddMyCircleActivity.class, next).get();

        type(add, R.id.input_username, "nobody_here");
        click(decor(add), R.id.add_button);
        // An unknown name gets the server's message; after OK the screen stays open for another
        // try.
        assertTrue(message().contains("No user with this username or phone number"));
        ok();
        assertFalse(add.isFinishing());

        // The phone number is given with a leading 0 added to the stored number.
        type(add, R.id.input_username, "0" + friend.phone);
        click(decor(add), R.id.add_button);
        assertTrue(message().contains(friend.fullName + " has been added to your circle"));
        assertTrue(u.circle.contains(friend.username));
        ok();
        // After a member is added, OK closes the screen.
        assertTrue(add.isFinishing());

        home.start().resume();
        // Resuming Home reloads the circle, so both the counter and the single row must show the
        // new member.
        await(() -> text(tab, R.id.added_to_circle).equals("Members in circle : 1/20") && rows(tab, R.id.recycler_circle) == 1);
        assertTrue(texts(row(tab, R.id.recycler_circle, 0)).containsAll(List.of(friend.fullName, friend.username, "B6666FF")));
    }

    @Test
    public void trackMyCircleShowsMembersBikesAsMarkersWithInfoWindows() throws Exception {
        State.User u = newUser();
        newBike(u, "Beat Merah", "B7777GG", null);
        u.circle.add("sari");
        ActivityController<HomeActivity> home = openMyBikes(u);
        click(tab(home.get()), R.id.my_circle);
        click(tab(home.get()), R.id.track_my_circle_button);
        TrackMyCircleActivity track = open(TrackMyCircleActivity.class, nextStarted(home.get())).get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        await(() -> map[0] != null && map[0].getMarkers().size() == 2); // the user and sari's bike
        // Index 1 is taken as sari's bike, following the marker order this test relies on; index 0
        // is the user.
        Marker bike = map[0].getMarkers().get(1);
        // Compares latitude only, within 0.01 degrees.
        assertEquals(server.state().position(server.state().bikes.get(201))[0], bike.getPosition().latitude, 0.01);
        map[0].clickMarker(bike);
        List<String> info = texts(map[0].getShownInfoWindow());
        assertEquals("B6678UKS", info.get(2));
        String street = Gazetteer.nearest(bike.getPosition().latitude, bike.getPosition().longitude).street;
        // The info window's fourth text must start with the street plus a space, and its fifth
        // must end with the distance wording.
        assertTrue(info.toString(), info.get(3).startsWith(street + " ") && info.get(4).endsWith("Km from your current location"));
        click(decor(track), R.id.back_button);
        assertTrue(track.isFinishing());
    }

    @Test
    public void trackMyCircleInfoWindowsWhereTheGeocoderKnowsNoAddress() throws Exception {
        State.User u = newUser();
        u.circle.add("sari");
        login(u);
        // Keeps the live list together with a copy, so the finally block can restore the same list
        // object other code holds.
        List<double[]> track = server.state().trackers.get(server.state().bikes.get(201).imei).track, saved = new ArrayList<>(track);
        // Every track point moved to 0.5, 0.5, under the state's lock.
        synchronized (server.state()) { track.replaceAll(p -> new double[]{0.5, 0.5}); } // sari's bike out at sea
        try {
            ActivityController<TrackMyCircleActivity> c = Robolectric.buildActivity(TrackMyCircleActivity.class);
            here(c.get());
            // A new Location has latitude and longitude 0, which replaces the Jakarta position
            // that here() set.
            Location sea = new Location(LocationManager.GPS_PROVIDER); // and so is the user
            shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, sea);
            opened.add(c);
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) c.setup().get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
            await(() -> map[0] != null && map[0].getMarkers().size() == 2);
            map[0].clickMarker(map[0].getMarkers().get(1));
            assertEquals("B6678UKS", text(map[0].getShownInfoWindow(), R.id.vehicle_number));
            // With no address found, the bike's info window shows an empty location text; the
            // user's marker at index 0 does the same below.
            assertEquals("", text(map[0].getShownInfoWindow(), R.id.text_location));
            map[0].clickMarker(map[0].getMarkers().get(0));
            assertEquals("", text(map[0].getShownInfoWindow(), R.id.location_info));
        } finally {
            // Clears and refills in place rather than assigning a new list, so the tracker keeps
            // its original list object.
            synchronized (server.state()) { track.clear(); track.addAll(saved); }
        }
    }

    @Test
    public void trackMyCircleDrawsTheMapOnceLocationIsGrantedInThePrompt() throws Exception {
        State.User u = newUser();
        u.circle.add("sari");
        login(u);
        ActivityController<TrackMyCircleActivity> c = Robolectric.buildActivity(TrackMyCircleActivity.class);
        here(c.get());
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // here() granted both permissions; denying them again makes the activity ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        opened.add(c);
        TrackMyCircleActivity track = c.setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        await(() -> map[0] != null);
        ShadowActivity.PermissionsRequest prompt = shadowOf(track).getLastRequestedPermission();
        assertArrayEquals(asked, prompt.requestedPermissions);
        // While the prompt is open the map has no markers.
        assertEquals(0, map[0].getMarkers().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The shadow does not answer the prompt, so the grant is made and the result is delivered
        // to the activity by hand with the prompt's own request code.
        track.onRequestPermissionsResult(prompt.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> map[0].getMarkers().size() == 2); // the user and sari's bike
    }

    @Test
    public void addBikeFillsSpinnersTakesScannedImeiAndHomeListsTheBike() throws Exception {
        State.User u = newUser();
        newBike(u, "Beat Merah", "B8888HH", null);
        ActivityController<HomeActivity> home = openMyBikes(u);
        click(tab(home.get()), R.id.add_bike_button);
        AddBikeActivity add = open(AddBikeActivity.class, nextStarted(home.get())).get();
        Spinner brands = add.findViewById(R.id.vehicle_brand_spinner), models = add.findViewById(R.id.vehicle_type_spinner);
        // Five brands; choosing index 1 makes the app load that brand's models, with four expected
        // and "NMAX" first.
        await(() -> brands.getCount() == 5);
        brands.setSelection(1); // Yamaha
        await(() -> models.getCount() == 4 && "NMAX".equals(models.getItemAtPosition(0)));
        models.setSelection(2); // Aerox 155
        // Lets the model spinner's selection listener run before the form is filled in.
        idle();

        type(add, R.id.vehicle_name, "Aerox Kuning");
        type(add, R.id.plate, "B9999II");
        type(add, R.id.year, "2021");
        type(add, R.id.input_imei, "350000000000001"); // typed, but no tracker of the server has it
        click(decor(add), R.id.register_button);
        click(dialog(), R.id.positive_button);
        // The confirm step passes, and the server then rejects the IMEI it does not know.
        assertTrue(message().contains("Unknown IMEI 350000000000001. Scan the code on the tracker."));
        ok();

        click(decor(add), R.id.scan);
        Intent scan = nextStarted(add);
        assertTrue(open(BarcodeScannerActivity.class, scan).get().findViewById(R.id.barcode_scanner).isShown());
        String imei = freeTracker(false);
        // The scan result reaches AddBikeActivity as an activity result with code 0 and the IMEI
        // in the "barcode" extra, and the app puts it into the IMEI field.
        shadowOf(add).receiveResult(scan, 0 /* CommonStatusCodes.SUCCESS, as the scanner answers */, new Intent().putExtra("barcode", imei));
        assertEquals(imei, text(decor(add), R.id.input_imei));
        click(decor(add), R.id.register_button);
        assertTrue(texts(dialog()).contains("Confirm Data"));
        click(dialog(), R.id.positive_button);
        // Waits both for the stored bike and for a dialog to show, since the saved message follows
        // the server's answer.
        await(() -> server.state().bikeByImei(imei) != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(dialog()).contains("Your data has been saved."));
        State.Bike b = server.state().bikeByImei(imei);
        assertEquals(List.of(u.username, "Aerox Kuning", "B9999II", "2021", "Aerox 155"),
                List.of(b.owner, b.name, b.plate, b.year, server.state().modelName(b)));

        click(dialog(), R.id.positive_button);
        assertTrue(add.isFinishing());
        // Closing the saved message starts a new Home, which must list both bikes with the new one
        // second.
        ActivityController<HomeActivity> home2 = open(HomeActivity.class, nextStarted(add));
        await(() -> tab(home2.get()) != null && text(tab(home2.get()), R.id.bike_installed).equals("Bikes installed : 2/5"));
        assertEquals("Aerox Kuning", text(row(tab(home2.get()), R.id.recycler_my_bike, 1), R.id.vehicle_name));
    }

    @Test
    public void myImeiShowsTheServersImeiAsTextAndQrCode() throws Exception {
        State.User u = newUser();
        newBike(u, "Beat Merah", "B1212JJ", null);
        ActivityController<HomeActivity> home = openMyBikes(u);
        assertEquals("356938035643809", u.deviceImei); // sent by Home with the device info
        // Changes the value on the server after Home sent it, so the screen must show what the
        // server returns now rather than the device's id.
        u.deviceImei = "358240051111110";
        click(tab(home.get()), R.id.scan);
        MyImeiCodeActivity imei = open(MyImeiCodeActivity.class, nextStarted(home.get())).get();
        await(() -> text(decor(imei), R.id.input_imei).equals("IMEI No. 358240051111110"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) imei.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // Copies the QR bitmap into an ARGB int array and decodes it with ZXing, so the code is
        // checked by what it actually encodes.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("358240051111110", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        showScreen(imei, "mybikes_imei");
    }

    // ---- rules the jobs rest on ----

    @Test
    public void engineSwitchWaitsFiveSecondsBetweenCommands() throws Exception {
        State.User u = newUser();
        State.Bike bike = newBike(u, "Beat Merah", "B1313KK", null);
        View tab = tab(openMyBikes(u).get());
        click(row(tab, R.id.recycler_my_bike, 0), R.id.icon);
        click(dialog(), R.id.positive_button);
        await(() -> text(row(tab, R.id.recycler_my_bike, 0), R.id.label_engine_lock).equals("Unlock"));

        click(row(tab, R.id.recycler_my_bike, 0), R.id.icon);
        click(dialog(), R.id.positive_button);
        // A second command right after the first is refused with a countdown of 4 or 5 seconds,
        // depending on how much looper time has passed, and the server keeps engineLock at 1.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("please wait 00:0[45]"));
        assertEquals(1, bike.engineLock);

        // Moves the main looper clock forward 5 seconds, running the delayed work that lifts the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(row(tab, R.id.recycler_my_bike, 0), R.id.icon);
        click(dialog(), R.id.positive_button);
        await(() -> bike.engineLock == 0 && text(row(tab, R.id.recycler_my_bike, 0), R.id.label_engine_lock).equals("Lock"));
    }

    @Test
    public void addBikeAsksForAModelWhenTheBrandHasNoneOrNoBrandsCame() throws Exception {
        login(newUser());
        JsonObject viar = new JsonObject();
        viar.addProperty("id", 9);
        viar.addProperty("name", "Viar");
        viar.add("models", new JsonArray());
        JsonArray brands = server.state().brands;
        // Two passes: first the real brand list with Viar (no models) appended, six entries with
        // Viar at index 5; then an empty brand list.
        for (JsonArray list : new JsonArray[]{brands, new JsonArray()}) { // a brand without models, then no brand list
            // The server's brands are swapped under the state's lock, and the finally block below
            // restores them.
            synchronized (server.state()) { if (list == brands) brands.add(viar); server.state().brands = list; }
            try {
                AddBikeActivity add = open(AddBikeActivity.class, null).get();
                Spinner spinner = add.findViewById(R.id.vehicle_brand_spinner);
                // In the empty pass the wait ends on an adapter with zero entries.
                await(() -> spinner.getAdapter() != null && spinner.getCount() == list.size());
                if (list == brands) spinner.setSelection(5);
                idle();
                type(add, R.id.vehicle_name, "Viar Q1");
                type(add, R.id.plate, "B1414LL");
                type(add, R.id.year, "2022");
                type(add, R.id.input_imei, freeTracker(false));
                Dialog before = ShadowDialog.getLatestDialog();
                click(decor(add), R.id.register_button);
                // Registering opens no new dialog; the toast alone explains why.
                assertSame(before, ShadowDialog.getLatestDialog());
                assertEquals("No model available", ShadowToast.getTextOfLatestToast());
            } finally {
                // Viar is removed and the original array is put back after each pass.
                synchronized (server.state()) { brands.remove(viar); server.state().brands = brands; }
            }
        }
    }

    @Test
    public void aLocationUpdateAfterLeavingHomeIsLeftAlone() throws Exception {
        State.User u = newUser();
        newBike(u, "Beat Merah", "B1515MM", null);
        ActivityController<HomeActivity> home = openMyBikes(u);
        home.pause().stop().destroy();
        // Removed so that cleanUp does not take this controller down a second time.
        opened.remove(home);
        // Counts the summary requests the server has logged so far, to compare after the late
        // update.
        long summaries = server.log().stream().filter(l -> l.contains("subs_summary")).count();
        // Calls the shared interface as a location callback would, after Home is gone.
        HomeMyTbikeInterface.getInstance().acceptState(-6.2, 106.8); // a late fix of the location client
        idle();
        assertEquals(summaries, server.log().stream().filter(l -> l.contains("subs_summary")).count());
    }

    @Test
    public void addBikeRefusesPlatesWithSpacesOrSignsAndMissingFields() throws Exception {
        login(newUser());
        AddBikeActivity add = open(AddBikeActivity.class, null).get();
        await(() -> ((Spinner) add.findViewById(R.id.vehicle_brand_spinner)).getCount() > 0);
        type(add, R.id.vehicle_name, "Beat");
        type(add, R.id.year, "2020");
        type(add, R.id.input_imei, "359710079990011");
        Dialog before = ShadowDialog.getLatestDialog();
        // A space, a dash, a hash and an empty plate each get the same field error, and no dialog
        // opens.
        for (String plate : new String[]{"B 1234 XY", "B-1234XY", "B1234#XY", ""}) {
            type(add, R.id.plate, plate);
            click(decor(add), R.id.register_button);
            // The plate is used as the failure message, so a failing case names its input.
            assertSame(plate, before, ShadowDialog.getLatestDialog());
            assertEquals(plate, "Enter the plate number without spaces, e.g. B1234XYZ", ((EditText) add.findViewById(R.id.plate)).getError());
        }
        type(add, R.id.plate, "B1234XY");
        // With a valid plate, an empty name is refused next, with an error on the name field.
        type(add, R.id.vehicle_name, "");
        click(decor(add), R.id.register_button);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNotNull(((EditText) add.findViewById(R.id.vehicle_name)).getError());

        type(add, R.id.vehicle_name, "Beat");
        click(decor(add), R.id.register_button);
        // With every field valid, the confirm dialog appears; the IMEI is not checked before this
        // step.
        assertTrue(texts(dialog()).contains("Confirm Data"));
    }
}
