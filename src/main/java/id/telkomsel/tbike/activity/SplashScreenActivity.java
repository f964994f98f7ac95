/*
 * Shows the splash layout, waits one second, then opens one of three screens based on session
 * state and closes itself. The wait is scheduled on the main thread with a Handler, and the
 * session handler is created in onCreate before that wait starts. checkPermission and
 * onRequestPermissionsResult form a loop: checkPermission requests camera access first, then
 * location. Each granted result calls checkPermission again, and once both are held it calls
 * startApp.
 */
package id.telkomsel.tbike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * This is true while a permission request is outstanding. A denied result finishes the
     * activity only when it is false.
     */
    private boolean isStillCheckingPerm;
    private SessionHandler session;


    private void checkPermission(){
        if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 101);
            isStillCheckingPerm = true;
        } else if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 91);
            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 92);
            isStillCheckingPerm = true;
        } else {
            isStillCheckingPerm = false;
            startApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is inspected, and the request code is ignored. Camera and
        // location replies are therefore handled the same way.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermission();
        } else {
            if (!isStillCheckingPerm) finish();
        }
    }

    private void startApp() {
        // Show splash screen for 1 second, then route by session state
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A pending verification is checked before the login state, so a user waiting for
                // an OTP goes to OtpActivity even if the session also reports being logged in.
                if(session.isWaitingVerification()){
                    startActivity(new Intent(SplashScreenActivity.this, OtpActivity.class));
                }else if(session.isLoggedIn()) {
                    startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, OnBoardActivity.class));
                }
                // The splash finishes after starting the next screen, so pressing back from that
                // screen does not return here.
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The session must exist before startApp's delayed task runs, because the task reads it.
        session = new SessionHandler(this);
        startApp();
    }
}
