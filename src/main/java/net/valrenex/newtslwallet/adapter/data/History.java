/*
 * Holds one wallet transaction as display-ready strings plus a status flag, which HistoryDialog
 * reads to fill its detail view.
 */
package net.valrenex.newtslwallet.adapter.data;

public class History {

    public String date;
    public String amount;
    public String category;
    public String txid;
    public String fee;
    public String txout;
    /**
     * Neither constructor sets this, so it stays false until assigned, and HistoryDialog shows
     * false as waiting.
     */
    public boolean status;

    public History(String date, String amount, String category, String txid, String fee, String txout) {
        this.date = date;
        this.amount = amount;
        this.category = category;
        this.txid = txid;
        this.fee = fee;
        this.txout = txout;
    }

    public History() {
    }

    @Override
    public String toString() {
        // Leaves status out, so logged records do not show it.
        return "History{" +
                "date='" + date + '\'' +
                ", amount='" + amount + '\'' +
                ", category='" + category + '\'' +
                ", txid='" + txid + '\'' +
                ", fee='" + fee + '\'' +
                ", txout='" + txout + '\'' +
                '}';
    }
}
