/*
 * Holds an SMS id and the code entered for it, readable and replaceable through getters and
 * setters.
 */
package net.valrenex.newtslwallet.rest.requestData;

public class SmsVerifyRequest {

    private String email;
    private String smsId;
    private String authNumber;

    /**
     * There is no no-argument constructor, so both values must be given whenever an instance is
     * created.
     */
    public SmsVerifyRequest(String smsId, String authNumber) {
        this.smsId = smsId;
        this.authNumber = authNumber;
    }


    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public String getAuthNumber() {
        return authNumber;
    }

    public void setAuthNumber(String authNumber) {
        this.authNumber = authNumber;
    }
}
