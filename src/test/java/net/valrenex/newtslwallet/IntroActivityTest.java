/*
 * Tests the start screen's routing: log-in without a session and the dashboard with one. It also
 * covers the update dialog for a newer required version, the toast and exit when no network is
 * active, and the error dialog when the server cannot be reached.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.IOException;

import net.valrenex.newtslwallet.rest.DataLink;

import org.junit.Test;

/** The start: IntroActivity's network and version checks. */
public class IntroActivityTest extends WalletTestBase {
    @Test
    public void startOpensLoginWithoutSessionAndDashboardWithOne() {
        launch(IntroActivity.class);
        follow(LoginActivity.class);

        signIn("alice@example.com", "alice123");
        launch(IntroActivity.class);
        follow(DashboardActivity.class);
    }

    @Test
    public void newerRequiredVersionShowsUpdateDialogWhoseButtonOpensStore() throws IOException {
        server.stop();
        // Restarts the server so that it demands version "2.0". The update dialog's button then
        // opens the store page for this package and finishes the start screen.
        startServer("2.0");
        IntroActivity intro = launch(IntroActivity.class);

        waitForDialog(R.string.text_splash_update).btn_confirm.performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.valrenex.newtslwallet", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void offlineShowsToastAndCloses() {
        // No active network makes the start screen stop before any request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IntroActivity intro = launch(IntroActivity.class);

        waitForToast(R.string.text_internet_fail);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void unreachableServerShowsErrorDialog() throws IOException {
        // The connection failure shows the error dialog but leaves the start screen open.
        DataLink.baseurl = deadUrl();
        IntroActivity intro = launch(IntroActivity.class);

        waitForDialog(R.string.text_error);
        assertTrue(!intro.isFinishing());
    }
}
