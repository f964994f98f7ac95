/*
 * Validates three password fields locally and stops at the first rule that fails. Only when all
 * pass does it build a JSON body with the old and new passwords and pass it to
 * DialogBuilder.postAndShowMessage. The save button's click is the only way into validation, and
 * the up arrow finishes the screen.
 */
package id.telkomsel.tbike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's password: the old one, a new one of at least 6 characters and its
 * confirmation. The server checks the old password; its answer is shown in a dialog, which
 * closes this screen on success.
 */
public class ChangePasswordActivity extends LocalizationActivity {

    /**
     * Inclusive lower bound: a new password of exactly 6 characters passes, one of 5 fails.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText inputOldPassword, inputNewPassword, inputConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        setTitle(R.string.title_change_password);
        CommonHandler.setUpBackToolbar(this);

        inputOldPassword = findViewById(R.id.input_old_password);
        inputNewPassword = findViewById(R.id.input_new_password);
        inputConfirmPassword = findViewById(R.id.input_confirm_password);
        Button saveButton = findViewById(R.id.save_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
            }
        });
    }

    private void attemptChangePassword() {
        // Clears errors left by an earlier attempt so only the rule failing now is marked.
        inputOldPassword.setError(null);
        inputNewPassword.setError(null);
        inputConfirmPassword.setError(null);

        // Values are not trimmed, so spaces count toward the length and must also match in the
        // confirmation.
        String oldPassword = inputOldPassword.getText().toString();
        String newPassword = inputNewPassword.getText().toString();
        String confirmPassword = inputConfirmPassword.getText().toString();

        // Rules run in order and only the first failure is shown. For example, old "abc" with new
        // "12345" flags only the length, while new "123456" with confirmation "123457" flags only
        // the mismatch.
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
        JSONObject param = new JSONObject();
        try {
            // The confirmation is not sent; it was only needed for the local check above.
            param.put("old_password", oldPassword);
            param.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogBuilder.postAndShowMessage(this, "https://api.example:443/tbike/mobile_home/change_password", param);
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
