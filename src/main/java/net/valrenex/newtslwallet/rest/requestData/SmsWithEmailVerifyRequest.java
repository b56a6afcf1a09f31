/*
 * Holds an SMS id, the code entered for it and an email, all set through the constructor or
 * setters.
 */
package net.valrenex.newtslwallet.rest.requestData;

public class SmsWithEmailVerifyRequest {
    private String smsId;
    private String authNumber;
    private String email;

    /**
     * Arguments go in the order id, code, email, which differs from the field order, so callers
     * must pass them in that sequence.
     */
    public SmsWithEmailVerifyRequest(String smsId, String authNumber, String email) {
        this.smsId = smsId;
        this.authNumber = authNumber;
        this.email = email;
    }

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public SmsWithEmailVerifyRequest() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
