// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: no served Firebase
// version holds this class (removed after firebase-iid 17.x), and push is a host service. The
// host (here, a test) calls onTokenRefresh on the created service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.init(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the registration token changed; subclasses override it. */
    public void onTokenRefresh() {
    }
}
