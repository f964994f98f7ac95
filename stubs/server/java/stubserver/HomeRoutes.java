/* Stand-in for the app's backend server: home, profile and settings routes (profile and avatar,
 * e-mail verification, password, language, device info, news, bike positions) plus the stand-ins
 * of the third-party weather forecast and distance matrix APIs the app calls. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.StubServer.map;

public class HomeRoutes {
    static void register(StubServer s) {
        s.register("/tbike/mobile_home/profile", c -> c.ok(c.state().userJson(c.requireUser())));
        s.register("/tbike/mobile_home/profile/update", HomeRoutes::updateProfile);
        s.register("/tbike/mobile_home/connect_facebook", HomeRoutes::connectFacebook);
        s.register("/tbike/mobile_home/email_status", c -> {
            State.User u = c.requireUser();
            return c.ok(map("verify_email_status", u.emailVerified ? 1 : 0, "email", u.email));
        });
        s.register("/tbike/mobile_home/resend_email_verification", HomeRoutes::resendEmailVerification);
        s.register("/tbike/mobile_home/change_password", HomeRoutes::changePassword);
        s.register("/tbike/mobile_home/find_my_bike", HomeRoutes::findMyBike);
        s.register("/tbike/mobile_misc/setting/language", HomeRoutes::language);
        s.register("/tbike/mobile_misc/save_device_info", HomeRoutes::saveDeviceInfo);
        s.register("/tbike/mobile_misc/disable_push_notif", HomeRoutes::disablePush);
        s.register("/tbike/mobile_misc/news/list", HomeRoutes::news);
        s.register("/tbike/mobile_misc/my_imei", c -> {
            State.User u = c.requireUser();
            if (u.deviceImei == null) return c.fail("No device is registered for this account");
            return c.ok(map("device_imei", u.deviceImei));
        });
        s.register("/tbike/resources/upload/", HomeRoutes::upload);
        s.register("/tbike/resources/", HomeRoutes::resource);
        s.register("/api/resources/", HomeRoutes::resource);
        s.register("/v1/forecast.json", HomeRoutes::forecast);
        s.register("/maps/api/distancematrix/json", HomeRoutes::distanceMatrix);
    }

    /** {user_avatar, username, full_name, email, phone, gender_id, dob}: the session user's profile. */
    static Object updateProfile(Call c) {
        State st = c.state();
        State.User u = c.requireUser();
        String email = c.str("email"), phone = c.str("phone"), name = c.str("full_name"), avatar = c.str("user_avatar");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(u.email)) {
            State.User other = st.findUser(email);
            if (other != null && other != u) return c.fail("E-mail is already used by another account");
            u.email = email.trim();
            u.emailVerified = false;
        }
        if (phone != null && !State.phoneKey(phone).isEmpty()) {
            State.User other = st.userByPhone(phone);
            if (other != null && other != u) return c.fail("Phone number is already used by another account");
            u.phone = phone.trim();
        }
        if (name != null && !name.trim().isEmpty()) u.fullName = name.trim();
        if (avatar != null && !avatar.isEmpty()) u.avatar = avatar;
        Integer gender = c.integer("gender_id");
        if (gender != null) u.gender = gender;
        Long dob = c.lng("dob");
        if (dob != null) u.dob = dob;
        return c.ok("Profile updated", st.userJson(u));
    }

    /** {token}: links the Facebook account to the session user. */
    static Object connectFacebook(Call c) {
        State.User u = c.requireUser();
        JsonObject fb = c.state().facebook.get(c.str("token"));
        if (fb == null) return c.fail("Invalid Facebook token");
        String fbId = fb.get("id").getAsString();
        for (State.User x : c.state().users.values())
            if (x != u && fbId.equals(x.fbId)) return c.fail("This Facebook account is connected to another user");
        u.fbId = fbId;
        return c.ok("Facebook account connected", null);
    }

    /** {email}: mails a verification link (to this address, which becomes the user's e-mail). */
    static Object resendEmailVerification(Call c) {
        State.User u = c.requireUser();
        if (u.emailVerified) return c.fail("Your e-mail is already verified");
        String email = c.str("email");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(u.email)) {
            State.User other = c.state().findUser(email);
            if (other != null && other != u) return c.fail("E-mail is already used by another account");
            u.email = email.trim();
        }
        u.emailToken = Call.randomHex(12);
        c.log("MAIL to " + u.email + ": verify your e-mail at " + c.server().url() + "/tbike/auth/verify_email?token=" + u.emailToken);
        return c.ok("A verification e-mail has been sent to " + u.email, null);
    }

    /** {old_password, new_password}. */
    static Object changePassword(Call c) {
        State.User u = c.requireUser();
        String oldPw = c.str("old_password"), newPw = c.str("new_password");
        if (u.password == null || !u.password.equals(oldPw)) return c.fail("Old password is wrong");
        if (newPw == null || newPw.length() < 6) return c.fail("The new password must have at least 6 characters");
        u.password = newPw;
        return c.ok("Password changed", null);
    }

    /** The session user's bikes with their current position and last trip (camelCase keys as HomeFragment reads them). */
    static Object findMyBike(Call c) {
        State st = c.state();
        List<Object> list = new ArrayList<>();
        for (State.Bike b : st.bikesOf(c.requireUser().username)) {
            double[] p = st.position(b);
            State.Trip t = st.lastTrip(b);
            list.add(map("bike_id", b.id, "bikeName", b.name, "bikeBrandName", st.brandName(b), "bikeModelName", st.modelName(b),
                    "bikeLicensePlate", b.plate, "imei", b.imei,
                    "latitude", p == null ? null : p[0], "longitude", p == null ? null : p[1], "speed", st.speed(b),
                    "tripDistance", t == null ? null : t.km, "lastActivityDate", t == null ? null : t.end,
                    "startDate", t == null ? null : t.start, "endDate", t == null ? null : t.end,
                    "bike_status", b.engineStatus, "bike_engine_lock", b.engineLock));
        }
        return c.ok(map("listBike", list));
    }

    /** GET: {language_id} (1 Indonesian, 2 English, null unset); POST {lang_id}: sets it. */
    static Object language(Call c) {
        State.User u = c.requireUser();
        if (c.method().equals("GET")) return c.ok(map("language_id", u.languageId));
        Integer lang = c.integer("lang_id");
        if (lang == null || (lang != 1 && lang != 2)) return c.fail("Unknown language");
        u.languageId = lang;
        return c.ok("Language saved", map("language_id", lang));
    }

    /** {imei, imsi, phone_type, phone_vendor, os, os_ver, app_ver, fcm_token}. */
    static Object saveDeviceInfo(Call c) {
        State.User u = c.requireUser();
        u.device = c.body();
        if (c.str("imei") != null && !c.str("imei").isEmpty()) u.deviceImei = c.str("imei");
        u.fcmToken = c.str("fcm_token");
        u.pushEnabled = true;
        return c.ok("Device saved", null);
    }

    /** {imei}: stops push notifications to the user's device (sent before logout). */
    static Object disablePush(Call c) {
        State.User u = c.requireUser();
        String imei = c.str("imei");
        if (u.deviceImei != null && imei != null && !imei.equals(u.deviceImei)) return c.fail("Unknown device");
        u.pushEnabled = false;
        u.fcmToken = null;
        return c.ok("Push notification disabled", null);
    }

    static Object news(Call c) {
        c.requireUser();
        State st = c.state();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : st.news) {
            JsonObject n = e.getAsJsonObject();
            list.add(map("news_id", n.get("id").getAsInt(), "news_img", c.server().url() + "/tbike/resources/" + n.get("img").getAsString(),
                    "news_date", st.loadedAt - n.get("daysAgo").getAsLong() * State.DAY, "news_title", n.get("title").getAsString(),
                    "news_description", n.get("description").getAsString(), "news_url", n.get("url").getAsString()));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("news_date")).reversed());
        return c.ok(map("listNews", list));
    }

    /** Multipart POST, part "file": keeps the bytes under a new name and answers {name}. */
    static Object upload(Call c) {
        Call.Part part = c.parts().get("file");
        if (part == null) for (Call.Part p : c.parts().values()) if (p.fileName != null) part = p;
        if (part == null || part.data.length == 0) return c.fail("No file");
        String ext = part.fileName != null && part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".jpg";
        String name = "upload_" + Call.randomHex(8) + ext.toLowerCase();
        c.state().resources.put(name, part.data);
        return map("status", true, "message", "Uploaded", "name", name);
    }

    /** GET /tbike/resources/{name} or /api/resources/{name}: an uploaded file, or a small generated picture for seeded names. */
    static Object resource(Call c) throws IOException {
        String name = c.suffix();
        byte[] data = c.state().resources.get(name);
        if (data != null) return new Call.Raw(data, name.endsWith(".png") ? "image/png" : "image/jpeg");
        if (!c.state().seedImages.contains(name) && !name.matches("weather_\\d+\\.png")) {
            c.status(404);
            return c.fail("No such resource: " + name);
        }
        return new Call.Raw(png(0x303030 | (name.hashCode() & 0x8F8F8F)), "image/png");
    }

    /** A 16x16 PNG: a coloured disc on white. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            pixels.write(0);
            for (int x = 0; x < 16; x++) {
                int v = (x - 8) * (x - 8) + (y - 8) * (y - 8) < 49 ? rgb : 0xFFFFFF;
                pixels.write(v >> 16 & 255); pixels.write(v >> 8 & 255); pixels.write(v & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { pixels.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static final String[][] CONDITIONS = {{"1000", "113", "Sunny"}, {"1003", "116", "Partly cloudy"}, {"1006", "119", "Cloudy"},
            {"1063", "176", "Patchy rain possible"}, {"1189", "302", "Moderate rain"}, {"1273", "389", "Moderate or heavy rain with thunder"}};

    /** ?q=lat,lng&days=n: a forecast computed from the position and the date (same inputs, same answer). */
    static Object forecast(Call c) {
        State st = c.state();
        // In this stub q must be a "lat,lng" pair; a place name or any other form of q that the
        // public weather service accepts gets the 400 "No matching location found." reply here.
        double[] q = latLng(c.str("q"));
        if (q == null) {
            c.status(400);
            return map("error", map("code", 1006, "message", "No matching location found."));
        }
        int days = Math.max(1, Math.min(10, c.integer("days", 1)));
        JsonObject place = st.place(q[0], q[1]);
        long now = st.now();
        List<Object> forecastDays = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String iconBase = c.server().url().substring("http:".length()) + "/tbike/resources/weather_";
        for (int i = 0; i < days; i++) {
            long date = State.startOfDay(now) + i * State.DAY;
            String key = day.format(date);
            int h = Math.abs((key + Math.round(q[0] * 100) + "," + Math.round(q[1] * 100)).hashCode());
            double avg = State.round(31.0 - Math.abs(q[0]) * 0.25 - (h % 40) / 10.0, 1);
            String[] cond = CONDITIONS[(h / 40) % CONDITIONS.length];
            forecastDays.add(map("date", key, "date_epoch", date / 1000,
                    "day", map("maxtemp_c", State.round(avg + 3.5, 1), "mintemp_c", State.round(avg - 4.0, 1), "avgtemp_c", avg,
                            "avgtemp_f", State.round(avg * 9 / 5 + 32, 1), "avghumidity", 60 + h % 35,
                            "condition", map("text", cond[2], "icon", iconBase + cond[1] + ".png", "code", Integer.parseInt(cond[0])))));
        }
        // In this stub tz_id is always Asia/Jakarta, whatever the position, unlike the public
        // weather service, which gives the time zone of the location it finds.
        return map("location", map("name", place.get("name").getAsString(), "region", place.get("region").getAsString(),
                        "country", place.get("country").getAsString(), "lat", q[0], "lon", q[1], "tz_id", "Asia/Jakarta",
                        "localtime_epoch", now / 1000),
                "forecast", map("forecastday", forecastDays));
    }

    static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        try { return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null; }
        catch (NumberFormatException e) { return null; }
    }

    /** ?origins=lat,lng&destinations=lat,lng&language=: road distance taken as 1.3 x straight line, at 30 km/h. */
    static Object distanceMatrix(Call c) {
        State st = c.state();
        // This stub reads only one "lat,lng" pair on each side and checks no API key. The public
        // distance matrix API accepts addresses and several origins or destinations joined by "|".
        // Here those inputs give INVALID_REQUEST, and a valid reply always has exactly one row
        // with one element.
        double[] o = latLng(c.str("origins")), d = latLng(c.str("destinations"));
        if (o == null || d == null) return map("status", "INVALID_REQUEST", "rows", new ArrayList<>());
        boolean indonesian = c.str("language") != null && c.str("language").matches("(?i)in|id.*");
        double km = State.km(o[0], o[1], d[0], d[1]) * 1.3;
        long minutes = Math.max(1, Math.round(km / 30.0 * 60));
        String hour = indonesian ? " jam " : minutes / 60 == 1 ? " hour " : " hours ", min = indonesian ? " menit" : minutes % 60 == 1 ? " min" : " mins";
        String duration = (minutes >= 60 ? minutes / 60 + hour : "") + (minutes % 60) + min;
        String distance = String.format(java.util.Locale.US, "%.1f km", km);
        return map("destination_addresses", new String[]{address(st, d)}, "origin_addresses", new String[]{address(st, o)},
                "rows", new Object[]{map("elements", new Object[]{map(
                        "distance", map("text", distance, "value", Math.round(km * 1000)),
                        "duration", map("text", duration, "value", minutes * 60), "status", "OK")})},
                "status", "OK");
    }

    static String address(State st, double[] p) {
        JsonObject place = st.place(p[0], p[1]);
        return place.get("name").getAsString() + ", " + place.get("region").getAsString() + ", " + place.get("country").getAsString();
    }
}
