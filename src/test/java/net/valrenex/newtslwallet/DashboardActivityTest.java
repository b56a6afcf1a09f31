/*
 * Robolectric tests of the dashboard against the test server. Each test first signs in through the
 * base-class helpers, then launches the screen and waits on its views. They cover the formatted
 * balance, the user fields the dashboard saves to "setting", the four navigation buttons, the
 * drawer, the two-press Back exit and the redirect on an expired session.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;


import org.junit.Test;
import org.robolectric.annotation.Config;

public class DashboardActivityTest extends WalletTestBase {
    /**
     * The wallet value the server reports for the seeded account; the dashboard must store it
     * under both "wallet" and "topic".
     */
    private static final String ALICE_WALLET = "S3f9a1c7e2b8d4605a9e1f3c7b2d8e4a60";

    /**
     * A non-empty coin text means the balance reply has arrived and been shown. Callers can then
     * read the preferences saved with it.
     */
    private DashboardActivity loaded() {
        DashboardActivity dash = launch(DashboardActivity.class);
        TextView coin = dash.findViewById(R.id.dash_tv_coin);
        waitFor(() -> coin.getText().length() > 0);
        return dash;
    }

    @Test
    public void dashboardShowsFormattedBalanceAndStoresTheUser() {
        String token = signIn("alice@example.com", "alice123");
        // Sends 265.683 before launch. The untouched balance reads 1.500,25 in the de-DE test, and
        // after this send it shows 1,234.57: rounded to two decimals, with a grouping comma and
        // "STC" on a second line.
        sendCoins("alice@example.com", token, "alice123", "bob@example.com", "265.683");

        DashboardActivity dash = loaded();

        assertEquals("1,234.57\nSTC", ((TextView) dash.findViewById(R.id.dash_tv_coin)).getText().toString());
        SharedPreferences pref = app.getSharedPreferences("setting", 0);
        assertEquals(ALICE_WALLET, pref.getString("wallet", null));
        assertEquals("Alice Kim", pref.getString("name", null));
        assertEquals("+821012345678", pref.getString("phone", null));
        assertEquals(ALICE_WALLET, pref.getString("topic", null));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void balanceShowsInACommaDecimalLocale() {
        signIn("alice@example.com", "alice123");
        DashboardActivity dash = loaded();
        assertEquals("1.500,25\nSTC", ((TextView) dash.findViewById(R.id.dash_tv_coin)).getText().toString());
    }

    @Test
    public void buttonsOpenTheirScreensAndMenuOpensDrawer() {
        signIn("alice@example.com", "alice123");
        // The two arrays are paired by index, so button i must open screens[i]; reordering one
        // without the other breaks the test.
        int[] buttons = {R.id.dash_btn_his, R.id.dash_btn_getpay, R.id.dash_btn_sendpay, R.id.dash_btn_mypage};
        Class<?>[] screens = {HistoryActivity.class, ReceiveActivity.class, SendActivity.class, ProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new dashboard each round, because every button click finishes the one it was
            // pressed on.
            DashboardActivity dash = launch(DashboardActivity.class);
            dash.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(dash.isFinishing());
        }

        DashboardActivity dash = launch(DashboardActivity.class);
        DrawerLayout drawer = dash.findViewById(R.id.dashboardactivity);
        dash.findViewById(R.id.dash_btn_menu).performClick();
        waitForDrawerOpen(drawer);
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() throws InterruptedException {
        signIn("alice@example.com", "alice123");
        DashboardActivity dash = loaded();

        // The first Back only shows the exit toast. Time then passes by 2.1 s on both the main
        // looper clock and the wall clock, beyond the two-second window. The next Back counts as a
        // first press again and does not finish, and only an immediate third press closes the
        // screen.
        dash.onBackPressed();
        waitForToast(R.string.text_back_exit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Thread.sleep(2100);
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void expiredSessionLeadsToLogIn() {
        // Stores a token the server rejects. The dashboard shows the session-failure dialog, and
        // confirming it opens log-in and finishes the dashboard.
        storeSession("alice@example.com", "expired");
        DashboardActivity dash = launch(DashboardActivity.class);

        waitForDialog(R.string.text_session_fail).btn_confirm.performClick();
        follow(LoginActivity.class);
        assertTrue(dash.isFinishing());
    }
}
