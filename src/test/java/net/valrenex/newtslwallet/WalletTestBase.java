/*
 * Shared base for the app's Robolectric tests. Before each test it starts a WalletServer on a free
 * loopback port with the seed accounts freshly read, so each test begins from the same balances;
 * after the test it stops the server. Helpers drive the main looper until a condition holds,
 * launch screens and follow the ones they start, find shown MainDialogs and toasts, and post JSON
 * straight to the server in the shapes the app uses. signIn stores the session in preferences
 * before a screen is launched, so that screen starts signed in.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

/**
 * Starts the server replacement on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTestBase {
    protected WalletServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // "1.0" is the version the server reports from ver.php. Subclasses can call startServer
        // with another version.
        startServer("1.0");
    }

    protected void startServer(String requiredVersion) throws IOException {
        // Port 0 lets the system pick a free port, and DataLink.baseurl is rebuilt from the port
        // actually bound.
        server = WalletServer.start(0, requiredVersion);
        DataLink.baseurl = "http://localhost:" + server.port() + "/";
    }

    /** A base URL that nothing answers at: a port that was free a moment ago. */
    protected static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, clock included, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 15 seconds, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass advances the main looper's clock by 100 ms and runs whatever falls due,
            // including delayed posts; a post delayed 2 s runs after about 20 passes. The short
            // real sleep lets background threads such as HTTP calls deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the drawer to open, running the scroll that each drawn frame would run. */
    protected static void waitForDrawerOpen(DrawerLayout drawer) {
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(new Intent(app, screen));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        // setup() runs the activity through create, start, resume and being made visible. The
        // unchecked cast means the caller's T must match the intent's class.
        return (T) Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // The intent must name an explicit component: without one, getComponent() is null and
            // this line throws a NullPointerException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen to start another, checks which, and starts it. */
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent[] next = new Intent[1];
        // A one-element array carries the intent out of the lambda. getNextStartedActivity removes
        // the intent from the queue it returns, so it is read only once.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Robolectric records started activities but does not run them, so the expected screen is
        // launched here by hand.
        return launch(next[0]);
    }

    /** Waits for a MainDialog showing the given text. */
    protected MainDialog waitForDialog(int text) {
        String expected = app.getString(text);
        MainDialog[] found = new MainDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Every dialog shown since the test began is searched, but only one still showing
                // counts, so a dismissed dialog with the same text never matches.
                if (dialog instanceof MainDialog && dialog.isShowing()
                        && expected.equals(((MainDialog) dialog).tv_contents.getText().toString())) {
                    found[0] = (MainDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected void waitForToast(int text) {
        String expected = app.getString(text);
        // Only the most recent toast is compared, so an earlier toast with the right text does not
        // satisfy the wait.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts one request to the server, as the app does, and returns its reply. */
    protected JSONObject post(String endpoint, String json) {
        // The call is blocking and runs on the test thread. Any I/O or JSON failure becomes an
        // AssertionError, so the test fails at the call.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(DataLink.baseurl + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's reply to a log-in. */
    protected JSONObject serverLogin(String email, String pass) {
        // On bad credentials the server answers with result "fail" and no logintoken.
        return post(DataLink.userinfophp, "{\"gubun\":\"login\",\"email\":\"" + email + "\",\"pass\":\"" + pass + "\"}");
    }

    /** Logs in at the server and stores the session as LoginActivity does; returns the token. */
    protected String signIn(String email, String pass) {
        try {
            // getString throws when logintoken is missing, so a failed log-in stops the test here.
            String token = serverLogin(email, pass).getString("logintoken");
            storeSession(email, token);
            return token;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends coins at the server from a signed-in account, as SendActivity does. */
    protected void sendCoins(String email, String token, String pass, String toAddress, String amount) {
        post(DataLink.coinphp, "{\"gubun\":\"sendcoin\",\"email\":\"" + email + "\",\"logintoken\":\"" + token
                + "\",\"pass\":\"" + pass + "\",\"toAddress\":\"" + toAddress + "\",\"amount\":\"" + amount + "\"}");
    }

    protected boolean sessionLive(String email, String token) {
        // The server answers "y" only while the token is still mapped to that email.
        return post(DataLink.verphp, "{\"gubun\":\"ver\",\"email\":\"" + email + "\",\"logintoken\":\"" + token + "\"}").optString("session").equals("y");
    }

    protected static void type(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        // A wrong view id fails here with a clear assertion instead of a NullPointerException
        // later.
        assertNotNull(field);
        field.setText(text);
    }

    protected void storeSession(String email, String token) {
        // commit() writes synchronously, so a screen launched right after reads the stored
        // session.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("logintoken", token).commit();
    }
}
