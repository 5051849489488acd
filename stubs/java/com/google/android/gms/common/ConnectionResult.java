/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): why a client
 * failed to connect. The GoogleApiClient stand-in always connects, so none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
