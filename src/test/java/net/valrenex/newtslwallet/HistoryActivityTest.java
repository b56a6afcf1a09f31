/*
 * Tests the paged transaction list. turnPast proves the page buttons refuse to go beyond either
 * end without sending a request, and a tapped row opens a detail dialog with the same transaction.
 */
package net.valrenex.newtslwallet;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

import net.valrenex.newtslwallet.dialog.HistoryDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HistoryActivityTest extends WalletTestBase {
    private HistoryActivity history;
    private LinearLayout list;
    private TextView page;

    /**
     * Waits for the label and the row count together, since the two may update at different
     * moments.
     */
    private void waitForPage(String label, int rows) {
        waitFor(() -> page.getText().toString().equals(label) && list.getChildCount() == rows);
    }

    private String rowText(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Counts how often the progress dialog has been shown, clicks, and waits for the boundary
     * message. An unchanged count afterwards means the click sent no request.
     */
    private void turnPast(int button, int message) {
        int requests = Collections.frequency(ShadowDialog.getShownDialogs(), history.pDialog);
        history.findViewById(button).performClick();
        waitForDialog(message);
        assertEquals(requests, Collections.frequency(ShadowDialog.getShownDialogs(), history.pDialog));
    }

    @Test
    public void pagesOfTenNewestFirstAndRowOpensDetail() {
        String token = signIn("bob@example.com", "bob12345");
        // Eleven sends of 1 to 11 make two pages of ten: page "1 / 2" holds amounts 11 down to 2,
        // newest first, and page "2 / 2" holds only amount 1.
        for (int amount = 1; amount <= 11; amount++) {
            sendCoins("bob@example.com", token, "bob12345", "carol@example.com", String.valueOf(amount));
        }
        history = launch(HistoryActivity.class);
        list = history.findViewById(R.id.his_scr_list);
        page = history.findViewById(R.id.his_tv_page);

        waitForPage("1 / 2", 10);
        assertEquals("Amount: 11", rowText(0, R.id.item_his_tv_coin));
        assertEquals("Type: Send", rowText(0, R.id.item_his_tv_send));
        turnPast(R.id.his_btn_pagem, R.string.text_his_pagem);

        history.findViewById(R.id.his_btn_pagep).performClick();
        waitForPage("2 / 2", 1);
        assertEquals("Amount: 1", rowText(0, R.id.item_his_tv_coin));
        turnPast(R.id.his_btn_pagep, R.string.text_his_pagep);

        history.findViewById(R.id.his_btn_pagem).performClick();
        waitForPage("1 / 2", 10);
        // Row 1 is the second newest entry, amount 10, so its dialog shows "10 STC" and the
        // category "send".
        list.getChildAt(1).performClick();
        HistoryDialog detail = (HistoryDialog) ShadowDialog.getLatestDialog();
        assertEquals("10 STC", ((TextView) detail.findViewById(R.id.textBalance)).getText().toString());
        assertEquals("send", ((TextView) detail.findViewById(R.id.textCategory)).getText().toString());
        assertEquals("Sa4d8e2f6b0c9173d5a8e2f6c0b9d4173e", ((TextView) detail.findViewById(R.id.textTxout)).getText().toString());
        // The row's txid carries a "TXID: " prefix that the dialog's bare txid lacks.
        assertEquals(rowText(1, R.id.item_his_tv_txid), "TXID: " + ((TextView) detail.findViewById(R.id.textTxid)).getText());
    }

    @Test
    public void emptyHistoryShowsOnePageAndNoRows() {
        signIn("carol@example.com", "carol123");
        history = launch(HistoryActivity.class);
        list = history.findViewById(R.id.his_scr_list);
        page = history.findViewById(R.id.his_tv_page);

        // An empty history still counts as one page, "1 / 1" rather than "1 / 0", so the next-page
        // button is refused at once.
        waitForPage("1 / 1", 0);
        turnPast(R.id.his_btn_pagep, R.string.text_his_pagep);
    }
}
