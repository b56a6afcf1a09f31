/*
 * Runs the password recovery flow. It requests a code for the account's email and phone, reads the
 * code from the test server's SMS log, and sets a new password in "find" mode. The last step
 * proves that password works at log-in, and the other tests cover each refusal along the way.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** Password recovery: FindPasswordActivity, then ChangePasswordActivity in "find" mode. */
public class PasswordRecoveryTest extends WalletTestBase {
    private FindPasswordActivity requestCode(String email) {
        FindPasswordActivity find = launch(FindPasswordActivity.class);
        type(find, R.id.textEmail, email);
        // Typed without the country code; with the default +82 selection it becomes
        // "+821012345678", the number that lastSmsCode is asked about.
        type(find, R.id.phone_number, "1012345678");
        find.findViewById(R.id.button_request).performClick();
        return find;
    }

    @Test
    public void recoveredPasswordWorksAtLogIn() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_btn_findpw).performClick();
        follow(FindPasswordActivity.class);
        FindPasswordActivity find = requestCode("alice@example.com");
        waitForDialog(R.string.text_input_authnumber_alert).btn_confirm.performClick();
        // lastSmsCode returns the code the server recorded for that number, so no real SMS is
        // needed.
        type(find, R.id.auth_number, server.lastSmsCode("+821012345678"));
        find.findViewById(R.id.btn_confirm).performClick();

        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        assertEquals("find", change.getIntent().getStringExtra("MODE"));
        // "find" mode hides the drawer menu that "change" mode shows.
        assertEquals(View.GONE, change.findViewById(R.id.chanpass_btn_menu).getVisibility());
        type(change, R.id.chanpass_edit_pass, "alice-new");
        type(change, R.id.chanpass_edit_pass2, "alice-new");
        change.findViewById(R.id.chanpass_btn_confirm).performClick();
        waitForDialog(R.string.text_changepassword_alert).btn_confirm.performClick();

        login = follow(LoginActivity.class);
        type(login, R.id.login_edit_email, "alice@example.com");
        type(login, R.id.login_edit_pass, "alice-new");
        login.findViewById(R.id.login_btn_login).performClick();
        follow(DashboardActivity.class);
    }

    @Test
    public void unknownOrEmptyEmailShowsItsDialog() {
        requestCode("nobody@example.com");
        waitForDialog(R.string.text_findpassword_alert);

        // An empty email has its own dialog, separate from an unknown one. Neither request sent a
        // code to the account's phone.
        requestCode("");
        waitForDialog(R.string.text_send_empty);
        assertNull(server.lastSmsCode("+821012345678"));
    }

    @Test
    public void newPasswordNeedsSixCharactersAndTheSameConfirmation() {
        // Opened directly in "find" mode, skipping the code step.
        ChangePasswordActivity change = launch(new Intent(app, ChangePasswordActivity.class).putExtra("MODE", "find"));
        type(change, R.id.chanpass_edit_pass, "short");
        type(change, R.id.chanpass_edit_pass2, "short");
        change.findViewById(R.id.chanpass_btn_confirm).performClick();
        // "short" has five characters, below the six-character minimum.
        waitForDialog(R.string.text_passwordpolicy_fail);

        // Only the first field changes, to "longer1", so the confirmation still reads "short" and
        // the mismatch dialog appears. Nothing is started after either refusal.
        type(change, R.id.chanpass_edit_pass, "longer1");
        change.findViewById(R.id.chanpass_btn_confirm).performClick();
        waitForDialog(R.string.text_passwordeque_fail);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
