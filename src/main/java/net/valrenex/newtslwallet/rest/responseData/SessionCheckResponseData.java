/*
 * Wraps only the RequestResult of a session check, with no other data.
 */
package net.valrenex.newtslwallet.rest.responseData;

import net.valrenex.newtslwallet.rest.RequestResult;

public class SessionCheckResponseData {
    private RequestResult result;

    public RequestResult getResult() {
        return result;
    }

    public void setResult(RequestResult result) {
        this.result = result;
    }

    public SessionCheckResponseData(RequestResult result) {
        this.result = result;
    }

    /**
     * Leaves the result null until setResult is called.
     */
    public SessionCheckResponseData() {
    }
}
