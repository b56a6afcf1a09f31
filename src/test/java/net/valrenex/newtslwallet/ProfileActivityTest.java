/*
 * Opens the profile from a signed-in dashboard and checks that it shows the user's stored name,
 * email and phone. It then goes on to change the password, and a separate test checks that Back
 * from the profile returns to the dashboard.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;


import org.junit.Test;

public class ProfileActivityTest extends WalletTestBase {
    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndChangesThePassword() {
        signIn("bob@example.com", "bob12345");
        DashboardActivity dash = launch(DashboardActivity.class);
        // The profile reads the preferences only once at creation, so the test waits for the
        // dashboard to store "name" before opening it.
        waitFor(() -> app.getSharedPreferences("setting", 0).contains("name"));
        dash.findViewById(R.id.dash_btn_mypage).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        assertEquals("Bob Lee", text(profile, R.id.profile_tv_name));
        assertEquals("bob@example.com", text(profile, R.id.profile_tv_email));
        assertEquals("+821023456789", text(profile, R.id.profile_tv_phone));

        profile.findViewById(R.id.profile_btn_changepw).performClick();
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        assertEquals("change", change.getIntent().getStringExtra("MODE"));
        View menu = change.findViewById(R.id.chanpass_btn_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        waitForDrawerOpen((DrawerLayout) change.findViewById(R.id.changepasswordactivity));

        type(change, R.id.chanpass_edit_pass, "bob-new-pass");
        type(change, R.id.chanpass_edit_pass2, "bob-new-pass");
        change.findViewById(R.id.chanpass_btn_confirm).performClick();
        waitForDialog(R.string.text_changepassword_alert).btn_confirm.performClick();
        follow(LoginActivity.class);
        // Checks the new password against the server directly, without going through the log-in
        // screen.
        assertEquals("ok", serverLogin("bob@example.com", "bob-new-pass").optString("result"));
    }

    @Test
    public void backReturnsToDashboard() {
        // Launched without a session; onBackPressed opens the dashboard regardless.
        ProfileActivity profile = launch(ProfileActivity.class);
        profile.onBackPressed();
        follow(DashboardActivity.class);
    }
}
