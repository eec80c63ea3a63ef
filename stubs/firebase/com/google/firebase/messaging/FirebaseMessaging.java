/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), whose push
 * service can't be reached here and whose served versions lack the register()/unregister() and
 * onRegistered members the app calls. register() gives this installation an id and hands it to the
 * app's declared messaging service (action com.google.firebase.MESSAGING_EVENT) as
 * onRegistered(id); unregister() forgets the id. No message is ever delivered.
 */
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.util.UUID;

public class FirebaseMessaging {
    static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    static final String EXTRA_ID = "installation_id";
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        try {
            // the application that Firebase's own init provider would have captured
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseMessaging(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("firebase_messaging_stub", Context.MODE_PRIVATE);
    }

    /** Returns the installation id, new when none is registered, after handing it to the service. */
    public String register() {
        String id = store().getString(EXTRA_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store().edit().putString(EXTRA_ID, id).apply();
        }
        context.startService(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_ID, id));
        return id;
    }

    public void unregister() {
        store().edit().remove(EXTRA_ID).apply();
    }
}
