/*
 * Robolectric tests that drive HomeActivity against a stub server whose State they seed and read.
 * newUser and addBike put a fresh user and bikes into the server state. create logs the user in
 * through the app's own request queue, sets the greeting flag, grants permissions, builds the
 * activity and fakes its GPS fix and telephony ids. open then runs the lifecycle to visible and
 * waits for the four tabs. Each test checks views, map markers, the server's request log or
 * started intents. close, also run after every test, destroys the screen before the next one
 * builds its own.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import id.telkomsel.tbike.activity.*;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.app.SettingsHandler;
import id.telkomsel.tbike.fragment.ExploreFragment;
import id.telkomsel.tbike.fragment.HomeFragment;
import id.telkomsel.tbike.object.MyTbikeObject;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubgeo.Gazetteer;
import stubserver.Route;
import stubserver.State;

/** Home: drawer, tabs and their lock, first run, the Home tab's map, latest activity, weather and news. */
public class HomeTest extends AppTestBase {
    /**
     * Shared by all tests in the run; together with the new user id it keeps each username and
     * full name distinct in the server state, which outlives a single test.
     */
    static int seq;
    ActivityController<HomeActivity> home;
    /**
     * Fed to the telephony shadow in create; JUnit makes a new instance per test, so a test that
     * nulls them before open affects only itself.
     */
    String deviceId = "356938035643809", subscriberId = "510101234567890"; // none without a SIM card

    /** A verified user of its own (English, so Home needs no language switch) with a bike per plate. */
    static State.User newUser(boolean emailVerified, boolean paid, String... plates) {
        State st = server.state();
        State.User u = new State.User();
        // The id comes from the server state so the username below cannot collide with one already
        // stored.
        u.id = st.newUserId();
        // For example seq 3 and id 57 give "hometest3n57".
        u.username = "hometest" + (++seq) + "n" + u.id;
        u.password = "secret123";
        u.fullName = "Rina Home " + seq;
        u.email = u.username + "@example.com";
        u.avatar = "avatar_budi.png";
        // Birth date 9000 days before the server's clock, which keeps it consistent with the
        // stub's own notion of now.
        u.dob = st.now() - 9000 * State.DAY;
        u.languageId = 2;
        u.verified = true;
        u.emailVerified = emailVerified;
        // Users are keyed by username; a repeated username would replace the earlier user.
        st.users.put(u.username, u);
        // When paid, only the first plate gets an active package. For example paid with "A","B"
        // leaves "B" inactive, which the lock test expects to see named. With no plates the user
        // has no bike at all.
        for (int i = 0; i < plates.length; i++) addBike(u, plates[i]).packageActive = paid && i == 0;
        return u;
    }

    /** An unpaid bike on one of two recorded tracks (trackers of seeded bikes, only read here). */
    static State.Bike addBike(State.User u, String plate) {
        State st = server.state();
        State.Bike b = new State.Bike();
        b.id = st.nextId(); b.owner = u.username; b.name = "Bike " + plate; b.plate = plate;
        // Picks the tracker by the owner's bike count before this bike is stored: 0 takes the
        // first imei, 1 the second, 2 the first again. So two bikes of one user ride different
        // tracks.
        b.imei = st.bikesOf(u.username).size() % 2 == 0 ? "359710071234561" : "359710071234579";
        b.brandId = 1; b.modelId = 11; b.packageId = st.defaultPackageId; b.createdAt = st.now();
        // Bikes are keyed by their new id.
        st.bikes.put(b.id, b);
        return b;
    }

    /** Logs in through LoginHandler, then opens Home on a device at -6.2, 106.8 with its permissions. */
    HomeActivity open(State.User u, boolean firstRun) {
        // Tears down any screen an earlier open in the same test left, so a test may open Home
        // several times.
        close();
        create(u, firstRun);
        home.start().postCreate(null).resume().visible();
        // Four tabs show that Home has finished building its pager.
        await(() -> tabs().getTabCount() == 4);
        return home.get();
    }

