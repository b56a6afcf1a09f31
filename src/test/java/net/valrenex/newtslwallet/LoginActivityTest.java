/*
 * Drives the log-in screen as a user would, typing into both fields and pressing the button. The
 * tests check the stored session and dashboard on success, the failure dialog on a wrong password,
 * the local checks that run before any request, and that Back closes the app.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;

public class LoginActivityTest extends WalletTestBase {
    private LoginActivity logIn(String email, String pass) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_edit_email, email);
        type(login, R.id.login_edit_pass, pass);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    @Test
    public void seededAccountLogsInStoresSessionAndOpensDashboard() {
        LoginActivity login = logIn("alice@example.com", "alice123");

        follow(DashboardActivity.class);
        assertTrue(login.isFinishing());
        SharedPreferences pref = app.getSharedPreferences("setting", 0);
        assertEquals("alice@example.com", pref.getString("email", null));
        // The stored token must be one the server accepts for this email, not just any non-null
        // value.
        assertTrue(sessionLive("alice@example.com", pref.getString("logintoken", null)));
    }

    @Test
    public void wrongPasswordShowsFailureDialog() {
        LoginActivity login = logIn("alice@example.com", "wrong-password");

        waitForDialog(R.string.text_login_fail);
        assertTrue(!login.isFinishing());
        assertNull(app.getSharedPreferences("setting", 0).getString("logintoken", null));
    }

    @Test
    public void badEmailOrShortPasswordIsRefusedBeforeAnyRequest() {
        // "alice@example" has no dot-and-letters ending and fails the email check. "alice" on the
        // next try is one character short of six.
        logIn("alice@example", "alice123");
        waitForToast(R.string.text_email_invalid_alert);

        logIn("alice@example.com", "alice");
        waitForToast(R.string.text_login_pwchk);
        // Neither refused attempt started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backClosesTheApp() {
        LoginActivity login = launch(LoginActivity.class);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
