/*
 * Keeps the signed-in user's session in the private TBikeSession shared-preferences file.
 * Registration, login and profile updates write the user fields, while separate setters store the
 * cookie, push token, credentials, seed and timing values that the getters read back with fixed
 * defaults. One editor, made in the constructor, is shared by every writer, and each writer ends
 * with a synchronous commit, so its changes are stored when it returns. Registration marks the
 * user as waiting for verification, and setUserAsLoggedIn later turns that into a login. Logout
 * wipes the file but keeps the locale.
 */
package id.telkomsel.tbike.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import id.telkomsel.tbike.activity.LoginActivity;

import java.util.HashMap;

public class SessionHandler {

    /**
     * Keys in the preference file; they are public so other code can look up entries in the map
     * returned by getUserDetail.
     */
    public static final String COOKIE = "cookie";
    public static final String USER_ID = "userId";
    public static final String USERNAME = "username";
    public static final String FULL_NAME = "full_name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String DOB = "date_of_birth";
    public static final String GENDER_ID = "gender_id";
    public static final String AVATAR = "avatar";
    public static final String CREDENTIALS = "credentials";
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String SEED = "seed";
    public static final String CHIPPER = "chipper";
    public static final String BLOCK_TIME = "block_time";
    public static final String NEXT_RESEND_CODE = "next_resend_code";
    public static final String LOCALE = "locale";
    public static final String HAS_SENT_DEVINFO = "has_sent_device_info";
    public static final String LANGUAGE = "language";

    private static final String PREF_NAME = "TBikeSession";
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String IS_WAITING_VERIF = "IsWaitingVerification";
    public static final String IS_EMAIL_VERIFY = "isEmailVerify";

    SharedPreferences preferences;
    /**
     * A single editor is reused by all writers; since each writer commits, no edits are left
     * pending from one call to the next.
     */
    SharedPreferences.Editor editor;

    Context context;

    int mode = Context.MODE_PRIVATE;

    public SessionHandler(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = preferences.edit();
    }

