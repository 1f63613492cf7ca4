/*
 * Keeps the current Firebase registration token in app preferences: when Firebase reports a
 * refresh, onTokenRefresh fetches the new token and saveToken stores it under the "FirebaseToken"
 * key, logging only that a refresh happened.
 */
package com.belbevo.plicker.notifications;

import android.util.Log;

import com.belbevo.plicker.utils.PreferenceService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private void saveToken(String token) {
        PreferenceService service = PreferenceService.getInstance();
        service.putString("FirebaseToken", token);
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token");
        saveToken(refreshedToken);
    }
}