    /** Logs in and creates Home on the device, not yet started. */
    void create(State.User u, boolean firstRun) {
        Context ctx = RuntimeEnvironment.getApplication();
        boolean[] done = {false};
        // The flag is set only by the success callback, and errors are ignored, so the wait below
        // ends only once the login answer arrived.
        TbikeRequestQueue.getInstance(ctx).addToRequestQueue(new LoginHandler(ctx).authUser(u.username, u.password, r -> done[0] = true, e -> {}));
        await(() -> done[0]);
        // The greeting flag decides whether Home starts with the onboarding pages.
        new SettingsHandler(ctx).setGreetings(firstRun);
        // Granted before the activity exists, so its permission checks at start see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Only created here; the location and telephony shadows below must be set on this
        // activity's services before open starts it.
        home = Robolectric.buildActivity(HomeActivity.class).create();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(-6.2);
        loc.setLongitude(106.8);
        // The fix Home finds at start, and the device pin's expected position in the map tests.
        shadowOf((LocationManager) home.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        TelephonyManager tm = (TelephonyManager) home.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Null values model a phone with no SIM card.
        shadowOf(tm).setDeviceId(deviceId);
        shadowOf(tm).setSubscriberId(subscriberId);
    }

    @After
    public void close() {
        // A test may already have destroyed Home itself, so it is only torn down when still alive.
        if (home != null && !home.get().isDestroyed()) home.pause().stop().destroy();
        home = null;
        // Called with a null tag on the app's shared queue.
        TbikeRequestQueue.getInstance(RuntimeEnvironment.getApplication()).cancelPendingRequests(null);
    }

    TabLayout tabs() { return home.get().findViewById(R.id.tabs); }

    <T extends Fragment> T page(Class<T> cls) {
        // First fragment of the given class; null when the pager has not attached that page.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    GoogleMap map() {
        GoogleMap[] m = {null};
        ((SupportMapFragment) page(HomeFragment.class).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(x -> m[0] = x);
        await(() -> m[0] != null);
        return m[0];
    }

    /** Waits for the map to hold a marker per bike and the pin of the device. */
    GoogleMap mapWithBikes(int bikes) {
        GoogleMap map = map();
        // One marker per bike plus the device pin, so 2 bikes wait for 3 markers.
        await(() -> map.getMarkers().size() == bikes + 1);
        return map;
    }

    static Marker bikeMarker(GoogleMap map, String plate) {
        for (Marker m : map.getMarkers())
            if (m.getTag() instanceof MyTbikeObject && plate.equals(((MyTbikeObject) m.getTag()).vehicle_number)) return m;
        // Null when no bike marker with that plate is on the map.
        return null;
    }

    /** A finger's tap (down, up) on a view, as on a tab. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the view's centre with the same down time, 50 ms apart, as a real tap
        // delivers them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        await(() -> true);
    }

    /**
     * The tab strip's first child holds the tab views in tab order.
     */
    View tabView(int i) { return ((ViewGroup) tabs().getChildAt(0)).getChildAt(i); }

    /** The dialog on screen once it shows this text. */
    static Dialog dialogWith(String text) {
        // Waits until the newest dialog is showing and one of its texts equals the given text, so
        // a dialog shown earlier does not satisfy it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    static String started(Activity a) {
        Intent i = nextStarted(a);
        // Null when the activity started nothing since the last read.
        return i == null ? null : i.getComponent().getClassName();
    }

    static int requests(String path) {
        int n = 0;
        // The trailing space keeps a path from counting lines of longer paths that start with it.
        for (String line : server.log()) if (line.contains(path + " ")) n++;
        return n;
    }

    @Test
    public void drawerShowsTheUserAndOpensEachItemAndLogsOutAfterAsking() throws Exception {
        State.User u = newUser(true, true, "B1001DRW");
        HomeActivity a = open(u, false);
        // Waiting for the bike marker means Home has finished loading before the drawer opens.
        mapWithBikes(1);
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // the burger
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))); // a frame ends the slide
        await(() -> ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        NavigationView nav = a.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        ImageView avatar = header.findViewById(R.id.imageView);
        // The avatar must both show and have been fetched from the server's resources path.
        await(() -> avatar.getDrawable() != null && requests("/tbike/resources/avatar_budi.png") > 0);
        assertEquals(u.fullName, ((TextView) header.findViewById(R.id.navigation_name)).getText().toString());
        assertEquals(u.username, ((TextView) header.findViewById(R.id.navigation_username)).getText().toString());
        showScreen(a, "home_drawer");

        int[] items = {R.id.nav_account, R.id.nav_help, R.id.nav_faq, R.id.nav_settings, R.id.nav_privacy};
        Class<?>[] screens = {ProfileActivity.class, HelpActivity.class, FAQActivity.class, SettingsActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each item must start its matching screen from the parallel array.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), started(a));
        }

        // Logout is only tried once Home has sent its device info.
        await(() -> new SessionHandler(a).hasSentDeviceInfo());
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Cancelling the confirmation must leave the session in place.
        dialogWith(a.getString(R.string.logout_desc)).findViewById(R.id.negative_button).performClick();
        assertTrue(new SessionHandler(a).isLoggedIn());
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The second ask is confirmed, which ends the session and leads to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        await(() -> !new SessionHandler(a).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), started(a));
        // The server state shows push switched off for this user after logout.
        assertFalse(u.pushEnabled);
    }

    @Test
    public void tabsOpenTheirPagesExploreLoadsItsCategoriesAndMyBikesReloads() {
        State.User u = newUser(true, true, "B2001TAB");
        HomeActivity a = open(u, false);
        mapWithBikes(1);
        // each label whole on one line of the 320 dp wide screen: nothing wrapped away, cut or ellipsized
        for (int i = 0; i < 4; i++) {
            TextView label = tabs().getTabAt(i).getCustomView().findViewById(R.id.tab_label);
            // The first line ends at the text's end, so nothing was wrapped to a second line.
            assertEquals(label.getText().length(), label.getLayout().getLineEnd(0));
            assertEquals(0, label.getLayout().getEllipsisCount(0));
            // The unwrapped text width fits inside the label's width less its paddings.
            assertTrue(Layout.getDesiredWidth(label.getText(), label.getPaint()) <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight());
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++) labels.add(((TextView) tabs().getTabAt(i).getCustomView().findViewById(R.id.tab_label)).getText().toString());
        assertEquals(Arrays.asList("Home", "My T-Bike", "Explore", "Notification"), labels);
        ViewPager pager = a.findViewById(R.id.viewpager);

        tap(tabView(2));
        assertEquals(2, pager.getCurrentItem());
        GridView categories = page(ExploreFragment.class).getView().findViewById(R.id.category_container);
        // Explore's grid is filled from the server, one cell per POI category.
        await(() -> categories.getAdapter().getCount() == server.state().poiCategories.size());

        // Added on the server only, so the My T-Bike page must fetch again to show two bikes.
        addBike(u, "B2002TAB"); // added elsewhere meanwhile
        tap(tabView(1));
        assertEquals(1, pager.getCurrentItem());
        TextView installed = a.findViewById(R.id.bike_installed);
        await(() -> installed.getText().toString().contains("2/5"));
        tap(tabView(3));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void otherTabsStayLockedWhileNoBikeIsActiveAndInactivePlatesAreNamed() {
        // Neither bike is paid; the dialog names both plates joined by a comma with no space.
        HomeActivity a = open(newUser(true, false, "B3001LCK", "B3002LCK"), false);
        dialogWith(a.getString(R.string.subsription_end_desc, "B3001LCK,B3002LCK")).dismiss();
        ViewPager pager = a.findViewById(R.id.viewpager);
        tap(tabView(1));
        tap(tabView(3));
        // Locked tabs leave the pager on Home.
        assertEquals(0, pager.getCurrentItem());

        a = open(newUser(true, false), false); // no bike at all
        await(() -> home.get().findViewById(R.id.welcome_parent).isShown());
        tap(tabView(2));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());

        // newUser pays only the first plate, so only the second is named and the other tabs open.
        a = open(newUser(true, true, "B3101LCK", "B3102LCK"), false); // one of two paid
        dialogWith(a.getString(R.string.subsription_end_desc, "B3102LCK")).dismiss();
        tap(tabView(3));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void firstRunShowsTheOnboardingPagesThenTheTutorialAndSwitchesTheGreetingOff() {
        // A first run leaves the greeting flag on, so the onboarding shows.
        HomeActivity a = open(newUser(true, true, "B4001FRS"), true);
        View onboard = a.findViewById(R.id.parent_onboard_dialog);
        assertTrue(onboard.isShown());
        ViewPager pages = a.findViewById(R.id.view_pager_onboard);
        assertEquals(4, pages.getAdapter().getCount());
        // Skipping from the last of the four pages.
        pages.setCurrentItem(3);
        a.findViewById(R.id.skip_button).performClick();
        assertFalse(onboard.isShown());
        // Skipping switches the greeting flag off, so the next start has no onboarding.
        assertFalse(new SettingsHandler(a).isShowGreetings());

        View step1 = a.findViewById(R.id.tutorial_1), step2 = a.findViewById(R.id.tutorial_2);
        assertTrue(step1.isShown());
        step1.performClick();
        assertTrue(step2.isShown() && !step1.isShown());
        step2.performClick();
        // Counted before the tutorial ends, so the last wait sees a request from the recreated
        // Home.
        int checks = requests("/tbike/mobile_home/email_status");
        for (int step : new int[]{R.string.tutor_3_desc, R.string.tutor_4_desc}) {
            // Half a second lets each intro view appear before it is looked up by its tag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View intro = a.getWindow().getDecorView().findViewWithTag("materialintro");
            assertTrue(texts(intro).contains(a.getString(step)));
            intro.performClick();
        }
        // After the last tutorial step Home is recreated, so the controller holds a new activity.
        await(() -> home.get() != a && tabs().getTabCount() == 4); // recreated, now without the onboarding
        assertFalse(home.get().findViewById(R.id.parent_onboard_dialog).isShown());
        await(() -> requests("/tbike/mobile_home/email_status") > checks);
    }

    @Test
    public void aProfileAnswerThatComesAfterHomeClosedIsDroppedWithoutACrash() {
        RequestQueue queue = requestQueue();
        // 0 until the profile request's network part finishes.
        AtomicInteger profile = new AtomicInteger(); // 2 its answer posted to the main thread, 3 handled there
        RequestQueue.RequestEventListener events = (r, e) -> {
            if (!r.getUrl().endsWith("/mobile_home/profile")) return;
            if (e == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) profile.set(2);
            if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) profile.set(3);
        };
        // The stub's own profile handler, kept so the wrapper below can still answer with it.
        Route own = route("/tbike/mobile_home/profile");
        queue.addRequestEventListener(events);
        AtomicBoolean asked = new AtomicBoolean();
        // While the block runs, the profile route waits 500 ms before answering, so the answer
        // arrives while Home is being shut down.
        withRoute("/tbike/mobile_home/profile", c -> { asked.set(true); Thread.sleep(500); return own.handle(c); }, () -> {
            create(newUser(true, true, "B4002LTE"), false); // its session has no avatar yet: Home asks for the profile
            // Denied after create, so no location result is pending when Home is destroyed.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // no location to come late
            home.start().postCreate(null).resume().visible();
            await(asked::get);
            while (profile.get() < 2) LockSupport.parkNanos(20_000_000); // the main looper is left alone: the answer waits on it
            // Destroyed while the answer waits on the main looper.
            home.pause().stop().destroy();
            // Runs the queued answer against the destroyed Home; an exception here would fail the
            // test.
            shadowOf(Looper.getMainLooper()).idle();
        });
        queue.removeRequestEventListener(events);
        // 3 means the answer was handled to the end after Home closed.
        assertEquals(3, profile.get());
    }

    @Test
    public void anUnverifiedEmailIsPromptedAndTheVerificationMailResent() {
        State.User u = newUser(false, true, "B5001EML");
        HomeActivity a = open(u, false);
        // The positive button asks the server to send the verification mail again.
        dialogWith(a.getString(R.string.verify_email_title)).findViewById(R.id.positive_button).performClick();
        // The stub logs the mail with the user's own token, so the exact line proves this user's
        // mail was sent.
        await(() -> server.log().contains("MAIL to " + u.email + ": verify your e-mail at " + server.url() + "/tbike/auth/verify_email?token=" + u.emailToken));
        // The toast joins the sent message and the address with one space.
        await(() -> (a.getString(R.string.verify_email_sent) + " " + u.email).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aUserWithoutBikeIsWelcomedAndLedToAddBike() {
        // No plates means no bike, which is what brings up the welcome.
        State.User u = newUser(true, false);
        HomeActivity a = open(u, false);
        View welcome = a.findViewById(R.id.welcome_parent);
        await(welcome::isShown);
        assertEquals("Hi, " + u.fullName, ((TextView) a.findViewById(R.id.greeting_title)).getText().toString());
        a.findViewById(R.id.greeting_button).performClick();
        assertEquals(AddBikeActivity.class.getName(), started(a));
        // The welcome is hidden once it has led to adding a bike.
        assertFalse(welcome.isShown());
    }

    @Test
    public void mapShowsEachBikeByPlateBesideTheDeviceAndMovesThemAlongTheirTracks() {
        State.User u = newUser(true, true, "B6001MAP", "B6002MAP");
        open(u, false);
        GoogleMap map = mapWithBikes(2);
        State st = server.state();
        for (State.Bike b : st.bikesOf(u.username)) {
            Marker m = bikeMarker(map, b.plate);
            assertNotNull(b.plate, m);
            // The bike's position must be one of its tracker's recorded points.
            assertTrue(onTrack(b, m.getPosition()));
        }
        Marker device = null;
        // The device pin is the marker tagged "current".
        for (Marker m : map.getMarkers()) if ("current".equals(m.getTag())) device = m;
        assertEquals(new LatLng(-6.2, 106.8), device.getPosition());

        Marker first = bikeMarker(map, "B6001MAP");
        LatLng before = first.getPosition();
        await(() -> !first.getPosition().equals(before)); // the refresh loop, every 5 s, as the tracker moves on
        // The new position is still a point of the same track.
        assertTrue(onTrack(st.bikesOf(u.username).get(0), first.getPosition()));
    }

    static boolean onTrack(State.Bike b, LatLng p) {
        // Locked on the server state while reading the tracker's track.
        synchronized (server.state()) {
            // Exact comparison, as a marker's position must be a recorded point itself.
            for (double[] q : server.state().trackers.get(b.imei).track) if (q[0] == p.latitude && q[1] == p.longitude) return true;
        }
        return false;
    }

    @Test
    public void mapButtonsSwitchTheTypeAndCentreAndABikesInfoWindowOpensItsDetail() {
        State.User u = newUser(true, true, "B6101MAP");
        HomeActivity a = open(u, false);
        GoogleMap map = mapWithBikes(1);
        // The type button toggles: hybrid, then back to normal.
        a.findViewById(R.id.map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        a.findViewById(R.id.map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        a.findViewById(R.id.map_center).performClick();
        assertEquals(new LatLng(-6.2, 106.8), map.getCameraPosition().target);
        // Centring moves the camera to the device's fix at zoom 12.
        assertEquals(12f, map.getCameraPosition().zoom, 0f);

        Marker bike = bikeMarker(map, "B6101MAP");
        map.clickMarker(bike);
        List<String> info = texts(map.getShownInfoWindow());
        MyTbikeObject shown = (MyTbikeObject) bike.getTag();
        // The info window is expected to name the nearest street to the bike's shown position,
        // followed by more text after a space.
        String street = Gazetteer.nearest(Double.parseDouble(shown.lat), Double.parseDouble(shown.lng)).street;
        assertTrue(info.toString(), info.contains("B6101MAP") && info.stream().anyMatch(t -> t.startsWith(street + " ")));
        // Opening the info window starts the trip detail with the bike's id and plate.
        map.clickInfoWindow(bike);
        Intent detail = nextStarted(a);
        assertEquals(TripHistoryActivity2.class.getName(), detail.getComponent().getClassName());
        State.Bike b = server.state().bikesOf(u.username).get(0);
        assertEquals(b.id, detail.getIntExtra("bike_id", 0));
        assertEquals("B6101MAP", detail.getStringExtra("bike_number"));

        // back on Home from another tab, the new map has the pin again and the info window still opens the detail
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Leaves Home for tab 1, then for tab 3, coming back each time, so the Home page builds a
        // new map.
        for (int tab : new int[]{1, 3}) {
            for (int t : new int[]{tab, 0}) {
                tap(tabView(t));
                // One second lets the pager's scroll animation run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                pager.computeScroll(); // the frames drawn as the pager scrolls, ending at the page
                pager.computeScroll();
            }
            // A fresh map instance, which must get the bike marker again.
            GoogleMap again = mapWithBikes(1);
            Marker shownAgain = bikeMarker(again, "B6101MAP");
            again.clickMarker(shownAgain);
            assertTrue(texts(again.getShownInfoWindow()).contains("B6101MAP"));
            again.clickInfoWindow(shownAgain);
            assertEquals(TripHistoryActivity2.class.getName(), started(a));
        }
    }

    @Test
    public void latestActivityListsTheLastTripsAfterTheWeatherCardWhileItIsOnAndTheCardOpensTheForecast() throws Exception {
        State.User u = newUser(true, true, "B7001LST", "B7002LST");
        HomeActivity a = open(u, false);
        mapWithBikes(2);
        RecyclerView strip = a.findViewById(R.id.recycler_latest_activity);
        // The weather card plus one row per bike: 1 + 2 = 3.
        assertEquals(3, strip.getAdapter().getItemCount());
        JsonObject place = server.state().place(-6.2, 106.8);
        String where = place.get("name").getAsString() + ", " + place.get("region").getAsString();
        // The weather card comes first and names the place the server gives for the device's
        // position, as "name, region".
        await(() -> texts(strip.findViewHolderForAdapterPosition(0).itemView).contains(where));
        showScreen(a, "home_latest");

        // The second row belongs to the first bike and shows its last trip's start and end times.
        State.Trip trip = server.state().lastTrip(server.state().bikesOf(u.username).get(0));
        // Formatted with the default time zone.
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        List<String> row = texts(strip.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(row.toString(), row.containsAll(Arrays.asList("B7001LST", hm.format(trip.start), hm.format(trip.end))));

        // The weather card opens the forecast for the device's coordinates.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent weather = nextStarted(a);
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        assertEquals(-6.2, weather.getDoubleExtra("currentLat", 0), 0);
        assertEquals(106.8, weather.getDoubleExtra("currentLng", 0), 0);

        // Written to the app's settings before the next open builds its strip.
        new SettingsHandler(a).setIsShowWeather(false); // with the weather setting off the bikes come first
        a = open(newUser(true, true, "B7101LST"), false);
        mapWithBikes(1);
        RecyclerView bikesOnly = a.findViewById(R.id.recycler_latest_activity);
        // Without the card the strip holds just the one bike's row.
        assertEquals(1, bikesOnly.getAdapter().getItemCount());
        assertTrue(texts(bikesOnly.findViewHolderForAdapterPosition(0).itemView).contains("B7101LST"));
    }

    @Test
    public void newsFeedListsTheServersNewsAndAnItemOpensItsDetail() throws Exception {
        HomeActivity a = open(newUser(true, true, "B8001NWS"), false);
        // The feeds entry on Home starts the news screen.
        a.findViewById(R.id.layout_feeds).performClick();
        Intent feedsIntent = nextStarted(a);
        assertEquals(FeedsActivity.class.getName(), feedsIntent.getComponent().getClassName());
        // Built from the intent Home sent, so it sees Home's extras.
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, feedsIntent).setup().get();
        RecyclerView list = feeds.findViewById(R.id.news_recycler);
        // One row per news item the server holds.
        await(() -> list.getAdapter().getItemCount() == server.state().news.size());
        JsonObject newest = server.state().news.get(0).getAsJsonObject(); // one day old, the others older
        List<String> row = texts(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(row.toString(), row.contains(newest.get("title").getAsString()));
        showScreen(feeds, "home_news");

        // The row's try-now button opens the item's detail.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_try_now).performClick();
        Intent promoIntent = nextStarted(feeds);
        assertEquals(PromoDetailActivity.class.getName(), promoIntent.getComponent().getClassName());
        PromoDetailActivity promo = Robolectric.buildActivity(PromoDetailActivity.class, promoIntent).setup().get();
        List<String> shown = texts(promo.getWindow().getDecorView());
        // The detail shows both the item's title and description.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(newest.get("title").getAsString(), newest.get("description").getAsString())));
    }

    @Test
    public void aSessionEndingWhileTheMapRefreshesLogsOut() {
        State.User u = newUser(true, true, "B9001END");
        HomeActivity a = open(u, false);
        mapWithBikes(1);
        await(AppTestBase::answered); // Home's first requests have their answers: its refresh loop meets the ended session
        // Drops every server session of this user, so Home's next refresh is refused.
        server.state().sessions.values().removeIf(u.username::equals);
        await(() -> !new SessionHandler(a).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), started(a));
    }

    static final String FIND_MY_BIKE = "/tbike/mobile_home/find_my_bike";

    /** Runs the main looper for this long (real time, as the refresh loop sleeps in real time). */
    static void runFor(long ms) {
        // A deadline in wall-clock time; the wait keeps the main looper running until it passes.
        long until = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void aFailedProfileRequestClosesThePleaseWaitDialog() {
        // Every profile request now fails with status 500.
        server.register("/tbike/mobile_home/profile", c -> { c.status(500); return c.fail("Server error"); });
        try {
            HomeActivity a = open(newUser(true, true, "B9101PRF"), false);
            // The status code is appended to the connection problem message.
            await(() -> ShadowToast.showedToast("Connection problem, please try again.(500)"));
            // No dialog still showing the please-wait text may remain.
            for (Dialog d : ShadowDialog.getShownDialogs())
                assertFalse(d.isShowing() && texts(d.getWindow().getDecorView()).contains(a.getString(R.string.please_wait)));
        } finally {
            // Restores the normal profile route even when the test fails, since the server is
            // shared by later tests.
            server.register("/tbike/mobile_home/profile", c -> c.ok(c.state().userJson(c.requireUser())));
        }
    }

    @Test
    public void aPhoneWithoutSimCardStillShowsTheMapAndSendsItsDeviceInfo() {
        // Both ids absent, as on a phone with no SIM card.
        deviceId = null;
        subscriberId = null;
        HomeActivity a = open(newUser(true, true, "B9201SIM"), false);
        mapWithBikes(1);
        // Device info must be sent even without these ids.
        await(() -> new SessionHandler(a).hasSentDeviceInfo());
    }

    @Test
    public void theMapKeepsRefreshingAfterTheNetworkWasBrieflyUnavailable() {
        open(newUser(true, true, "B9301NET"), false);
        mapWithBikes(1);
        // Requests built meanwhile go to a port with nothing listening, so they get no answer at
        // all.
        System.setProperty("server.url", "http://127.0.0.1:1"); // nothing listens there: no answer at all
        try {
            runFor(6000); // longer than the refresh interval
        } finally {
            // Restored in finally so later requests and tests reach the stub again.
            System.setProperty("server.url", server.url());
        }
        int before = requests(FIND_MY_BIKE);
        // A new map refresh after the address is back shows the loop survived the failures.
        await(() -> requests(FIND_MY_BIKE) > before);
    }

    @Test
    public void pausingAndResumingHomeKeepsOneRefreshLoopAndOneGpsWatch() {
        State.User u = newUser(true, true, "B9401RES");
        HomeActivity a = open(u, false);
        mapWithBikes(1);
        // Two pause and resume cycles; a duplicate loop or receiver would show in the counts
        // below.
        for (int i = 0; i < 2; i++) home.pause().resume();
        int toasts = ShadowToast.shownToastCount();
        a.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast for the change means one location receiver is registered.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // only this user's refreshes count, not those of another test's screen still winding down,
        // nor those that the resumes sent before the count began
        await(AppTestBase::answered);
        AtomicInteger refreshes = new AtomicInteger();
        Route own = route(FIND_MY_BIKE);
        // Counts only refreshes made with this user's session, then answers as the stub normally
        // would.
        withRoute(FIND_MY_BIKE, c -> {
            if (c.user() != null && c.user().username.equals(u.username)) refreshes.incrementAndGet();
            return own.handle(c);
        }, () -> runFor(10000));
        // one loop asks every 5 s (3 times, or 4 when one request is held up on a busy machine);
        // the initial loop and the two resumed ones would each ask at least twice: 6 or more
        assertTrue(String.valueOf(refreshes.get()), refreshes.get() <= 4);
    }

    @Test
    public void gpsSwitchedOffWhileHomeStillLoadsDoesNotCrashIt() {
        create(newUser(true, true, "B9501GPS"), false);
        HomeActivity a = home.get();
        for (Context c : new Context[]{a, a.getApplicationContext()})
            shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        synchronized (server.state()) { // the server answers nothing meanwhile: Home is still loading
            home.start().postCreate(null).resume().visible();
            a.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The disabled-GPS toast shows while Home still waits for its answers.
        assertTrue(ShadowToast.showedToast("GPS is Disabled in your device"));
        // Once the lock is released the answers arrive and Home finishes building.
        await(() -> tabs().getTabCount() == 4);
    }

    @Test
    public void aRecycledRowOfABikeWhoseSubscriptionEndedOpensNoOtherBikesTrips() {
        // Weather off, so the strip holds only the five bike rows.
        new SettingsHandler(RuntimeEnvironment.getApplication()).setIsShowWeather(false);
        int summaries = requests("/tbike/mobile_mytbike/subs_summary");
        // newUser pays only the first plate, so the other four have ended subscriptions.
        HomeActivity a = open(newUser(true, true, "B9601END", "B9602END", "B9603END", "B9604END", "B9605END"), false);
        mapWithBikes(5);
        // Waits for two subscription summary requests after the earlier count before reading the
        // rows.
        await(() -> requests("/tbike/mobile_mytbike/subs_summary") >= summaries + 2);
        runFor(300);
        RecyclerView strip = a.findViewById(R.id.recycler_latest_activity);
        strip.setItemViewCacheSize(0); // rows scrolled away go straight to the pool, as on a longer strip
        strip.scrollBy(100000, 0); // to the last bike: the rows scrolled away are reused
        await(() -> strip.findViewHolderForAdapterPosition(4) != null);
        // Clears an intent started earlier, so started below sees only what a row click starts.
        nextStarted(a);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            // The paid bike's row may open its trips; every other row must start nothing.
            if (texts(row).contains("B9601END")) continue;
            row.performClick();
            assertNull(texts(row).toString(), started(a));
        }
    }
}
