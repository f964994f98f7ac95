/*
 * Tests the first launch of the app: the splash screen, after its delay, opens onboarding. Its
 * login and register buttons each start their screen. Each of these screens is then built on its
 * own to check that its key views show.
 */
package id.telkomsel.tbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import id.telkomsel.tbike.activity.LoginActivity;
import id.telkomsel.tbike.activity.OnBoardActivity;
import id.telkomsel.tbike.activity.RegisterActivity;
import id.telkomsel.tbike.activity.SplashScreenActivity;

public class StartTest extends AppTestBase {
    @Test
    public void freshInstallLandsOnOnboardingWhichLeadsToLoginAndRegister() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Idling two seconds lets the splash screen's delayed navigation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());

        OnBoardActivity onBoard = Robolectric.buildActivity(OnBoardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        showScreen(onBoard, "start");
        onBoard.findViewById(R.id.button_login).performClick();
        // Each click is checked right away, because nextStarted returns the next pending started
        // intent.
        assertEquals(LoginActivity.class.getName(), nextStarted(onBoard).getComponent().getClassName());
        onBoard.findViewById(R.id.button_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(onBoard).getComponent().getClassName());

        // Built without the onboarding intents; these checks only confirm that each screen shows
        // its main inputs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.input_username).isShown());
        assertTrue(login.findViewById(R.id.fb_connect).isShown());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(register.findViewById(R.id.agreement).isShown());
        assertTrue(register.findViewById(R.id.create_account).isShown());
    }
}