    // Logout
    public void logoutUser(){
        // The locale is read before the file is cleared and written back afterwards, so the
        // language choice survives logout while every other entry is removed.
        String locale = getLocale();
        editor.putBoolean(IS_LOGIN, false);
        // On commit, Android applies clear before any puts whatever the call order, so the
        // IS_LOGIN false written above is still stored after the wipe.
        editor.clear();
        editor.commit();
        setLocale(locale);
        // The context must be an Activity, because it is cast and finished once the login screen
        // has been started.
        Intent i = new Intent(context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        context.startActivity(i);
        ((Activity) context).finish();
    }

    // Login
    public void createLoginSession(Integer userId, String full_name, String username, String phone, String email, String dob, int gender){
        // userId is unboxed for putInt, so a null value throws before anything is committed.
        editor.putInt(USER_ID, userId);
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(FULL_NAME, full_name);
        editor.putString(USERNAME, username);
        editor.putString(PHONE, phone);
        editor.putString(EMAIL, email);
        editor.putString(DOB, dob);
        editor.putInt(GENDER_ID, gender);
        // Stored credentials are dropped once a full login session has been written.
        editor.remove(CREDENTIALS);
        editor.commit();
    }

    /**
     * Same as the overload above, but it leaves any stored user id untouched.
     */
    public void createLoginSession(String full_name, String username, String phone, String email, String dob, int gender){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(FULL_NAME, full_name);
        editor.putString(USERNAME, username);
        editor.putString(PHONE, phone);
        editor.putString(EMAIL, email);
        editor.putString(DOB, dob);
        editor.putInt(GENDER_ID, gender);
        editor.remove(CREDENTIALS);
        editor.commit();
    }

    /**
     * Marks the user as waiting for verification rather than logged in, and stores no date of
     * birth; setUserAsLoggedIn finishes the step.
     */
    public void createRegisterSession(String full_name, String username, String phone, String email, int gender){
        editor.putBoolean(IS_WAITING_VERIF, true);
        editor.putString(FULL_NAME, full_name);
        editor.putString(USERNAME, username);
        editor.putString(PHONE, phone);
        editor.putString(EMAIL, email);
        editor.putInt(GENDER_ID, gender);
        editor.commit();
    }

    /**
     * Clears the waiting flag and sets the login flag in the same commit, so both change together.
     */
    public void setUserAsLoggedIn() {
        editor.putBoolean(IS_WAITING_VERIF, false);
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    public void refreshToken(String token) {
        editor.putString(FIREBASE_TOKEN, token);
        editor.commit();
    }

    public void setCookie(String cookie) {
        editor.putString(COOKIE, cookie);
        editor.commit();
    }

    public void setAvatar(String avatar) {
        editor.putString(AVATAR, avatar);
        editor.commit();
    }

    public void setCredentials(String value) {
        editor.putString(CREDENTIALS, value);
        editor.commit();
    }

    public void setSeed(byte[] seed) {
        // Base64 turns the raw bytes into a string that the preference file can hold; getSeed
        // decodes with the same flag to get the bytes back.
        String base64Seed = Base64.encodeToString(seed, Base64.DEFAULT);
        editor.putString(SEED, base64Seed);
        editor.commit();
    }

    public void setChipper(String value) {
        editor.putString(CHIPPER, value);
        editor.commit();
    }

    /**
     * The value is unboxed for putLong, so null throws; the same holds for setNextResendCode.
     */
    public void setBlockTime(Long value) {
        editor.putLong(BLOCK_TIME, value);
        editor.commit();
    }

    public void setNextResendCode(Long value) {
        editor.putLong(NEXT_RESEND_CODE, value);
        editor.commit();
    }

    public void setHasSentDeviceInfo() {
        editor.putBoolean(HAS_SENT_DEVINFO, true);
        editor.commit();
    }

    public void setPhoneNo(String phone) {
        editor.putString(PHONE, phone);
        editor.commit();
    }

    public void setEmailVerifyStatus(boolean status) {
        editor.putBoolean(IS_EMAIL_VERIFY, status);
        editor.commit();
    }

    public String getCookie() { return preferences.getString(COOKIE,""); }

    public String getAvatar() { return preferences.getString(AVATAR,"icon_user.png"); }

    public String getCredentials() { return preferences.getString(CREDENTIALS,""); }

    public byte[] getSeed() {
        String base64Seed = preferences.getString(SEED,"");
        return Base64.decode(base64Seed, Base64.DEFAULT);
    }

    public String getStingChipper() { return preferences.getString(CHIPPER,""); }

    /**
     * Returns 0 when nothing has been stored, and so does getNextResendCode.
     */
    public Long getBlockedTime() { return preferences.getLong(BLOCK_TIME, 0); }

    public Long getNextResendCode() { return preferences.getLong(NEXT_RESEND_CODE, 0); }

    /**
     * Returns null, not an empty string, when refreshToken has never been called.
     */
    public String getFirebaseToken() {
        return preferences.getString(FIREBASE_TOKEN, null);
    }

    public boolean hasSentDeviceInfo() {
        return preferences.getBoolean(HAS_SENT_DEVINFO, false);
    }

    public String getLocale() {
        return preferences.getString(LOCALE, "en");
    }

    public void setLocale(String value) {
        editor.putString(LOCALE, value);
        editor.commit();
    }

    /**
     * LANGUAGE is written only by updateUserInfo and is erased on logout, so afterwards this
     * returns "id" until the next profile update.
     */
    public String getLanguage() {return preferences.getString(LANGUAGE, "id");}

    public boolean isLoggedIn() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    public boolean isWaitingVerification() {
        return preferences.getBoolean(IS_WAITING_VERIF, false);
    }

    /**
     * Builds a new map keyed by the same preference keys; string fields may be null when they were
     * never stored, and gender is turned into a string with 1 as the default, so a missing gender
     * reads as "1".
     */
    public HashMap<String, String> getUserDetail() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(FULL_NAME, preferences.getString(FULL_NAME, null));
        user.put(USERNAME, preferences.getString(USERNAME, null));
        user.put(PHONE, preferences.getString(PHONE, null));
        user.put(EMAIL, preferences.getString(EMAIL, null));
        user.put(DOB, preferences.getString(DOB, null));
        user.put(GENDER_ID, String.valueOf(preferences.getInt(GENDER_ID, 1)));
        return user;
    }

    public String getFullName() { return preferences.getString(FULL_NAME, null); }

    public String getUsername() { return preferences.getString(USERNAME, null); }

    public String getPhone() { return preferences.getString(PHONE, null); }

    public String getEmail() { return preferences.getString(EMAIL, null); }

    public void updateUserInfo(String fullName, String username, String phone, String email, String dob, int gender, String language) {
        // Passes a null avatar, so the stored avatar stays as it is.
        updateUserInfo(fullName, username, phone, email, dob, gender, language, null);
    }

    public void updateUserInfo(String fullName, String username, String phone, String email, String dob, int gender, String language, String avatar) {
        editor.putString(FULL_NAME, fullName);
        editor.putString(USERNAME, username);
        editor.putString(PHONE, phone);
        editor.putString(EMAIL, email);
        editor.putString(DOB, dob);
        editor.putInt(GENDER_ID, gender);
        editor.putString(LANGUAGE, language);
        // The avatar is overwritten only when one is given, so getAvatar keeps returning the
        // earlier value or "icon_user.png".
        if (avatar != null) {
            editor.putString(AVATAR, avatar);
        }
        editor.commit();
    }
}
