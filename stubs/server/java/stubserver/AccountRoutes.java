/* Stand-in for the app's backend server: account routes (login with password or Facebook,
 * registration with an SMS one-time code, password reset, app version) and the Facebook Graph /me
 * stand-in. SMS and e-mail are not sent: they are written to the server log. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.StubServer.map;

public class AccountRoutes {
    static final long OTP_VALID_MS = 15 * State.MINUTE;

    static void register(StubServer s) {
        s.register("/tbike/auth/login", AccountRoutes::login);
        s.register("/tbike/auth/login_facebook", AccountRoutes::loginFacebook);
        s.register("/tbike/auth/register", AccountRoutes::registerUser);
        s.register("/tbike/auth/verify_otp", AccountRoutes::verifyOtp);
        s.register("/tbike/auth/resend_otp", AccountRoutes::resendOtp);
        s.register("/tbike/auth/reset_password", AccountRoutes::resetPassword);
        s.register("/tbike/auth/verify_email", AccountRoutes::verifyEmail);
        s.register("/tbike/auth/version", c -> c.ok(map("versions", c.state().versions)));
        s.register("/facebook/me", AccountRoutes::facebookMe);
    }

    /** Form POST username (or e-mail) and password. */
    static Object login(Call c) {
        State.User u = c.state().findUser(c.str("username"));
        if (u == null || u.password == null || !u.password.equals(c.str("password"))) {
            c.status(401);
            return c.fail("Wrong username or password");
        }
        if (!u.verified) return c.fail("Your account is not verified yet. Enter the OTP code sent to your phone.");
        c.startSession(u);
        return c.ok("Login successful", c.state().userJson(u));
    }

    /** {token, msisdn}: logs in the Facebook account's user (linked or same e-mail), creating one if none. */
    static Object loginFacebook(Call c) {
        State st = c.state();
        JsonObject fb = st.facebook.get(c.str("token"));
        if (fb == null) {
            c.status(401);
            return c.fail("Invalid Facebook token");
        }
        String fbId = fb.get("id").getAsString(), email = fb.get("email").getAsString();
        State.User u = null;
        for (State.User x : st.users.values()) if (fbId.equals(x.fbId)) u = x;
        if (u == null) u = st.findUser(email);
        if (u == null) {
            u = new State.User();
            u.id = st.newUserId();
            u.username = uniqueUsername(st, email.substring(0, email.indexOf('@')));
            // A placeholder name containing "facebook" tells the app to open the finish-profile screen.
            u.fullName = "facebook_" + fbId;
            u.email = email;
            u.phone = c.str("msisdn") == null ? "" : c.str("msisdn");
            u.gender = "female".equals(fb.get("gender").getAsString()) ? 2 : 1;
            u.dob = State.parseDate(fb.get("birthday").getAsString(), "MM/dd/yyyy");
            u.avatar = fb.get("picture").getAsString();
            u.verified = u.emailVerified = true;
            st.users.put(u.username, u);
            c.log("new user " + u.username + " from Facebook account " + fbId);
        }
        u.fbId = fbId;
        c.startSession(u);
        return c.ok("Login successful", st.userJson(u));
    }

    static String uniqueUsername(State st, String base) {
        String name = base.toLowerCase().replaceAll("[^a-z0-9_.]", "");
        while (name.length() < 4) name += "0";
        String candidate = name;
        for (int i = 1; st.findUser(candidate) != null; i++) candidate = name + i;
        return candidate;
    }

    /** A reply of the registration, which always carries statusCode (the app reads it on status false). */
    static Map<String, Object> reg(Map<String, Object> envelope, int statusCode) {
        envelope.put("statusCode", statusCode);
        return envelope;
    }

    /** {username, mobile_number, email, password}: creates an unverified user and sends the OTP by SMS. */
    static Object registerUser(Call c) {
        State st = c.state();
        String username = c.str("username"), phone = c.str("mobile_number"), email = c.str("email"), password = c.str("password");
        if (username == null || username.trim().isEmpty() || phone == null || email == null || password == null)
            return reg(c.fail("Username, phone number, e-mail and password are required"), 104);
        State.User same = st.users.get(username.trim());
        if (same == null) same = st.findUser(username.trim());
        if (same != null && !same.verified && same.username.equalsIgnoreCase(username.trim())) {
            sendOtp(c, same);
            return reg(c.fail("This account is waiting for verification. A new OTP code has been sent."), 105);
        }
        if (same != null) return reg(c.fail("Username is already taken"), 101);
        if (st.findUser(email) != null) return reg(c.fail("E-mail is already registered"), 102);
        if (st.userByPhone(phone) != null) return reg(c.fail("Phone number is already registered"), 103);
        State.User u = new State.User();
        u.id = st.newUserId();
        u.username = username.trim();
        u.phone = phone;
        u.email = email.trim();
        u.password = password;
        st.users.put(u.username, u);
        sendOtp(c, u);
        return reg(c.ok("Registration successful. Enter the OTP code sent to your phone.", map("username", u.username)), 100);
    }

    static void sendOtp(Call c, State.User u) {
        u.otp = Call.randomDigits(6);
        u.otpAt = c.state().now();
        c.log("SMS to " + State.msisdn(u.phone) + ": your OTP code is " + u.otp);
    }

    /** {username, otp_code}. */
    static Object verifyOtp(Call c) {
        State.User u = c.state().findUser(c.str("username"));
        if (u == null) return c.fail("User not found");
        if (u.verified) return c.ok("Your account is already verified", null);
        String code = c.str("otp_code");
        if (u.otp == null || code == null || !u.otp.equals(code.trim())) return c.fail("Wrong OTP code");
        if (u.otpAt == null || c.state().now() - u.otpAt > OTP_VALID_MS) return c.fail("The OTP code has expired. Please resend it.");
        u.verified = true;
        u.otp = null;
        return c.ok("Your account is verified", null);
    }

    /** {username, mobile_number}: a new code, to the new number when one is given. */
    static Object resendOtp(Call c) {
        State.User u = c.state().findUser(c.str("username"));
        if (u == null) return c.fail("User not found");
        if (u.verified) return c.fail("Your account is already verified");
        String phone = c.str("mobile_number");
        if (phone != null && !State.phoneKey(phone).isEmpty()) {
            State.User other = c.state().userByPhone(phone);
            if (other != null && other != u) return c.fail("Phone number is already registered");
            u.phone = phone.trim();
        }
        sendOtp(c, u);
        return c.ok("A new OTP code has been sent to " + State.msisdn(u.phone), null);
    }

    /** {username} (username or e-mail): mails a new temporary password. */
    static Object resetPassword(Call c) {
        State.User u = c.state().findUser(c.str("username"));
        if (u == null) return c.fail("No account with this username or e-mail");
        u.password = Call.randomHex(4);
        c.log("MAIL to " + u.email + ": your new temporary password is " + u.password);
        return c.ok("A new password has been sent to your e-mail", null);
    }

    /** GET ?token= : the link in the verification mail. */
    static Object verifyEmail(Call c) {
        String token = c.str("token");
        for (State.User u : c.state().users.values())
            if (token != null && token.equals(u.emailToken)) {
                u.emailVerified = true;
                u.emailToken = null;
                return c.ok("Your e-mail " + u.email + " is verified", null);
            }
        return c.fail("This verification link is not valid");
    }

    /** Graph API /me?access_token=&fields=: the test account's profile, or an OAuth error. */
    static Object facebookMe(Call c) {
        JsonObject fb = c.state().facebook.get(c.str("access_token"));
        if (fb == null) {
            c.status(401);
            return map("error", map("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190));
        }
        // The picture url points at this server's /tbike/resources/ path, where the real Graph API
        // gives an image URL hosted by Facebook.
        Map<String, Object> all = map("id", fb.get("id").getAsString(), "name", fb.get("name").getAsString(),
                "email", fb.get("email").getAsString(), "gender", fb.get("gender").getAsString(),
                "birthday", fb.get("birthday").getAsString(),
                "picture", map("data", map("url", c.server().url() + "/tbike/resources/" + fb.get("picture").getAsString(),
                        "is_silhouette", false)));
        String fields = c.str("fields");
        if (fields == null || fields.trim().isEmpty()) fields = "id,name";
        Map<String, Object> out = map();
        // A field that is not in the map above is dropped without a word, whereas the real Graph
        // API answers an unknown field with an error.
        for (String f : fields.split(",")) {
            // Cuts a modifier such as picture.type(large) or picture{url} down to the bare field
            // name and ignores it, so picture always comes back as data with url and
            // is_silhouette; the real Graph API applies such modifiers.
            String key = f.trim().replaceAll("[.{].*$", "");
            if (all.containsKey(key)) out.put(key, all.get(key));
        }
        return out;
    }
}
