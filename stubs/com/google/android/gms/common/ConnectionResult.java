/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), not the real
 * library: the real one is not served where this app is built. Only the members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
