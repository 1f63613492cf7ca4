// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: no served Firebase version
// fits this app, and push is a host service. The instance's registration token is generated once
// (random UUID) and kept in the app's SharedPreferences file "firebase_iid" under "token".
// The application context is set by FirebaseInstanceIdService.onCreate.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static Context appContext;
    private static FirebaseInstanceId instance;

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized void init(Context context) {
        if (appContext != context) {
            appContext = context;
            instance = null;
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (appContext == null) {
            throw new IllegalStateException("FirebaseInstanceId: no FirebaseInstanceIdService created yet");
        }
        if (instance == null) {
            instance = new FirebaseInstanceId(appContext);
        }
        return instance;
    }

    public synchronized String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
