/*
 * Stand-in for Google's push service receiver base class (com.google.android.gms.gcm.GcmListenerService)
 * from Google Play services, not the real library. Subclasses override onMessageReceived; the
 * stand-in has nothing that delivers messages, so a test calls onMessageReceived itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
