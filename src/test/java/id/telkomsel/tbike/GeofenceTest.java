/*
 * Drives the geofence list, create and finish screens through Robolectric against a stub server
 * whose State the tests seed and read directly. Each test adds an owner and bike to that state and
 * logs in through the app's own request queue, so later requests carry a session cookie. It then
 * seeds geofences, opens a screen, acts on its views and map, and checks both the UI and the
 * stored State.Geofence entries. Screens are chained by building the next activity from the intent
 * the previous one started. setUp grants location permission and fixes a last known GPS fix, which
 * the create screen centers on.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.telkomsel.tbike.activity.GeoFenceActivity;
import id.telkomsel.tbike.activity.GeoFenceCreateActivity;
import id.telkomsel.tbike.activity.GeoFenceCreateFinishActivity;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.adapter.GeoFenceAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.object.GeoFenceObject;
import id.telkomsel.tbike.object.LatLngObject;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.State;

/** Geofence jobs from the list screen (GeoFenceActivity) against the stub server, as a bike owner does them. */
public class GeofenceTest extends AppTestBase {
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with the same permissions and location.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        // The create test later expects the camera target to be exactly this point (-6.2, 106.8).
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A user of this test with one bike (package with geofences; paid unless said otherwise). */
    private State.Bike newOwner(String name, boolean paid) {
        State st = server.state();
        State.User u = new State.User();
        u.id = st.newUserId();
        // Appends a fresh id from the state to the given name, so two owners made from the same
        // name get different usernames.
        u.username = name + st.nextId();
        u.password = "secret123";
        u.fullName = "Geo " + name;
        u.verified = u.emailVerified = true;
        st.users.put(u.username, u);
        State.Bike b = new State.Bike();
        b.id = st.nextId();
        b.owner = u.username;
        b.name = "Geo bike";
        b.plate = "B" + b.id + "GEO";
        b.packageId = 3;
        // Only the unpaid test passes false here; it expects both the switch and the save to be
        // refused with a "package" dialog.
        b.packageActive = paid;
        b.createdAt = st.now();
        st.bikes.put(b.id, b);
        // Logs in at once, so callers get a session for this owner without a separate step.
        login(u.username);
        return b;
    }

    /**
     * Each polygon entry is a {lat, lng} pair. active is stored as 1 or 0, which the list shows as
     * a checked or unchecked switch.
     */
    private State.Geofence fence(State.Bike b, String name, int area, int active, double[]... polygon) {
        State.Geofence g = new State.Geofence();
        g.id = server.state().nextId();
        g.bikeId = b.id;
        g.name = name;
        g.areaType = area;
        g.active = active;
        // Copied into a mutable ArrayList, so the stored polygon is not the fixed-size list that
        // Arrays.asList returns.
        g.polygon = new ArrayList<>(Arrays.asList(polygon));
        server.state().geofences.put(g.id, g);
        return g;
    }

    /**
     * Four corners of a square 0.01 degrees on each side, given in drawing order.
     */
    private static final double[][] SQUARE = {{-6.20, 106.80}, {-6.20, 106.81}, {-6.21, 106.81}, {-6.21, 106.80}};

    private void login(String username) {
        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        final boolean[] done = {false};
        TbikeRequestQueue.getInstance(app).addToRequestQueue(
                new LoginHandler(app).authUser(username, "secret123", r -> done[0] = true, e -> { }));
        await(() -> done[0]);
        // A logged-in session is recognised only by the stored cookie starting with "SESSION=".
        assertTrue(new SessionHandler(app).getCookie().startsWith("SESSION="));
    }

