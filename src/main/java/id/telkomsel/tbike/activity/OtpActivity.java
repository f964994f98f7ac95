/*
 * Collects a six-digit one-time code typed into six single-character fields and verifies it with
 * the server. When the server accepts it, the activity logs the user in with a credential
 * decrypted from the session and then moves to the registration-finish screen. Typing moves focus
 * from field to field, and filling the last field triggers verification. Resending the code is
 * throttled by a countdown held in resendCounter and by a per-instance resend allowance; the third
 * resend stores a one-hour block in the session, which onCreate reads back to resume the wait. The
 * phone number can be edited in a dialog and is saved to the session once a resend response
 * arrives.
 */
package id.telkomsel.tbike.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.CryptoHandler;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.extended.StringRequestAsXform;
import id.telkomsel.tbike.service.LoginHandler;
import id.telkomsel.tbike.service.OtpService;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {

    private SessionHandler session;

    private LoginHandler loginHandler;

    private OtpService otpService;

    // views
    private EditText[] inputOtp = new EditText[6];
    private TextView phoneNumber, resendlabel;
    private Button resendButton;
    private LinearLayout editButton;

    /**
     * Countdown length in milliseconds handed to each new CountDownTimer. It starts at 20 seconds
     * and is replaced by the remaining block time read from the session, or by one hour when the
     * resend allowance runs out.
     */
    private long resendCounter = 20 * 1000;
    /**
     * Resends allowed before the one-hour block. It is kept only in this instance, so a new
     * activity starts again at three, and it is reset to 3 when it reaches zero.
     */
    private int resendsLeft = 3;

    /**
     * Gate checked by the resend label. It is set false on every timer tick and true when the
     * timer finishes or when onCreate finds no stored block.
     */
    private boolean isAlowedToResend = false;


    /**
     * Asks for confirmation before leaving. "Stay here" has no callback, so the dialog just
     * closes; "Leave" finishes the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogBuilder(this, getString(R.string.back_confirm))
                .show_with_dualbutton("Stay here", null,
                        "Leave", new Callable<Void>() {
                            @Override
                            public Void call() {
                                finish();
                                return null;
                            }
                        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // initialise
        session = new SessionHandler(this);
        loginHandler = new LoginHandler(this);
        otpService = new OtpService(session);


        // mapping views
        phoneNumber = findViewById(R.id.phone_number);
        resendButton = findViewById(R.id.resend_button);
        editButton = findViewById(R.id.edit_phone);
        resendlabel = findViewById(R.id.resend_label);

        inputOtp[0] = findViewById(R.id.input_1);
        inputOtp[1] = findViewById(R.id.input_2);
        inputOtp[2] = findViewById(R.id.input_3);
        inputOtp[3] = findViewById(R.id.input_4);
        inputOtp[4] = findViewById(R.id.input_5);
        inputOtp[5] = findViewById(R.id.input_6);

        // set and assign
        phoneNumber.setText(session.getPhone());
        // Label shown before the first tick; with the default 20000 ms it reads "00:20".
        resendButton.setText(getString(R.string.resend_code_in) + " 00:" + resendCounter/1000);
        // Each field gets a watcher that knows its own index, and that index decides where focus
        // moves and whether the code is submitted.
        inputOtp[0].addTextChangedListener(textWatcher(0));
        inputOtp[1].addTextChangedListener(textWatcher(1));
        inputOtp[2].addTextChangedListener(textWatcher(2));
        inputOtp[3].addTextChangedListener(textWatcher(3));
        inputOtp[4].addTextChangedListener(textWatcher(4));
        inputOtp[5].addTextChangedListener(textWatcher(5));
        // The button has no isAlowedToResend check; it is guarded only by being disabled during
        // the countdown (see onTick).
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
                clearInput();
                startCountDown();
            }
        });
        // The label stays tappable, so it checks the flag itself and shows a wait message while
        // the countdown runs.
        resendlabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAlowedToResend) {
                    resendCode();
                    clearInput();
                    startCountDown();
                } else {
                    Toast.makeText(OtpActivity.this, getString(R.string.wait_for_resned), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //default value
        Calendar calendar = Calendar.getInstance();
        long timeNow = calendar.getTimeInMillis();
        if (session.getNextResendCode() > timeNow) {
            resendCounter = session.getNextResendCode()-timeNow;
            resendButton.setEnabled(false);
        } else {
            isAlowedToResend = true;
            resendButton.setEnabled(true);
        }

        // edit number
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  show_input_number(); }
        });

        // Runs in both branches, so even with no stored block the first tick disables resending
        // for the default 20 seconds.
        startCountDown();
    }

    /**
     * Verifies the typed code for the session username and, when the server answers status true,
     * chains a login request. The progress dialog cannot be cancelled by the user and is closed by
     * the response handlers.
     */
    private void authOTP() {

        final ProgressDialog progressDialog = ProgressDialog.show(
                OtpActivity.this, "", getString(R.string.please_wait), true, false);
        StringRequestAsJson stringRequestAsJson = otpService.verifyOtp(getCode(), session.getUsername(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("authOTP", response.toString());
                        try {
                            if (response.getBoolean("status")) {

                                // The stored value is decrypted through CryptoHandler. If any of
                                // the listed exceptions is thrown, it is only printed,
                                // decryptedSting stays empty, and the login request is still sent
                                // with it.
                                String stingChipper = session.getStingChipper();

                                String decryptedSting = "";
                                try {
                                    decryptedSting = CryptoHandler.getInstance(OtpActivity.this).decrypt(stingChipper);
                                } catch (NoSuchAlgorithmException e1) {
                                    e1.printStackTrace();
                                } catch (InvalidKeyException e1) {
                                    e1.printStackTrace();
                                } catch (InvalidAlgorithmParameterException e1) {
                                    e1.printStackTrace();
                                } catch (NoSuchPaddingException e1) {
                                    e1.printStackTrace();
                                } catch (BadPaddingException e1) {
                                    e1.printStackTrace();
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                } catch (IllegalBlockSizeException e1) {
                                    e1.printStackTrace();
                                }

                                // Second request, queued from inside the first response. Only a
                                // successful login opens RegisterFinishActivity and finishes this
                                // screen.
                                StringRequestAsXform xfomRequest = loginHandler.authUser(session.getUsername(), decryptedSting,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                    Intent intent = new Intent(OtpActivity.this, RegisterFinishActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Log.d("err-authOTP", error.getMessage() + "");
                                                progressDialog.dismiss();
                                                Toast.makeText(OtpActivity.this, getString(R.string.internet_problem_resend), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                TbikeRequestQueue.getInstance(OtpActivity.this.getApplicationContext()).addToRequestQueue(xfomRequest);

                            } else {
                                // Status false: the server's message is shown, and the fields keep
                                // their content.
                                new DialogBuilder(OtpActivity.this, "", response.getString("message")).show_and_dismiss();
                            }
                        } catch (JSONException e) {
                            Log.d("err-authOTP", e.getMessage());
                        }
                        // Reached for every parsed verify response, so on the success path the
                        // dialog closes while the login request is still pending.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("err-authOTP", error.getMessage() + "");
                        progressDialog.dismiss();
                        Toast.makeText(OtpActivity.this, getString(R.string.internet_problem_resend), Toast.LENGTH_LONG).show();
                    }
                });

        // 30-second timeout with zero retries, so a verify request that times out is not sent
        // again by Volley and the error listener runs instead.
        stringRequestAsJson.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        TbikeRequestQueue.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequestAsJson);
    }

    /**
     * Setting each field to empty fires that field's watcher in its empty branch, which moves
     * focus backwards. The explicit requestFocus afterwards puts the cursor on the first field
     * regardless.
     */
    private void clearInput(){
        for (int i=0; i<inputOtp.length; i++) {
            inputOtp[i].setText("");
        }
        inputOtp[0].requestFocus();
    }

    /**
     * Joins the six fields in order. An empty field contributes nothing, so a partial code yields
     * a shorter string.
     */
    private String getCode() {
        String code = "";
        for (int i=0; i<inputOtp.length; i++){
            code = code + inputOtp[i].getText().toString();
        }
        return code;
    }

    /**
     * Spends one resend from the allowance and sends a new code to the number currently shown,
     * which may have been edited through show_input_number.
     */
    private void resendCode(){

        resendsLeft--;

        // On the third call, stores a next-resend time one hour ahead in the session and sets
        // resendCounter to that hour, so the caller's startCountDown shows 59:59 onward. The
        // request below is still sent on this call.
        if (resendsLeft == 0) {

            Calendar calendar = Calendar.getInstance();
            long timeNow = calendar.getTimeInMillis();
            calendar.add(Calendar.HOUR, 1);
            Long time = calendar.getTimeInMillis();

            session.setNextResendCode(time);
            // Read back from the session rather than computed, so this countdown matches what a
            // later onCreate will resume.
            resendCounter = session.getNextResendCode()-timeNow;
            resendsLeft = 3;
            Toast.makeText(OtpActivity.this, "Blocked, please try again after 1 hour!", Toast.LENGTH_SHORT).show();
        }

        final ProgressDialog progressDialog = ProgressDialog.show(
                OtpActivity.this, "", getString(R.string.please_wait), true, false);
        StringRequestAsJson stringRequestAsJson = otpService.resendOtp(phoneNumber.getText().toString(),
                session.getUsername(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Res-ResendOtp", response.toString());
                        progressDialog.dismiss();
                        // The shown number is saved to the session on any successful HTTP
                        // response, before status is checked.
                        session.setPhoneNo(phoneNumber.getText().toString());
                        try {
                            if (response.getBoolean("status")) {
                                new DialogBuilder(OtpActivity.this, getString(R.string.resend_code_done)).show_and_dismiss();
                            } else {
                                new DialogBuilder(OtpActivity.this, response.getString("message")).show_and_dismiss();
                            }
                        } catch (JSONException e) {
                            Log.d("err-resendOtp", response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Network and HTTP errors go to the shared default error listener after
                        // the dialog is closed.
                        DefaultResponseErrorListener.getInstance(getApplicationContext()).onErrorResponse(error);
                    }
                });

        // Same 30-second timeout with no automatic retry as the verify request.
        stringRequestAsJson.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        TbikeRequestQueue.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequestAsJson);
    }

    /**
     * Starts a new timer from the current resendCounter each time it is called. The button is
     * disabled on every tick and re-enabled with the plain resend text on finish.
     */
    private void startCountDown(){
        // run countdown and change resend button
        new CountDownTimer(resendCounter, 1000){

            @Override
            public void onTick(long l) { // update button every second
                Log.d("tanggal", "sisa " + l);
                resendButton.setEnabled(false);
                resendButton.setBackgroundResource(R.drawable.circle_disabled);
                // Formats the remaining milliseconds as mm:ss. Example: l = 65000 gives 1 minute %
                // 60 = 1 and 65 seconds % 60 = 5, so "01:05"; l = 3599990 gives "59:59".
                String time = String.format(Locale.getDefault(),
                                    getString(R.string.resend_code_in) + " %02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(l) % TimeUnit.HOURS.toMinutes(1),
                                    TimeUnit.MILLISECONDS.toSeconds(l) % TimeUnit.MINUTES.toSeconds(1));
                resendButton.setText(time);
                isAlowedToResend = false;
            }

            @Override
            public void onFinish() { // changed button resend
                resendButton.setEnabled(true);
                resendButton.setText(getString(R.string.resend_code));
                resendButton.setBackgroundResource(R.drawable.circle_accent);
                isAlowedToResend = true;
            }
        }.start();
    }

    /**
     * Builds the watcher for field id_input, which runs from 0 to 5.
     */
    private TextWatcher textWatcher(final int id_input){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty: focus moves forward one field, and on the last field (5) the whole
                // code is submitted through authOTP.
                if (editable.toString().length()>0) {
                    switch (id_input){
                        case 0:
                            inputOtp[1].requestFocus();
                            break;
                        case 1:
                            inputOtp[2].requestFocus();
                            break;
                        case 2:
                            inputOtp[3].requestFocus();
                            break;
                        case 3:
                            inputOtp[4].requestFocus();
                            break;
                        case 4:
                            inputOtp[5].requestFocus();
                            break;
                        case 5:
                            authOTP();
                            break;
                    }
                } else {
                    switch (id_input){
                        case 1:
                            inputOtp[0].requestFocus();
                            break;
                        case 2:
                            inputOtp[1].requestFocus();
                            break;
                        case 3:
                            inputOtp[2].requestFocus();
                            break;
                        case 4:
                            inputOtp[3].requestFocus();
                            break;
                        case 5:
                            inputOtp[4].requestFocus();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Shows a non-cancelable dialog for entering a new phone number; it is skipped while the
     * activity is finishing.
     */
    public void show_input_number() {
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_input_number);
            dialog.setCancelable(false);

            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The dialog width is the screen width minus 40dp converted to pixels. Example: a
            // screen 1080 px wide at density 3 gives 1080 - 120 = 960 px.
            int width = size.x - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());

            LinearLayout parent = dialog.findViewById(R.id.parent);
            final EditText inputNumber = dialog.findViewById(R.id.input_number);
            Button positiveButton = dialog.findViewById(R.id.positive_button);
            Button negativeButton = dialog.findViewById(R.id.negative_button);

            parent.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String number = inputNumber.getText().toString();

                    // Accepts 9 to 12 characters. It only updates the shown number, which the next
                    // resend sends and then saves to the session.
                    if (!TextUtils.isEmpty(number) && number.length() >= 9 && number.length() <= 12) {
                        phoneNumber.setText(number);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(OtpActivity.this, getString(R.string.error_invalid_phone), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
