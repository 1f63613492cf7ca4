/*
 * Tests the push message, token refresh and birthday paths. push builds a RemoteMessage with a
 * fixed name and id and hands it to a newly created messaging service; the tests then read what
 * the NotificationManager shadow holds and the intent behind each notification's tap. Most tests
 * seed preferences through Seed.seed with a loopback URL on port 1, while the birthday test starts
 * a server so Glide can fetch the user photo. Ordinary and birthday notifications are read under
 * id 1 and the visitor notification under 122. The type loop cancels each contentIntent so the
 * next push gets a fresh PendingIntent.
 */
package com.belbevo.plicker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevo.plicker.activities.MainActivity;
import com.belbevo.plicker.activities.NewsActivity;
import com.belbevo.plicker.activities.VisitorMeetingActivity;
import com.belbevo.plicker.notifications.DobAlertActivity;
import com.belbevo.plicker.notifications.MyFirebaseInstanceIDService;
import com.belbevo.plicker.notifications.MyFirebaseMessagingService;
import com.belbevo.plicker.notifications.MyScheduledReceiver;
import com.belbevo.plicker.utils.PreferenceService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The title the tests expect on the school's notifications.
     */
    private static final String SCHOOL = "Green Valley Public School";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every notification the code under test posts.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push message as the host does: to the created service. */
    private void push(String type, String message, String data) {
        // The name is always "Ravi" and the id always "77". The id surfaces as the ID extra for
        // EmployeeLeave.
        RemoteMessage m = new RemoteMessage.Builder("from-id").addData("type", type).addData("message", message)
                .addData("name", "Ravi").addData("id", "77").addData("data", data).build();
        // Each call creates a new service instance and calls its handler directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(m);
    }

    private Notification posted(int id) {
        // Returns null when nothing was posted under that id, which the visitor test relies on.
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n) {
        // String.valueOf turns missing text into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent tap(Notification n) {
        // getSavedIntents returns the intents behind the PendingIntent, and the last entry is the
        // activity the tap brings to the front.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void pushMessagePostsSchoolNotificationThatOpensMainActivity() {
        Seed.seed(app, "parent", "http://127.0.0.1:1/");
        push("News", "Sports day on Friday", "{}");

        Notification n = posted(1);
        assertEquals(SCHOOL, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("News: Sports day on Friday", text(n));
        Intent open = tap(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("News", open.getStringExtra("ACTION_TYPE"));
        assertEquals("NOTIFICATION", open.getStringExtra("type"));
        // Handling a push sets this preference flag.
        assertTrue(PreferenceService.getInstance().getBoolean("clearActionType"));
        assertNotNull(n.getLargeIcon());                  // server type 1 (the sample's)
        // The service's static accessor returns the same system manager the test reads from.
        assertEquals(nm, MyFirebaseMessagingService.getNotificationManager());

        // Setting up MainActivity with the tap intent makes it launch the screen that ACTION_TYPE
        // names.
        Robolectric.buildActivity(MainActivity.class, open).setup();   // the tap opens News over the dashboard
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("NOTIFICATION", screen.getStringExtra("type"));
    }

    /** Each type's text and the ACTION_TYPE (null: none) of its tap intent; EmployeeLeave adds ID, Cheque Bounce the message. */
    @Test
    public void typeGivesItsTextAndActionType() {
        Seed.seed(app, "parent", "http://127.0.0.1:1/");
        String m = "msg";
        // Each row holds the pushed type, the expected text and the expected ACTION_TYPE. Every
        // case pushes the same message "msg".
        String[][] cases = {
                {"Add Task", "New Task added. Click for more detail.", null},
                {"Student Homework", "New homework added. Click for more detail.", "Student Homework"},
                {"Student Event", "Update in Event Calendar. Click for more detail.", "Student Event"},
                {"Student Leave", "Student Leave : msg", "Student Leave"},
                {"EmployeeLeave", "Employee Leave : msg", "EmployeeLeave"},
                {"Student Circular", "Circular: msg", "Student Circular"},
                {"Requisitions", "A new requisition has been added. Click for more detail.", "Requisitions"},
                {"UpdateStudentApp", "Kindly update the app. First uninstall the Existing one.", "UpdateStudentApp"},
                {"Transport Alert", "msg", "Transport Alert"},
                {"Interaction Call", "}}}}}}}}}}}} Interaction", null},
                {"Communication", "Communication:msg", "Communication"},
                {"Issue Book", "Issue Book:msg", "Issue Book"},
                {"Meeting Remarks", "msg", null},
                {"Remarks", "Teacher Remarks: msg", "Remarks"},
                {"Cheque Bounce", "Check Bounce.", "Cheque Bounce"},
                {"E-Resource", "New E-Resource/Downloads : msg", "E-Resource"},
                {"Infirmary Visit", "New Infirmary Visit : msg", "Infirmary Visit"},
                {"Syllabus", "Syllabus Uploaded : msg", "Syllabus"},
                {"Holiday", "", null},
        };
        for (String[] c : cases) {
            push(c[0], m, "{}");
            Notification n = posted(1);
            // The type is passed as the assertion message, so a failure names the case it came
            // from.
            assertEquals(c[0], c[1], text(n));
            Intent open = tap(n);
            assertEquals(c[0], c[2], open.getStringExtra("ACTION_TYPE"));
            // Only EmployeeLeave carries the push's id, "77", as ID. Every other type must have
            // none.
            assertEquals(c[0], "EmployeeLeave".equals(c[0]) ? "77" : null, open.getStringExtra("ID"));
            assertEquals(c[0], "Cheque Bounce".equals(c[0]) ? m : null, open.getStringExtra("NOTIFICATION_MESSAGE"));
            // The pattern matches exactly these two types, whose taps open no further screen.
            if (c[0].matches("Requisitions|Cheque Bounce")) {   // the tap opens no screen over the dashboard
                Robolectric.buildActivity(MainActivity.class, open).setup();
                assertNull(c[0], shadowOf(app).getNextStartedActivity());
            }
            n.contentIntent.cancel(); // the next message's intent starts fresh
        }
        // The last alert dialog comes from setting up MainActivity with the Cheque Bounce intent,
        // which is the later of the two types that set it up.
        assertEquals(m, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); // Cheque Bounce's
    }

    @Test
    public void visitorMeetingPostsVisitorNotificationAndOpensMeetingScreen() {
        Seed.seed(app, "admin", "http://127.0.0.1:1/");
        push("Visitor Meeting", "", "{\"visitor_name\":\"Mr. Rao\",\"id\":\"55\","
                + "\"visitor_image\":\"http://127.0.0.1:1/v.jpg\",\"org\":\"Acme\"}");

        // The visitor notification uses id 122 rather than the usual 1.
        Notification n = posted(122);
        assertEquals(SCHOOL, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello Mr. Rao", text(n));
        assertNull(posted(1));
        // Besides posting the notification, the service starts the meeting screen itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        // The tap intent and the directly started intent must carry identical extras taken from
        // the push's data JSON.
        for (Intent i : new Intent[]{tap(n), started}) {
            assertEquals(VisitorMeetingActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("55", i.getStringExtra("ID"));
            assertEquals("Mr. Rao", i.getStringExtra("NAME"));
            assertEquals("http://127.0.0.1:1/v.jpg", i.getStringExtra("IMAGE"));
            assertEquals("Acme", i.getStringExtra("ORG"));
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity, such as a service.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Interaction Call data is saved even when logged out; a logged-out user gets no notification. */
    @Test
    public void loggedOutUserGetsNoNotificationButInteractionCallIsSaved() {
        Seed.seed(app, "parent", "http://127.0.0.1:1/");
        // Turning the login flag off stops any notification from being posted.
        PreferenceService.getInstance().putBoolean("IsLoggedIn", false);
        push("Interaction Call", "Join now", "{\"room\":\"r1\"}");

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The saved value is JSON and is parsed with Gson into a map. The data field stays as a
        // raw JSON string.
        Map<?, ?> saved = new Gson().fromJson(PreferenceService.getInstance().getString("INTERACTION_CALL_DATA"), Map.class);
        assertEquals("Interaction Call", saved.get("type"));
        assertEquals("Join now", saved.get("message"));
        assertEquals("{\"room\":\"r1\"}", saved.get("data"));
    }

    /** Other server types than 1 post without the large icon. */
    @Test
    public void otherServerTypesPostWithoutLargeIcon() {
        Seed.seed(app, "parent", "http://127.0.0.1:1/");
        PreferenceService prefs = PreferenceService.getInstance();
        // Rewrites the server type inside the stored domain JSON by plain text replacement, so it
        // only works while the stored text contains exactly "type":1.
        prefs.putString("SelectedDomain", prefs.getString("SelectedDomain").replace("\"type\":1", "\"type\":2"));
        push("News", "b", "{}");
        assertEquals("News: b", text(posted(1)));
        assertNull(posted(1).getLargeIcon());
    }

    @Test
    public void tokenRefreshSavesTokenAsFirebaseToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        String token = PreferenceService.getInstance().getString("FirebaseToken");
        assertNotNull(token);
        // The saved token must match what FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
    }

    @Test
    public void birthdayBroadcastOpensGreetingWithNamePhotoAndTune() throws Exception {
        SchoolServer server = Seed.serve(app, "student");
        try {
            // Registers the raw birthday tune's resource URI with ShadowMediaPlayer, with a 500 ms
            // duration and no preparation delay, so that a player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belbevo.plicker/"
                    + R.raw.happy_birthday), new ShadowMediaPlayer.MediaInfo(500, 0));
            List<MediaPlayer> players = new ArrayList<>();
            // Collects every player created, so the one the greeting screen starts can be found
            // later as the last one.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            // The receiver runs directly with an empty intent and posts the greeting for the
            // seeded user.
            new MyScheduledReceiver().onReceive(app, new Intent());

            Notification n = posted(1);
            assertEquals("Happy Birthday", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent open = tap(n);
            assertEquals(DobAlertActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("asha verma", open.getStringExtra("name"));

            ActivityController<DobAlertActivity> c = Robolectric.buildActivity(DobAlertActivity.class, open).setup();
            DobAlertActivity activity = c.get();
            assertEquals("asha verma", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
            // Glide asks the server for the first user's photo (imageUrl of the user row) and shows it.
            Seed.idleUntil(() -> !server.posted("file").isEmpty());
            // Glide's fetch reaches the server as a "file" request whose body names the first
            // user's image key.
            assertEquals("{\"key\":\"user_1021\"}", server.posted("file").get(0));
            ImageView photo = activity.findViewById(R.id.userimg);
            Seed.idleUntil(() -> photo.getDrawable() != null);      // Glide clears it while loading
            assertEquals(0xff1e88e5, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));  // stubs/files/user_1021.png
            // The player created last is the greeting screen's.
            MediaPlayer player = players.get(players.size() - 1);
            assertTrue(player.isPlaying());

            // The exit button stops the tune and finishes the activity.
            activity.findViewById(R.id.exit).performClick();
            assertFalse(player.isPlaying());
            assertTrue(activity.isFinishing());
            c.pause().stop().destroy();
            // Destroying the activity releases the player, which leaves it in the END state.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }
}
