/*
 * Drives the profile, settings, about, FAQ, help and weather screens under Robolectric against the
 * server whose state (users, bikes, uploaded resources, Facebook profiles) each test seeds and
 * then inspects. Most tests begin with login, which puts a user into that state and sends the
 * app's own login request so later screens open with a session. Shared helpers then press views by
 * id, read dialogs, toasts and the intents an activity starts, and advance the main looper,
 * because many clicks and dialog changes only take effect once posted work has run. The Facebook
 * test sets the system property facebook.token and clears it again in a finally block.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import id.telkomsel.tbike.activity.AboutActivity;
import id.telkomsel.tbike.activity.ChangePasswordActivity;
import id.telkomsel.tbike.activity.FAQActivity;
import id.telkomsel.tbike.activity.HelpActivity;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.ReportProblemList2Activity;
import id.telkomsel.tbike.activity.ProfileActivity;
import id.telkomsel.tbike.activity.ReportProblemActivity;
import id.telkomsel.tbike.activity.SettingsActivity;
import id.telkomsel.tbike.activity.WeatherActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.State;

public class ProfileSettingsTest extends AppTestBase {

    /** A verified user of our own (born 12-04-1990, male, no picture); logs the app in as them. */
    static State.User login(String username) {
        // The id comes from the server state and the phone is derived from it, so each user gets a
        // different number: id 7 gives 8130000000 + 7 = "8130000007". The password here is the one
        // authUser sends below.
        State.User u = new State.User();
        u.id = server.state().newUserId(); u.username = username; u.password = "secret123"; u.fullName = "Tester " + username;
        u.phone = String.valueOf(8130000000L + u.id); u.email = username + "@example.com"; u.verified = true;
        u.dob = State.parseDate("1990-04-12", "yyyy-MM-dd");
        server.state().users.put(username, u);
        // Failures are ignored here, because the only success signal used is the session check on
        // the next line.
        authUser(username, "secret123", e -> { });
        // Returning only once the session reports a login means every screen opened afterwards
        // starts with a signed-in user.
        await(session()::isLoggedIn);
        return u;
    }

    /**
     * Builds the login request with LoginHandler and queues it on the app's request queue. The
     * success callback does nothing, so callers see the outcome either through the session or
     * through onError.
     */
    static void authUser(String username, String password, Response.ErrorListener onError) {
        Context ctx = RuntimeEnvironment.getApplication();
        TbikeRequestQueue.getInstance(ctx).addToRequestQueue(new LoginHandler(ctx).authUser(username, password, r -> { }, onError));
    }

    static SessionHandler session() { return new SessionHandler(RuntimeEnvironment.getApplication()); }

    /**
     * Runs the main-looper tasks that fall due within the next 100 ms of Robolectric's clock.
     * Callers use it after clicks whose effects are posted rather than run at once.
     */
    static void frames() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    static Dialog latestDialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * True only for a dialog that is still showing and whose view tree has an element equal to the
     * whole text. A missing dialog gives false.
     */
    static boolean dialogSays(String text) {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    /** Presses the latest dialog's positive button (the click goes through the main looper). */
    static void ok() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and the activity's reaction to the click run before the caller
        // asserts on them.
        frames();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void type(Activity a, int id, String value) { ((EditText) a.findViewById(id)).setText(value); }

    /**
     * A field with no error reads as the string "null", since String.valueOf turns a null error
     * into that text.
     */
    static String error(Activity a, int id) { return String.valueOf(((EditText) a.findViewById(id)).getError()); }

    static ProfileActivity openProfile() {
        // setup() creates, starts and resumes the activity, but the profile arrives by request. A
        // filled full-name field is the sign that loading has finished.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        await(() -> text(p, R.id.input_fullname).length() > 0);
        return p;
    }

    static void pickDob(ProfileActivity p, Calendar day) {
        // Clicking the birth-date field opens a DatePickerDialog. The test moves it to the given
        // day and presses its positive button, as a user would.
        p.findViewById(R.id.input_dob).performClick();
        DatePickerDialog d = (DatePickerDialog) latestDialog();
        // Calendar.MONTH counts from zero and updateDate expects the same, so the value passes
        // straight through: JUNE is 5 in both.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    /**
     * Gives the date exactly 17 years back, less daysMore days. age17(0) is a 17th birthday
     * falling today; age17(1) is one day earlier, so that person turned 17 yesterday.
     */
    static Calendar age17(int daysMore) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -17);
        c.add(Calendar.DATE, -daysMore);
        return c;
    }

    /**
     * Uses the same dd-MM-yyyy pattern the birth-date field shows, in the default time zone, so
     * server dates compare directly with screen text: the login user's date gives "12-04-1990".
     */
    static String day(long millis) { return new SimpleDateFormat("dd-MM-yyyy").format(new Date(millis)); }

    @Test
    public void profileLoadsAndSavesTheEditedData() throws Exception {
        State.User u = login("profil13");
        ProfileActivity p = openProfile();
        showScreen(p, "profile");
        // The loaded screen must show the server's copy of the user, with the birth date
        // reformatted from yyyy-MM-dd to dd-MM-yyyy.
        assertEquals(List.of("profil13", "Tester profil13", "profil13@example.com", u.phone, "12-04-1990"), List.of(text(p, R.id.input_username),
                text(p, R.id.input_fullname), text(p, R.id.input_email), text(p, R.id.input_phone), text(p, R.id.input_dob)));

        type(p, R.id.input_fullname, "Rina Kusuma");
        type(p, R.id.input_phone, "81311112222");
        type(p, R.id.input_email, "rina13@example.com");
        pickDob(p, new Calendar.Builder().setDate(1995, Calendar.JUNE, 30).build());
        assertEquals("30-06-1995", text(p, R.id.input_dob));
        p.findViewById(R.id.gender_female).performClick();
        p.findViewById(R.id.save_button).performClick();
        await(() -> dialogSays(p.getString(R.string.data_saved)));

        // The server record holds every edit, and choosing the female option is stored there as
        // gender 2.
        assertEquals(List.of("Rina Kusuma", "81311112222", "rina13@example.com", 2, "30-06-1995"), List.of(u.fullName, u.phone, u.email, u.gender, day(u.dob)));
        SessionHandler s = session();
        // The local session is updated with the same values, not only the server.
        assertEquals(List.of("Rina Kusuma", "81311112222", "rina13@example.com"), List.of(s.getFullName(), s.getPhone(), s.getEmail()));
        // Pressing OK on the saved dialog closes the profile screen.
        ok();
        assertTrue(p.isFinishing());
    }

    /** Opens the profile while the server fails to answer its load (HTTP 500). */
    static ProfileActivity openProfileThatFailsToLoad() throws Exception {
        // A one-element array lets the lambda hand the activity it creates back out.
        ProfileActivity[] p = new ProfileActivity[1];
        // The profile route answers with a server error only while this block runs, so the
        // activity must be built inside it for its load request to hit the error.
        withRoute("/tbike/mobile_home/profile", AccountTest.serverError(), () -> {
            p[0] = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            // The connection-error toast is the sign that the app has handled the failed load.
            await(() -> AccountTest.CONNECTION_500.equals(ShadowToast.getTextOfLatestToast()));
        });
        return p[0];
    }

    @Test
    public void aProfileThatFailsToLoadClosesTheWaitDialog() throws Exception {
        login("gagal33");
        openProfileThatFailsToLoad();
        // Even after a failed load, the wait dialog shown during loading must end up dismissed.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void aProfileThatFailsToLoadCanBeFilledInAndSavedWithoutABirthDate() throws Exception {
        State.User u = login("isi33");
        ProfileActivity p = openProfileThatFailsToLoad();
        type(p, R.id.input_fullname, "Isi Tiga");
        // Phone and e-mail are typed back in so the save passes the local checks; the birth date
        // is left as it is.
        type(p, R.id.input_phone, u.phone);
        type(p, R.id.input_email, u.email);
        p.findViewById(R.id.gender_male).performClick();
        p.findViewById(R.id.save_button).performClick();
        await(() -> dialogSays(p.getString(R.string.data_saved)));
        // The name is saved, while the server keeps the stored birth date and the session keeps
        // the username.
        assertEquals(List.of("Isi Tiga", "12-04-1990", "isi33"), List.of(u.fullName, day(u.dob), session().getUsername()));
    }

    @Test
    public void profileRefusesWrongPhoneEmailAndAnUnderageBirthDate() {
        State.User u = login("cek13");
        ProfileActivity p = openProfile();
        type(p, R.id.input_phone, "0812");
        type(p, R.id.input_email, "cek13@example");
        p.findViewById(R.id.save_button).performClick();
        // The short phone and the e-mail without a domain suffix are both refused on their fields.
        assertEquals(p.getString(R.string.error_invalid_phone), error(p, R.id.input_phone));
        assertEquals(p.getString(R.string.error_invalid_email), error(p, R.id.input_email));
        // Once posted work has run, no dialog is showing, because the local checks stopped the
        // save before any request.
        frames();
        assertFalse(latestDialog().isShowing());

        // The picker stops 17 years back; that day itself (the 17th birthday is today) is refused, the day before is taken.
        pickDob(p, age17(0));
        // The picker's upper bound is 17 years back, compared within a minute because each
        // Calendar.getInstance() call reads the clock at a slightly different moment.
        assertTrue(Math.abs(((DatePickerDialog) latestDialog()).getDatePicker().getMaxDate() - age17(0).getTimeInMillis()) < 60000);
        // Picking exactly the 17th birthday gives the minimum-age toast and leaves the field at
        // its earlier value.
        assertEquals(p.getString(R.string.min_age), ShadowToast.getTextOfLatestToast());
        assertEquals("12-04-1990", text(p, R.id.input_dob));
        pickDob(p, age17(1));
        assertEquals(day(age17(1).getTimeInMillis()), text(p, R.id.input_dob));

        // The e-mail of another account: the server's refusal is shown, nothing changes.
        type(p, R.id.input_phone, u.phone);
        // This address belongs to another account on the server, so the refusal has to come from
        // the server and not from the local checks.
        type(p, R.id.input_email, "budi@example.com");
        p.findViewById(R.id.save_button).performClick();
        await(() -> dialogSays("E-mail is already used by another account"));
        // Neither the e-mail nor the locally picked birth date reaches the server record, and the
        // screen stays open.
        assertEquals(List.of("cek13@example.com", "12-04-1990"), List.of(u.email, day(u.dob)));
        assertFalse(p.isFinishing());
    }

    /**
     * Builds a 40x30 solid red bitmap and compresses it as JPEG at quality 90. Compression may
     * shift the colour a little, so callers test the red channel against a threshold instead of an
     * exact value.
     */
    static byte[] redJpeg() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Chooses item 0 (camera) or 1 (gallery) of the picture dialog; returns the intent started for a result. */
    static Intent choosePicture(ProfileActivity p, int item) {
        // Tapping the picture opens a list dialog, and the item click on its ListView only takes
        // effect once frames() has run.
        p.findViewById(R.id.profile_picture).performClick();
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(item);
        frames();
        // Robolectric's getNextStartedActivityForResult takes the intent off its list, so the next
        // call sees only later starts.
        return shadowOf(p).getNextStartedActivityForResult().intent;
    }

    /** Saves with the new picture: it is uploaded, then the profile keeps the name the upload gave. */
    static String saveWithUpload(ProfileActivity p, State.User u) {
        // The old avatar name is kept to prove that the save switched to the name the upload
        // returned.
        String before = u.avatar;
        p.findViewById(R.id.save_button).performClick();
        await(() -> dialogSays(p.getString(R.string.data_saved)));
        assertNotEquals(before, u.avatar);
        // The uploaded bytes are stored on the server under that same name, and the session holds
        // it too.
        assertTrue(server.state().resources.containsKey(u.avatar));
        assertEquals(u.avatar, session().getAvatar());
        return u.avatar;
    }

    @Test
    public void aNewPictureFromCameraOrGalleryIsUploadedThenKept() throws Exception {
        State.User u = login("foto13");
        Application app = RuntimeEnvironment.getApplication();
        // An activity that answers IMAGE_CAPTURE in the default category is registered, so a
        // capture intent resolves in the package manager; external storage is marked as mounted.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity p = openProfile();

        // Camera: the permission is asked for first; once granted, the camera writes to the FileProvider URI.
        choosePicture(p, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is made in Robolectric and then delivered by calling the activity's callback
        // directly, with request code 100.
        p.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content://com.tbike.android.provider/pictures/profile_picture/profile.jpg", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Writes the red JPEG to the file that the content URI maps to, under the external
        // Pictures directory, as the camera would.
        try (FileOutputStream os = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_picture/profile.jpg"))) {
            os.write(redJpeg());
        }
        // The result carries no data, because the photo is found through the file written above.
        shadowOf(p).receiveResult(capture, Activity.RESULT_OK, null);
        String first = saveWithUpload(p, u);
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.state().resources.get(first), 0, server.state().resources.get(first).length);
        // A width of 40 and a red centre pixel at (20, 15) show that the file written above is
        // what was uploaded.
        assertEquals(40, uploaded.getWidth());
        assertTrue(Color.red(uploaded.getPixel(20, 15)) > 200);

        // Gallery (Robolectric's MediaStore answers a blank 100x100 picture): it replaces the first, and the profile shows it.
        ProfileActivity p2 = openProfile();
        Intent pick = choosePicture(p2, 1);
        // The gallery pick is wrapped in a chooser intent. Its result gives a file URI in the
        // data.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File file = new File(app.getCacheDir(), "gallery.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) { os.write(redJpeg()); }
        shadowOf(p2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The second upload gets a name of its own, different from the first.
        assertNotEquals(first, saveWithUpload(p2, u));
        ProfileActivity p3 = openProfile();
        // A profile opened afresh must load the new picture into the image view before its
        // screenshot is taken.
        await(() -> ((ImageView) p3.findViewById(R.id.profile_picture)).getDrawable() != null);
        showScreen(p3, "profile_with_picture");
    }

    @Test
    public void connectFacebookLinksTheSignedInAccount() {
        State.User u = login("fb13");
        // Gson accepts the single-quoted, unquoted-key form here, and the server later maps the
        // token to this profile.
        JsonObject fb = JsonParser.parseString("{token:'fb-13-token', id:'10150000000001313', name:'FB Tiga Belas', email:'fb13@example.com',"
                + " gender:'female', birthday:'01/02/1993', picture:'fb_13.png'}").getAsJsonObject();
        server.state().facebook.put("fb-13-token", fb);
        ProfileActivity p = openProfile();
        try {
            // An unknown token must fail with a toast and leave fbId null. Only a token the server
            // knows links the account.
            System.setProperty("facebook.token", "fb-unknown-token");
            p.findViewById(R.id.fb_connect).performClick();
            await(() -> "Failed connect to facebook".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(u.fbId);
            System.setProperty("facebook.token", "fb-13-token");
            p.findViewById(R.id.fb_connect).performClick();
            await(() -> "Success connect to facebook".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("10150000000001313", u.fbId);
        } finally {
            // Cleared in finally so the property never leaks into other tests, even when an
            // assertion fails.
            System.clearProperty("facebook.token");
        }
    }

    /**
     * Reads the language of the first locale in the activity's configuration.
     */
    static String language(Activity a) { return a.getResources().getConfiguration().getLocales().get(0).getLanguage(); }

    @Test
    public void languageIsSavedOnTheServerAndSwitchesTheApp() {
        State.User u = login("bahasa13");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The language container appears once the settings have loaded.
        await(() -> c.get().findViewById(R.id.container_language).isShown());
        // Before any choice the server holds language 2, which this test ties to English; choosing
        // Indonesian stores 1 and the session locale "in".
        assertEquals(Integer.valueOf(2), u.languageId);
        c.get().findViewById(R.id.language_id).performClick();
        await(() -> Integer.valueOf(1).equals(u.languageId) && "in".equals(session().getLocale()));
        // The screen comes back in Indonesian ("in", which Java 17 names "id"), and so do the next screens.
        String indonesian = new Locale("in").getLanguage();
        // The open settings screen itself has to come back in the new language.
        await(() -> indonesian.equals(language(c.get())));
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals(indonesian, language(faq));
        // Their texts come from values-in.
        assertTrue(texts(c.get().getWindow().getDecorView()).contains("Pengaturan"));
        assertTrue(texts(faq.getWindow().getDecorView()).contains("Bagaimana cara menambahkan motor saya?"));
        assertTrue(myReports().contains("Laporan Saya")); // a plain AppCompatActivity follows the app's language too
        c.get().findViewById(R.id.language_en).performClick();
        await(() -> Integer.valueOf(2).equals(u.languageId) && "en".equals(language(c.get())));
        faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals("en", language(faq));
        assertTrue(texts(c.get().getWindow().getDecorView()).contains("Settings"));
        assertTrue(texts(faq.getWindow().getDecorView()).contains("How do I add my bike?"));
        assertTrue(myReports().contains("My Reports"));
    }

    /** The texts of My reports, opened from Home's drawer. */
    static List<String> myReports() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reports, 0);
        // The reports screen is built from the intent Home started, so it opens as it would from
        // the drawer.
        return texts(Robolectric.buildActivity(ReportProblemList2Activity.class, nextStarted(home)).setup().get().getWindow().getDecorView());
    }

    /** Opens Home; true when its latest-activity strip leads with the weather card (greeting the user). */
    static boolean homeShowsWeather(Intent home, State.User u) {
        // Home is built from the intent that the settings screen started, the same way each time.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home makes its pages when its settings answer, so the strip is looked up inside the wait.
        await(() -> { frames(); return texts(h.findViewById(R.id.recycler_latest_activity)).contains(u.username + " bike"); });
        // The weather card greets the user with a text ending in ", " and the full name; any such
        // text in the strip counts.
        return texts(h.findViewById(R.id.recycler_latest_activity)).stream().anyMatch(t -> t.endsWith(", " + u.fullName));
    }

    @Test
    public void weatherSwitchTurnsTheHomeWeatherCardOffAndOn() {
        State.User u = login("cuaca13");
        State.Bike b = new State.Bike();
        // A bike named after the user gives the strip the text that homeShowsWeather waits for.
        b.id = server.state().nextId(); b.owner = u.username; b.name = u.username + " bike"; b.brandId = 1; b.modelId = 11; b.plate = "B1313CC";
        server.state().bikes.put(b.id, b);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch weather = s.findViewById(R.id.weather_switch);
        // The back button starts Home, and that intent is reused so each check builds a fresh Home
        // that reads the current switch.
        s.findViewById(R.id.icon_back).performClick();
        Intent home = nextStarted(s);
        assertTrue(weather.isChecked());
        assertTrue(homeShowsWeather(home, u));
        // Each toggle must be honoured by the next Home: off hides the weather card, on shows it
        // again.
        weather.performClick();
        assertFalse(homeShowsWeather(home, u));
        weather.performClick();
        assertTrue(homeShowsWeather(home, u));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginNeedsTheNewOne() {
        State.User u = login("sandi13");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.button_change_pass).performClick();
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, nextStarted(s)).setup().get();
        type(a, R.id.input_old_password, "secret123");
        type(a, R.id.input_new_password, "baru456");
        type(a, R.id.input_confirm_password, "baru457");
        a.findViewById(R.id.save_button).performClick();
        // A mismatched confirmation is refused on its field, without any request.
        assertEquals(a.getString(R.string.change_password_not_match), error(a, R.id.input_confirm_password));

        type(a, R.id.input_old_password, "salah999");
        type(a, R.id.input_confirm_password, "baru456");
        a.findViewById(R.id.save_button).performClick();
        await(() -> dialogSays("Old password is wrong"));
        // A wrong old password is refused by the server, whose message is shown, and the stored
        // password stays the same.
        assertEquals("secret123", u.password);

        type(a, R.id.input_old_password, "secret123");
        a.findViewById(R.id.save_button).performClick();
        await(() -> dialogSays("Password changed"));
        ok();
        assertTrue(a.isFinishing());

        // A later login: the old password is refused, the new one opens a session.
        new SessionHandler(a).logoutUser();
        int[] refused = {0};
        // The refusal's HTTP status is recorded; only a 401 counts as the expected answer.
        authUser("sandi13", "secret123", e -> refused[0] = e.networkResponse.statusCode);
        await(() -> refused[0] == 401);
        assertFalse(session().isLoggedIn());
        authUser("sandi13", "baru456", e -> { });
        await(session()::isLoggedIn);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        login("tentang13");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.menu_about).performClick();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, nextStarted(s)).setup().get();
        showScreen(a, "about");
        // The About screen must show the app name and a version line.
        assertEquals(List.of("Bike Tracker", "Version 1.0"), List.of(text(a, R.id.text_app_name), text(a, R.id.text_app_version)));
    }

    @Test
    public void eachFaqOpensAndClosesItsAnswer() {
        FAQActivity f = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Seven questions with ids collapse_1 to collapse_7 and desc_1 to desc_7, looked up by
        // name. Each answer starts hidden and is shown and hidden again by two clicks on its
        // header.
        for (int n = 1; n <= 7; n++) {
            int collapse = f.getResources().getIdentifier("collapse_" + n, "id", f.getPackageName());
            int desc = f.getResources().getIdentifier("desc_" + n, "id", f.getPackageName());
            assertFalse(f.findViewById(desc).isShown());
            f.findViewById(collapse).performClick();
            assertTrue(f.findViewById(desc).isShown());
            f.findViewById(collapse).performClick();
            assertFalse(f.findViewById(desc).isShown());
        }
    }

    @Test
    public void helpCallsWithThePermissionAsksWithoutItAndOpensReportAProblem() {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        h.findViewById(R.id.btnCallTelkom).performClick();
        // Without CALL_PHONE, nothing is started. A dialog explains why, and its OK button asks
        // for the permission.
        assertNull(nextStarted(h));
        assertTrue(dialogSays("This app need permission to make a call"));
        ok();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(h).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        h.findViewById(R.id.btnCallTelkom).performClick();
        // Once granted, each call button starts ACTION_CALL with its own tel: number.
        Intent call = nextStarted(h);
        assertEquals(List.of(Intent.ACTION_CALL, "tel:5550101"), List.of(call.getAction(), call.getDataString()));
        h.findViewById(R.id.btnCallAnother).performClick();
        assertEquals("tel:5550102", nextStarted(h).getDataString());
        h.findViewById(R.id.button_report).performClick();
        // The report button opens the problem report screen.
        assertEquals(ReportProblemActivity.class.getName(), nextStarted(h).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void weatherShowsPlaceConditionTemperatureAndTheNextDays() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class).putExtra("currentLat", -6.2).putExtra("currentLng", 106.8);
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, i).setup().get();
        RecyclerView days = w.findViewById(R.id.rv_weather);
        // Six rows and a loaded condition icon mean both the forecast and the icon have arrived.
        await(() -> { frames(); return days.getChildCount() == 6 && ((ImageView) w.findViewById(R.id.iv_weather)).getDrawable() != null; });
        showScreen(w, "weather");

        JsonArray expected;
        // The same forecast is fetched straight from the server to build the expected values.
        try (InputStream in = new URL(server.url() + "/v1/forecast.json?q=-6.2,106.8&days=6").openStream()) {
            expected = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonObject("forecast").getAsJsonArray("forecastday");
        }
        JsonObject today = expected.get(0).getAsJsonObject().getAsJsonObject("day");
        // Temperatures are checked as Double.toString plus the degree sign, so 27 shows as
        // "27.0℃".
        assertEquals(List.of("Senayan,Jakarta Pusat,Indonesia", today.getAsJsonObject("condition").get("text").getAsString(), today.get("avgtemp_c").getAsDouble() + "\u2103"),
                List.of(text(w, R.id.tv_weather_street), text(w, R.id.tv_weather_desc), text(w, R.id.tv_weather_temp)));
        for (int d = 0; d < 6; d++) {
            JsonObject day = expected.get(d).getAsJsonObject(), avg = day.getAsJsonObject("day");
            // The first two rows read Today and Tomorrow. Later rows show the weekday name of
            // date_epoch, given in seconds and multiplied by 1000 for Date, in the default locale.
            String label = d == 0 ? "Today" : d == 1 ? "Tomorrow" : new SimpleDateFormat("EEEE").format(new Date(day.get("date_epoch").getAsLong() * 1000));
            // Each row's texts run in order: label, condition, Celsius and Fahrenheit averages.
            assertEquals(List.of(label, avg.getAsJsonObject("condition").get("text").getAsString(), avg.get("avgtemp_c").getAsDouble() + "\u2103",
                    avg.get("avgtemp_f").getAsDouble() + "\u2109"), texts(days.getChildAt(d)));
        }
    }
}
