/*
 * Robolectric tests drive the account screens against an in-process HTTP server whose state
 * (users, sessions, Facebook accounts) and request log they seed and read. The helpers create
 * unique users, log in through the app's own LoginHandler, type and click on views, wait for the
 * next started screen, read the showing dialog, and pull OTP codes and mailed passwords out of the
 * server log. AppTestBase runs the main looper paused, so every wait goes through await or idle,
 * which run queued work and pass simulated time. Route overrides go through withRoute, which
 * always puts the server's own route back, even when the body fails.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import id.telkomsel.tbike.activity.HomeActivity;
import id.telkomsel.tbike.activity.LoginActivity;
import id.telkomsel.tbike.activity.OtpActivity;
import id.telkomsel.tbike.activity.PrivacyPolicyActivity;
import id.telkomsel.tbike.activity.RegisterActivity;
import id.telkomsel.tbike.activity.RegisterFinishActivity;
import id.telkomsel.tbike.activity.ResetPasswordActivity;
import id.telkomsel.tbike.activity.SplashScreenActivity;
import id.telkomsel.tbike.activity.TermAndConditionActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import stubserver.Call;
import stubserver.Route;
import stubserver.State;

/** The account jobs: log in, Facebook, register and OTP, finish profile, reset, terms, log out, splash. */
public class AccountTest extends AppTestBase {

    // ---- helpers ----

    /** A user of this test's own in the server's state (password "secret123"). */
    static State.User newUser(boolean verified) {
        State.User u = new State.User();
        u.id = server.state().newUserId();
        u.username = "acct" + u.id;
        u.password = "secret123";
        u.fullName = "Acct " + u.id;
        u.phone = String.format("8551%07d", u.id);
        u.email = u.username + "@example.com";
        u.languageId = 1;
        // Both flags are set together; an unverified user is refused at login, which the lock test
        // relies on.
        u.verified = u.emailVerified = verified;
        // Users are keyed by username, so a second put with the same name replaces the earlier
        // user.
        server.state().users.put(u.username, u);
        return u;
    }

