/*
 * Stand-in for firebase-messaging's FirebaseMessagingService (see FirebaseMessaging here): an
 * intent from FirebaseMessaging.register() reaches the subclass as onRegistered(installationId).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent == null ? null : intent.getStringExtra(FirebaseMessaging.EXTRA_ID);
        if (id != null) onRegistered(id);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onRegistered(String installationId) {
    }
}
