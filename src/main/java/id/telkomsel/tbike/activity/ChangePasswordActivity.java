package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's password: the old one, a new one of at least 6 characters and its
 * confirmation. The server checks the old password; its answer is shown in a dialog, which
 * closes this screen on success.
 */
public class ChangePasswordActivity extends LocalizationActivity {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText inputOldPassword, inputNewPassword, inputConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.title_change_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        inputOldPassword = (EditText) findViewById(R.id.input_old_password);
        inputNewPassword = (EditText) findViewById(R.id.input_new_password);
        inputConfirmPassword = (EditText) findViewById(R.id.input_confirm_password);
        Button saveButton = (Button) findViewById(R.id.save_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
            }
        });
    }

    private void attemptChangePassword() {
        inputOldPassword.setError(null);
        inputNewPassword.setError(null);
        inputConfirmPassword.setError(null);

        String oldPassword = inputOldPassword.getText().toString();
        String newPassword = inputNewPassword.getText().toString();
        String confirmPassword = inputConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            inputOldPassword.setError(getString(R.string.error_field_required));
            inputOldPassword.requestFocus();
        } else if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            inputNewPassword.setError(getString(R.string.change_password_too_short));
            inputNewPassword.requestFocus();
        } else if (!newPassword.equals(confirmPassword)) {
            inputConfirmPassword.setError(getString(R.string.change_password_not_match));
            inputConfirmPassword.requestFocus();
        } else {
            requestChangePassword(oldPassword, newPassword);
        }
    }

    private void requestChangePassword(String oldPassword, String newPassword) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);

        JSONObject param = new JSONObject();
        try {
            param.put("old_password", oldPassword);
            param.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestAsJson request = new StringRequestAsJson(this, param, Request.Method.POST,
                "https://api.example:443/tbike/mobile_home/change_password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CHANGE_PASSWORD", response);
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(response);
                    DialogBuilder dialogBuilder = new DialogBuilder(ChangePasswordActivity.this, result.optString("message"));
                    if (result.getBoolean("status")) {
                        dialogBuilder.show_and_finish();
                    } else {
                        dialogBuilder.show_and_dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DefaultResponseErrorListener.getInstance(ChangePasswordActivity.this).onErrorResponse(error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
