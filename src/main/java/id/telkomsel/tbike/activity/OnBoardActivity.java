package id.telkomsel.tbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import id.telkomsel.tbike.R;

/**
 * First screen of a logged-out user: a short introduction with the ways in, log in or register.
 */
public class OnBoardActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        Button loginButton = findViewById(R.id.button_login);
        Button registerButton = findViewById(R.id.button_register);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                // Back on the login screen opens this screen again, so this one closes.
                startActivity(new Intent(OnBoardActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.button_register:
                startActivity(new Intent(OnBoardActivity.this, RegisterActivity.class));
                break;
        }
    }
}