    /** Logs in through the app's LoginHandler and waits for the session. */
    static SessionHandler logIn(String username, String password) {
        // Built on the application context, so it reads the session that the login response
        // writes, and await can poll it.
        SessionHandler session = new SessionHandler(RuntimeEnvironment.getApplication());
        // Both callbacks are empty, so a refused login shows up only as await timing out after 15
        // seconds.
        TbikeRequestQueue.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(
                new LoginHandler(RuntimeEnvironment.getApplication()).authUser(username, password, r -> { }, e -> { }));
        await(session::isLoggedIn);
        return session;
    }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static void click(Activity a, int id) {
        // performClick runs the listener even on a disabled view, so without this check a test
        // could press a button that a user could not.
        assertTrue("enabled", a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    static Intent awaitStarted(Activity a, Class<?> expected) {
        // Answers arrive on the looper, so this polls; peek leaves the intent in place for
        // nextStarted to take.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = nextStarted(a);
        // Only the first pending start is checked, so an unexpected earlier start fails here with
        // both class names.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The texts of the dialog on screen ("" when none). */
    static String dialogText() {
        // The latest dialog may already be dismissed, so a dialog that is not showing counts as
        // none; a title and a message join as "title | message".
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? String.join(" | ", texts(d.getWindow().getDecorView())) : "";
    }

    /**
     * The match is on a substring, so a fragment of the server's message is enough.
     */
    static void awaitDialog(String text) { await(() -> dialogText().contains(text)); }

    /**
     * Throws NullPointerException if no dialog was ever shown.
     */
    static void closeDialog() { ShadowDialog.getLatestDialog().dismiss(); }

    /** The last OTP code the server's SMS stand-in sent to the number. */
    static String smsCode(String phone) {
        String code = null;
        // The number goes into the pattern unquoted, which works for digit-only numbers; the
        // number is written without its leading 0, after the +62 in the log line.
        Pattern p = Pattern.compile("SMS to \\+62" + phone + ": your OTP code is (\\d{6})");
        // The whole log is scanned and later matches overwrite earlier ones, so after a resend the
        // newest code wins; the result is null when nothing matched.
        for (String line : server.log()) {
            Matcher m = p.matcher(line);
            if (m.find()) code = m.group(1);
        }
        return code;
    }


    /** A route that fails with HTTP 500. */
    static Route serverError() { return c -> { throw new Call.Failure(500, c.fail("Server error")); }; }

    /**
     * The app's toast text for that failure, with the status in brackets, compared exactly.
     */
    static final String CONNECTION_500 = "Connection problem, please try again.(500)";

    /**
     * Tests take this count before and after a step, so the difference is what that step sent,
     * whatever earlier tests left in the shared log.
     */
    static long count(String logPart) { return server.log().stream().filter(l -> l.contains(logPart)).count(); }

    /**
     * With the looper paused, this moves the main looper's clock forward by d and runs what falls
     * due, so countdowns and delays pass without real waiting.
     */
    static void idle(Duration d) { shadowOf(Looper.getMainLooper()).idleFor(d); }

    /** Fills the registration form and sends it; returns the OTP screen's intent. */
    static Intent register(String username, String phone) {
        // setup runs create, start and resume, so the views exist and are laid out.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.input_username, username);
        type(reg, R.id.input_phone, phone);
        type(reg, R.id.input_password, "rahasia1");
        type(reg, R.id.input_email, username + "@example.com");
        // The agreement is toggled before the button is pressed; click() then asserts that
        // create_account is enabled.
        reg.findViewById(R.id.agreement).performClick();
        click(reg, R.id.create_account);
        Intent otp = awaitStarted(reg, OtpActivity.class);
        // The form finishes itself after opening OTP, so going back does not return to it.
        assertTrue(reg.isFinishing());
        return otp;
    }

    static void enterCode(Activity otp, String code) {
        // One digit per box; a code shorter than six characters throws in substring, and a null
        // code throws before any box is filled.
        int[] boxes = {R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6};
        for (int i = 0; i < 6; i++) type(otp, boxes[i], code.substring(i, i + 1));
    }

    // ---- log in ----

    @Test
    public void logInWithPasswordOpensHomeAndKeepsTheSessionCookie() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_username, "budi");
        type(login, R.id.input_password, "secret123");
        click(login, R.id.login_button);
        awaitStarted(login, HomeActivity.class);
        // Login finishes itself once Home is opened.
        assertTrue(login.isFinishing());

        SessionHandler session = new SessionHandler(login);
        assertTrue(session.isLoggedIn());
        assertEquals("Budi Santoso", session.getFullName());
        // The cookie is the name=value pair of Set-Cookie, which the server knows as budi's session.
        String cookie = session.getCookie();
        // "SESSION=" is 8 characters, so substring(8) gives the hex key the server stores the
        // session under.
        assertTrue(cookie, cookie.matches("SESSION=[0-9a-f]+"));
        assertEquals("budi", server.state().sessions.get(cookie.substring(8)));
    }

    @Test
    public void aSessionCookieSentWithoutAttributesIsKept() throws Exception {
        State.User u = newUser(true);
        // The server sends the bare name=value pair, with no "; Path=/" after it.
        withRoute("/tbike/auth/login", c -> {
            // The session is put into the server state before the answer is sent, so the lookup
            // below finds it.
            String id = Call.randomHex(16);
            c.state().sessions.put(id, u.username);
            c.setHeader("Set-Cookie", "SESSION=" + id);
            return c.ok(c.state().userJson(u));
        }, () -> logIn(u.username, "secret123"));
        String cookie = new SessionHandler(RuntimeEnvironment.getApplication()).getCookie();
        assertTrue(cookie, cookie.startsWith("SESSION="));
        assertEquals(u.username, server.state().sessions.get(cookie.substring(8)));
    }

    @Test
    public void refusedLogInsShowTheServersMessageAndTheThirdLocksTheFormFor5Minutes() {
        // An unverified user, for the second refused attempt.
        State.User waiting = newUser(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The trailing space keeps longer paths that start with the same text out of the count.
        long sent = count("POST /tbike/auth/login ");

        type(login, R.id.input_username, "budi");
        type(login, R.id.input_password, "wrong-one");
        click(login, R.id.login_button);
        awaitDialog("Wrong username or password");
        closeDialog();

        // An account still waiting for its OTP is refused with status false: also a failure.
        type(login, R.id.input_username, waiting.username);
        type(login, R.id.input_password, "secret123");
        click(login, R.id.login_button);
        awaitDialog("not verified yet");
        closeDialog();
        // Two refusals leave no lock; only the third sets one.
        assertEquals(0L, (long) new SessionHandler(login).getBlockedTime());

        type(login, R.id.input_username, "budi");
        type(login, R.id.input_password, "wrong-again");
        click(login, R.id.login_button);
        awaitDialog("Wrong username or password");
        closeDialog();
        // Lock end minus now must lie within ten seconds under five minutes (300000 ms), which
        // allows for time spent in the test.
        long left = new SessionHandler(login).getBlockedTime() - System.currentTimeMillis();
        assertTrue(left > 290000 && left <= 300000);
        // Exactly three login requests reached the server.
        assertEquals(sent + 3, count("POST /tbike/auth/login "));

        // Locked: even the right password is not sent.
        type(login, R.id.input_password, "secret123");
        click(login, R.id.login_button);
        // Half a second of looper time lets the toast be posted.
        idle(Duration.ofMillis(500));
        // The time left is shown as mm:ss; 4:59 left shows 04:59 and a full 5:00 shows 05:00,
        // hence 0[45].
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Blocked! try again after 0[45]:\\d\\d"));
        assertEquals(sent + 3, count("POST /tbike/auth/login "));
        // Nothing was started and no session was made.
        assertNull(nextStarted(login));
        assertFalse(new SessionHandler(login).isLoggedIn());
    }

    // ---- Facebook ----

    /** A Facebook account of this test's own for the sign-in stand-in; returns its token. */
    static String facebookAccount(String email) {
        com.google.gson.JsonObject fb = new com.google.gson.JsonObject();
        // The nanoTime suffix makes each id, and so the "fb-" token the server keys the account
        // under, different per call.
        String id = "1015" + System.nanoTime();
        for (String[] kv : new String[][]{{"token", "fb-" + id}, {"id", id}, {"name", "Fb " + email}, {"email", email},
                {"gender", "female"}, {"birthday", "02/01/1996"}, {"picture", "fb_andi.png"}}) fb.addProperty(kv[0], kv[1]);
        server.state().facebook.put("fb-" + id, fb);
        return "fb-" + id;
    }

    @Test
    public void logInWithFacebookOpensHomeForAKnownUserAndTheProfileStepForANewOne() {
        State.User known = newUser(true);
        try {
            // Set before the screen is built and cleared in finally, so a failing assertion does
            // not leave it set for later tests.
            System.setProperty("facebook.token", facebookAccount(known.email));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.fb_connect);
            awaitStarted(login, HomeActivity.class);
            SessionHandler session = new SessionHandler(login);
            assertEquals(known.username, session.getUsername());
            // The cookie's session key belongs to the existing user, so no new account was made.
            assertEquals(known.username, server.state().sessions.get(session.getCookie().substring(8)));

            // An email no user has, so this sign-in creates an account and leads to the profile
            // step.
            System.setProperty("facebook.token", facebookAccount("new.rider" + known.id + "@example.com"));
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.fb_connect);
            awaitStarted(login, RegisterFinishActivity.class);
            // The same session object, read after the second sign-in, now yields the new account's
            // username.
            State.User created = server.state().users.get(session.getUsername());
            assertEquals("new.rider" + known.id + "@example.com", created.email);
            assertEquals(created.username, server.state().sessions.get(session.getCookie().substring(8)));
        } finally {
            System.clearProperty("facebook.token");
        }
    }

