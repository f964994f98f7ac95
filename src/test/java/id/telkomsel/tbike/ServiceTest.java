/*
 * End-to-end tests of the service booking screens, run under Robolectric against a stub server
 * whose shared State is read and seeded directly. login creates a verified user with one bike
 * (once per username) and signs the app in, and later tests reuse that account. Form helpers pick
 * spinner items, dates and hours. Each test drives the UI, flushes the main looper with frames and
 * waits with await for server answers. Tests that change the server's clock or routes restore them
 * in finally blocks so later tests see the normal server.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import id.telkomsel.tbike.activity.ReminderActivity;
import id.telkomsel.tbike.activity.ReminderMaintenanceActivity;
import id.telkomsel.tbike.activity.ServiceBikeActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.model.param.CreateService;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.Route;
import stubserver.State;

public class ServiceTest extends AppTestBase {
    /**
     * One day in milliseconds, taken from State, used to build dates and as the tolerance when
     * comparing picker bounds with the current time.
     */
    static final long DAY = State.DAY;

    /**
     * A verified user of our own with one bike (brand 1, added 10 days ago); logs the app in as them. servis10's
     * 3800 km are 90% of Servis Berkala's 4000 km and past Ganti Oli's 2000 km, short of Cek Rem's 5000 km.
     */
    static State.Bike login(String username, double mileage) {
        // The state is shared with the server, so the check and the inserts happen under its lock.
        // An existing username is left untouched, so the mileage only takes effect the first time
        // a name is used.
        State st = server.state();
        synchronized (st) {
            if (!st.users.containsKey(username)) {
                State.User u = new State.User();
                u.id = st.newUserId(); u.username = username; u.password = "secret123"; u.fullName = "Tester " + username;
                // The phone number ends in the user id, so each created user gets a distinct one.
                u.phone = "8120000" + u.id; u.email = username + "@example.com"; u.verified = true;
                st.users.put(username, u);
                State.Bike b = new State.Bike();
                b.id = st.nextId(); b.owner = username; b.name = "Motor " + username; b.brandId = 1; b.modelId = 11;
                // The plate embeds the bike id, and the bike's creation time is dated 10 days back
                // on the server's own clock.
                b.plate = "B" + b.id + "XY"; b.mileage = mileage; b.createdAt = st.now() - 10 * DAY;
                st.bikes.put(b.id, b);
            }
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // Both callbacks are empty; success is seen only through the session, which the next lines
        // poll until it reports a login.
        TbikeRequestQueue.getInstance(ctx).addToRequestQueue(new LoginHandler(ctx).authUser(username, "secret123", r -> { }, e -> { }));
        SessionHandler session = new SessionHandler(ctx);
        await(session::isLoggedIn);
        // Returns the user's first bike from the server state, so a second call with the same name
        // returns the bike created by the first.
        return st.bikesOf(username).get(0);
    }

    /**
     * Advances the main looper by 100 ms so posted UI work and delivered responses run before the
     * next check.
     */
    static void frames() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    static Dialog latestDialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * Clicks the positive button of the app's own confirmation layout, then lets the resulting
     * work run.
     */
    static void confirm() { latestDialog().findViewById(R.id.positive_button).performClick(); frames(); }

    /** Picks a date in the date picker the field opens. */
    static DatePickerDialog pickDate(View field, Calendar day) {
        field.performClick();
        // Assumes the click opened a DatePickerDialog as the newest dialog; any other dialog makes
        // this cast throw.
        DatePickerDialog d = (DatePickerDialog) latestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        // The dialog is returned so callers can check its minimum and maximum dates.
        return d;
    }

    /**
     * Keeps the current time of day and shifts only the date, so inDays(0) is now and inDays(-60)
     * is 60 days ago.
     */
    static Calendar inDays(int days) { Calendar c = Calendar.getInstance(); c.add(Calendar.DATE, days); return c; }

    static String selected(ServiceBikeActivity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        // Returns null while the spinner has no selection, for example before its adapter is
        // filled.
        return s.getSelectedItem() == null ? null : s.getSelectedItem().toString();
    }

    /** Selects the spinner item with this label once the server's list has arrived. A late answer
     *  may fill the list again, so the choice must hold once every answer has been handled. */
    static void choose(ServiceBikeActivity a, int spinnerId, String label) {
        Spinner s = a.findViewById(spinnerId);
        await(() -> {
            frames();
            // Each pass first runs pending frames, so a refill of the list that resets the
            // selection is seen before the label is checked again.
            if (label.equals(String.valueOf(s.getSelectedItem()))) return answered();
            // Selects every match in turn without breaking, so with duplicate labels the last one
            // ends up selected.
            for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(label)) s.setSelection(i);
            return false;
        });
        frames();
    }

    /** Chooses the bike and service, a date some days ahead and the hour with this id, once its buttons came. */
    static void fill(ServiceBikeActivity a, String bike, String service, int days, int hour) {
        choose(a, R.id.spinner_select_bike, bike);
        choose(a, R.id.spinner_service_type, service);
        pickDate(a.findViewById(R.id.et_select_date), inDays(days));
        RadioGroup hours = a.findViewById(R.id.rgHour);
        // The hour buttons arrive from the server. Six children means the list is complete, and
        // check(hour) then uses the server's hour id as the radio button id.
        await(() -> hours.getChildCount() == 6);
        hours.check(hour);
    }

    static List<String> rows(ServiceBikeActivity a) {
        frames();
        return texts(a.findViewById(R.id.lvHistory));
    }

    /**
     * Reads under the state lock because the server thread adds bookings concurrently.
     */
    static List<State.Booking> bookingsOf(String username) {
        synchronized (server.state()) {
            return server.state().bookings.values().stream().filter(b -> b.username.equals(username)).collect(Collectors.toList());
        }
    }

    @Test
    public void bookAServiceFromTheFormAndSeeItInHistory() throws Exception {
        State.Bike bike = login("servis10", 3800);
        ServiceBikeActivity a = Robolectric.buildActivity(ServiceBikeActivity.class).setup().get();
        // Without the "activity" extra, the screen opens on the history container, and
        // tvServiceBooking switches it to the form.
        assertTrue(a.findViewById(R.id.container_service_history).isShown());
        a.findViewById(R.id.tvServiceBooking).performClick();
        choose(a, R.id.spinner_outlet, "Servis Motor Kebayoran");
        fill(a, bike.name, "Cek Rem", 2, 3);
        a.findViewById(R.id.btn_book).performClick();
        frames();
        showScreen(a, "service_book");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(a.getString(R.string.are_you_sure_input_correct)));
        // Counting before and after a frame shows that pressing book only opens the confirmation
        // dialog and sends nothing yet.
        int before = bookingsOf("servis10").size();
        frames();
        assertEquals(before, bookingsOf("servis10").size());
        confirm();

        await(() -> bookingsOf("servis10").size() == before + 1);
        State.Booking b = bookingsOf("servis10").get(before);
        assertEquals(bike.id, b.bikeId);
        // The chosen outlet label is stored as outlet id 4, and "Cek Rem" is stored as service id
        // 4.
        assertEquals(4, b.outletId);
        assertEquals(4, b.serviceId);
        assertEquals(3, b.serviceHourId);
        // Hour id 3 is stored as the chosen day at 10:00, matching the "10:00 - 11:00" row below.
        assertEquals(State.startOfDay(inDays(2).getTimeInMillis()) + 10 * 3600000L, b.selectedDate);

        await(() -> rows(a).contains("Servis Motor Kebayoran"));
        showScreen(a, "service_history_after_book");
        // The history row shows the service under its English name and the booking status text.
        assertTrue(rows(a).containsAll(List.of(bike.name, "Brake Check", "10:00 - 11:00", "Booked")));
        assertFalse(a.findViewById(R.id.container_service_book).isShown());
        // After a successful booking, the form is reset: the date is empty, the outlet spinner is
        // back at position 0 and no hour is checked.
        assertEquals("", ((TextView) a.findViewById(R.id.et_select_date)).getText().toString());
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinner_outlet)).getSelectedItemPosition());
        assertEquals(-1, ((RadioGroup) a.findViewById(R.id.rgHour)).getCheckedRadioButtonId());
    }

    @Test
    public void aMissingChoiceIsRefusedAndTheServersRefusalIsShown() {
        State.Bike bike = login("servis10", 3800);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBikeActivity.class).putExtra("activity", true);
        // The "activity" extra opens the screen directly on the booking form.
        ServiceBikeActivity a = Robolectric.buildActivity(ServiceBikeActivity.class, intent).setup().get();
        assertTrue(a.findViewById(R.id.container_service_book).isShown());
        RadioGroup hours = a.findViewById(R.id.rgHour);
        await(() -> hours.getChildCount() == 6);
        // One error view for each required choice; pressing book with nothing chosen must show all
        // five.
        int[] errors = {R.id.error_spinner_outlet, R.id.error_spinner_bike, R.id.error_spinner_service, R.id.error_spinner_date, R.id.error_radio_group};
        a.findViewById(R.id.btn_book).performClick();
        for (int id : errors) assertTrue(a.findViewById(id).isShown());
        // Until a bike is picked, the service spinner only holds the prompt asking for one.
        assertEquals(a.getString(R.string.select_your_bike_first), selected(a, R.id.spinner_service_type));

        // The booking date cannot be before today.
        a.findViewById(R.id.et_select_date).performClick();
        long min = ((DatePickerDialog) latestDialog()).getDatePicker().getMinDate();
        // The picker's minimum date must be within a day of now.
        assertTrue(Math.abs(min - System.currentTimeMillis()) < DAY);
        latestDialog().dismiss();

        // All but the hour: only the hour is refused.
        choose(a, R.id.spinner_outlet, "AHASS Senayan");
        choose(a, R.id.spinner_select_bike, bike.name);
        choose(a, R.id.spinner_service_type, "Ganti Oli");
        pickDate(a.findViewById(R.id.et_select_date), inDays(0));
        a.findViewById(R.id.btn_book).performClick();
        for (int id : errors) assertEquals(id == R.id.error_radio_group, a.findViewById(id).isShown());

        // Today at 08:00 is past (the server clock is moved to noon when needed): the server refuses, the form stays.
        long noon = State.startOfDay(System.currentTimeMillis()) + 12 * 3600000L;
        // Before noon, the offset moves the server clock forward to noon. For example, at 09:30 it
        // is 2.5 h, so hour id 1 at 08:00 is already past. After noon the offset is 0 and real
        // time already suffices.
        server.state().clockOffset = Math.max(0, noon - System.currentTimeMillis());
        try {
            hours.check(1);
            a.findViewById(R.id.btn_book).performClick();
            confirm();
            await(() -> latestDialog() != null && latestDialog().isShowing()
                    && texts(latestDialog().getWindow().getDecorView()).contains("That service time has already passed"));
        } finally {
            // Resetting in finally keeps the shifted clock from leaking into later tests even if
            // the wait fails.
            server.state().clockOffset = 0;
        }
        assertTrue(a.findViewById(R.id.container_service_book).isShown());
        assertEquals("AHASS Senayan", selected(a, R.id.spinner_outlet));
        // The refusal leaves the form and the chosen hour as they were, so the user can correct
        // and resend.
        assertEquals(1, hours.getCheckedRadioButtonId());
    }


    @Test
    public void withoutTheOutletListBookingAsksForAnOutlet() throws Exception {
        State.Bike bike = login("servis10", 3800);
        String path = "/tbike/mobile_mytbike/outlet/list";
        // Keeps the normal outlet handler so the finally block can put it back after it is
        // replaced with a failing one.
        Route outlets = route(path);
        server.register(path, c -> c.fail("Outlets are not available"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBikeActivity.class).putExtra("activity", true);
            ServiceBikeActivity a = Robolectric.buildActivity(ServiceBikeActivity.class, intent).setup().get();
            // The server's failure message reaches the user as a toast.
            await(() -> "Outlets are not available".equals(ShadowToast.getTextOfLatestToast()));
            fill(a, bike.name, "Cek Rem", 2, 3);
            Dialog before = latestDialog();
            a.findViewById(R.id.btn_book).performClick();
            assertTrue(a.findViewById(R.id.error_spinner_outlet).isShown());
            // With no outlet chosen, booking is refused locally: the outlet error shows and no new
            // confirmation dialog opens.
            assertEquals(before, latestDialog());
        } finally {
            server.register(path, outlets);
        }
    }

    /**
     * Counts the booking requests the server has logged, whatever their outcome.
     */
    static long bookingCalls() { return server.log().stream().filter(l -> l.contains("/service_booking/add")).count(); }

    @Test
    public void aSlowBookingIsSentOnce() throws Exception {
        State.Bike bike = login("servis10", 3800);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBikeActivity.class).putExtra("activity", true);
        ServiceBikeActivity a = Robolectric.buildActivity(ServiceBikeActivity.class, intent).setup().get();
        choose(a, R.id.spinner_outlet, "AHASS Senayan");
        fill(a, bike.name, "Ganti Oli", 5, 2);
        a.findViewById(R.id.btn_book).performClick();
        long before = bookingCalls();
        synchronized (server.state()) { // the server answers only after the app's 30 s wait
            confirm();
            // Holding the state lock for 31 s keeps the server from answering until the app has
            // stopped waiting.
            Thread.sleep(31000);
        }
        await(() -> bookingCalls() > before);
        // The extra 2 s gives any retry time to reach the log before the count is checked to have
        // grown by exactly one.
        Thread.sleep(2000);
        assertEquals(before + 1, bookingCalls());
    }

    @Test
    public void aBookingCarriesItsServiceType() {
        CreateService param = new CreateService();
        param.setServiceTypeId(2);
        param.setBookingTime(new Date());
        // The service type set on the parameter object must appear in its JSON under
        // "service_type_id".
        assertEquals(2, param.getJsonObject().optInt("service_type_id"));
    }

    @Test
    public void historyListsTheBookingsBetweenTwoDates() throws Exception {
        State.Bike bike = login("riwayat10", 500);
        State st = server.state();
        synchronized (st) {
            // Seeding only when the user has no bookings keeps reruns with the same account from
            // duplicating them.
            if (bookingsOf("riwayat10").isEmpty()) {
                long now = st.now();
                // The first booking was made 2 days ago for tomorrow at hour id 2 with status 2.
                // The second was made 40 days ago for 38 days back at hour id 1 with status 4.
                int[][] seed = {{2, 1, 2, 2}, {40, -38, 4, 1}}; // created days ago, day from now, status, service hour
                for (int[] s : seed) {
                    State.Booking b = new State.Booking();
                    b.id = st.nextId(); b.username = "riwayat10"; b.bikeId = bike.id; b.outletId = 2; b.serviceId = 2;
                    b.serviceHourId = s[3]; b.statusId = s[2]; b.created = now - s[0] * DAY;
                    // The booking time is the target day's midnight plus the hour that the server
                    // maps the hour id to.
                    b.selectedDate = State.startOfDay(now + s[1] * DAY) + st.hourOf(s[3]) * 3600000L;
                    st.bookings.put(b.id, b);
                }
            }
        }
        ServiceBikeActivity a = Robolectric.buildActivity(ServiceBikeActivity.class).setup().get();
        await(() -> rows(a).contains("Confirmed"));
        showScreen(a, "service_history");
        assertTrue(rows(a).containsAll(List.of(bike.name, bike.plate, "Yamaha Mampang Motor", "Oil Change", "09:00 - 10:00")));
        // The default range covers only the recent booking, so the 40-day-old one, with status
        // "Done", is not listed yet.
        assertFalse(rows(a).contains("Done"));

        // The start date: no earlier than three months back, no later than today.
        TextView start = a.findViewById(R.id.etStartDate);
        DatePickerDialog d = pickDate(start, inDays(-60));
        Calendar threeMonths = Calendar.getInstance();
        threeMonths.add(Calendar.MONTH, -3);
        // The start date's minimum is three months back and its maximum is today, each checked to
        // within a day.
        assertTrue(Math.abs(d.getDatePicker().getMinDate() - threeMonths.getTimeInMillis()) < DAY);
        assertTrue(Math.abs(d.getDatePicker().getMaxDate() - System.currentTimeMillis()) < DAY);
        await(() -> rows(a).contains("Done"));
        // Moving the start date to 60 days back brings in the 40-day-old booking, so both are
        // listed.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.lvHistory)).getAdapter().getItemCount());

        // An end date before both bookings were made: nothing is listed.
        pickDate(a.findViewById(R.id.etEndDate), inDays(-50));
        // An end date 50 days back falls before both creation dates (40 and 2 days ago), so the
        // list empties.
        await(() -> ((RecyclerView) a.findViewById(R.id.lvHistory)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void remindersListAndBookThroughTheReminderDetail() throws Exception {
        State.Bike bike = login("servis10", 3800);
        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Two reminders are expected for a bike at 3800 km.
        await(() -> { frames(); return recycler.getChildCount() == 2; });
        showScreen(list, "reminders");
        List<String> first = texts(recycler.getChildAt(0)), second = texts(recycler.getChildAt(1));
        // The first reminder (4000 km, 90 days) carries the promo label, and the second (2000 km,
        // 60 days) does not.
        assertTrue(first.containsAll(List.of("Servis Berkala 4.000 km", bike.name, bike.plate, "4000 Km", "90 " + list.getString(R.string.days), "Hemat Servis")));
        assertTrue(second.containsAll(List.of("Ganti Oli", "2000 Km", "60 " + list.getString(R.string.days))));
        assertFalse(second.contains("Hemat Servis"));

        recycler.getChildAt(0).findViewById(R.id.btBook).performClick();
        Intent detailIntent = nextStarted(list);
        assertEquals(ReminderMaintenanceActivity.class.getName(), detailIntent.getComponent().getClassName());
        ReminderMaintenanceActivity detail = Robolectric.buildActivity(ReminderMaintenanceActivity.class, detailIntent).setup().get();
        showScreen(detail, "reminder_detail");
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("Periodic check of engine, brakes, chain and lights",
                bike.name, "4000 Km", "Hemat Servis", "10% off the periodic service", "Rp. 76500", "Rp. 85000")));
        bookFromDetail(detail, bike, "AHASS Senayan", "Servis Berkala 4.000 km");
    }

    @Test
    public void reminderDetailWithoutExtrasShowsTheFirstListedReminder() throws Exception {
        State.Bike bike = login("servis10", 3800);
        ReminderMaintenanceActivity detail = Robolectric.buildActivity(ReminderMaintenanceActivity.class).setup().get();
        // Without extras, the detail fetches the reminders itself, so the test waits until the
        // vehicle number has been filled in.
        await(() -> ((TextView) detail.findViewById(R.id.tvVehicleNumber)).getText().length() > 0);
        showScreen(detail, "reminder_detail_fetched");
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("Periodic check of engine, brakes, chain and lights",
                bike.name, bike.plate, "4000 Km", "90 " + detail.getString(R.string.days),
                "Hemat Servis", "10% off the periodic service", "Rp. 76500", "Rp. 85000")));
        TextView normal = detail.findViewById(R.id.tvPriceNormal);
        // The normal price is drawn struck through next to the discounted one.
        assertTrue((normal.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        bookFromDetail(detail, bike, "AHASS Senayan", "Servis Berkala 4.000 km");
    }

    /** Book on the reminder detail asks first, then opens the booking form with outlet, bike and service chosen. */
    static void bookFromDetail(ReminderMaintenanceActivity detail, State.Bike bike, String outlet, String service) {
        detail.findViewById(R.id.btBook).performClick();
        frames();
        // The first click only opens a confirmation; no activity starts until it is accepted.
        assertEquals(null, nextStarted(detail));
        confirm();
        Intent intent = nextStarted(detail);
        assertEquals(ServiceBikeActivity.class.getName(), intent.getComponent().getClassName());
        ServiceBikeActivity form = Robolectric.buildActivity(ServiceBikeActivity.class, intent).setup().get();
        assertTrue(form.findViewById(R.id.container_service_book).isShown());
        // The service spinner is filled only after the bike is known, so it is awaited before the
        // outlet and bike choices are checked.
        await(() -> { frames(); return service.equals(selected(form, R.id.spinner_service_type)); });
        assertEquals(outlet, selected(form, R.id.spinner_outlet));
        assertEquals(bike.name, selected(form, R.id.spinner_select_bike));
    }
}
