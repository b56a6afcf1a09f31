/*
 * Stand-in for Firebase's instance-ID result (firebase-iid), whose service needs the maker's
 * Firebase project and Google Play services, which can't be had here.
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
