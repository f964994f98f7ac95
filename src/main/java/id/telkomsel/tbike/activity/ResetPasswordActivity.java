/*
 * Reads a username or e-mail and rejects blank input on the field itself. Otherwise it wraps the
 * text in a JSON object under the key username and hands it, with this activity as context, to
 * DialogBuilder.postAndShowMessage. The toolbar's back button closes the screen without sending
 * anything.
 */
package id.telkomsel.tbike.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to reset the password of an account given by username or e-mail. The server
 * sends the new password to the account's e-mail and answers with a message, shown in a dialog;
 * on success the dialog closes this screen.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * A field because the click listener reads it at click time.
     */
    private EditText inputUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        setTitle(R.string.title_forgot_password);
        CommonHandler.setUpBackToolbar(this);

        inputUsername = findViewById(R.id.input_username);
        Button resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes input of only spaces count as blank.
                String username = inputUsername.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    // On blank input no request is sent; the error shows on the field and focus
                    // moves to it.
                    inputUsername.setError(getString(R.string.error_field_required));
                    inputUsername.requestFocus();
                } else {
                    requestResetPassword(username);
                }
            }
        });
    }

    private void requestResetPassword(String username) {
        JSONObject param = new JSONObject();
        try {
            param.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogBuilder.postAndShowMessage(this, "https://api.example:443/tbike/auth/reset_password", param);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's home button; pressing it only finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
