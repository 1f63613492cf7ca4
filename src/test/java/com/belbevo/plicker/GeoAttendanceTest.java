/*
 * Drives the geo attendance screen under Robolectric. Each test starts the activity, feeds GPS
 * fixes through the LocationManager shadow, plays the camera app by writing a JPEG to the URI the
 * activity hands out, and then checks both the screen and what the local school server received. A
 * Geocoder shadow answers reverse lookups from a static address list that setUp refills. setUp
 * also grants the permissions, turns both providers on, resets the activity's static gpsRequested
 * flag and clears FileProvider's static root cache, because static state outlives a single test in
 * the same JVM. The clock field makes each simulated fix ten seconds newer than the one before.
 */
package com.belbevo.plicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.belbevo.plicker.activities.GeoAttendanceActivity;
import com.belbevo.plicker.utils.CameraUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import schoolserver.SchoolServer;

import static org.junit.Assert.*;
import static com.belbevo.plicker.Seed.click;
import static com.belbevo.plicker.Seed.text;
import static org.robolectric.Shadows.shadowOf;

/** Geo attendance (location fix, address, camera photo, submit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeoAttendanceTest.PlacesGeocoder.class)
public class GeoAttendanceTest {

    /** The device's geocoder: answers the places whose coordinates are the ones asked for. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static because the shadow instance is created by Robolectric and cannot be handed data.
         * setUp clears and refills it before each test so that addresses from one test never leak
         * into the next.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Matching uses exact double equality, so only a fix carrying the very same
            // coordinates finds the stored Address: 28.6139/77.209 returns the school, and any
            // other point returns an empty list.
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (a.getLatitude() == lat && a.getLongitude() == lon) {
                    found.add(a);
                }
            }
            // This caps the answer at max entries. With max 5 and one match, Math.min gives 1, so
            // the whole list comes back, and with no match it gives an empty list. The result is a
            // view over found.
            return found.subList(0, Math.min(max, found.size()));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application, so the shadow driven by fix and setLocationOn is the same one
     * the activity registers its listeners on.
     */
    private final LocationManager locations = app.getSystemService(LocationManager.class);
    private SchoolServer server;
    /**
     * Holds the elapsed-realtime nanoseconds of the last simulated fix. JUnit builds a new
     * instance for each test, so it starts at 0 every time.
     */
    private long clock;

    @Before
    public void setUp() throws Exception {
        // Serves requests as the "teacher" user. tearDown stops it after each test.
        server = Seed.serve(app, "teacher");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        setLocationOn(true);
        // The flag is static, so a value left over from an earlier test would carry into this one.
        GeoAttendanceActivity.gpsRequested = false;
        // FileProvider caches the roots (an earlier test's dirs) statically
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must open it. Clearing it makes the next FileProvider
        // lookup rebuild its roots from this test's directories, and takePicture's expected URI
        // and file path depend on that.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Its coordinates are exactly the ones the tests pass to fix, so the geocoder shadow can
        // find it.
        Address school = new Address(Locale.US);
        school.setLatitude(28.6139);
        school.setLongitude(77.209);
        school.setAddressLine(0, "12 School Road, New Delhi");
        PlacesGeocoder.places.clear();
        PlacesGeocoder.places.add(school);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fixPhotoAndRemarksArePostedThenClosesWith122() throws Exception {
        GeoAttendanceActivity activity = start();
        // An accuracy of 20 m is accepted; the next test shows a 150 m fix being ignored.
        fix(28.6139, 77.209, 20f);
        // The address is filled in asynchronously after the lookup, so the test waits for the view
        // to become non-empty before comparing.
        Seed.idleUntil(() -> text(activity, R.id.tvAddress).length() > 0);
        assertEquals("Address: 12 School Road, New Delhi", text(activity, R.id.tvAddress));
        assertEquals("Your captured location:\nLatitude: 28.6139\nLongitude: 77.209",
                text(activity, R.id.tvCapturedLocation));

        // openedCamera waits out the 500 ms delay after the fix, then takePicture writes the photo
        // and returns RESULT_OK.
        takePicture(activity, openedCamera(activity));
        ((TextView) activity.findViewById(R.id.et_remarkSendGeo)).setText("At the main gate");
        activity.findViewById(R.id.btnSubmit).performClick();
        // The progress dialog must already be showing right after the click, before the request
        // completes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The activity finishes only once the server has answered, so the test idles until it
        // does.
        Seed.idleUntil(activity::isFinishing);

        assertEquals(122, shadowOf(activity).getResultCode());
        assertEquals("Attendance submitted successfully.", ShadowToast.getTextOfLatestToast());
        List<String> posted = server.posted("submitAttendance");
        assertEquals(1, posted.size());
        // The request body is JSON whose "content" field is itself a JSON string. Its "data" array
        // holds the attendance record at index 0.
        JSONObject sent = new JSONObject(new JSONObject(posted.get(0)).getString("content"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("28.6139", sent.getString("latitude"));
        assertEquals("77.209", sent.getString("longitude"));
        assertEquals("12 School Road, New Delhi", sent.getString("address"));
        assertEquals("At the main gate", sent.getString("remarks"));
        assertEquals("BIO1021", sent.getString("biomatric_code"));
        assertEquals(CameraUtils.imageFileName + ".jpg", sent.getString("filename"));
        assertEquals("image/jpeg", sent.getString("contenttype"));
        // the photo is the camera's 2000x1500 picture, compressed to 1024 px and Base64-encoded
        byte[] photo = Base64.decode(sent.getString("photo"), Base64.DEFAULT);
        Bitmap sentPicture = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // Scaling 2000x1500 down so the long side is 1024 keeps the 4:3 ratio: 1500 * 1024 / 2000
        // = 768.
        assertEquals("1024x768", sentPicture.getWidth() + "x" + sentPicture.getHeight());
        int pixel = sentPicture.getPixel(512, 384);
        // The centre pixel of the solid blue picture is checked with loose thresholds so that JPEG
        // rounding does not fail the test.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);
    }

    @Test
    public void coarseFixIgnoredZeroShowsRetryRetryRearmsLocationOffPromptsOnce() throws Exception {
        GeoAttendanceActivity activity = start();
        View retry = activity.findViewById(R.id.btnRetry);
        View form = activity.findViewById(R.id.rlMainLayout);

        // A 150 m fix is ignored, so no location is shown. The following one second of idling also
        // covers the 500 ms camera delay, which shows that no camera was scheduled.
        fix(28.6139, 77.209, 150f);
        idle(1000);
        assertEquals("", text(activity, R.id.tvCapturedLocation));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fix at 0,0 with good accuracy brings up the retry button and hides the form, but it
        // still opens no camera.
        fix(0, 0, 10f);
        idle(1000);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.INVISIBLE, form.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A 100 m fix is accepted: the form comes back, retry goes away, and the camera opens
        // after the delay.
        fix(28.6139, 77.209, 100f);
        openedCamera(activity);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, form.getVisibility());
        // A second accepted fix during the same fetch must not start the camera again.
        fix(28.6139, 77.209, 30f);
        idle(1000);
        assertNull("the camera opens once per fetch", shadowOf(activity).getNextStartedActivity());
        // Retry starts a new fetch. Exactly one GPS listener remains afterwards, so the earlier
        // one was removed and not just added to.
        click(activity, R.id.btnRetry);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size()); // the old one stopped
        // The new fetch arms the camera again: one accepted fix opens it once more, and nothing
        // further follows.
        fix(28.6139, 77.209, 30f);
        openedCamera(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With both providers off, submit shows a prompt instead of posting.
        setLocationOn(false);
        click(activity, R.id.btnSubmit);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends the user to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.btnSubmit);
        // A second submit while the prompt exists creates no new dialog: the latest one is still
        // the same instance.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void submitChecksLocationImageInternetAndShowsServerError() throws Exception {
        GeoAttendanceActivity activity = start();
        // With no fix yet, submit stops at the location check.
        click(activity, R.id.btnSubmit);
        assertEquals("Location not fetched.", ShadowToast.getTextOfLatestToast());

        fix(28.6139, 77.209, 20f);
        Intent camera = openedCamera(activity);
        // A cancelled capture leaves no image, so the next submit stops at the image check.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btnSubmit);
        assertEquals("Image unavailable.", ShadowToast.getTextOfLatestToast());

        // Tapping this view starts the camera again, and this time a picture is taken.
        click(activity, R.id.tv_attachAlumni);
        takePicture(activity, shadowOf(activity).getNextStartedActivity());

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the connectivity check fail.
        shadowOf(network).setActiveNetworkInfo(null);
        click(activity, R.id.btnSubmit);
        // Waits for the progress dialog to close before reading the toast.
        Seed.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Slow or no internet connection", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server while offline.
        assertEquals(0, server.posted("submitAttendance").size());

        shadowOf(network).setActiveNetworkInfo(online);
        // The network is back but the server is stopped, so the request itself fails.
        server.stop();
        // Resetting the toasts lets shownToastCount count only the toasts raised by this failure.
        ShadowToast.reset();
        click(activity, R.id.btnSubmit);
        Seed.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("An error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount()); // one message for the failure
        // After a failed submit the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    private GeoAttendanceActivity start() {
        // setup() runs create, start and resume, so location updates are already requested when
        // this returns.
        return Robolectric.buildActivity(GeoAttendanceActivity.class,
                new Intent(app, GeoAttendanceActivity.class)).setup().get();
    }

    private void setLocationOn(boolean on) {
        // Both providers are switched together, so "location off" means neither GPS nor network is
        // available.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** A GPS fix 10 s after the last one (updates are asked every 3 s). */
    private void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        // Ten seconds is 10_000_000_000 ns, so fixes carry 10 s, 20 s, 30 s and so on, always
        // strictly increasing.
        clock += 10_000_000_000L;
        location.setElapsedRealtimeNanos(clock);
        shadowOf(locations).simulateLocation(location);
        // Idling runs the listener callbacks and any tasks the activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps; idling lets ButterKnife's debouncer take the next tap. */
    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The camera opens 500 ms after an accepted fix, with a FileProvider URI to write to. */
    private static Intent openedCamera(Activity activity) {
        // Asserts that no camera intent exists before the delay, which proves the camera is not
        // started at once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(500);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** Acts as the camera app: writes a 2000x1500 JPEG to the given URI and answers RESULT_OK. */
    private void takePicture(GeoAttendanceActivity activity, Intent camera) throws Exception {
        String name = CameraUtils.imageFileName + ".jpg";
        // The URI the activity passed must come from the app's FileProvider authority under the
        // external Pictures root, with the shared image file name.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://" + CameraUtils.FILE_PROVIDER_AUTHORITY + "/external_files/Pictures/" + name,
                output.toString());
        Bitmap picture = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Writes to the real file that the content URI maps to, in the app's external Pictures
        // directory.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, as many camera apps return, so the activity has to read the
        // file it named itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView shown = activity.findViewById(R.id.iv_attachImg);
        // Glide loads the picture asynchronously, so the test idles until the ImageView has a
        // drawable.
        Seed.idleUntil(() -> shown.getDrawable() != null);
        assertNotNull("Glide shows the picture", shown.getDrawable());
        assertTrue(text(activity, R.id.tvDate).startsWith("Date: "));
    }
}
