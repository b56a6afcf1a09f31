/*
 * Tests sign-up end to end: the phone-code step passes the verified number to the registration
 * form, and the new account can log in. The other tests cover a bad number, a wrong code, a failed
 * request for a second number, each refused form value, and an email already in use.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.io.IOException;

import net.valrenex.newtslwallet.dialog.TermsDialog;
import net.valrenex.newtslwallet.rest.DataLink;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registration: the phone step (SmsAuthActivity), then the form (RegisterActivity). */
public class RegistrationTest extends WalletTestBase {
    /**
     * The default +82 country code joined with the typed "1099998888"; the form receives it as its
     * "phone" extra.
     */
    private static final String PHONE = "+821099998888";

    private SmsAuthActivity phoneStep() {
        Intent intent = new Intent(app, SmsAuthActivity.class).putExtra("MODE", "REGISTER");
        return launch(intent);
    }

    /**
     * Always reads the code for PHONE, whatever number is typed, so callers pass only
     * "1099998888".
     */
    private String requestCode(SmsAuthActivity sms, String number) {
        type(sms, R.id.phone_number, number);
        sms.findViewById(R.id.button_request).performClick();
        waitForToast(R.string.text_input_authnumber_alert);
        return server.lastSmsCode(PHONE);
    }

    /**
     * Fills the four fields with valid values and leaves the terms box unchecked, so each test
     * decides about the terms itself.
     */
    private RegisterActivity form() {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("phone", PHONE);
        RegisterActivity register = launch(intent);
        type(register, R.id.textEmail, "dave@example.com");
        type(register, R.id.password, "dave1234");
        type(register, R.id.passwordConfirm, "dave1234");
        type(register, R.id.textName, "Dave Choi");
        return register;
    }

    @Test
    public void newUserRegistersAndCanLogIn() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_btn_register).performClick();
        SmsAuthActivity sms = follow(SmsAuthActivity.class);
        assertEquals("REGISTER", sms.getIntent().getStringExtra("MODE"));
        assertEquals("대한민국 (+82)", ((Spinner) sms.findViewById(R.id.phone_cc)).getSelectedItem());

        type(sms, R.id.auth_number, requestCode(sms, "1099998888"));
        sms.findViewById(R.id.btn_confirm).performClick();
        RegisterActivity register = follow(RegisterActivity.class);
        assertEquals(PHONE, register.getIntent().getStringExtra("phone"));

        register = form();
        // Clicking the terms box opens a dialog whose web view loads baseurl +
        // "terms_register.html"; its confirm button closes it.
        register.findViewById(R.id.checkBox).performClick();
        TermsDialog terms = (TermsDialog) ShadowDialog.getLatestDialog();
        WebView page = terms.findViewById(R.id.webView);
        assertEquals(DataLink.baseurl + DataLink.terms_register, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.btn_confirm).performClick();

        register.findViewById(R.id.btn_confirm).performClick();
        waitForDialog(R.string.text_register_success_alert).btn_confirm.performClick();
        // The progress dialog was shown, so the sign-up went through the screen's request path.
        assertTrue(ShadowDialog.getShownDialogs().contains(register.pDialog));
        follow(LoginActivity.class);
        assertEquals("ok", serverLogin("dave@example.com", "dave1234").optString("result"));
    }

    @Test
    public void badNumberAndWrongCodeGiveTheirToasts() {
        SmsAuthActivity sms = phoneStep();
        // "10-99" is refused before any request, so no code is recorded for the number.
        type(sms, R.id.phone_number, "10-99");
        sms.findViewById(R.id.button_request).performClick();
        waitForToast(R.string.text_invalidate_alert);
        assertNull(server.lastSmsCode(PHONE));

        String code = requestCode(sms, "1099998888");
        // Picks a six-digit value that cannot be the real code: "000001" if the code happens to be
        // "000000", else "000000".
        type(sms, R.id.auth_number, code.equals("000000") ? "000001" : "000000");
        sms.findViewById(R.id.btn_confirm).performClick();
        waitForToast(R.string.text_invalidate_authnumber_alert);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A code verified for the first number must survive a failed request for a second one:
     * entering it still opens the form with the first number.
     */
    @Test
    public void failedRequestForAnotherNumberKeepsTheVerifiedOne() throws IOException {
        SmsAuthActivity sms = phoneStep();
        String code = requestCode(sms, "1099998888");

        String url = DataLink.baseurl;
        // baseurl is a static field, so the dead address affects every request until it is
        // restored.
        DataLink.baseurl = deadUrl();
        type(sms, R.id.phone_number, "1077776666");
        sms.findViewById(R.id.button_request).performClick();
        waitForDialog(R.string.text_error);
        DataLink.baseurl = url;

        type(sms, R.id.auth_number, code);
        sms.findViewById(R.id.btn_confirm).performClick();
        assertEquals(PHONE, follow(RegisterActivity.class).getIntent().getStringExtra("phone"));
    }

    /**
     * Each block starts a new, valid form and spoils exactly one value. The refusals come in
     * order: "dave.example.com" has no "@", "dave1" has five characters, "dave12345" differs from
     * "dave1234", the name is empty, and finally everything is valid but the terms are unchecked.
     */
    @Test
    public void formChecksRefuseEachBadValue() {
        RegisterActivity register = form();
        type(register, R.id.textEmail, "dave.example.com");
        register.findViewById(R.id.btn_confirm).performClick();
        waitForToast(R.string.text_email_invalid_alert);

        register = form();
        type(register, R.id.password, "dave1");
        register.findViewById(R.id.btn_confirm).performClick();
        waitForToast(R.string.text_login_pwchk);

        register = form();
        type(register, R.id.passwordConfirm, "dave12345");
        register.findViewById(R.id.btn_confirm).performClick();
        waitForToast(R.string.text_regi_pw2chk);

        register = form();
        type(register, R.id.textName, "");
        register.findViewById(R.id.btn_confirm).performClick();
        waitForToast(R.string.text_regi_namechk);

        register = form();
        register.findViewById(R.id.btn_confirm).performClick();
        waitForToast(R.string.text_terms_alert);
    }

    @Test
    public void emailThatHasAnAccountIsRefused() {
        RegisterActivity register = form();
        type(register, R.id.textEmail, "bob@example.com");
        ((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        register.findViewById(R.id.btn_confirm).performClick();
        // The email already belongs to a seeded account, and the server's refusal shows the
        // email-error dialog.
        waitForDialog(R.string.text_regi_emailerr);
    }
}
