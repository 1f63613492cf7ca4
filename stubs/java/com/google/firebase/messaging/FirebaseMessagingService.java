// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: push delivery is a
// host service and no served Firebase version fits this app (see FirebaseInstanceIdService). The
// host (here, a test) delivers a message by calling onMessageReceived on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for every message the host delivers; subclasses override it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
