/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil) and the
 * device's Play services app, not the real library. The stand-in device always has the stand-in push
 * service (see com.google.android.gms.iid.InstanceID), so the check reports SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services indisponível (código " + errorCode + ")")
                .create();
    }
}
