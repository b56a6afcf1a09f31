/*
 * Holds one string, set by the constructor and read or replaced through getMsgId and setMsgId.
 */
package net.valrenex.newtslwallet.rest.responseData;

public class SmsResponse {
    private String result;

    public String getMsgId() {
        return result;
    }

    public void setMsgId(String msgId) {
        this.result = msgId;
    }

    public SmsResponse(String result) {
        this.result = result;
    }
}