    private GeoFenceActivity openList(int bikeId) {
        // setup() takes the activity through create and resume; the bike_id extra picks which
        // bike's geofences the list loads.
        return Robolectric.buildActivity(GeoFenceActivity.class,
                new Intent(app, GeoFenceActivity.class).putExtra("bike_id", bikeId)).setup().get();
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.geo_fence_recycler);
    }

    private static View row(Activity list, int i) {
        // findViewHolderForAdapterPosition returns null until that position has been laid out, so
        // the lookup below waits for it first.
        await(() -> rows(list).findViewHolderForAdapterPosition(i) != null);
        return rows(list).findViewHolderForAdapterPosition(i).itemView;
    }

    private static GoogleMap map(GeoFenceCreateActivity a) {
        final GoogleMap[] m = {null};
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        await(() -> m[0] != null);
        return m[0];
    }

    private static GoogleMap rowMap(View row) {
        final GoogleMap[] m = {null};
        ((MapView) row.findViewById(R.id.map)).getMapAsync(g -> m[0] = g);
        await(() -> m[0] != null);
        return m[0];
    }

    @Test
    public void listShowsNameAreaSwitchAndPolygonOfEachGeofence() throws Exception {
        State.Bike b = newOwner("list", true);
        fence(b, "Rumah", 1, 1, SQUARE);
        fence(b, "Kantor", 3, 0, SQUARE[0], SQUARE[1], SQUARE[2]);
        GeoFenceActivity list = openList(b.id);
        // The list fills from a server reply, so the row count has to be awaited before any row is
        // read.
        await(() -> rows(list).getAdapter().getItemCount() == 2);
        showScreen(list, "geofence-list");
        View first = row(list, 0), second = row(list, 1);
        // The first two texts of a row are the name and the area label: area 1 shows "In", 3 shows
        // "In/Out", and 2 shows "Out" further down.
        assertEquals(Arrays.asList("Rumah", "In"), texts(first).subList(0, 2));
        assertEquals(Arrays.asList("Kantor", "In/Out"), texts(second).subList(0, 2));
        assertTrue(((Switch) first.findViewById(R.id.switch_engine)).isChecked());
        assertFalse(((Switch) second.findViewById(R.id.switch_engine)).isChecked());
        // Each row draws its own polygon, so the point counts follow the seeded corners: 4 for the
        // square and 3 for the triangle.
        assertEquals(4, rowMap(first).getPolygons().get(0).getPoints().size());
        assertEquals(3, rowMap(second).getPolygons().get(0).getPoints().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowBoundAfterAnotherRowWasMadeResumesItsOwnMap() {
        List<LatLngObject> square = new ArrayList<>();
        for (double[] p : SQUARE) square.add(new LatLngObject(p[0], p[1]));
        RecyclerView.Adapter adapter = new GeoFenceAdapter(app, Arrays.asList(
                new GeoFenceObject(1, true, "Rumah", square, 1), new GeoFenceObject(2, false, "Kantor", square, 2)));
        // Both holders are created before either is bound. The check is that the first one, bound
        // after the second was made, still has its own MapView resumed.
        RecyclerView.ViewHolder first = adapter.createViewHolder(new FrameLayout(app), 0);
        RecyclerView.ViewHolder second = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(first, 0);
        assertTrue(((MapView) first.itemView.findViewById(R.id.map)).isResumed());
    }

    private static Marker corner(GoogleMap map, int index) {
        // Markers are tagged with their corner index as an Integer, so equals on the boxed value
        // finds corner 2 and not some other tag.
        for (Marker m : map.getMarkers()) if (Integer.valueOf(index).equals(m.getTag())) return m;
        throw new AssertionError("no corner " + index);
    }

    private static List<LatLng> corners(GoogleMap map) {
        // With no polygon drawn yet this returns an empty list, so size checks read 0 instead of
        // failing on get(0).
        return map.getPolygons().isEmpty() ? new ArrayList<>() : map.getPolygons().get(0).getPoints();
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    private GeoFenceCreateActivity openCreate(Intent intent) {
        return Robolectric.buildActivity(GeoFenceCreateActivity.class, intent).setup().get();
    }

    /**
     * A null name leaves the field as it is, and a negative areaPosition leaves the spinner alone.
     * Spinner position p is saved as areaType p + 1: position 1 gives type 2, and type 3 opens at
     * position 2.
     */
    private GeoFenceCreateFinishActivity finish(GeoFenceCreateActivity create, String name, int areaPosition) {
        create.findViewById(R.id.done_button).performClick();
        GeoFenceCreateFinishActivity fin = Robolectric.buildActivity(GeoFenceCreateFinishActivity.class, nextStarted(create)).setup().get();
        if (name != null) ((EditText) fin.findViewById(R.id.input_name)).setText(name);
        if (areaPosition >= 0) ((Spinner) fin.findViewById(R.id.area_spinner)).setSelection(areaPosition);
        fin.findViewById(R.id.submit_button).performClick();
        return fin;
    }

    private static String dialogText() {
        // Joins every text of the latest dialog, so callers can search for a phrase wherever it
        // appears.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void createDrawsCornersWithTapsDragUndoAndSearchThenSavesAndListsIt() throws Exception {
        State.Bike b = newOwner("create", true);
        GeoFenceActivity list = openList(b.id);
        shadowOf(list).clickMenuItem(R.id.action_add);
        GeoFenceCreateActivity create = openCreate(nextStarted(list));
        GoogleMap map = map(create);
        // The camera starts at zoom 12 on the setUp location.
        await(() -> map.getCameraPosition().zoom == 12f);
        assertAt(-6.2, 106.8, map.getCameraPosition().target);

        map.clickMap(new LatLng(-6.20, 106.80));
        map.clickMap(new LatLng(-6.20, 106.82));
        map.clickMap(new LatLng(-6.22, 106.82));
        // The fourth tap, far off at (-6.30, 106.90), exists only to be undone, which leaves the
        // three corners checked below.
        map.clickMap(new LatLng(-6.30, 106.90));
        create.findViewById(R.id.undo_button).performClick();
        assertEquals(3, corners(map).size());
        // Moves the third corner (tag 2). The saved polygon later has -6.23 at index 2, so the
        // drag reaches the server.
        map.dragMarker(corner(map, 2), new LatLng(-6.23, 106.83));
        assertAt(-6.23, 106.83, corners(map).get(2));
        ((PlaceAutocompleteFragment) create.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment)).search("Monas");
        assertEquals(4, corners(map).size());
        assertAt(-6.1754, 106.8272, corners(map).get(3));
        assertAt(-6.1754, 106.8272, map.getCameraPosition().target);
        showScreen(create, "geofence-create");

        GeoFenceCreateFinishActivity fin = finish(create, "Kantor Baru", 1);
        await(() -> fin.isFinishing());
        assertEquals("Your data has been saved.", ShadowToast.getTextOfLatestToast());
        State.Geofence saved = null;
        // Locks the state object while walking its map; the last geofence of this bike is the one
        // just created.
        synchronized (server.state()) { for (State.Geofence g : server.state().geofences.values()) if (g.bikeId == b.id) saved = g; }
        assertEquals("Kantor Baru", saved.name);
        assertEquals(2, saved.areaType);
        // A newly created geofence is stored switched on.
        assertEquals(1, saved.active);
        assertEquals(4, saved.polygon.size());
        assertEquals(-6.23, saved.polygon.get(2)[0], 1e-6);

        // After a create, the finish screen starts the list again, which now shows the new row.
        GeoFenceActivity after = Robolectric.buildActivity(GeoFenceActivity.class, nextStarted(fin)).setup().get();
        await(() -> rows(after).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Kantor Baru", "Out"), texts(row(after, 0)).subList(0, 2));
    }

    @Test
    public void editOpensSavedPolygonAndUpdatesItUnderTheSameId() throws Exception {
        State.Bike b = newOwner("edit", true);
        State.Geofence g = fence(b, "Rumah", 3, 1, SQUARE);
        GeoFenceActivity list = openList(b.id);
        // Tapping a row's parent view opens the create screen in edit mode for that geofence.
        row(list, 0).findViewById(R.id.parent).performClick();
        GeoFenceCreateActivity edit = openCreate(nextStarted(list));
        GoogleMap map = map(edit);
        // The saved polygon loads after the map is ready, so the four corners must be awaited
        // before dragging.
        await(() -> corners(map).size() == 4);
        map.dragMarker(corner(map, 0), new LatLng(-6.195, 106.795));

        edit.findViewById(R.id.done_button).performClick();
        Intent toFinish = nextStarted(edit);
        GeoFenceCreateFinishActivity fin = Robolectric.buildActivity(GeoFenceCreateFinishActivity.class, toFinish).setup().get();
        EditText name = fin.findViewById(R.id.input_name);
        assertEquals("Rumah", name.getText().toString());
        assertEquals(2, ((Spinner) fin.findViewById(R.id.area_spinner)).getSelectedItemPosition());
        name.setText("Rumah Baru");
        fin.findViewById(R.id.submit_button).performClick();
        await(() -> fin.isFinishing());
        // After an edit, the finish screen goes to HomeActivity instead of the list.
        assertEquals(HomeActivity.class.getName(), nextStarted(fin).getComponent().getClassName());
        assertEquals("Rumah Baru", server.state().geofences.get(g.id).name);
        // These checks read fields through g, the same instance that fence() put into the state
        // map.
        assertEquals(3, g.areaType);
        assertEquals(1, g.active);
        assertEquals(-6.195, g.polygon.get(0)[0], 1e-6);
        assertEquals(4, g.polygon.size());
    }

    @Test
    public void switchTurnsGeofenceOffAndOnOnTheServer() {
        State.Bike b = newOwner("switch", true);
        State.Geofence g = fence(b, "Rumah", 1, 1, SQUARE);
        GeoFenceActivity list = openList(b.id);
        Switch sw = row(list, 0).findViewById(R.id.switch_engine);
        sw.performClick();
        // The switch sends a request, so the stored active flag is polled until the server has
        // changed it.
        await(() -> g.active == 0);
        await(() -> "Your data has been saved.".equals(ShadowToast.getTextOfLatestToast()));
        sw.performClick();
        await(() -> g.active == 1);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheGeofence() {
        State.Bike b = newOwner("delete", true);
        State.Geofence g = fence(b, "Rumah", 1, 1, SQUARE);
        State.Geofence other = fence(b, "Kantor", 2, 1, SQUARE);
        GeoFenceActivity list = openList(b.id);
        // Turning Kantor off first makes the final check meaningful: once Rumah is deleted, row 0
        // has to show Kantor's unchecked switch, not Rumah's checked one.
        row(list, 1).findViewById(R.id.switch_engine).performClick();
        await(() -> other.active == 0);
        row(list, 0).findViewById(R.id.delete).performClick();
        assertTrue(dialogText(), dialogText().contains("This geofence will be deleted."));
        // The negative button closes the dialog and leaves the geofence on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertTrue(server.state().geofences.containsKey(g.id));

        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        await(() -> rows(list).getAdapter().getItemCount() == 1);
        assertFalse(server.state().geofences.containsKey(g.id));
        assertEquals("Kantor", texts(row(list, 0)).get(0));
        assertFalse(((Switch) row(list, 0).findViewById(R.id.switch_engine)).isChecked());
    }

    @Test
    public void drawingRulesCapCornersAndUndoOnEmptyMap() {
        State.Bike b = newOwner("rules", true);
        GeoFenceCreateActivity create = openCreate(new Intent(app, GeoFenceCreateActivity.class)
                .putExtra("action", "create").putExtra("bike_id", b.id));
        GoogleMap map = map(create);
        create.findViewById(R.id.undo_button).performClick();
        assertEquals("Nothing to undo.", ShadowToast.getTextOfLatestToast());
        // Eleven taps go down the latitude in steps of 0.001 while the longitude alternates
        // between 106.80 and 106.81. Only the first ten are kept, and the eleventh shows the limit
        // toast.
        for (int i = 0; i < 11; i++) map.clickMap(new LatLng(-6.2 - i * 0.001, 106.8 + (i % 2) * 0.01));
        assertEquals(10, corners(map).size());
        assertEquals("A geofence can have at most 10 points.", ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<GeoFenceCreateActivity> createScreen() {
        // Uses bike_id 1 with no owner or login, so it suits only tests that never send a request.
        return Robolectric.buildActivity(GeoFenceCreateActivity.class, new Intent(app, GeoFenceCreateActivity.class)
                .putExtra("action", "create").putExtra("bike_id", 1));
    }

    @Test
    public void drawnCornersStayAfterTheBackgroundAndGoToTheFinishScreen() throws Exception {
        ActivityController<GeoFenceCreateActivity> screen = createScreen().setup();
        GoogleMap map = map(screen.get());
        for (double[] p : SQUARE) map.clickMap(new LatLng(p[0], p[1]));
        // Runs the full background and foreground lifecycle; the drawn corners must still be on
        // the same map afterwards.
        screen.pause().stop().restart().start().resume();
        assertEquals(4, corners(map).size());
        screen.get().findViewById(R.id.done_button).performClick();
        // The corners travel to the finish screen as a JSON array in the "points" extra, one
        // element per corner.
        assertEquals(4, new JSONArray(nextStarted(screen.get()).getStringExtra("points")).length());
    }

    @Test
    public void leavingBeforeTheMapHasLoadedDoesNotCrash() {
        // Skips setup() and leaves without waiting for the map, so teardown runs before
        // getMapAsync has delivered anything.
        createScreen().create().start().resume().pause().stop().destroy();
    }

    @Test
    public void finishRefusesEmptyNameAndServerRefusesTooFewCorners() {
        State.Bike b = newOwner("finish", true);
        GeoFenceCreateActivity create = openCreate(new Intent(app, GeoFenceCreateActivity.class)
                .putExtra("action", "create").putExtra("bike_id", b.id));
        GoogleMap map = map(create);
        map.clickMap(new LatLng(-6.20, 106.80));
        map.clickMap(new LatLng(-6.20, 106.82));
        // An empty name is refused on the device with a dialog.
        GeoFenceCreateFinishActivity fin = finish(create, "", -1);
        assertTrue(dialogText().contains("Please fill in all fields."));
        ((EditText) fin.findViewById(R.id.input_name)).setText("Dua titik");
        fin.findViewById(R.id.submit_button).performClick();
        // Two corners pass the device check; the refusal comes back from the server as a dialog
        // asking for at least 3 points.
        await(() -> dialogText().contains("at least 3 points"));
        assertFalse(fin.isFinishing());
        // No geofence may exist for this bike after either refusal.
        synchronized (server.state()) { for (State.Geofence g : server.state().geofences.values()) assertTrue(g.bikeId != b.id); }
    }

    @Test
    public void unpaidPackageCannotSaveOrSwitchOnAGeofence() {
        State.Bike b = newOwner("unpaid", false);
        State.Geofence g = fence(b, "Rumah", 1, 0, SQUARE);
        GeoFenceActivity list = openList(b.id);
        row(list, 0).findViewById(R.id.switch_engine).performClick();
        // The refusal appears as a dialog mentioning the package, and the stored flag stays 0.
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("package"));
        assertEquals(0, g.active);

        GeoFenceCreateActivity create = openCreate(new Intent(app, GeoFenceCreateActivity.class)
                .putExtra("action", "create").putExtra("bike_id", b.id));
        GoogleMap map = map(create);
        for (double[] p : SQUARE) map.clickMap(new LatLng(p[0], p[1]));
        GeoFenceCreateFinishActivity fin = finish(create, "Kantor", 0);
        await(() -> dialogText().contains("package"));
        // Only the seeded geofence remains for this bike, so the unpaid save added nothing.
        synchronized (server.state()) { assertEquals(1, server.state().geofences.values().stream().filter(x -> x.bikeId == b.id).count()); }
    }
}
