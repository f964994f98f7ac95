/*
 * Runs the sign-up form: it checks username, phone, password and email locally, then posts them as
 * JSON to the register endpoint. It opens the OTP screen when the server accepts the account, and
 * also when it rejects it with statusCode 105. On success it fills the SessionHandler with the new
 * account and the encrypted password before leaving. The button only reaches validation and the
 * request once the agreement box is ticked. The terms text gets two clickable ranges that open the
 * terms and privacy screens.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.CryptoHandler;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {


    private EditText inputUserName, inputPassword, inputPhone, inputEmail;
    private CheckBox agreement;
    private LinearLayout loginLink;
    private Button buttonCreateAccount;
    private SessionHandler session;

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
            "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private Pattern emailPattern;
    private Pattern passwordPattern;
    private TextView tvTerm;
    private Spannable spannableText;


    /**
     * Checks every field rather than stopping at the first failure, so every invalid field shows
     * its error at once. Focus goes to the first failing field in the order username, phone,
     * password, email. Returns true only when no check failed.
     */
    private boolean attemptToContinue(){
        boolean cancel = false;
        View focusView = null;
        String inpUserName = inputUserName.getText().toString();
        String inpPhone     = inputPhone.getText().toString();
        String inpEmail = inputEmail.getText().toString();
        String inpPassword = inputPassword.getText().toString();

        // Username must be at least 4 characters and contain no space. "ab c" fails on both rules;
        // "abcd" passes.
        if (TextUtils.isEmpty(inpUserName)
                || inpUserName.contains(" ")
                || inpUserName.length() < 4){
            inputUserName.setError(getString(R.string.error_invalid_username));
            focusView = (null == focusView)? inputUserName : focusView;
            cancel = true;
        }

        // Only the length is checked, 9 to 12 characters inclusive. Content is not checked, so
        // "123456789" passes and "12345678" fails.
        if (TextUtils.isEmpty(inpPhone)
                || inpPhone.length() < 9
                || inpPhone.length() > 12){
            inputPhone.setError(getString(R.string.error_invalid_phone));
            focusView = (null == focusView)? inputPhone : focusView;
            cancel = true;
        }

        if (TextUtils.isEmpty(inpPassword)
                || inpPassword.length() < 6
                ){
            inputPassword.setError(getString(R.string.error_invalid_password));
            focusView = (null == focusView)? inputPassword : focusView;
            cancel = true;
        }

        // TextUtils.isEmpty is checked first, so the regex never runs on an empty string.
        if (TextUtils.isEmpty(inpEmail) || !isEmailValid(inpEmail)){
            inputEmail.setError(getString(R.string.error_invalid_email));
            focusView = (null == focusView)? inputEmail : focusView;
            cancel = true;
        }

        if (cancel && null != focusView){
            focusView.requestFocus();
        }
        return !cancel;
    }

    private boolean isEmailValid(String email) {
        return emailPattern.matcher(email).matches();
    }

    private boolean isPasswordValid(String password) {
        return passwordPattern.matcher(password).matches();
    }

    /**
     * Sends the four values and handles every outcome. The progress dialog is non-cancelable, so
     * each listener path below must dismiss it or the screen stays blocked.
     */
    private void submitRegistration(final String username, final String mobileNumber, final String email, final String password){
        final ProgressDialog progressDialog = ProgressDialog.show(RegisterActivity.this,"", "please wait ...", true, false);

        Map regisData       = new HashMap();
        regisData.put("username"        , username);
        regisData.put("mobile_number"   , mobileNumber);
        regisData.put("email"           , email);
        regisData.put("password"        , password);

        JSONObject paramRegister = new JSONObject(regisData);

        StringRequestAsJson submitReg = new StringRequestAsJson(RegisterActivity.this, paramRegister, Request.Method.POST, "https://api.example:443/tbike/auth/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("submitReg", response);
                try {
                    JSONObject resultAsJson = new JSONObject(response);
                    if(resultAsJson.getBoolean("status")){
                        // The account is stored in the session before OtpActivity starts, so the
                        // next screen can read username, phone and email from it.
                        session.createRegisterSession("", username, mobileNumber, email, 1);
                        try {
                            // If encryption throws, the exception is only printed and registration
                            // still continues to the OTP screen without a stored chipper.
                            String chipper = CryptoHandler.getInstance(RegisterActivity.this).encrypt(password);
                            session.setChipper(chipper);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                        } catch (InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        // Stores the current time as the next resend moment, which lets the OTP
                        // screen compare against it from the start.
                        session.setNextResendCode(Calendar.getInstance().getTimeInMillis());
                        progressDialog.dismiss();
                        startActivity(new Intent(RegisterActivity.this, OtpActivity.class));
                        // finish() removes this form from the back stack after a successful
                        // registration.
                        finish();
                    } else {
                        progressDialog.dismiss();
                        // The 105 branch opens OtpActivity without finish(), so back returns to
                        // this form. Any other failure shows the server's message in a dialog.
                        if(resultAsJson.getInt("statusCode") == 105){
                            startActivity(new Intent(RegisterActivity.this, OtpActivity.class));
                        } else {
                            DialogBuilder dialogBuilder = new DialogBuilder(RegisterActivity.this, "", resultAsJson.getString("message"));
                            dialogBuilder.show_and_dismiss();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("err-submitReg", "" + error);
                progressDialog.dismiss();
                NetworkResponse response = error.networkResponse;
                // Only a 401 response has its body read for a server message. Timeouts, other HTTP
                // codes and connection failures all get the generic toast.
                if (response != null && response.statusCode == 401) {
                    try {
                        String errResponse = new String(error.networkResponse.data, "UTF-8");
                        JSONObject errorObj = new JSONObject(errResponse);
                        DialogBuilder dialogBuilder = new DialogBuilder(RegisterActivity.this, "", errorObj.getString("message"));
                        dialogBuilder.show_and_dismiss();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 180000 ms timeout with 0 retries, so Volley never resends the registration POST on its
        // own.
        submitReg.setRetryPolicy(new DefaultRetryPolicy(180000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(submitReg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        session = new SessionHandler(RegisterActivity.this);

        emailPattern = Pattern.compile(EMAIL_PATTERN);
        passwordPattern = Pattern.compile("^\\w{6,}$");

        inputUserName = findViewById(R.id.input_username);
        inputPassword = findViewById(R.id.input_password);
        inputPhone = findViewById(R.id.input_phone);
        inputEmail = findViewById(R.id.input_email);
        agreement  = findViewById(R.id.agreement);
        loginLink  = findViewById(R.id.bot_parent);
        buttonCreateAccount = findViewById(R.id.create_account);
        tvTerm = findViewById(R.id.tvTerm);
        // The spans below index into this string resource. setSpan throws
        // IndexOutOfBoundsException if the string has fewer than 70 characters.
        spannableText = new SpannableString(getString(R.string.tos_agreement));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this, TermAndConditionActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // Character ranges [38,53) and [56,70) of the resource text open the terms and privacy
        // screens. Changing the resource wording means moving these offsets.
        spannableText.setSpan(clickableSpan, 38,53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(clickableSpan1, 56,70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTerm.setText(spannableText);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        // The transparent highlight hides the tap background.
        tvTerm.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerm.setHighlightColor(Color.TRANSPARENT);

        buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box is checked before any field validation, so an unticked box
                // shows only the dialog.
                if(agreement.isChecked()){
                    if(attemptToContinue()){
                        // The values are read again from the fields, after validation passed on
                        // the same text.
                        submitRegistration(inputUserName.getText().toString(),
                                inputPhone.getText().toString(),
                                inputEmail.getText().toString(),
                                inputPassword.getText().toString());
                    }
                } else {
                    DialogBuilder tncDialog = new DialogBuilder(RegisterActivity.this,"", "Please accept our privacy and term of service first");
                    tncDialog.show_and_dismiss();
                }

            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Opens the same terms screen as the first clickable span.
     */
    public void showTOS(View view){
        startActivity(new Intent(RegisterActivity.this, TermAndConditionActivity.class));
    }
}
