/*
 * Wraps only the RequestResult of a login call, with no other data.
 */
package net.valrenex.newtslwallet.rest.responseData;

import net.valrenex.newtslwallet.rest.RequestResult;

public class LoginResponseData {
    private RequestResult result;

    public RequestResult getResult() {
        return result;
    }

    public void setResult(RequestResult result) {
        this.result = result;
    }

    public LoginResponseData(RequestResult result) {
        this.result = result;
    }

    /**
     * Leaves the result null until setResult is called.
     */
    public LoginResponseData() {

    }
}
