/*
 * Pairs a balance with the RequestResult of the call that produced it.
 */
package net.valrenex.newtslwallet.rest.responseData;

import net.valrenex.newtslwallet.rest.RequestResult;

public class BalanceResponseData {
    /**
     * The balance is kept as text, so no numeric parsing or checking happens here.
     */
    private String balance;
    private RequestResult result;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public RequestResult getResult() {
        return result;
    }

    public void setResult(RequestResult result) {
        this.result = result;
    }

    public BalanceResponseData(String balance, RequestResult result) {
        this.balance = balance;
        this.result = result;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public BalanceResponseData() {
    }
}
