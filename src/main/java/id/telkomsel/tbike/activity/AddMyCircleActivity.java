/*
 * Reads one identifier from a text field and refuses to send it when it is blank. Otherwise it
 * wraps the identifier in a JSON body and hands it to DialogBuilder.postAndShowMessage, which does
 * the posting and shows the dialog. The toolbar's up arrow, handled in onOptionsItemSelected,
 * finishes the screen.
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
 * Adds another registered user, given by username or phone number, to the user's circle. The
 * server's answer is shown in a dialog, which closes this screen on success.
 */
public class AddMyCircleActivity extends AppCompatActivity {

    /**
     * Kept as a field because the click listener reads it after onCreate returns.
     */
    private EditText inputUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_circle);

        setTitle(R.string.title_add_my_circle);
        CommonHandler.setUpBackToolbar(this);

        inputUsername = findViewById(R.id.input_username);
        Button addButton = findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty and
                // is flagged instead of sent.
                String username = inputUsername.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    inputUsername.setError(getString(R.string.error_field_required));
                    inputUsername.requestFocus();
                } else {
                    // Only non-empty input reaches the request, so each tap with valid text sends
                    // one post.
                    requestAddMember(username);
                }
            }
        });
    }

    private void requestAddMember(String username) {
        JSONObject param = new JSONObject();
        try {
            // Whether a name or a phone number was typed, it is sent under the same "username"
            // key.
            param.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogBuilder.postAndShowMessage(this, "https://api.example:443/tbike/mobile_mytbike/circle/add", param);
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
