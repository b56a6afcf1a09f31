/*
 * Signs in as carol, checks that the withdraw screen loads the withdraw terms from the server,
 * then confirms. It expects LoginActivity to follow and the server to refuse carol's log-in
 * afterwards, since withdraw removes the account and its sessions.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import net.valrenex.newtslwallet.rest.DataLink;

import org.junit.Test;

public class WithdrawActivityTest extends WalletTestBase {
    @Test
    public void confirmClosesTheAccountAndLeadsToLogIn() {
        signIn("carol@example.com", "carol123");
        WithdrawActivity withdraw = launch(WithdrawActivity.class);
        WebView terms = withdraw.findViewById(R.id.with_wv_terms);
        assertEquals(DataLink.baseurl + DataLink.terms_withdraw, shadowOf(terms).getLastLoadedUrl());

        withdraw.findViewById(R.id.with_btn_withdraw).performClick();
        waitForDialog(R.string.text_withdraw_confirm).btn_confirm.performClick();

        follow(LoginActivity.class);
        assertEquals("fail", serverLogin("carol@example.com", "carol123").optString("result"));
    }
}
