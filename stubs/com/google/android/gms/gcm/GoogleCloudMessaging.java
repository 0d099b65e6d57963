/*
 * Stand-in for Google's push service client (com.google.android.gms.gcm.GoogleCloudMessaging) from
 * Google Play services, not the real library. Only the constant the app uses.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
