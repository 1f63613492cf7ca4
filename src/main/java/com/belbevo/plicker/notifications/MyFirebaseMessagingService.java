/*
 * Turns incoming Firebase data messages into notifications. onMessageReceived copies the payload's
 * name, id, type, message and data entries into instance fields, saves the whole payload for the
 * "Interaction Call" type, and calls showNotification only when the IsLoggedIn preference is true.
 * showNotification reads those fields through getNotificationText, which picks the notification
 * text, and createLaunchIntent, which picks the MainActivity extras opened on tap, so both helpers
 * rely on onMessageReceived having run first. A "Visitor Meeting" message is handled apart: it
 * posts a notification that opens VisitorMeetingActivity and also starts that screen at once;
 * every other type posts under id 1.
 */
package com.belbevo.plicker.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.belbevo.plicker.R;
import com.belbevo.plicker.activities.MainActivity;
import com.belbevo.plicker.activities.VisitorMeetingActivity;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.PreferenceService;
import com.belbevo.plicker.utils.ServerData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Simple class name, used as the log tag and also sent to MainActivity as the "TYPE" extra of
     * the launch intent.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Static so getNotificationManager can hand it out. It stays null until this class posts a
     * visitor notification or a server-type-1 notification, because the remaining branch works
     * with a local manager instead.
     */
    private static NotificationManager notificationManager;
    /**
     * Read by showNotification for the non-visitor notifications; true by default, giving the
     * {500, 1000} pattern.
     */
    public boolean vibrateEnabled = true;
    /**
     * Filled from the data payload in onMessageReceived; createLaunchIntent sends recordId as the
     * "ID" extra for EmployeeLeave messages.
     */
    String senderName, recordId;
    /**
     * Per-message state set in onMessageReceived before showNotification runs. The helpers read
     * these fields instead of taking parameters, so calling them first would see the previous
     * message's values, or null before any message.
     */
    private String messageType, messageBody, messageData, interactionCallData;
    /**
     * Read by showNotification for the non-visitor notifications; when true the default
     * notification sound is used, when false no sound is set.
     */
    public boolean soundEnabled = true;

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Removes the key only when the bundle holds a String under it; a null bundle, an absent key
     * or a key of another type leaves things as they are.
     */
    private void removeBundleKey(String key, Bundle bundle) {
        if (bundle != null) {
            if (bundle.getString(key) != null) {
                bundle.remove(key);
            }
        }
    }

    /**
     * Only printed in showNotification's log lines; it does not change which notification is
     * built.
     */
    public boolean isAlert;

    /**
     * Builds and posts the notification for the current message. The text comes from
     * getNotificationText and the tap target from createLaunchIntent, both worked out before
     * branching. A "Visitor" text takes the visitor path; any other text, including the empty
     * string for unknown types, takes the general path. Any exception is caught and printed, so a
     * failure stops posting from that point but does not crash the service.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi
    private void showNotification(String title, String message) {
        System.out.println("isAlert== " + isAlert);

        // Defaults for when a flag is off: a null sound means silence, and the one-entry pattern
        // {1} is only a 1 ms pause before vibrating, so nothing vibrates. With vibration on, {500,
        // 1000} waits 500 ms and then vibrates for 1000 ms.
        Uri sound = null;
        long[] vibratePattern = new long[]{1};
        if (soundEnabled)
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (vibrateEnabled)
            vibratePattern = new long[]{500, 1000};

        // All three branches use this one channel id. On Android O and later the channel is
        // created again before each notify with high importance; creating a channel that already
        // exists leaves its user-chosen importance alone.
        String defaultChannelId = "com.belbevo.demo.ANDROID";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, defaultChannelId);
        Bitmap largeIcon = AppUtil.getBitmap(this, AppUtil.logo);
        CharSequence contentText = getNotificationText(message);
        Intent intent = createLaunchIntent();


        try {
            System.out.println("::: contentText" + isAlert);

            // Only the "Visitor Meeting" type yields this text, and the match ignores case. The
            // visitor path parses messageData as JSON, and a JSONException skips both the
            // notification and the direct launch.
            if (contentText.toString().equalsIgnoreCase("Visitor")) {

                Intent visitorIntent = new Intent(getApplicationContext(), VisitorMeetingActivity.class);
                try {
                    // optString returns an empty string for absent keys, so a payload without
                    // visitor_name shows "Hello Visitor" below.
                    JSONObject jsonObject = new JSONObject(messageData);
                    String name = jsonObject.optString("visitor_name");
                    String id = jsonObject.optString("id");
                    String imgPath = jsonObject.optString("visitor_image");
                    String org = jsonObject.optString("org");
                    visitorIntent.putExtra("ID", id);
                    visitorIntent.putExtra("NAME", name);
                    visitorIntent.putExtra("IMAGE", imgPath);
                    visitorIntent.putExtra("ORG", org);

                    // The stack builder puts the parent activities declared for
                    // VisitorMeetingActivity beneath it, so pressing Back from the opened screen
                    // goes to that parent instead of leaving the app.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntentWithParentStack(visitorIntent);

                    // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras on a matching
                    // pending intent, and the fixed id 122 below means a new visitor notification
                    // replaces the previous one instead of adding a second.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The visitor notification ignores soundEnabled and vibrateEnabled: it always
                    // uses the default ringtone sound and sets no vibration pattern.
                    mBuilder.setContentTitle(PreferenceService.getInstance().getString("SchoolName"))   // Set the first line of text in the platform notification panel
                            .setContentText("Hello " + ((name.length() > 0) ? name : "Visitor") + "") // Set the second line of text in the platform notification panel
                            .setLargeIcon(largeIcon)                                // Large icon appears on the left of the notification
                            .setSmallIcon(R.drawable.logo_notify)                              // Small icon appears in the status bar or notification panel
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))               // Set the sound
                            .setAutoCancel(true);
                    mBuilder.setContentIntent(resultPendingIntent);

                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    assert notificationManager != null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, "ANDROID CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(122, mBuilder.build());

                    // Besides posting the notification, the visitor screen is opened right away;
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    Intent i = new Intent(getApplicationContext(), VisitorMeetingActivity.class);
                    i.putExtra("ID", id);
                    i.putExtra("NAME", name);
                    i.putExtra("IMAGE", imgPath);
                    i.putExtra("ORG", org);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // ServerData.getType() picks the variant: type 1 adds the large logo icon and
                // stores the manager in the static field, any other value leaves out the large
                // icon and uses a local manager. Both post with id 1, so each new message replaces
                // the last non-visitor notification.
                if (ServerData.getType() == 1) {
                    mBuilder.setContentTitle(PreferenceService.getInstance().getString("SchoolName"))   // Set the first line of text in the platform notification panel
                            .setContentText(contentText)                                        // Set the second line of text in the platform notification panel
                            .setLargeIcon(largeIcon)                                // Large icon appears on the left of the notification
                            .setSmallIcon(R.drawable.logo_notify)                              // Small icon appears in the status bar
                            .setVibrate(vibratePattern)                             //set vibration enable/disable
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                            .setSound(sound)                                        // Set the sound
                            .setAutoCancel(true);

                    // For a logged-out user or an empty type, createLaunchIntent returned an empty
                    // Intent with no target, so tapping opens no screen; showNotification is only
                    // reached when logged in, though.
                    mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    assert notificationManager != null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, "ANDROID CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(1, mBuilder.build());
                } else {
                    mBuilder.setContentTitle(PreferenceService.getInstance().getString("SchoolName"))   // Set the first line of text in the platform notification panel
                            .setContentText(contentText)                                        // Set the second line of text in the platform notification panel
                            .setSmallIcon(R.drawable.logo_notify)                              // Small icon appears in the status bar or notification panel
                            .setVibrate(vibratePattern)                             //set vibration enable/disable
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                            .setSound(sound)                                        // Set the sound
                            .setAutoCancel(true);

                    mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    assert mNotifyMgr != null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, "ANDROID CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                        mNotifyMgr.createNotificationChannel(notificationChannel);
                    }
                    mNotifyMgr.notify(1, mBuilder.build());
                }
            }


        } catch (Exception e) {
            System.out.println("::: Exception" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the intent opened when the notification is tapped, in two steps: the type string
     * becomes an index, then the index picks the extras. For example "Cheque Bounce" gives index
     * 12, which adds ACTION_TYPE "Cheque Bounce" and the message body as NOTIFICATION_MESSAGE.
     * When the user is logged out or the type is empty, an empty Intent is returned.
     */
    private Intent createLaunchIntent() {
        boolean isLoggedIn = PreferenceService.getInstance().getBoolean("IsLoggedIn");
        Intent resultIntent;

        if (messageType.length() != 0 && isLoggedIn) {
            // These shared settings change while the notification is being built, not when it is
            // tapped: clearActionType is set here and PreferenceService.launchFlag is cleared
            // further down.
            PreferenceService.getInstance().putBoolean("clearActionType", true);
            resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            resultIntent.putExtra("type", "NOTIFICATION");

            // Map the notification type to the screen index opened in MainActivity
            int index = -1;
            // Types outside the sixteen listed keep index -1, which matches no case in the next
            // switch; for example "Add Task" and "Meeting Remarks" get notification text but open
            // MainActivity with no ACTION_TYPE.
            switch (messageType) {
                case "Student Circular":
                    index = 0;
                    break;
                case "Student Homework":
                    index = 1;
                    break;
                case "Remarks":
                    index = 2;
                    break;
                case "Student Leave":
                    index = 3;
                    break;
                case "UpdateStudentApp":
                    index = 4;
                    break;
                case "Transport Alert":
                    index = 5;
                    break;
                case "Student Event":
                    index = 6;
                    break;
                case "Communication":
                    index = 7;
                    break;
                case "Issue Book":
                    index = 8;
                    break;
                case "News":
                    index = 9;
                    break;
                case "EmployeeLeave":
                    index = 10;
                    break;
                case "Requisitions":
                    index = 11;
                    break;
                case "Cheque Bounce":
                    index = 12;
                    break;
                case "E-Resource":
                    index = 13;
                    break;
                case "Infirmary Visit":
                    index = 14;
                    break;
                case "Syllabus":
                    index = 15;
                    break;
            }

            // Only EmployeeLeave also passes the record id and only Cheque Bounce also passes the
            // message body; every other index passes just its type name back as ACTION_TYPE.
            switch (index) {
                case 10:
                    resultIntent.putExtra("ID", recordId);
                    resultIntent.putExtra("ACTION_TYPE", "EmployeeLeave");
                    break;
                case 12:
                    resultIntent.putExtra("ACTION_TYPE", "Cheque Bounce");
                    resultIntent.putExtra("NOTIFICATION_MESSAGE", messageBody);
                    break;
                case 0:
                    resultIntent.putExtra("ACTION_TYPE", "Student Circular");
                    break;
                case 1:
                    resultIntent.putExtra("ACTION_TYPE", "Student Homework");
                    break;
                case 2:
                    resultIntent.putExtra("ACTION_TYPE", "Remarks");
                    break;
                case 3:
                    resultIntent.putExtra("ACTION_TYPE", "Student Leave");
                    break;
                case 6:
                    resultIntent.putExtra("ACTION_TYPE", "Student Event");
                    break;
                case 4:
                    resultIntent.putExtra("ACTION_TYPE", "UpdateStudentApp");
                    break;
                case 5:
                    resultIntent.putExtra("ACTION_TYPE", "Transport Alert");
                    break;
                case 7:
                    resultIntent.putExtra("ACTION_TYPE", "Communication");
                    break;
                case 8:
                    resultIntent.putExtra("ACTION_TYPE", "Issue Book");
                    break;
                case 9:
                    resultIntent.putExtra("ACTION_TYPE", "News");
                    break;
                case 11:
                    resultIntent.putExtra("ACTION_TYPE", "Requisitions");
                    break;
                case 13:
                    resultIntent.putExtra("ACTION_TYPE", "E-Resource");
                    break;
                case 14:
                    resultIntent.putExtra("ACTION_TYPE", "Infirmary Visit");
                    break;
                case 15:
                    resultIntent.putExtra("ACTION_TYPE", "Syllabus");
                    break;
            }

            PreferenceService.launchFlag = false;
            resultIntent.putExtra("TYPE", TAG);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities sitting above an existing MainActivity
            // in the task, rather than stacking another copy on top.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            resultIntent = new Intent();
        }
        return resultIntent;
    }

    /**
     * Maps messageType to the notification's second line, either fixed text or a prefix plus the
     * message argument; for example type "News" with message "Holiday" gives "News: Holiday".
     * Unknown types give an empty string. For "Student Event" the text is set before messageData
     * is parsed, so a JSON error there is caught and the event text is still returned.
     */
    public CharSequence getNotificationText(String message) {
        CharSequence contentText = "";
        Bundle bundle = new Bundle();
        try {

            switch (messageType) {
                case "Add Task":
                    contentText = "New Task added. Click for more detail.";
                    break;
                case "Student Homework":
                    contentText = "New homework added. Click for more detail.";
                    break;
                case "Student Event":
                    contentText = "Update in Event Calendar. Click for more detail.";

                    // fromdate and todate are copied, together with the message, into the local
                    // bundle, which is printed for logging.
                    JSONObject jsonObject = new JSONObject(messageData);
                    String fromdate = jsonObject.optString("fromdate");
                    String todate = jsonObject.optString("todate");
                    removeBundleKey("fromdate", bundle);
                    removeBundleKey("todate", bundle);
                    removeBundleKey("message", bundle);
                    bundle.putString("fromdate", fromdate);
                    bundle.putString("todate", todate);
                    bundle.putString("message", message);
                    System.out.println("bundle= " + bundle);
                    break;
                case "Student Leave":
                    contentText = "Student Leave : " + message;
                    break;
                case "EmployeeLeave":
                    contentText = "Employee Leave : " + message;
                    break;
                case "Student Circular":
                    contentText = "Circular: " + message;
                    break;
                case "Requisitions":
                    contentText = "A new requisition has been added. Click for more detail.";
                    break;
                case "UpdateStudentApp":
                    contentText = "Kindly update the app. First uninstall the Existing one.";
                    break;
                case "Transport Alert":
                    contentText = message;
                    break;
                case "Interaction Call":
                    contentText = "}}}}}}}}}}}} Interaction";
                    break;
                case "Communication":
                    contentText = "Communication:" + message;
                    break;
                case "Issue Book":
                    contentText = "Issue Book:" + message;
                    break;
                case "News":
                    contentText = "News: " + message;
                    break;
                // showNotification compares against this exact text to choose the visitor path.
                case "Visitor Meeting":
                    contentText = "Visitor";
                    break;
                case "Meeting Remarks":
                    contentText = message;
                    break;
                case "Remarks":
                    contentText = "Teacher Remarks: " + message;
                    break;
                case "Cheque Bounce":
                    contentText = "Check Bounce.";
                    break;
                case "E-Resource":
                    contentText = "New E-Resource/Downloads : " + message;
                    break;
                case "Infirmary Visit":
                    contentText = "New Infirmary Visit : " + message;
                    break;
                case "Syllabus":
                    contentText = "Syllabus Uploaded : " + message;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contentText;
    }

    /**
     * Entry point for each incoming message. The fields are filled whether or not the user is
     * logged in, so a logged-out message still replaces the stored per-message state and, for
     * Interaction Call, the saved call data.
     */
    @RequiresApi
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            String from = remoteMessage.getFrom();
            Log.d(TAG, "From: " + from);
            System.out.println("Message Body" + remoteMessage.getData());
            boolean isLoggedIn = PreferenceService.getInstance().getBoolean("IsLoggedIn");
            senderName = remoteMessage.getData().get("name");
            recordId = remoteMessage.getData().get("id");
            messageType = remoteMessage.getData().get("type");
            messageBody = remoteMessage.getData().get("message");
            messageData = remoteMessage.getData().get("data");

            // The full data map is saved as JSON under INTERACTION_CALL_DATA before the login
            // check, so it is kept even when no notification is shown. This match ignores case,
            // while getNotificationText's switch needs the exact spelling.
            if (messageType.equalsIgnoreCase("Interaction Call") && remoteMessage.getData() != null) {
                interactionCallData = new Gson().toJson(remoteMessage.getData());
                PreferenceService.getInstance().putString("INTERACTION_CALL_DATA", interactionCallData);
            }

            if (isLoggedIn) {
                showNotification(messageType, messageBody);
            }
        }
    }


}
