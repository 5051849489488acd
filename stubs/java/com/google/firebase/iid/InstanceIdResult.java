/*
 * Stand-in for Firebase instance id (com.google.firebase.iid.InstanceIdResult): the token the
 * FirebaseInstanceId stand-in hands out.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
