/*
 * Drives Home's Explore tab, and the screens it opens, through Robolectric against the test
 * server's shared state. openExplore sets up each test. It adds a user and a bike with an active
 * package, logs in and turns greetings off, grants permissions and fakes the device position and
 * phone ids. It then resumes Home and taps the third tab until the pager is on it, keeping the
 * fragment's view and map in fields. Helpers pick categories, run place searches through the
 * autocomplete activity's result, and read marker tags and card texts. close destroys Home after
 * each test.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import id.telkomsel.tbike.activity.ExplorePlaceList;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.NavigateActivity;
import id.telkomsel.tbike.activity.PromoDetailActivity;
import id.telkomsel.tbike.app.SettingsHandler;
import id.telkomsel.tbike.fragment.ExploreFragment;
import id.telkomsel.tbike.model.POI;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.State;

/** Explore tab: nearby places, categories, place search, place list, navigation, promos, map buttons. */
public class ExploreTest extends AppTestBase {
    /**
     * Device positions used: central Jakarta, where the seeded places are, and Bogor, where only
     * bogorWorkshop's place is.
     */
    static final double JAKARTA_LAT = -6.2, JAKARTA_LNG = 106.8, BOGOR_LAT = -6.595, BOGOR_LNG = 106.8167;
    /**
     * Static so it keeps counting across tests, making each test's username unique together with
     * the user id.
     */
    static int seq;
    /**
     * Set by openExplore and destroyed by close; null when a test never built Home.
     */
    ActivityController<HomeActivity> home;
    View root;
    /**
     * Assigned by the map callback; the awaits read it until it is non-null.
     */
    GoogleMap map;

    /** A new user with one bike, its package paid (test only), logged in; Home opened on the device position (none if NaN) and the Explore tab tapped. */
    void openExplore(double lat, double lng) {
        State st = server.state();
        State.User u = new State.User();
        synchronized (st) {
            // Username joins seq and the user id, e.g. explorer3n2041; the email is built from it.
            u.id = st.newUserId(); u.username = "explorer" + (++seq) + "n" + u.id; u.password = "secret123";
            u.fullName = "Explorer " + seq; u.email = u.username + "@example.com"; u.languageId = 2; u.verified = true; u.emailVerified = true;
            st.users.put(u.username, u);
            State.Bike b = new State.Bike();
            b.id = st.nextId(); b.owner = u.username; b.name = "Bike"; b.plate = "B" + b.id + "EX"; b.brandId = 1; b.modelId = 11;
            // An active default package, as the tabs are expected to open only once a paid package
            // is seen.
            b.packageId = st.defaultPackageId; b.createdAt = st.now(); b.packageActive = true;
            st.bikes.put(b.id, b);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        boolean[] done = {false};
        TbikeRequestQueue.getInstance(ctx).addToRequestQueue(new LoginHandler(ctx).authUser(u.username, u.password, r -> done[0] = true, e -> {}));
        await(() -> done[0]);
        new SettingsHandler(ctx).setGreetings(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // located already runs create, so the phone ids are set on the created activity's
        // TelephonyManager before start, and the rest of the lifecycle follows.
        home = located(Robolectric.buildActivity(HomeActivity.class), lat, lng);
        TelephonyManager tm = (TelephonyManager) home.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("510101234567890");
        // The lifecycle runs through visible, so views are laid out and have sizes for the touch
        // taps.
        home.start().postCreate(null).resume().visible();
        TabLayout tabs = home.get().findViewById(R.id.tabs);
        ViewPager pager = home.get().findViewById(R.id.viewpager);
        awaitLong(() -> { // the tabs come after the language answer, and open once the paid package is seen
            // The tab view may not exist yet, hence the null check; each retry taps again until
            // the pager is on item 2, the third tab.
            View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
            if (tab != null) tap(tab);
            return pager.getCurrentItem() == 2;
        });
        Fragment explore = null;
        // The loop has no early exit, so if several ExploreFragments are present the last one is
        // kept.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (f instanceof ExploreFragment) explore = f;
        root = explore.getView();
        ((SupportMapFragment) explore.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // Waits for the map, a filled category grid and, when a position was given, at least one
        // place marker; with NaN there is no fix, so no markers are waited for.
        awaitLong(() -> map != null && grid().getAdapter().getCount() > 0 && (Double.isNaN(lat) || poiMarkers().size() > 0));
    }

    /** Home's start sends a dozen requests: on a busy machine this may take longer than one await. */
    static void awaitLong(java.util.function.BooleanSupplier condition) {
        // Retries the await four times in all, with i from 0 to 3, and rethrows the fourth
        // AssertionError; a success returns at once.
        for (int i = 0; ; i++) try { await(condition); return; } catch (AssertionError e) { if (i == 3) throw e; }
    }

    /** Creates the activity on a device whose last known position is lat, lng (none if NaN). */
    static <A extends Activity> ActivityController<A> located(ActivityController<A> c, double lat, double lng) {
        // create runs before the position is set, so only the later lifecycle steps can find it.
        c.create();
        // NaN leaves the device with no last known location at all.
        if (Double.isNaN(lat)) return c;
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        return c;
    }

    /** Opens the screen an intent names, on a device in Jakarta. */
    static <A extends Activity> A open(Class<A> cls, Intent intent) {
        // Fails at once if the intent names a different screen, before anything is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return located(Robolectric.buildActivity(cls, intent), JAKARTA_LAT, JAKARTA_LNG).start().postCreate(null).resume().visible().get();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the view's centre in its own coordinates, then idle so the work the click
        // posts runs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        // home is null if openExplore failed before building it.
        if (home != null) home.pause().stop().destroy();
    }

    <T extends View> T v(int id) { return root.findViewById(id); }
    String text(int id) { return ((TextView) v(id)).getText().toString(); }
    GridView grid() { return v(R.id.category_container); }
    /**
     * Checks VISIBLE only, so INVISIBLE and GONE both count as hidden.
     */
    boolean shown(int id) { return v(id).getVisibility() == View.VISIBLE; }

    List<String> poiMarkers() {
        List<String> names = new ArrayList<>();
        // Only markers tagged with a POI are listed, in marker order; the device pin, tagged
        // "current", is left out.
        for (Marker m : map.getMarkers()) if (m.getTag() instanceof POI) names.add(((POI) m.getTag()).getName());
        return names;
    }

    int pins() {
        int n = 0;
        // Counts the markers tagged "current", the device pin.
        for (Marker m : map.getMarkers()) if ("current".equals(m.getTag())) n++;
        return n;
    }

    /** Taps a category in the grid and waits for the card's distance. */
    void pickCategory(String name) {
        ((TextView) v(R.id.tv_distance)).setText(""); // only so the wait below sees the new answer
        // Matches the category by its label among the grid's children and clicks each match
        // through the grid, so its item listener runs.
        GridView grid = grid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_category)).getText().toString().equals(name))
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
        // Done when the place card is hidden, as for a category with no place, or shows a distance
        // ending in km.
        await(() -> !shown(R.id.container_place) || text(R.id.tv_distance).endsWith("km"));
    }

