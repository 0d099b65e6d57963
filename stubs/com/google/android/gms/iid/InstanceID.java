/*
 * Stand-in for Google Play services' instance id (com.google.android.gms.iid.InstanceID) and the
 * device's Play services app that hands out push registration tokens, not the real library. The
 * token is a UUID generated once per install and kept in the app's SharedPreferences, so every
 * call returns the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCIAS = "com.google.android.gms.iid.stand_in";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
            String token = preferencias.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferencias.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
