/*
 * Pairs a transaction id with the RequestResult of the send call that produced it.
 */
package net.valrenex.newtslwallet.rest.responseData;

import net.valrenex.newtslwallet.rest.RequestResult;

public class SendResponse {

    /**
     * Stays null when built with the no-argument constructor until setTxid is called.
     */
    private String txid;
    private RequestResult result;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public RequestResult getResult() {
        return result;
    }

    public void setResult(RequestResult result) {
        this.result = result;
    }

    /**
     * Arguments go in the order txid, then result.
     */
    public SendResponse(String txid, RequestResult result) {
        this.txid = txid;
        this.result = result;
    }

    public SendResponse() {
    }
}
