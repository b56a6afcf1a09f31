/*
 * Robolectric tests of the side menu shared by the drawer screens. They open each drawer screen,
 * click each menu item, and check the screen that gets started. They also check that logout ends
 * the server session and leads to LoginActivity.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The side menu of the drawer screens. */
public class SideMenuTest extends WalletTestBase {
    private static final Class<?>[] DRAWER_SCREENS = {DashboardActivity.class, HistoryActivity.class, SendActivity.class,
            ReceiveActivity.class, ChangePasswordActivity.class};

    private Activity open(Class<?> screen) {
        Activity activity = launch(new Intent(app, screen).putExtra("MODE", "change"));
        // Launching can itself start other screens. Clearing the queue makes the next started
        // activity the one caused by the click.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void eachItemOpensItsScreen() {
        signIn("alice@example.com", "alice123");
        // The two arrays pair up by index: items[i] must start targets[i].
        int[] items = {R.id.side_btn_dash, R.id.side_btn_his, R.id.side_btn_sendpay, R.id.side_btn_getpay, R.id.side_btn_withdraw};
        Class<?>[] targets = {DashboardActivity.class, HistoryActivity.class, SendActivity.class, ReceiveActivity.class,
                WithdrawActivity.class};
        for (Class<?> screen : DRAWER_SCREENS) {
            for (int i = 0; i < items.length; i++) {
                // A fresh screen is opened for every click, since a click may leave or finish the
                // current one.
                Activity activity = open(screen);
                activity.findViewById(items[i]).performClick();
                // The failure message names the drawer screen, so a mismatch shows which screen's
                // menu went wrong.
                assertEquals(screen.getSimpleName(), targets[i].getName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogIn() {
        for (Class<?> screen : DRAWER_SCREENS) {
            // A new sign-in is needed on each pass because the previous logout removed that token
            // at the server.
            String token = signIn("alice@example.com", "alice123");
            Activity activity = open(screen);
            activity.findViewById(R.id.side_btn_logout).performClick();
            follow(LoginActivity.class);
            assertFalse(screen.getSimpleName(), sessionLive("alice@example.com", token));
        }
    }
}
