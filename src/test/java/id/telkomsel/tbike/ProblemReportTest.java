/*
 * Checks the problem-report screens under Robolectric: the report form, both report lists, the
 * per-report chat, and two small units for day counting and chat sides. Most tests first seed the
 * server's State with a logged-in user, a bike and reports through loginNewUser and addReport.
 * They then build the real activities, wait with await for network results, and assert on the
 * texts and bubble sides read back through row and side. Tests that need a failing endpoint save
 * the route, register a failing handler, and restore the saved route in finally. This lets code
 * after the restore, and later tests, use the normal route.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import id.telkomsel.tbike.activity.HelpActivity;
import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.ReportChatActivity;
import id.telkomsel.tbike.activity.ReportProblemActivity;
import id.telkomsel.tbike.activity.ReportProblemChatActivity;
import id.telkomsel.tbike.activity.ReportProblemList2Activity;
import id.telkomsel.tbike.activity.ReportProblemListActivity;
import id.telkomsel.tbike.adapter.ChatAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.contract.ReportProblemListView;
import id.telkomsel.tbike.fragment.NotificationFragment;
import id.telkomsel.tbike.model.Problem;
import id.telkomsel.tbike.model.ProblemDetailChat;
import id.telkomsel.tbike.model.param.PaginationParam;
import id.telkomsel.tbike.presenter.ReportProblemListPresenter;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.utility.DateUtil;
import stubserver.ProblemRoutes;
import stubserver.Route;
import stubserver.State;

public class ProblemReportTest extends AppTestBase {
    /**
     * Set by loginNewUser; addReport and most assertions dereference both fields, so any test
     * using them must call loginNewUser first.
     */
    private State.User user;
    private State.Bike bike;

    /** A new user with one bike (Honda Vario 125), logged in through the app's LoginHandler. */
    private void loginNewUser() {
        // Users are keyed by username and bikes by id in the shared state maps filled below.
        State st = server.state();
        user = new State.User();
        // Building the username from newUserId gives each call a distinct name, so several logins
        // never overwrite one entry in users.
        user.id = st.newUserId(); user.username = "reporter" + user.id; user.password = "secret123";
        user.fullName = "Rudi Pelapor"; user.verified = true;
        st.users.put(user.username, user);
        bike = new State.Bike();
        bike.id = st.nextId(); bike.owner = user.username; bike.name = "Vario Kantor"; bike.plate = "B 4321 RP";
        bike.brandId = 1; bike.modelId = 12;
        st.bikes.put(bike.id, bike);
        Context ctx = RuntimeEnvironment.getApplication();
        // Both callbacks ignore the outcome; the test learns of success only through the session
        // check that follows.
        TbikeRequestQueue.getInstance(ctx).addToRequestQueue(
                new LoginHandler(ctx).authUser(user.username, user.password, r -> { }, e -> { }));
        // Blocks until the session is stored; screens opened before this would send requests
        // without a logged-in user.
        await(() -> new SessionHandler(ctx).isLoggedIn());
    }

    /** A report kept on the server, created the given number of days ago, with its first message. */
    private State.Problem addReport(String text, int daysAgo, int categoryId) {
        State st = server.state();
        State.Problem p = new State.Problem();
        // Requires loginNewUser to have run, since user and bike are read here.
        p.id = st.nextId(); p.username = user.username; p.bikeId = bike.id; p.categoryId = categoryId; p.message = text;
        st.addMessage(p, user.id, user.fullName, text);
        // The chained assignment puts the report and its first message at the same instant, so
        // list and chat agree; daysAgo 3 gives now minus three State.DAY.
        p.created = p.messages.get(0).created = st.now() - daysAgo * State.DAY;
        st.problems.put(p.id, p);
        return p;
    }

    /** The texts a row shows, bound by the screen's own adapter. */
    private static List<String> row(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        // Uses the view type of that position, so adapters with several layouts (such as chat
        // rows) get the matching layout.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        // An exact 480 px width and unbounded height, followed by layout, give the row real sizes
        // before texts reads its views.
        h.itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        h.itemView.layout(0, 0, 480, h.itemView.getMeasuredHeight());
        return texts(h.itemView);
    }

    /**
     * A finger pulls down from the top of a refresh layout; the layout starts refreshing. Its
     * listener is then called as the layout does at the end of its spinner animation (an animation
     * that advances only on real frames, which Robolectric does not draw).
     */
    private static void pullDown(View v) throws Exception {
        // All events share one down time t; each move is stamped t plus its y, keeping the stream
        // in time order.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty-three moves from y 20 to 900 in 40 px steps, far enough past the trigger distance
        // to start a refresh.
        for (int y = 20; y <= 900; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        // Reads the listener from a private field of the runtime class; getDeclaredField throws
        // NoSuchFieldException if a subclass of the layout is passed.
        Field f = v.getClass().getDeclaredField("mListener");
        f.setAccessible(true);
        // The two layouts differ in listener shape: the support one takes no argument, the other
        // needs a direction, and TOP matches a pull from the top.
        if (v instanceof SwipeRefreshLayout) {
            assertTrue(((SwipeRefreshLayout) v).isRefreshing());
            ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
        } else {
            assertTrue(((SwipyRefreshLayout) v).isRefreshing());
            ((SwipyRefreshLayout.OnRefreshListener) f.get(v)).onRefresh(SwipyRefreshLayoutDirection.TOP);
        }
    }

    /** Fills the opened report form, confirms, and returns the finished form. */
    private ReportProblemActivity sendReport(Intent open, int category, String text) {
        // setup drives the activity through create, start and resume, which starts the category
        // request.
        ReportProblemActivity form = Robolectric.buildActivity(ReportProblemActivity.class, open).setup().get();
        Spinner bikes = form.findViewById(R.id.bike_spinner), categories = form.findViewById(R.id.spinner_category);
        // Categories arrive asynchronously; selecting before the adapter exists would have no
        // effect.
        await(() -> categories.getAdapter() != null);
        // The bike spinner holds one leading entry before the bikes (two items for one bike), so
        // position 1 is the user's bike.
        bikes.setSelection(1);
        // The category spinner is also shifted by one leading entry; the first test selects 2 and
        // expects categoryId 2 on the server.
        categories.setSelection(category);
        ((EditText) form.findViewById(R.id.problem)).setText(text);
        form.findViewById(R.id.send_button).performClick();
        // Send opens a confirmation dialog; only its positive button submits the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The form finishes after a successful send, so the result read by callers is already set.
        await(form::isFinishing);
        return form;
    }

    @Test
    public void reportFromHelpIsCheckedConfirmedAndKept() throws Exception {
        loginNewUser();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.button_report).performClick();
        // The intent the help screen started, so the form is opened with whatever extras the app
        // passes.
        Intent open = nextStarted(help);
        assertEquals(ReportProblemActivity.class.getName(), open.getComponent().getClassName());

        ReportProblemActivity form = Robolectric.buildActivity(ReportProblemActivity.class, open).setup().get();
        Spinner bikes = form.findViewById(R.id.bike_spinner), categories = form.findViewById(R.id.spinner_category);
        await(() -> categories.getAdapter() != null);
        // One leading entry plus the single seeded bike.
        assertEquals(2, bikes.getCount());
        assertEquals("Vario Kantor", bikes.getItemAtPosition(1));
        // Every server category plus the leading entry.
        assertEquals(server.state().problemCategories.size() + 1, categories.getCount());
        showScreen(form, "report_form");

        // nothing filled in: every field shows its error and nothing is asked
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.send_button).performClick();
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.problem)).getError().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_spinner).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_spinner_category).getVisibility());
        // The latest dialog is unchanged, so validation stopped the send before any confirmation
        // dialog opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // This form is dropped; sendReport builds a new one from the same intent for the
        // successful path.
        form.finish();

        ReportProblemActivity sent = sendReport(open, 2, "Engine does not stop from the app");
        assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
        assertTrue(shadowOf(sent).getResultIntent().getBooleanExtra("success", false));
        assertEquals("Report Sent", ShadowToast.getTextOfLatestToast());
        State.Problem kept;
        // Reads the problems map while holding the state's lock; findFirst().get() throws if no
        // report was kept for this user.
        synchronized (server.state()) {
            kept = server.state().problems.values().stream().filter(p -> p.username.equals(user.username)).findFirst().get();
        }
        assertEquals(bike.id, kept.bikeId);
        assertEquals(2, kept.categoryId);
        assertEquals("Engine does not stop from the app", kept.message);
    }

    @Test
    public void withoutTheCategoryListSendAsksForACategory() throws Exception {
        loginNewUser();
        String path = "/bike/mobile_mybike/problem_category/list";
        // Keeps the normal category route so finally can put it back.
        Route categories = route(path);
        server.register(path, c -> c.fail("Categories are not available"));
        try {
            ReportProblemActivity form = Robolectric.buildActivity(ReportProblemActivity.class).setup().get();
            // The failure toast shows the category request has finished, so the spinner stays
            // without categories.
            await(() -> "Categories are not available".equals(ShadowToast.getTextOfLatestToast()));
            ((Spinner) form.findViewById(R.id.bike_spinner)).setSelection(1);
            ((EditText) form.findViewById(R.id.problem)).setText("Engine does not start");
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            form.findViewById(R.id.send_button).performClick();
            // A bike and text are given but no category, so only the category error must appear
            // and no dialog.
            assertEquals(View.VISIBLE, form.findViewById(R.id.error_spinner_category).getVisibility());
            assertEquals(before, ShadowDialog.getLatestDialog());
        } finally {
            server.register(path, categories);
        }
    }

    @Test
    public void aPullAfterTheListFailedLoadsIt() throws Exception {
        loginNewUser();
        // One report, created today in category 1, for the list to show once loading works.
        addReport("Tracker shows the bike at home", 0, 1);
        String path = "/mobile/problem/list";
        Route reports = route(path);
        server.register(path, c -> c.fail("Reports are not available"));
        ReportProblemList2Activity list;
        try {
            list = Robolectric.buildActivity(ReportProblemList2Activity.class).setup().get();
            // Waits for the failed load to finish before the route is restored.
            await(() -> "Reports are not available".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored before the pull, so the refresh reaches the working route.
            server.register(path, reports);
        }
        RecyclerView rv = list.findViewById(R.id.recycler);
        pullDown(list.findViewById(R.id.swipy));
        // The refresh fills an adapter that the failed first load left empty or missing, with the
        // single report.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void leavingTheListCancelsItsRequest() throws Exception {
        String path = "/mobile/problem/list";
        Route reports = route(path);
        // No user is logged in; the route answers every list request with status 500 and an error.
        server.register(path, c -> { c.status(500); return c.fail("Server error"); });
        try {
            ReportProblemListPresenter presenter = new ReportProblemListPresenter();
            presenter.onAttach(new ReportProblemListView() {
                @Override public void onShowList(List<Problem> listProblem) { }
                @Override public void onAttachView() { }
                @Override public void onDetachView() { }
            }, RuntimeEnvironment.getApplication());
            // Issues the list request, then detaches the view before any answer can arrive.
            presenter.showList(new PaginationParam().getJsonObject());
            presenter.onDetach();
            // Gives the server time to answer; idle then runs the callbacks posted to the main
            // looper, and the test passes if none of them throws after detach.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.register(path, reports);
        }
    }

    @Test
    public void myReportsFromHomesDrawerListsPullsMoreOpensChatsAndShowsANewReportOnce() throws Exception {
        loginNewUser();
        user.languageId = 2; // English, so Home needs no language switch
        // Twelve reports in all: today with status 2, yesterday, and ten older ones from 3 to 12
        // days back.
        State.Problem newest = addReport("Tracker shows the bike at home", 0, 1);
        newest.statusId = 2;
        addReport("Trip of yesterday is missing", 1, 3);
        for (int i = 0; i < 10; i++) addReport("Old report " + i, 3 + i, 5);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reports, 0);
        Intent opened = nextStarted(home);
        assertEquals(ReportProblemList2Activity.class.getName(), opened.getComponent().getClassName());
        ReportProblemList2Activity list = Robolectric.buildActivity(ReportProblemList2Activity.class, opened).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler);
        // The first page holds ten of the twelve reports.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        showScreen(list, "report_list");
        // Today's row shows the time of day instead of a date, formatted as the screen does.
        String time = DateUtil.formatStringDate(new Date(newest.created), "HH:mm", java.util.Locale.ENGLISH);
        assertEquals(List.of("Vario Kantor", "Honda", "B 4321 RP", "Tracker not updating location",
                "Tracker shows the bike at home", time, "In Progress"), row(rv, 0));
        // Rows 1 and 2 show relative day labels instead of times.
        assertTrue(row(rv, 1).contains("Yesterday"));
        assertTrue(row(rv, 2).contains("3 days ago"));
        RecyclerView.ViewHolder first = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(first, 0);
        first.itemView.performClick();
        // The list starts the chat for a result.
        Intent chat = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ReportProblemChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the report's id as problemId.
        assertEquals(newest.id, chat.getLongExtra("problemId", 0));

        pullDown(list.findViewById(R.id.swipy));
        // The pull loads the second page, adding the two oldest reports to reach twelve.
        await(() -> rv.getAdapter().getItemCount() == 12);
        // Report 9 is twelve days old, the oldest, so it ends up last.
        assertTrue(row(rv, 11).contains("Old report 9"));

        list.findViewById(R.id.btn_create_report).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ReportProblemActivity.class.getName(), open.getComponent().getClassName());
        ReportProblemActivity form = sendReport(open, 4, "App closes on the map");
        // Hands the form's result back to the list, as returning from the form would.
        shadowOf(list).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        await(() -> row(rv, 0).contains("App closes on the map"));
        // Counts every row with the new text, so a report added both from the result and from a
        // reload would fail with two.
        int shown = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (row(rv, i).contains("App closes on the map")) shown++;
        assertEquals(1, shown);
    }

    /** Right for the user's own message, left for another's: where the row puts its bubble. */
    private static String side(RecyclerView rv, int position) {
        // Only creates the holder for the position's view type without binding, so the side comes
        // from the layout alone.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        View bubble = ((ViewGroup) h.itemView).getChildAt(1);
        // The bubble is the row's second child; END gravity places it on the right.
        return ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity == Gravity.END ? "right" : "left";
    }

    private static long noonDaysAgo(int days) {
        // Uses the default time zone, so the day boundary is the one the app's date labels see.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(server.state().now());
        // Only hour and minute are fixed; seconds and milliseconds keep the server clock's values,
        // so three days gives today's 12:00 minus three State.DAY.
        c.set(Calendar.HOUR_OF_DAY, 12); c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis() - days * State.DAY;
    }

    @Test
    public void chatShowsSidesAndDatesSendsAndPullsOlder() throws Exception {
        loginNewUser();
        // The report's first message is the oldest of the eleven seeded messages.
        State.Problem report = addReport("Tracker is offline", 3, 1);
        report.messages.get(0).created = noonDaysAgo(3);
        // The agent's first reply comes one minute after the report on the same day.
        ProblemRoutes.addAgentReply(server, report.id, "We are checking it").created = noonDaysAgo(3) + State.MINUTE;
        // Days 2 and 1 each get four messages a minute apart, alternating user (even i) and agent
        // (odd i).
        for (int d = 2; d >= 1; d--)
            for (int i = 0; i < 4; i++) {
                State.Message m = i % 2 == 0 ? server.state().addMessage(report, user.id, user.fullName, "Still offline " + d + i)
                        : ProblemRoutes.addAgentReply(server, report.id, "Please wait " + d + i);
                m.created = noonDaysAgo(d) + i * State.MINUTE;
            }
        // The newest message, stamped now, makes the last day header read Today.
        ProblemRoutes.addAgentReply(server, report.id, "It works again");

        // from the notification of the agent's reply
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NotificationFragment()).commitNow();
        RecyclerView notifications = host.findViewById(R.id.recyclerNotif);
        // Waits for the notification list to load the agent replies.
        await(() -> notifications.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder n = notifications.getAdapter().createViewHolder(notifications, 9);
        notifications.getAdapter().bindViewHolder(n, 0);
        n.itemView.findViewById(R.id.positive_button).performClick();
        Intent fromNotification = nextStarted(host);
        ReportProblemChatActivity notified = Robolectric.buildActivity(ReportProblemChatActivity.class, fromNotification).setup().get();
        RecyclerView nrv = notified.findViewById(R.id.rv_chat);
        // A chat opens with a page of ten messages, the newest ten of eleven, so the report's own
        // first message is not loaded yet.
        await(() -> nrv.getAdapter() != null && nrv.getAdapter().getItemCount() == 10);
        assertTrue(row(nrv, 9).contains("It works again"));
        // The newest message is the agent's, so it sits on the left.
        assertEquals("left", side(nrv, 9));

        // from the list
        ReportProblemList2Activity list = Robolectric.buildActivity(ReportProblemList2Activity.class).setup().get();
        RecyclerView reports = list.findViewById(R.id.recycler);
        await(() -> reports.getAdapter() != null && reports.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder r = reports.getAdapter().createViewHolder(reports, 0);
        reports.getAdapter().bindViewHolder(r, 0);
        r.itemView.performClick();
        ReportProblemChatActivity chat = Robolectric.buildActivity(ReportProblemChatActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        showScreen(chat, "report_chat");
        List<ProblemDetailChat> shown = ((ChatAdapter) rv.getAdapter()).getListChat();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            // Messages are shown oldest first.
            if (i > 0) assertTrue(shown.get(i - 1).getDateCreated() <= shown.get(i).getDateCreated());
            // A row counts as the user's when its userId equals the logged-in user's id.
            boolean own = shown.get(i).getUserId() == user.id;
            assertEquals(own ? "right" : "left", side(rv, i));
            // The user's rows are labelled with the bike name and the agent's with the support
            // label.
            assertTrue(row(rv, i).contains(own ? "Vario Kantor" : "Customer Service"));
            // Only the first message of each calendar day carries a header bubble.
            if (shown.get(i).isBubbleShow()) headers.add(shown.get(i).getBubbleTitle());
        }
        // The loaded page starts with day 3's agent reply, so there are four days of headers, the
        // last labelled Today.
        assertEquals(List.of(day(3), day(2), day(1), "Today"), headers);
        // The first loaded row is the agent's day 3 reply, showing the agent's name, the support
        // label and its text.
        assertEquals(List.of("Rina (Support)", "Customer Service", "We are checking it"), row(rv, 0).subList(1, 4));

        ((EditText) chat.findViewById(R.id.et_chat)).setText("  Thank you!  ");
        chat.findViewById(R.id.iv_send).performClick();
        await(() -> rv.getAdapter().getItemCount() == 11);
        // The input is cleared after a send.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());
        assertTrue(row(rv, 10).contains("Thank you!"));
        assertEquals("right", side(rv, 10));
        // The server stores the trimmed text under the user's id as the report's last message.
        State.Message kept = report.messages.get(report.messages.size() - 1);
        assertEquals("Thank you!", kept.message);
        assertEquals(user.id, kept.userId);

        pullDown(chat.findViewById(R.id.swiper));
        // Waits for the older page, then checks it added exactly the one message still missing.
        await(() -> rv.getAdapter().getItemCount() > 11);
        assertEquals(12, rv.getAdapter().getItemCount());
        assertTrue(row(rv, 0).contains("Tracker is offline"));
        // The report's first message is the user's, so it sits on the right.
        assertEquals("right", side(rv, 0));
        // The day 3 header moves up to the newly loaded first row.
        assertEquals(day(3), ((ChatAdapter) rv.getAdapter()).getListChat().get(0).getBubbleTitle());
    }

    @Test
    public void aMessageSentBeforeTheChatLoadedIsShown() throws Exception {
        loginNewUser();
        State.Problem report = addReport("Tracker is offline", 1, 1);
        String path = "/mobile/problem/detail/list";
        Route messages = route(path);
        // Loading the messages fails, so the chat has no list when the user sends.
        server.register(path, c -> c.fail("Messages are not available"));
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportProblemChatActivity.class)
                    .putExtra("problemId", report.id).putExtra("userId", (long) user.id);
            ReportProblemChatActivity chat = Robolectric.buildActivity(ReportProblemChatActivity.class, open).setup().get();
            await(() -> "Messages are not available".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) chat.findViewById(R.id.et_chat)).setText("Any news?");
            chat.findViewById(R.id.iv_send).performClick();
            RecyclerView rv = chat.findViewById(R.id.rv_chat);
            // The sent message shows even though the initial load failed, as the only row.
            await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
            assertTrue(row(rv, 0).contains("Any news?"));
        } finally {
            server.register(path, messages);
        }
    }

    @Test
    public void olderListAndChatOpenWithoutError() throws Exception {
        // No user is logged in and nothing is seeded; the older list still shows five rows.
        ReportProblemListActivity list = Robolectric.buildActivity(ReportProblemListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertTrue(row(rv, 0).containsAll(List.of("Motor Kantor", "Yamaha Nmax", "Trip History")));
        list.findViewById(R.id.btnCreateReport).performClick();
        // The create button opens the report form.
        assertEquals(ReportProblemActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        h.itemView.performClick();
        Intent open = nextStarted(list);
        // A row in the older list opens the older chat screen.
        assertEquals(ReportChatActivity.class.getName(), open.getComponent().getClassName());
        ReportChatActivity chat = Robolectric.buildActivity(ReportChatActivity.class, open).setup().get();
        assertTrue(chat.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void dayDifferenceCountsCalendarDays() {
        // The default zone is changed for the test and restored in finally, as at() and the day
        // count depend on it.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone with daylight saving, so a 23-hour day is covered.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // Almost 24 hours apart, but on the same calendar day, so 0.
            assertEquals(0, DateUtil.getDayDifferent(at(2024, 5, 2, 23, 59), at(2024, 5, 2, 0, 1)));
            // Only 20 minutes apart, but across midnight, so 1.
            assertEquals(1, DateUtil.getDayDifferent(at(2024, 5, 2, 0, 10), at(2024, 5, 1, 23, 50)));
            // Two and a half days apart, counted as the three calendar days from May 1 to May 4.
            assertEquals(3, DateUtil.getDayDifferent(at(2024, 5, 4, 8, 0), at(2024, 5, 1, 20, 0)));
            // across the spring change the day has 23 hours
            assertEquals(1, DateUtil.getDayDifferent(at(2024, 3, 10, 12, 0), at(2024, 3, 9, 12, 0)));
            // A later second date gives a negative count.
            assertEquals(-1, DateUtil.getDayDifferent(at(2024, 5, 1, 12, 0), at(2024, 5, 2, 1, 0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static Date at(int y, int month, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so equal arguments always give the same instant.
        c.clear();
        // Months are passed 1-based and converted to Calendar's 0-based months, in the default
        // zone.
        c.set(y, month - 1, d, h, min);
        return c.getTime();
    }

    @Test
    public void messageSideFollowsTheSendersId() {
        // Gson's fromJson reads this relaxed syntax with unquoted names and single quotes.
        List<ProblemDetailChat> chats = new Gson().fromJson(
                "[{userId: 5000, message: 'mine', dateCreated: 1}, {userId: 900, message: 'agent', dateCreated: 2}]",
                new TypeToken<List<ProblemDetailChat>>() { }.getType());
        // The adapter is told the current user is id 5000, so only the first message is the user's
        // own.
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), chats, Long.valueOf(5000));
        // View type 0 is the user's own message and 1 another's.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }

    private static String day(int daysAgo) {
        // The English date label used by chat day headers for days other than today.
        return DateUtil.formatStringDate(new Date(noonDaysAgo(daysAgo)), "EEE, MMM dd", java.util.Locale.ENGLISH);
    }
}
