/*
 * Carries login email and password in public fields, set directly or through the two-argument
 * constructor.
 */
package net.valrenex.newtslwallet.rest.requestData;

public class LoginRequestData {

    public LoginRequestData() {
    }

    public LoginRequestData(String email, String pass) {
        this.email = email;
        this.pass = pass;
    }

    public String email;
    public String pass;
}
