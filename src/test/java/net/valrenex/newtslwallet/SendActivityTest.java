/*
 * Robolectric tests of the send screen that run against the in-memory test server. Each test signs
 * in as alice, launches SendActivity, waits for her balance to appear in the screen's locale, then
 * fills in the address, amount and password. It then checks which MainDialog appears and what
 * balances the server reports afterwards. Balances are read straight from the server with a fresh
 * log-in, so they come in its plain decimal form (no grouping, trailing zeros stripped).
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.IOException;

import net.valrenex.newtslwallet.rest.DataLink;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

public class SendActivityTest extends WalletTestBase {
    private static final String BOB_WALLET = "S7c2e9b4a1d6f3085c7a2e9b4d1f6a3c85";
    private String token;

    private SendActivity sendScreen(String balance) {
        // The token is kept so that a test can move coins at the server under the same session the
        // screen uses, behind the screen's back.
        token = signIn("alice@example.com", "alice123");
        SendActivity send = launch(SendActivity.class);
        TextView shown = send.findViewById(R.id.textBalance);
        // Waiting for the formatted balance (for example "1,500.25", or "1.500,25" under de-DE)
        // makes sure the screen has finished loading from the server before the form is filled.
        waitFor(() -> shown.getText().toString().equals(balance));
        return send;
    }

    /** Fills the form, presses Send and, when the password dialog opens, confirms the password. */
    private void send(SendActivity send, String address, String amount, String password) {
        type(send, R.id.textToAddress, address);
        type(send, R.id.textAmount, amount);
        send.findViewById(R.id.btnSend).performClick();
        // The dialog's password field and confirm button are used without waiting for the dialog
        // to show. So send() runs the same steps whether or not the screen opened it, and the
        // refusal tests rely on that click moving nothing.
        send.passwordDialog.password.setText(password);
        send.passwordDialog.btnConfirm.performClick();
    }

    private String balance(String email, String pass) {
        // Each call logs in anew. The server then adds another token rather than replacing one, so
        // these checks leave the screen's session alive.
        String session = serverLogin(email, pass).optString("logintoken");
        JSONObject info = post(DataLink.userinfophp, "{\"gubun\":\"userinfo\",\"email\":\"" + email + "\",\"logintoken\":\"" + session + "\"}");
        return info.optString("coin");
    }

    @Test
    public void sendAsksPasswordAndMovesTheCoins() {
        SendActivity send = sendScreen("1,500.25");

        send(send, BOB_WALLET, "100.25", "alice123");

        waitForDialog(R.string.text_send_susccess_alert);
        // The server subtracts with BigDecimal and strips trailing zeros: 1500.25 - 100.25 =
        // 1400.00, which is returned as "1400". Bob's expected 350.25 means he starts at 250.
        assertEquals("1400", balance("alice@example.com", "alice123"));
        assertEquals("350.25", balance("bob@example.com", "bob12345"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void sendWorksInACommaDecimalLocale() {
        SendActivity send = sendScreen("1.500,25");

        // The amount is still typed with a dot although the screen shows a comma decimal, so this
        // test expects the dot form to be accepted under de-DE.
        send(send, BOB_WALLET, "100.25", "alice123");

        waitForDialog(R.string.text_send_susccess_alert);
        assertEquals("1400", balance("alice@example.com", "alice123"));
    }

    @Test
    public void scannedQrCodeFillsTheAddress() {
        SendActivity send = sendScreen("1,500.25");
        // The camera permission is granted first so that pressing the QR button goes straight on
        // to the scanner screen that the next lines expect.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        send.findViewById(R.id.btnQR).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(ZxingActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Hands the screen the result a scanner would return, with the address in the SCAN_RESULT
        // extra.
        shadowOf(send).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", BOB_WALLET));
        assertEquals(BOB_WALLET, ((TextView) send.findViewById(R.id.textToAddress)).getText().toString());
    }

    @Test
    public void serverRefusalsShowTheirDialogs() {
        SendActivity send = sendScreen("1,500.25");

        send(send, BOB_WALLET, "10", "wrong-pass");
        waitForDialog(R.string.text_password_invalid);

        send(send, "S0000000000000000000000000000000000", "10", "alice123");
        waitForDialog(R.string.text_send_fail_alert);

        // This moves 1000 out at the server, leaving 500.25, while the screen still shows
        // 1,500.25. A 1000 send therefore gets past the screen's own balance check and is refused
        // by the server with SEND_ERROR. None of the three attempts reaches Bob, so he stays at
        // 250.
        sendCoins("alice@example.com", token, "alice123", "carol@example.com", "1000");
        send(send, BOB_WALLET, "1000", "alice123");
        waitForDialog(R.string.text_send_balance);
        assertEquals("250", balance("bob@example.com", "bob12345"));
    }

    @Test
    public void badInputIsRefusedBeforeSending() {
        SendActivity send = sendScreen("1,500.25");

        send(send, "bob@ex.kr", "10", "alice123");
        // Each refusal dialog is dismissed because waitForDialog accepts any dialog still showing
        // with that text. The second text_send_empty wait would otherwise pass on the first
        // dialog.
        waitForDialog(R.string.text_send_empty).dismiss();
        send(send, BOB_WALLET, " ", "alice123");
        waitForDialog(R.string.text_send_empty).dismiss();
        send(send, BOB_WALLET, "1500.26", "alice123");
        waitForDialog(R.string.text_send_coinerr);
        send(send, BOB_WALLET, "10", "");
        waitForDialog(R.string.text_send_inputpassword);
        assertFalse(send.passwordDialog.isShowing());
        assertEquals("1500.25", balance("alice@example.com", "alice123"));
    }

    @Test
    public void amountThatIsNoNumberOrAnUnloadedBalanceIsRefused() throws IOException {
        SendActivity send = sendScreen("1,500.25");
        send(send, BOB_WALLET, ".", "alice123");
        waitForDialog(R.string.text_send_empty).dismiss();

        String url = DataLink.baseurl;
        // With nothing answering at the base URL, the new screen's balance load fails with
        // text_error. The URL is restored before sending, so the send and the balance check
        // afterwards reach the live server again.
        DataLink.baseurl = deadUrl();
        send = launch(SendActivity.class);
        waitForDialog(R.string.text_error).dismiss();
        DataLink.baseurl = url;
        send(send, BOB_WALLET, "10", "alice123");
        // The balance was never loaded, so even a valid 10-coin send is refused locally, and
        // alice's balance stays at 1500.25.
        waitForDialog(R.string.text_send_empty);
        assertEquals("1500.25", balance("alice@example.com", "alice123"));
    }
}