    /** Taps the search field, types the text in the place search and picks the result; waits for the new list. */
    void search(String query) {
        // The search field click is expected to start the autocomplete screen for a result with
        // request code 4090.
        v(R.id.et_search).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(4090, asked.requestCode);
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, asked.intent).setup().get();
        // The autocomplete screen's first content child holds the query field at index 0 and the
        // submit view at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(query);
        form.getChildAt(1).performClick();
        ((TextView) v(R.id.tv_distance)).setText(""); // only so the wait below sees the new answer
        // Hands the autocomplete screen's result code and intent back to Home, as onActivityResult
        // would get them.
        shadowOf(home.get()).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // && binds before ||: done when the no-places message is shown and names the query, or the
        // card shows a distance.
        await(() -> shown(R.id.tv_no_near) && text(R.id.tv_no_near).contains(query) || text(R.id.tv_distance).endsWith("km"));
    }

    static void assertDistance(String distance, String time) {
        // A distance such as 2.3 km and a time such as 7 m; each text is also the failure message.
        assertTrue(distance, distance.matches("\\d+\\.\\d km"));
        assertTrue(time, time.matches("\\d+ m"));
    }

    /** Our own workshop near Bogor, where no seeded place is: it closes at 9.05. */
    static void bogorWorkshop() {
        // Adds the place at most once, returning early if a place named Bengkel Bogor is already
        // there, since the state is shared by all tests in the run.
        State st = server.state();
        synchronized (st) {
            for (int i = 0; i < st.pois.size(); i++) if (st.pois.get(i).getAsJsonObject().get("name").getAsString().equals("Bengkel Bogor")) return;
            JsonObject p = new JsonObject();
            p.addProperty("id", 901); p.addProperty("categoryId", 2); p.addProperty("name", "Bengkel Bogor");
            p.addProperty("address", "Jl. Pajajaran No. 1, Bogor"); p.addProperty("about", "Small workshop.");
            p.addProperty("latitude", -6.59); p.addProperty("longitude", 106.81);
            // Opens 7:00 and closes 9:05, which a test expects as "Open until 09.05".
            p.addProperty("openHour", 7); p.addProperty("openMinute", 0); p.addProperty("closedHour", 9); p.addProperty("closedMinute", 5);
            st.pois.add(p);
        }
    }

    @Test
    public void openingTheTabShowsThePinTheNearbyPlacesAndTheCategories() throws Exception {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        showScreen(home.get(), "explore-open");
        // Exactly one device pin.
        assertEquals(1, pins());
        // the eight seeded places in Jakarta, nearest first; the two in Depok are too far
        assertEquals(8, poiMarkers().size());
        assertEquals("Parkir Motor GBK", poiMarkers().get(0));
        assertFalse(poiMarkers().contains("SPBU Margonda"));
        // The camera is centred on the device at zoom 17.
        CameraPosition camera = map.getCameraPosition();
        assertEquals(JAKARTA_LAT, camera.target.latitude, 1e-9);
        assertEquals(17f, camera.zoom, 0);
        List<String> categories = texts(grid());
        assertEquals(List.of("Gas Station", "Workshop", "Restaurant", "Parking", "ATM"), categories);
        assertFalse(shown(R.id.container_near_you));

        // Clicking the pin shows its info window with the device's street and district on two
        // lines.
        for (Marker m : map.getMarkers()) if ("current".equals(m.getTag())) map.clickMarker(m);
        assertEquals("Jl. Palmerah Barat\nJakarta Barat", ((TextView) map.getShownInfoWindow().findViewById(R.id.location_info)).getText().toString());
    }

    @Test
    public void choosingACategoryFiltersTheMarkersAndTheCard() throws Exception {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        // Only the two Jakarta workshops remain, the device pin stays, the search hint becomes the
        // category and the grid hides.
        pickCategory("Workshop");
        showScreen(home.get(), "explore-category");
        assertEquals(List.of("AHASS Senayan", "Bengkel Kemang"), poiMarkers());
        assertEquals(1, pins());
        assertEquals("Workshop", ((EditText) v(R.id.et_search)).getHint().toString());
        assertFalse(shown(R.id.category_container));
        assertEquals("AHASS Senayan", text(R.id.tv_placename));
        assertEquals("Jl. Asia Afrika No. 8", text(R.id.tv_address));
        assertEquals("Open until 17.00", text(R.id.tv_time_open));
        assertDistance(text(R.id.tv_distance), text(R.id.tv_time_calc));
        assertEquals("Authorised Honda workshop. See Detail > ", text(R.id.tv_promo_teaser));
    }

    @Test
    public void clearingTheCategoryRestoresAllPlaces() {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        // rlAction clears the category: all eight places come back, the grid shows again and the
        // hint is reset.
        pickCategory("ATM");
        assertEquals(List.of("ATM Center Blok M"), poiMarkers());
        v(R.id.rlAction).performClick();
        await(() -> poiMarkers().size() == 8);
        assertTrue(shown(R.id.category_container));
        assertFalse(shown(R.id.container_near_you));
        assertEquals("Search location", ((EditText) v(R.id.et_search)).getHint().toString());
    }

    @Test
    public void placeSearchMovesTheMapAndListsThePlacesNearIt() throws Exception {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        search("Blok M");
        showScreen(home.get(), "explore-search");
        assertEquals("Blok M", text(R.id.et_search));
        assertEquals("Near Blok M", text(R.id.tv_near_you));
        // The camera moves to the searched place at zoom 17, and the places are sorted by distance
        // from there, not from the device.
        assertEquals(-6.2444, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        assertEquals(List.of("Bakmi Blok M", "ATM Center Blok M"), poiMarkers().subList(0, 2));
        assertEquals("Bakmi Blok M", text(R.id.tv_placename));
        assertEquals("Open until 21.00", text(R.id.tv_time_open));
        assertFalse(shown(R.id.container_promo));
        assertDistance(text(R.id.tv_distance), text(R.id.tv_time_calc));
    }

    @Test
    public void placeSearchFindsATownOfTheGazetteerFarFromTheDevice() {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        // Depok lies beyond the places listed on opening, yet the search lists the two there.
        search("Depok");
        assertEquals("Near Depok", text(R.id.tv_near_you));
        assertEquals(-6.4, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(106.8186, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(List.of("Kedai Kopi Depok", "SPBU Margonda"), poiMarkers());
        assertEquals("Kedai Kopi Depok", text(R.id.tv_placename));
    }

    @Test
    public void nearYouTitleOpensThePlaceListOfTheCategory() throws Exception {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        pickCategory("Restaurant");
        v(R.id.container_title_near).performClick();
        ExplorePlaceList list = open(ExplorePlaceList.class, nextStarted(home.get()));
        RecyclerView rows = list.findViewById(R.id.recycler_places);
        // Waits for both rows and both km distances, as the distances may come after the rows.
        await(() -> rows.getChildCount() == 2 && texts(rows).stream().filter(t -> t.endsWith("km")).count() == 2);
        showScreen(list, "explore-list");
        assertEquals("Restaurant", list.getTitle().toString());
        String[] names = {"Warung Sate Senopati", "Bakmi Blok M"};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_placename)).getText().toString());
            assertDistance(((TextView) row.findViewById(R.id.tv_distance)).getText().toString(), ((TextView) row.findViewById(R.id.tv_time_calc)).getText().toString());
        }
        // Row 1's place container starts navigation with that place's name as destName.
        rows.getChildAt(1).findViewById(R.id.container_place).performClick();
        Intent navigate = nextStarted(list);
        assertEquals(NavigateActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals("Bakmi Blok M", navigate.getStringExtra("destName"));
    }

    @Test
    public void aMarkerOrTheCardOpensTheRouteToThePlace() throws Exception {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        // Clicking a place marker starts navigation to that place directly.
        for (Marker m : map.getMarkers()) if (m.getTag() instanceof POI && ((POI) m.getTag()).getName().equals("Warung Sate Senopati")) map.clickMarker(m);
        assertEquals("Warung Sate Senopati", nextStarted(home.get()).getStringExtra("destName"));

        pickCategory("Parking");
        v(R.id.container_place).performClick();
        // The card of the nearest parking place opens NavigateActivity, built here on a device in
        // Jakarta.
        NavigateActivity navigate = open(NavigateActivity.class, nextStarted(home.get()));
        GoogleMap[] route = {null};
        ((SupportMapFragment) navigate.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> route[0] = m);
        // Waits for the map and its single route polyline.
        await(() -> route[0] != null && route[0].getPolylines().size() == 1);
        showScreen(navigate, "explore-navigate");
        assertEquals(2, route[0].getMarkers().size());
        // Marker 1 is the destination, at latitude -6.218.
        assertEquals(-6.218, route[0].getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals("Parkir Motor GBK", ((TextView) navigate.findViewById(R.id.tv_dest_name)).getText().toString());
        // The distance from the device, with one decimal.
        assertEquals("2.0 Km from your current location", ((TextView) navigate.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void promoTeaserOpensThePromo() throws Exception {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        pickCategory("Gas Station");
        assertEquals("SPBU Senayan", text(R.id.tv_placename));
        assertEquals("Fuel and air for tyres, open all day. See Detail > ", text(R.id.tv_promo_teaser));
        v(R.id.container_promo).performClick();
        PromoDetailActivity promo = open(PromoDetailActivity.class, nextStarted(home.get()));
        showScreen(promo, "explore-promo");
        // The promo's date is two days before the state was loaded, formatted with English month
        // names.
        long created = server.state().loadedAt - 2 * State.DAY;
        assertEquals(List.of("Promo", "Double points", new SimpleDateFormat("dd MMM yyyy", new Locale("en")).format(new Date(created)),
                "Double loyalty points for every full tank on weekends."), texts(promo.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.iv_promo).getVisibility());
    }

    @Test
    public void mapButtonsSwitchTheTypeAndCentreOnTheDevice() {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        // Each click toggles between normal and hybrid.
        v(R.id.map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        v(R.id.map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // A search first moves the camera away, so the centre button's return to the device can be
        // seen.
        search("Monas");
        v(R.id.map_center).performClick();
        assertEquals(JAKARTA_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(JAKARTA_LNG, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void categoryFilterShowsNoPlaceMessageAndPaddedClosingTime() {
        // bogorWorkshop adds the place at most once, so it can run in more than one test.
        bogorWorkshop();
        openExplore(BOGOR_LAT, BOGOR_LNG);
        // From Bogor only the added workshop is near.
        assertEquals(List.of("Bengkel Bogor"), poiMarkers());
        pickCategory("ATM");
        // No ATM is near: the message names the category, the card hides and no place markers are
        // left.
        assertEquals("There is no ATM near you.", text(R.id.tv_no_near));
        assertFalse(shown(R.id.container_place));
        assertEquals(List.of(), poiMarkers());
        v(R.id.rlAction).performClick();
        await(() -> poiMarkers().size() == 1);
        pickCategory("Workshop");
        assertFalse(shown(R.id.tv_no_near));
        assertEquals("Bengkel Bogor", text(R.id.tv_placename));
        // The 9:05 closing time is shown zero-padded.
        assertEquals("Open until 09.05", text(R.id.tv_time_open));
        assertFalse(shown(R.id.container_promo));
    }

    @Test
    public void aSearchKeepsTheChosenCategoryUntilItIsCleared() {
        bogorWorkshop();
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        pickCategory("ATM");
        search("Bogor"); // only a workshop there
        // The ATM category still applies to the search, so nothing is found near Bogor.
        assertEquals("No places found for \"Bogor\".", text(R.id.tv_no_near));
        assertFalse(shown(R.id.container_place));
        assertEquals(List.of(), poiMarkers());
        v(R.id.rlAction).performClick();
        await(() -> poiMarkers().size() == 8);
        assertTrue(shown(R.id.category_container));
        search("Monas"); // no category any more: the nearest place of all
        assertEquals("Parkir Motor GBK", text(R.id.tv_placename));
        assertEquals(8, poiMarkers().size());
    }

    @Test
    public void clearingACategoryBeforeTheFirstLocationFixShowsTheCategoriesAgain() {
        // NaN gives Home no location fix when it starts.
        openExplore(Double.NaN, Double.NaN);
        pickCategory("ATM");
        v(R.id.rlAction).performClick();
        // Runs the work the clear click posted before the views are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.category_container));
        assertFalse(shown(R.id.container_near_you));
    }

    @Test
    public void aPlaceRowReusedWhileScrollingShowsOnlyItsOwnDistance() {
        openExplore(JAKARTA_LAT, JAKARTA_LNG);
        // Opens the list with the Jakarta position as both the search centre and the device
        // position.
        ExplorePlaceList list = open(ExplorePlaceList.class, new Intent(home.get(), ExplorePlaceList.class)
                .putExtra("currentLat", JAKARTA_LAT).putExtra("currentLng", JAKARTA_LNG)
                .putExtra("currentMyLat", JAKARTA_LAT).putExtra("currentMyLng", JAKARTA_LNG));
        RecyclerView rows = list.findViewById(R.id.recycler_places);
        // First waits until every shown row has its own correct distance.
        await(() -> rows.getChildCount() > 0 && ownDistances(rows, true));
        int last = rows.getAdapter().getItemCount() - 1;
        rows.setItemViewCacheSize(0); // rows scrolled away go straight to the pool, as on a longer list
        synchronized (server.state()) { // no answer meanwhile: the rows scrolled in wait for theirs
            rows.scrollBy(0, 100000); // to the last place: the rows scrolled away are reused
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The last place must be laid out after the scroll.
            assertNotNull(rows.findViewHolderForAdapterPosition(last));
            // While the state lock is held, a reused row may show no distance but never another
            // place's.
            assertTrue(texts(rows).toString(), ownDistances(rows, false));
        }
        // Once the lock is released, every row gets its own distance.
        await(() -> ownDistances(rows, true));
    }

    /** Each row shows its own place's distance from the device (as the stand-in reckons it), or none while it loads. */
    static boolean ownDistances(RecyclerView rows, boolean loaded) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_placename)).getText().toString();
            String distance = ((TextView) row.findViewById(R.id.tv_distance)).getText().toString();
            for (int j = 0; j < server.state().pois.size(); j++) {
                JsonObject p = server.state().pois.get(j).getAsJsonObject();
                if (!p.get("name").getAsString().equals(name)) continue;
                double km = State.km(JAKARTA_LAT, JAKARTA_LNG, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()) * 1.3;
                // Locale.US keeps the decimal point a dot whatever the default locale.
                if (!distance.equals(String.format(Locale.US, "%.1f km", km)) && (loaded || !distance.isEmpty())) return false;
            }
        }
        return true;
    }
}
