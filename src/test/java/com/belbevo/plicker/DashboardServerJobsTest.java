/*
 * Robolectric tests that drive MainActivity's dashboard against a local school server started for
 * each test, checking which screens, links, toasts and badges result. Each test first calls serve
 * for a user type and its permissions, then start, which builds the activity and waits in settle
 * for delayed and queued loading. Helpers open a dashboard item through DashboardFragment, click
 * views in the newest dialog or the activity, and wait for started intents or toasts. Preferences
 * such as SelectedDomain and UserType are edited between starts to steer the dashboard, and the
 * server is stopped after every test.
 */
package com.belbevo.plicker;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.net.*;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.belbevo.plicker.activities.*;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.VehicleTracking.VehicleTrackingData;
import com.belbevo.plicker.domains.tables.TeacherAttendance.TeacherAttendanceData;
import com.belbevo.plicker.fragments.DashboardFragment;
import com.belbevo.plicker.plicker.PlickerActivity;
import com.belbevo.plicker.utils.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import schoolserver.SchoolServer;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's items, badges, trip, Plicker launch and photo that reach the school server, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceService prefs = PreferenceService.getInstance();
    /**
     * Set by serve and stopped in stopServer, so every test must call serve before anything else.
     */
    private SchoolServer server;
    private ActivityController<MainActivity> host;

    @After
    public void stopServer() {
        // Every test here calls serve first, so server is never null when this runs.
        server.stop();
    }

    private void serve(String userType, String... permissions) {
        // Seed.serve prepares the app's data for this user type and returns the running server,
        // which the tests later query through posted and url and then stop.
        server = Seed.serve(app, userType);
        shadowOf(app).grantPermissions(permissions);
    }

    private void start() throws Exception {
        // setup takes the activity through create, start and resume. Calling start again builds a
        // fresh activity, which is how the tests pick up changed preferences or database rows.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    /** Past the transport load (300 ms on) and the database loads queued before (one thread). */
    private void settle() throws Exception {
        // Runs the main-looper tasks that fall due within the next 300 ms of simulated time, so
        // the delayed transport load gets queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        boolean[] done = {false};
        // This marker query goes in behind the loads already queued, so its callback sets the flag
        // only after that earlier work has finished; idleUntil then waits for the flag.
        DatabaseOperations.performOperation((list, type) -> done[0] = true, R.string.getTransport, "");
        Seed.idleUntil(() -> done[0]);
    }

    /**
     * The item id is also passed as the item's name, so screens that take their title from it get
     * the id.
     */
    private void open(String appId) {
        ((DashboardFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).openDashboardItem(appId, appId);
    }

    /**
     * Writes straight into the app's database, so a refresh or a new start sees the rows before
     * any screen asks for them.
     */
    private void sql(String sql, Object... args) {
        DatabaseOperations.getDatabase().execSQL(sql, args);
    }

    /**
     * Waits until some activity start is recorded, then takes it off the queue, so the next call
     * sees the start after it. A null type skips the class check, for link and permission intents
     * that name no app screen.
     */
    private Intent opened(Class<?> type) throws Exception {
        Seed.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (type != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String toast() throws Exception {
        // Waits for a toast to appear. The reset then clears it, so the next call waits for a new
        // toast instead of returning this one again.
        Seed.idleUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** The view of that id in the last shown dialog that has one. */
    private View dialog(int id) {
        // Dialogs that are no longer showing are skipped. Because later matches overwrite earlier
        // ones, a newer dialog wins over an older one that is still open.
        View view = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            view = dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : view;
        }
        return view;
    }

    /**
     * A matching view in an open dialog is preferred; otherwise the click goes to the activity's
     * own view with that id.
     */
    private void click(int id) {
        (dialog(id) != null ? dialog(id) : host.get().findViewById(id)).performClick();
    }

    /** Sets serverCode or a school detail of the SelectedDomain preference. */
    private void domain(String key, Object value) throws Exception {
        // For example, domain("serverCode", 10) sets the top-level field, while
        // domain("trackingAppPackage", "...") sets it inside the schoolDetail object.
        JSONObject domain = new JSONObject(prefs.getString("SelectedDomain"));
        (key.equals("serverCode") ? domain : domain.getJSONObject("schoolDetail")).put(key, value);
        prefs.putString("SelectedDomain", domain.toString());
    }

    /**
     * Opens the teacher attendance item, takes the subject/period-wise button, and then the given
     * choice in the next dialog. It then waits until a dialog holds a submit button and its
     * subject spinner has an adapter.
     */
    private void attendanceDialog(int type) throws Exception {
        open("teacher_attendance");
        click(R.id.btn_staffSms);     // subject/period-wise
        click(type);
        Seed.idleUntil(() -> dialog(R.id.btnSubmit) != null && ((Spinner) dialog(R.id.sp_subjectName)).getAdapter() != null);
        // An always-true condition gives queued work one more pass before the caller reads or
        // clicks the dialog.
        Seed.idleUntil(() -> true);
    }

    private void assertSaved(String type, String... dataList) {
        // The saved dataList must match, item for item and in order, the JSON array text that
        // PreferenceService.saveList produces from the expected values.
        assertEquals(new JSONArray(Arrays.asList(dataList)).toString(), prefs.getString("dataList"));
        assertEquals(type, prefs.getString("type"));
    }

    @Test
    public void sectionAndGroupWiseAttendanceOpenTeacherAttendance() throws Exception {
        // Section-wise submit on the first class shows a toast and starts nothing. After moving
        // the class spinner to position 2 and waiting for its subjects, submit opens
        // TeacherAttendanceActivity and saves today's date with the selected values. Group-wise
        // submit does the same with its own type.
        serve("teacher");
        start();
        attendanceDialog(R.id.btn_staffSms);      // section-wise
        click(R.id.btnSubmit);                    // 7 - A has no subjects
        assertEquals("Not a  valid Subject", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        ((Spinner) dialog(R.id.sp_classWithSection)).setSelection(2);      // 8 - B
        // The subject list is filled only after the server answers for the newly chosen class, so
        // the test waits for a non-empty spinner.
        Seed.idleUntil(() -> ((Spinner) dialog(R.id.sp_subjectName)).getCount() > 0);
        Seed.idleUntil(() -> true);
        click(R.id.btnSubmit);
        opened(TeacherAttendanceActivity.class);
        assertSaved("Section Wise Attendance", AppUtil.getCurrentDate("dd/MM/yyyy"), "6", "15", "", "1", "101");

        attendanceDialog(R.id.btn_stuSms);        // group-wise
        click(R.id.btnSubmit);
        assertEquals("Attendance", opened(TeacherAttendanceActivity.class).getStringExtra("screen"));
        assertSaved("Group Wise Attendance", AppUtil.getCurrentDate("dd/MM/yyyy"), "6", "8", "1", "1", "101");
        // posted returns the request bodies the server received for that call; here it shows the
        // subjects were asked for class 8.
        assertTrue(server.posted("getSubjects").contains("{\"classid\":\"8\"}"));
    }

    /**
     * Replaces the only transport row with these two URLs and asks the host to refresh, then
     * settles so the dashboard has read the new row before the next tap.
     */
    private void transport(String pickupUrl, String dropUrl) throws Exception {
        sql("DELETE FROM transport");
        sql("INSERT INTO transport VALUES (?, ?)", pickupUrl, dropUrl);
        host.get().handleAction("", "REFRESH");
        settle();
    }

    @Test
    public void busTrackingOpensVehiclePositionsUrlsOrTracker() throws Exception {
        serve("teacher", ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        sql("DELETE FROM transport");
        start();
        open("teacher_bustraking");
        List<VehicleTrackingData> buses = opened(VehicleTrackingActivity.class).getParcelableArrayListExtra("LAT_LONG_DATA");
        assertEquals("1 Bus 3 (DL 1PC 4521) 28.6200", buses.size() + " " + buses.get(0).getVehicleName() + " " + buses.get(0).getLatitude());
        prefs.putInt("EmployeeId", 1099);     // rides no vehicle
        open("teacher_bustraking");
        assertEquals("No data available", toast());

        // one URL opens in the tracking screen; with both the user picks one (outside on server code 10)
        String url = "https://track.example/3/";
        // Only a drop URL is stored here, so no choice is offered and the URL goes straight to the
        // tracking screen as URL_TO_USE.
        transport(null, url + "drop");
        open("teacher_bustraking");
        assertEquals(url + "drop", opened(VehicleTrackingActivity.class).getStringExtra("URL_TO_USE"));
        domain("serverCode", 10);
        transport(url + "pickup", url + "drop");
        open("teacher_bustraking");
        // With both URLs on server code 10, the pick-up choice opens as a plain link intent, which
        // is why opened is given no class.
        click(R.id.tvPickUpUrl);
        assertEquals(url + "pickup", opened(null).getDataString());

        // first the school's tracker app (here its store page), then the admin screen
        domain("trackingAppPackage", "com.example.tracker");
        // A tracker package in schoolDetail takes priority. With no tracker app installed, the tap
        // opens the store page for that package.
        start();
        open("teacher_bustraking");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tracker", opened(null).getDataString());
        // Clearing the package and switching to an admin user leads the admin item to
        // VehicleTrackingAdminActivity.
        domain("trackingAppPackage", "");
        prefs.putString("UserType", "admin");
        start();
        open("lattitude_langtitude");
        opened(VehicleTrackingAdminActivity.class);
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        // Accuracy is in metres. The test uses 10 m for a fix that is accepted and 80 m and 60 m
        // for fixes that raise the accuracy dialog.
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        return fix;
    }

    @Test
    public void directionsGoFromOneLocationFixToTheSchool() throws Exception {
        serve("student", ACCESS_FINE_LOCATION);
        // With locationUrl blank, the location item builds its route from a device fix rather than
        // opening a stored URL.
        domain("locationUrl", "");
        LocationManager locations = app.getSystemService(LocationManager.class);
        start();
        open("location");
        shadowOf(locations).simulateLocation(fix(28.62, 77.21, 10));
        // The 10 m fix is accepted at once: the map link starts from the fix and ends at the
        // school's coordinates.
        assertEquals("http://maps.google.com/?saddr=28.62,77.21&daddr=28.6139,77.2090", opened(null).getDataString());
        open("location");
        shadowOf(locations).simulateLocation(fix(28.5, 77.0, 80));
        // The 80 m fix is not used yet; an alert with the gps_alert_of_50_meter message appears
        // first.
        Seed.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog coarse = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.gps_alert_of_50_meter), shadowOf(coarse).getMessage().toString());
        assertNull(shadowOf(app).peekNextStartedActivity()); // the map waits for the answer
        coarse.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Try Again: a new fix
        // Letting the looper run after Try Again gives the screen time to ask for a new fix before
        // one is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locations).simulateLocation(fix(28.6, 77.1, 60));
        // The 60 m fix also raises the alert, so the test waits for a dialog that is not the first
        // one and then continues with the coarse fix.
        Seed.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != coarse);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Continue
        assertEquals("http://maps.google.com/?saddr=28.6,77.1&daddr=28.6139,77.2090", opened(null).getDataString());
    }

    @Test
    public void alumniGalleryOpensTheImageViewer() throws Exception {
        serve("alumni");
        start();
        open("image_gallary");
        List<ViewImagesActivity.ImageViewPagerModel> images = (List<ViewImagesActivity.ImageViewPagerModel>)
                opened(ViewImagesActivity.class).getSerializableExtra("IMAGES_TO_SHOW");
        assertEquals(3, images.size());
        assertEquals(server.url() + "gallery/alumni-meet-1.jpg Alumni meet 2024", images.get(0).getImageUrl() + " " + images.get(0).getImageName());
    }

    /** Waits for the tile at that position to show that badge ("" when hidden). */
    private void assertBadge(int tile, String count) throws Exception {
        // Waits for the expected text; the assert then repeats the check, so a mismatch reports
        // both values.
        Seed.idleUntil(() -> count.equals(badge(tile)));
        assertEquals(count, badge(tile));
    }

    private String badge(int tile) {
        // Reads the laid-out child at that position, so the tile must be on screen. A hidden badge
        // reads as an empty string.
        TextView badge = ((RecyclerView) host.get().findViewById(R.id.recyclerView)).getChildAt(tile).findViewById(R.id.tv_dashboardBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void badgesCountUnreadCircularsAndMessages() throws Exception {
        serve("teacher");
        start();
        // On first load only the circulars tile shows a count; the communication tile stays blank
        // until the inbox has been visited.
        assertBadge(0, "3");      // Circulars of year 6
        assertBadge(1, "");       // Communication
        open("teacher_communicate");      // back from the inbox, the messages are counted
        // Pausing the host, creating the inbox from the intent it started, and resuming the host
        // mimics a return from the inbox, which is when the message count appears.
        host.pause();
        Robolectric.buildActivity(CommunicationInboxActivity.class, opened(CommunicationInboxActivity.class)).create();
        host.resume();
        assertBadge(1, "2");

        // The same circulars are counted again for a student, filtered by class, section and year,
        // which gives a different badge.
        prefs.putString("UserType", "student");
        start();
        assertBadge(0, "2");      // class 8, section 14, year 6
    }

    @Test
    public void transportTripStartsWithTheChosenVehicleAndRoute() throws Exception {
        // The transport user's trip panel loads its routes from the server. Picking the second
        // vehicle and route with drop selected and starting the trip opens BusAttendanceActivity
        // with those ids and the drop value.
        serve("transport_incharge", ACCESS_FINE_LOCATION);
        start();
        Spinner vehicles = host.get().findViewById(R.id.spn_vehicle_name);
        Spinner routes = host.get().findViewById(R.id.spn_root_no);
        Seed.idleUntil(() -> routes.getCount() == 2);
        vehicles.setSelection(1);
        routes.setSelection(1);
        click(R.id.radio_drop);
        Seed.idleUntil(() -> true);
        click(R.id.btn_startTrip);
        // The trip screen opens only after a delay, so two seconds of simulated time are run
        // before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent trip = opened(BusAttendanceActivity.class);
        assertEquals("5 32 2", trip.getStringExtra("vehicleid") + " " + trip.getStringExtra("routeid") + " " + trip.getStringExtra("pickupDropVal"));
    }

    @Test
    public void plickerOpensOnTheThirdGrantedTap() throws Exception {
        // The photo comes from the server; once it has loaded, its first pixel has the expected
        // colour. Plicker opens only on the third tap made after the camera permission is granted,
        // and it posts the cached class and today's date to getStudentsByClass.
        serve("teacher");
        sql("DELETE FROM user");
        start();      // no user record yet, so no class is cached
        ImageView photo = host.get().findViewById(R.id.iv_userImage);     // from the server: stubs/files/user_1021.png
        Seed.idleUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == 0xff1e88e5);
        assertEquals(0xff1e88e5, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
        sql("INSERT INTO user (assignedClassId) VALUES (?)", 8);
        click(R.id.iv_userImage);     // asks for the camera; does not count
        // Takes the permission-request intent off the queue, so it is not mistaken for the Plicker
        // screen later.
        opened(null);                 // the permission request
        shadowOf(app).grantPermissions(CAMERA);
        click(R.id.iv_userImage);
        click(R.id.iv_userImage);
        Seed.idleUntil(() -> true);
        // Two granted taps are not yet enough to start anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(R.id.iv_userImage);     // loads the user record, then the students
        List<TeacherAttendanceData> students = opened(PlickerActivity.class).getParcelableArrayListExtra(PlickerActivity.studentDataKey);
        assertEquals("4 Aarav Sharma", students.size() + " " + students.get(0).getName());
        assertEquals("[{\"classids\":\"8\",\"date\":\"" + AppUtil.getCurrentDate("dd/MM/yyyy") + "\"}]", server.posted("getStudentsByClass").toString());
        for (int i = 0; i < 4; i++) {     // the class is cached now; the count starts again from 0
            click(R.id.iv_userImage);
        }
        opened(PlickerActivity.class);
        // Even with the class cached, opening again posts a second student request.
        assertEquals(2, server.posted("getStudentsByClass").size());
    }

    /**
     * Reads the static fields of RetrofitClient by reflection, which is why the tests below call
     * get and set with a null target.
     */
    private static Field field(String name) throws Exception {
        Field field = Class.forName("com.belbevo.plicker.services.RetrofitClient").getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void failuresShowTimeOutErrorOrNoInternet() throws Exception {
        serve("alumni");
        start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("image_gallary");
        assertEquals("No internet connection", toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // a server that never answers, and a client that gives up after 200 ms
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            field("baseUrl").set(null, server.url());
            field("retrofit").set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + silent.getLocalPort()).addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder().callTimeout(200, TimeUnit.MILLISECONDS).build()).build());
            ((Map<?, ?>) field("services").get(null)).clear();
            open("image_gallary");
            assertEquals("Request timed out", toast());
            // Removes the Retrofit set above before the socket closes, so the later request after
            // the server stops does not go through it.
            field("retrofit").set(null, null);
        }
        server.stop();
        open("image_gallary");
        // Once the server is stopped, the failure is neither a missing network nor a timeout, so
        // the generic message is shown.
        assertEquals("An error occurred. Please try again.", toast());
    }
}