    // ---- register, OTP ----

    @Test
    public void registerThenTheLoggedOtpCodeVerifiesAndLogsIn() throws Exception {
        // Two separate newUserId calls give different ids to the name and the phone.
        String name = "rina" + server.state().newUserId(), phone = String.format("8552%07d", server.state().newUserId());
        // The form gets the number with a leading 0; the log and smsCode use it without.
        Intent next = register(name, "0" + phone);
        assertTrue(server.state().users.containsKey(name));
        assertFalse(server.state().users.get(name).verified);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, next).setup().get();
        assertEquals("0" + phone, ((TextView) otp.findViewById(R.id.phone_number)).getText().toString());

        // Picks a code that differs from the sent one: "111111" if the real code is "000000",
        // otherwise "000000".
        enterCode(otp, smsCode(phone).equals("000000") ? "111111" : "000000");
        awaitDialog("Wrong OTP code");
        closeDialog();

        // Edit the number, then resend once the 20 s countdown is over: the code goes to the new number.
        String newPhone = String.format("8553%07d", server.state().newUserId());
        click(otp, R.id.edit_phone);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.input_number)).setText("0" + newPhone);
        edit.findViewById(R.id.positive_button).performClick();
        assertEquals("0" + newPhone, ((TextView) otp.findViewById(R.id.phone_number)).getText().toString());
        // 21 s passes the 20 s resend countdown.
        idle(Duration.ofSeconds(21));
        click(otp, R.id.resend_button);
        awaitDialog(otp.getString(R.string.resend_code_done));
        closeDialog();
        // The resend also stored the edited number on the server's user.
        assertEquals("0" + newPhone, server.state().users.get(name).phone);

        showScreen(otp, "otp");
        View sixth = otp.findViewById(R.id.input_6);
        int[] at = new int[2];
        sixth.getLocationInWindow(at);
        // at[0] is the box's x in the window; the sixth box must span a nonzero width that lies
        // inside the window, so it is not cut off.
        assertTrue(sixth.getWidth() > 0 && at[0] >= 0 && at[0] + sixth.getWidth() <= otp.getWindow().getDecorView().getWidth());
        // The newest code sent to the edited number.
        enterCode(otp, smsCode(newPhone));
        awaitStarted(otp, RegisterFinishActivity.class);
        assertTrue(server.state().users.get(name).verified);
        SessionHandler session = new SessionHandler(otp);
        assertTrue(session.isLoggedIn());
        // Verification ends the waiting state the splash screen checks.
        assertFalse(session.isWaitingVerification());
        assertEquals(name, server.state().sessions.get(session.getCookie().substring(8)));
    }

    @Test
    public void theThirdResendBlocksResendingForAnHour() {
        String name = "tono" + server.state().newUserId(), phone = String.format("8554%07d", server.state().newUserId());
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, register(name, phone)).setup().get();
        // Each resend waits out the countdown first, or the button would still be disabled.
        for (int i = 1; i <= 3; i++) {
            idle(Duration.ofSeconds(21));
            click(otp, R.id.resend_button);
            awaitDialog(otp.getString(R.string.resend_code_done));
            closeDialog();
        }
        assertEquals("Blocked, please try again after 1 hour!", ShadowToast.getTextOfLatestToast());
        // Four messages: one from registration and three resends.
        assertEquals(4, count("SMS to +62" + phone));

        idle(Duration.ofSeconds(21));
        // Past the countdown, the button still stays disabled while blocked.
        assertFalse(otp.findViewById(R.id.resend_button).isEnabled());
        otp.findViewById(R.id.resend_label).performClick();
        assertEquals(otp.getString(R.string.wait_for_resned), ShadowToast.getTextOfLatestToast());
        // Opening the screen again keeps the block.
        OtpActivity again = Robolectric.buildActivity(OtpActivity.class).setup().get();
        idle(Duration.ofSeconds(21));
        assertFalse(again.findViewById(R.id.resend_button).isEnabled());
        // No message was sent after the block.
        assertEquals(4, count("SMS to +62" + phone));
    }

    @Test
    public void aResendThatFailsClosesTheWaitDialog() throws Exception {
        String name = "sari" + server.state().newUserId(), phone = String.format("8556%07d", server.state().newUserId());
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, register(name, phone)).setup().get();
        idle(Duration.ofSeconds(21));
        withRoute("/tbike/auth/resend_otp", serverError(), () -> {
            click(otp, R.id.resend_button);
            // The toast shows that the error path ran.
            await(() -> CONNECTION_500.equals(ShadowToast.getTextOfLatestToast()));
        });
        // The latest dialog is the wait dialog opened for the resend.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- finish registration ----

    @Test
    public void finishRegistrationSavesNameBirthDateGenderAndLanguageThenOpensHome() throws Exception {
        State.User u = newUser(true);
        // An empty name, as for an account whose profile step is still open.
        u.fullName = "";
        logIn(u.username, "secret123");
        ActivityController<RegisterFinishActivity> c = Robolectric.buildActivity(RegisterFinishActivity.class).setup();
        // Choosing English; the looper is idled so the switch's queued work runs before the form
        // is filled, and the activity is then taken from the controller.
        c.get().findViewById(R.id.label_en).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFinishActivity finish = c.get();
        finish.findViewById(R.id.gender_female).performClick();
        type(finish, R.id.input_fullname, "Rina Kartika");
        finish.findViewById(R.id.input_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 is the fifth, shown as 05 below.
        picker.updateDate(1995, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the picked date as dd-MM-yyyy.
        assertEquals("17-05-1995", ((TextView) finish.findViewById(R.id.input_dob)).getText().toString());
        showScreen(finish, "register-finish");
        click(finish, R.id.save_button);
        awaitStarted(finish, HomeActivity.class);

        assertEquals("Rina Kartika", u.fullName);
        // The female option is stored as gender 2.
        assertEquals(2, u.gender);
        java.util.Calendar dob = java.util.Calendar.getInstance();
        dob.setTimeInMillis(u.dob);
        // The stored birth date in milliseconds is formatted back in the default time zone.
        assertEquals("1995-05-17", new java.text.SimpleDateFormat("yyyy-MM-dd").format(dob.getTime()));
        SessionHandler session = new SessionHandler(finish);
        assertEquals("Rina Kartika", session.getFullName());
        assertEquals("en", session.getLocale());
        assertEquals("en", session.getLanguage());
    }

    // ---- reset password ----

    @Test
    public void resetPasswordMailsANewPasswordThatLogsIn() throws Exception {
        State.User u = newUser(true);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        showScreen(reset, "reset-password");
        // An unknown username leaves the screen open with an error.
        type(reset, R.id.input_username, "nobody-here");
        click(reset, R.id.reset_button);
        awaitDialog("No account with this username or e-mail");
        closeDialog();
        assertFalse(reset.isFinishing());

        type(reset, R.id.input_username, u.email);
        click(reset, R.id.reset_button);
        awaitDialog("A new password has been sent to your e-mail");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
        // The log lines are joined so one pattern can find the mailed password; logging in with
        // the email shows it works.
        Matcher m = Pattern.compile("MAIL to " + u.email + ": your new temporary password is (\\w+)")
                .matcher(String.join("\n", server.log()));
        assertTrue(m.find());
        assertEquals(u.username, logIn(u.email, m.group(1)).getUsername());
    }

    // ---- terms, privacy policy ----

    @Test
    public void theAgreementLinksOpenTheTermsAndThePrivacyPolicy() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView term = reg.findViewById(R.id.tvTerm);
        // The agreement text holds the links as ClickableSpans, the terms first and then the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) term.getText()).getSpans(0, term.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span's onClick is called directly, as a tap on that span would do.
        links[0].onClick(term);
        Intent terms = awaitStarted(reg, TermAndConditionActivity.class);
        links[1].onClick(term);
        Intent privacy = awaitStarted(reg, PrivacyPolicyActivity.class);

        TermAndConditionActivity t = Robolectric.buildActivity(TermAndConditionActivity.class, terms).setup().get();
        assertTrue(texts(t.getWindow().getDecorView()).toString(), texts(t.getWindow().getDecorView()).toString().contains("Terms and Conditions T-BIKE"));
        showScreen(t, "terms");
        // The up button finishes the screen.
        shadowOf(t).clickMenuItem(android.R.id.home);
        assertTrue(t.isFinishing());
        // The locale is set before the privacy screen is built, so it appears in Indonesian.
        new SessionHandler(reg).setLocale("in");
        PrivacyPolicyActivity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertTrue(texts(p.getWindow().getDecorView()).toString().contains("Kebijakan Privasi Bike Tracker"));
        shadowOf(p).clickMenuItem(android.R.id.home);
        assertTrue(p.isFinishing());
    }

    /**
     * Indonesian resources; each span must cover exactly the name, without surrounding words.
     */
    @Test
    @Config(qualifiers = "in")
    public void inIndonesianTheLinksAreExactlyTheTwoNames() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) reg.findViewById(R.id.tvTerm)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Syarat Pengguna", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Aturan Privasi", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
    }

    // ---- log out ----

    @Test
    public void logOutFromTheDrawerReturnsToLoginAndKeepsTheLanguage() {
        State.User u = newUser(true);
        SessionHandler session = logIn(u.username, "secret123");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home takes the user's language (Indonesian) from the server and switches to it.
        await(() -> "in".equals(session.getLocale()));
        // One second of looper time lets Home's startup requests and language switch settle.
        idle(Duration.ofSeconds(1));
        HomeActivity home = c.get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(dialogText().contains(home.getString(R.string.logout_desc)));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        awaitStarted(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(session.isLoggedIn());
        // Log-out empties the cookie but keeps the locale.
        assertEquals("", session.getCookie());
        assertEquals("in", session.getLocale());
    }

    @Test
    public void logOutClearsTheScreensAboveLogin() {
        State.User u = newUser(true);
        u.languageId = 2;
        logIn(u.username, "secret123");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(Duration.ofSeconds(1));
        HomeActivity home = c.get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // A late 401 answer to one of Home's own requests opens Login with NEW_TASK alone: passed over.
        Intent login;
        // Starts whose flags are exactly NEW_TASK are skipped; if no other start comes,
        // awaitStarted times out.
        do { login = awaitStarted(home, LoginActivity.class); } while (login.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK);
        // Log-out opens Login with CLEAR_TOP and NEW_TASK together.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    // ---- splash ----

    @Test
    public void splashSendsAUserWaitingForTheCodeToOtpAndALoggedInUserHome() {
        SessionHandler session = new SessionHandler(RuntimeEnvironment.getApplication());
        // A register session marks the user as waiting for the OTP code.
        session.createRegisterSession("", "someone", "81200000000", "someone@example.com", 1);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Two seconds pass the splash delay before it picks the next screen.
        idle(Duration.ofSeconds(2));
        awaitStarted(splash, OtpActivity.class);

        // Once logged in, the splash goes to Home instead.
        session.setUserAsLoggedIn();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(Duration.ofSeconds(2));
        awaitStarted(splash, HomeActivity.class);
    }

    // ---- 401 ----

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsToLogin() {
        SessionHandler session = new SessionHandler(RuntimeEnvironment.getApplication());
        session.createLoginSession("Budi Santoso", "budi", "81234567890", "budi@example.com", "", 1);
        // A cookie the server does not know, so Home's first request is answered with 401.
        session.setCookie("SESSION=expired");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Login is started from the application context, so the application's shadow is polled,
        // not the activity's.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
