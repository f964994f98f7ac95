/*
 * Signs the user in either with a username and password through LoginHandler, or with a Facebook
 * account whose token is exchanged with the server. Password login counts failures in
 * loginAttempt. From the third failure on, it stores a block time five minutes ahead in
 * SessionHandler, and onClick refuses to send a request while that time is in the future. Facebook
 * login runs as a chain: the SDK callback registered in onCreate passes the access token to
 * getUserDetailsFromFB, whose Graph request calls loginFacebook. That method posts the token,
 * stores the cookie and user data, and opens the next screen. onActivityResult must forward
 * results to callbackManager for that callback to fire.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.extended.StringRequestAsXform;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText inputUserName;
    private EditText inputPassword;
    private Button loginButton;
    private Button registerButton;
    private TextView resetPassword;

    private SessionHandler session;
    private LoginHandler loginHandler;
    private LoginButton fbLoginButton;
    private CallbackManager callbackManager;

    /**
     * Held only in this activity instance, so it starts at 0 whenever the screen is created. The
     * block time itself is persisted through SessionHandler.
     */
    private int loginAttempt = 0;

    /**
     * LoginHandler builds the request and delivers the reply as a JSONObject. This method only
     * supplies the listeners, sets the retry policy and queues the request.
     */
    private void authUser(String username, String password) {
        final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this,
                "", getString(R.string.please_wait),true, false);

        StringRequestAsXform request = loginHandler.authUser(username, password,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("LoginAct", jsonObject.toString());
                try {
                    // These flags clear the task, so HomeActivity becomes the only screen in it
                    // and Back cannot return to login.
                    if (jsonObject.getBoolean("status")) {
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }else {
                        DialogBuilder dialogBuilder = new DialogBuilder(LoginActivity.this,
                                "", jsonObject.getString("message"));
                        dialogBuilder.show_and_dismiss();
                        // Both a false status and a 401 reply count as a failure. For example, the
                        // third failure at time T sets the block to T + 300000 ms. Each later
                        // failure moves the block forward again.
                        loginAttempt++;
                        if (loginAttempt >= 3) {
                            Calendar calendar = Calendar.getInstance();
                            session.setBlockTime(300000 /* 5mins */
                                    + calendar.getTimeInMillis());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the parsing, so it also closes when the reply lacks "status" and
                // the catch above runs.
                progressDialog.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("err-LoginAct", error + "");
                        progressDialog.dismiss();
                        // Only a 401 carrying a JSON body with "message" counts as a failed
                        // attempt. A timeout, a missing response or any other status shows a toast
                        // and does not count.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            try {
                                String jsonError = new String(error.networkResponse.data, "UTF-8");
                                JSONObject jsonObject = new JSONObject(jsonError);

                                DialogBuilder dialogBuilder = new DialogBuilder(LoginActivity.this,
                                        "", jsonObject.getString("message"));
                                dialogBuilder.show_and_dismiss();

                                loginAttempt++;
                                if (loginAttempt >= 3) {
                                    Calendar calendar = Calendar.getInstance();
                                    session.setBlockTime(300000 /* 5mins */
                                            + calendar.getTimeInMillis());
                                }
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(LoginActivity.this, getString(R.string.connection_problem_try),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // A 120000 ms timeout with zero retries, so each login request is sent exactly once. The
        // backoff multiplier has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * This method will be invoked if FB login was successfull
     * Here we can get information about user
     * @param accessToken
     */
    public void getUserDetailsFromFB(final AccessToken accessToken) {

        // Asks the Graph API for the profile of the user who owns accessToken. The result arrives
        // in onCompleted after executeAsync below.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject fbObject, GraphResponse response) {

                //Use fbObject to fetch the user info
                Log.d("faceeee", fbObject+"");
                try {
                    // If the profile has no "email" field, getString throws JSONException. The
                    // outer catch then shows a toast and logs out of Facebook, so the server login
                    // never starts.
                    String email = "";
                    if(fbObject.getString("email") != null)
                    {
                        email = fbObject.getString("email");
                        Log.d("faceeeeee", email+"");
                    }
                    String fbGender;
                    // Gender is optional: a profile without it falls back to "male" instead of
                    // aborting the login.
                    try{
                        fbGender = fbObject.getString("gender");
                    }catch (JSONException e){
                        fbGender = "male";
                    }
                    String fbName = fbObject.getString("name");
                    String fbUserID = fbObject.getString("id");

                    int gender;
                    // Exactly "male" maps to 1; any other string maps to 2.
                    if (fbGender.equals("male")) {
                        gender = 1;
                    }else {
                        gender = 2;
                    }

                    Log.d("faceeeeee", fbGender+fbName+fbUserID);
                    // Only the access token string is sent to the server. The profile values
                    // travel along as arguments.
                    loginFacebook(accessToken.getToken(), fbUserID, fbName, email, gender);
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this,
                            "graph request error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    //log out from fb when the graph request fails
                    LoginManager.getInstance().logOut();
                }
            }
        });
        Bundle parameters = new Bundle();
        // The "fields" parameter lists which profile fields the response carries. The email,
        // gender, name and id read above come from this list.
        parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
        request.setParameters(parameters);
        // Returns immediately; the profile handling above runs when the Graph response arrives.
        request.executeAsync();
    }

    /**
     * Only the token and an empty msisdn go into the body. The other arguments are kept so the
     * retry callback can call this method again unchanged.
     */
    public void loginFacebook(final String token, final String id, final String name, final String email, final int gender) {
        final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this,
                "", getString(R.string.please_wait),true, false);

        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("msisdn", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequestAsJson request = new StringRequestAsJson(this, params, Request.Method.POST,
                "https://api.example:443/tbike/auth/login_facebook",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.d("fbloginnnn", response+"");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must contain a "data" object with all five fields. A
                            // missing one throws, the exception is only logged, and the user stays
                            // on this screen.
                            JSONObject data = jsonObject.getJSONObject("data");

                            String fullName = data.getString("full_name");
                            String username = data.getString("username");
                            int gender = data.getInt("gender");
                            String dataEmail = data.getString("email");
                            String mobileNum = data.getString("mobile_number");

                            // An empty mobile number is stored as "+62" instead of an empty
                            // string.
                            if (mobileNum == null || mobileNum.equals("")) {
                                mobileNum = "+62";
                            }

                            // The session takes the server's username and email. If the
                            // server's full name contains "facebook" in any case,
                            // RegisterFinishActivity opens, otherwise HomeActivity.
                            if (fullName.toLowerCase().contains("facebook")) {
                                // Both branches store the same session with an empty fifth
                                // argument and mark the user as logged in. They differ only in the
                                // activity they open.
                                session.createLoginSession(fullName, username, mobileNum, dataEmail,
                                        "", gender);
                                session.setUserAsLoggedIn();

                                startActivity(new Intent(LoginActivity.this, RegisterFinishActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }else {
                                session.createLoginSession(fullName, username, mobileNum, dataEmail,
                                        "", gender);
                                session.setUserAsLoggedIn();

                                startActivity(new Intent(LoginActivity.this, HomeActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("err-LoginAct", error + "");
                        progressDialog.dismiss();
                        // Handles a 401 the same way as authUser, but without counting attempts.
                        // Any other error offers a retry with the same arguments.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            try {
                                String jsonError = new String(error.networkResponse.data, "UTF-8");
                                JSONObject jsonObject = new JSONObject(jsonError);

                                DialogBuilder dialogBuilder = new DialogBuilder(LoginActivity.this,
                                        "", jsonObject.getString("message"));
                                dialogBuilder.show_and_dismiss();
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            DialogBuilder dialogBuilder = new DialogBuilder(LoginActivity.this,
                                    getString(R.string.connection_problem_try));
                            dialogBuilder.show_styled_dualbutton_horizontal(getString(R.string.retry),
                                    new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            // Sends the same Facebook token again, with a new
                                            // progress dialog and a new request.
                                            loginFacebook(token, id, name, email, gender);
                                            return null;
                                        }
                                    }, getString(R.string.cancel), null);

                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> reponseHeaders = response.headers;
                String rawCookies = reponseHeaders.get("Set-Cookie");
                Log.d("rawcookie", "Set-Cookie header received");

                // setCookie is called with everything before the first ';'. For
                // "a=1; Path=/; HttpOnly" it is called with "a=1". A header with no ';' is stored
                // whole; a reply without the header stores nothing.
                Pattern pattern = Pattern.compile("^[^;]+");
                Matcher matcher = pattern.matcher(rawCookies == null ? "" : rawCookies);
                if (matcher.find()) {
                    String cookies = matcher.group();
                    if (cookies != null && !cookies.isEmpty()) {
                        session.setCookie(cookies);
                    }
                }
                // The parent class still turns the body into the String passed to onResponse.
                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK's login result returns through this callback. Without the forward to
        // callbackManager, the callback registered on fbLoginButton never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, OnBoardActivity is started explicitly as the next
        // screen.
        super.onBackPressed();
        startActivity(new Intent(this, OnBoardActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                String username = inputUserName.getText().toString();
                String password = inputPassword.getText().toString();

                // The current time is read once and used both for the block check and for the
                // remaining time.
                Calendar calendar = Calendar.getInstance();
                // Empty fields are checked before the block, so they show the fill-in dialog even
                // during a block.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    DialogBuilder dialogBuilder = new DialogBuilder(LoginActivity.this,
                            getString(R.string.please_fill_username_email));
                    dialogBuilder.show_and_dismiss();
                }else if (session.getBlockedTime() > calendar.getTimeInMillis()) {
                    // The remaining time is shown as mm:ss. For example, 90500 ms gives toMinutes
                    // 1 and toSeconds 90 % 60 = 30, shown as "01:30".
                    Long diff = session.getBlockedTime() - calendar.getTimeInMillis();
                    Toast.makeText(LoginActivity.this, String.format(Locale.getDefault(), "Blocked! try again after %02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(diff) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(diff) % 60), Toast.LENGTH_SHORT).show();
                }else {
                    authUser(username, password);
                }
                break;
            case R.id.create_account_button:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.reset_password:
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppEventsLogger.activateApp(getApplication());

        // Must exist before registerCallback below and before any onActivityResult call, since
        // both use it.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_login);

        session = new SessionHandler(LoginActivity.this);
        loginHandler = new LoginHandler(LoginActivity.this);

        /** handle binding UI elements */
        inputUserName = findViewById(R.id.input_username);
        inputPassword = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.login_button);
        registerButton = findViewById(R.id.create_account_button);
        resetPassword = findViewById(R.id.reset_password);
        fbLoginButton = findViewById(R.id.fb_connect);

        // Requests the email permission, so the Graph response can include the email that
        // getUserDetailsFromFB requires.
        fbLoginButton.setReadPermissions("email");

        /** add click listener */
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        resetPassword.setOnClickListener(this);
        fbLoginButton.setOnClickListener(this);

        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("faceeeeee", "access token received");
                getUserDetailsFromFB(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "Login attempt canceled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FACEBOOK_FAILED", error.toString());
                Toast.makeText(LoginActivity.this, "Login attempt failed.", Toast.LENGTH_SHORT).show();
            }
        });
        // Clears any Facebook session left from before, so the button starts a new login instead
        // of reusing an old token.
        LoginManager.getInstance().logOut();
    }

}
