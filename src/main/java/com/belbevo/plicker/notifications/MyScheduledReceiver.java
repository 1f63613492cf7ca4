/*
 * Posts a "Happy Birthday" notification each time this receiver gets a broadcast, whatever the
 * intent holds; the name comes from the "Name" preference, and tapping the notification opens
 * DobAlertActivity with that name as its "name" extra.
 */
package com.belbevo.plicker.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.belbevo.plicker.R;
import com.belbevo.plicker.utils.PreferenceService;

public class MyScheduledReceiver extends BroadcastReceiver {
    CharSequence title = "Happy Birthday";
    CharSequence notificationPrefix = "Notification from ";
    String userName;
    private void showBirthdayNotification(Context context){
        userName = PreferenceService.getInstance().getString("Name");
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL);
        // The sound URI points at the bundled happy_birthday tune by its numeric resource id, the
        // same raw resource that DobAlertActivity plays.
        mBuilder.setContentTitle(title).setSmallIcon(R.drawable.logo_notify).
                setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/raw/" + R.raw.happy_birthday));// Set the sound
        Intent intent = new Intent(context, DobAlertActivity.class);
        intent.putExtra("name",userName);
        // Request code 0 with FLAG_UPDATE_CURRENT puts the current "Name" into an existing
        // matching pending intent.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        assert mNotifyMgr != null;
        // Id 1 is also the id of the messaging service's general notifications, so a birthday
        // notice and those replace each other.
        mNotifyMgr.notify(1, mBuilder.build());
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        showBirthdayNotification(context);
    }
}
