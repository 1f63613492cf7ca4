/*
 * Robolectric tests that drive the attendance scanning screen and its status screen against a
 * local school server started for each test. Helpers build the student list either from the
 * server's class 8 response or from inline JSON, start PlickerActivity with it in the intent, and
 * feed it synthetic camera frames; scanAndStop then chains Stop into the status screen and waits
 * for it to load. Scanned roll numbers are read back from the static
 * PlickerActivity.attendanceMap, row colours and totals from the status screen's views, and the
 * submitted markAttendance body from the server's record. setUp seeds preferences and database
 * before each test, so every test starts from the same sample data.
 */
package com.belbevo.plicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.tables.TeacherAttendance;
import com.belbevo.plicker.plicker.PlickerActivity;
import com.belbevo.plicker.plicker.PlickerAttendanceStatusActivity;
import com.belbevo.plicker.services.TeacherAttendanceService;
import com.belbevo.plicker.utils.AppUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belbevo.plicker.Seed.click;
import static com.belbevo.plicker.Seed.text;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlickerTest {
    /**
     * Expected name text colours on the status screen: scanned (present) rows are compared with
     * GREEN and unscanned rows with RED, as the tests' colour lists show.
     */
    private static final int GREEN = 0xff669900;
    private static final int RED = 0xffcc0000;
    /**
     * Started fresh in setUp and stopped in tearDown; its posted() record lets tests read what the
     * app sent.
     */
    private SchoolServer server;

    @Before
    public void setUp() {
        // Seeds preferences and database as a teacher pointing at this server's URL, so every
        // activity built afterwards talks to it.
        server = Seed.serve(RuntimeEnvironment.getApplication(), "teacher");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Class 8 from the server, as the dashboard loads it for PlickerActivity. */
    private ArrayList<TeacherAttendance.TeacherAttendanceData> classEight() throws Exception {
        // Calls the attendance service synchronously through execute(), so the list is back before
        // the activity is built; a null body would throw here. The date uses dd/MM/yyyy, unlike
        // the dd-MM-yyyy date the submit request carries.
        return TeacherAttendanceService.getInstance()
                .getStudentsByClass("8", AppUtil.getCurrentDate("dd/MM/yyyy")).execute().body().getStudentList();
    }

    private static ArrayList<TeacherAttendance.TeacherAttendanceData> students(String json) {
        // Wraps a JSON array into the TeacherAttendance shape and parses it with Gson, whose
        // String parsing is lenient, so tests may use single quotes and bare keys; fields left out
        // stay null. Example: "[{rollno:'1'}]" gives one student with roll number "1".
        return new Gson().fromJson("{\"studentList\":" + json + "}", TeacherAttendance.class).getStudentList();
    }

    /** Starts PlickerActivity as the dashboard does. */
    private static PlickerActivity scanner(ArrayList<TeacherAttendance.TeacherAttendanceData> list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlickerActivity.class);
        intent.putParcelableArrayListExtra(PlickerActivity.studentDataKey, list);
        // setup() runs the lifecycle through resume, so the activity is already scanning, and any
        // start-up dialog already exists, when this returns.
        return Robolectric.buildActivity(PlickerActivity.class, intent).setup().get();
    }

    /** A frame whose row 0 holds one card pixel per value (the decoder stand-in's encoding). */
    private static Mat frame(int... values) {
        // Black opaque frame; each value v at index i is written at row 0, column 10 + 10*i as
        // bytes {v, 0, 255, 255}. Example: frame(4, 12) sets column 10 to 4 and column 20 to 12,
        // which the tests expect as roll numbers 2 and 4 (value / 4 + 1).
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        for (int i = 0; i < values.length; i++) {
            frame.put(0, 10 + 10 * i, new byte[]{(byte) values[i], 0, (byte) 255, (byte) 255});
        }
        return frame;
    }

    private static Mat show(PlickerActivity activity, int... values) {
        // Returns what the camera view's deliverFrame gives back; the tests expect a non-null
        // result while scanning and null once scanning is stopped.
        return ((JavaCameraView) activity.findViewById(R.id.javaCameraView)).deliverFrame(frame(values));
    }

    /** Taps a view; idling lets ButterKnife's debouncing listener take the next tap. */
    /** The markAttendance request the stand-in kept, with "statuses": studentid=statusid in list order. */
    private JsonObject posted() {
        // Exactly one markAttendance call is expected per test; none or a second submit fails
        // here.
        List<String> posted = server.posted("markAttendance");
        assertEquals(1, posted.size());
        // The request body is JSON whose attendancejson field is itself a JSON string, so it is
        // parsed twice.
        JsonObject request = new JsonParser().parse(new JsonParser().parse(posted.get(0))
                .getAsJsonObject().get("attendancejson").getAsString()).getAsJsonObject();
        String statuses = "";
        // remove() takes the array out of the object while returning it, so the returned request
        // no longer has attendancearray. Each entry adds " id=status" and the leading space is
        // trimmed after the loop. Example: entries 51/1 and 52/-1 give "51=1 52=-1".
        for (JsonElement e : request.remove("attendancearray").getAsJsonArray()) {
            statuses += " " + e.getAsJsonObject().get("studentid").getAsString() + "=" + e.getAsJsonObject().get("statusid").getAsString();
        }
        // Gson's JsonObject keeps insertion order, so statuses lands after the parsed fields,
        // which the full-string comparison in the submit test relies on.
        request.addProperty("statuses", statuses.trim());
        return request;
    }

    /** Scans one frame in PlickerActivity, taps Stop and opens the status screen it asks for. */
    private static PlickerAttendanceStatusActivity scanAndStop(ArrayList<TeacherAttendance.TeacherAttendanceData> list,
                                                              int... values) throws Exception {
        PlickerActivity scanner = scanner(list);
        show(scanner, values);
        click(scanner, R.id.btnStopStart);
        // The status screen is built from the very intent PlickerActivity started, so its extras
        // are exactly what Stop passed on.
        PlickerAttendanceStatusActivity activity = Robolectric.buildActivity(PlickerAttendanceStatusActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by 300 ms so delayed tasks posted during start-up run
        // before polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Polls until the private sectionId field is filled, which the tests take as the screen
        // having finished loading; after 10 s the wait just ends and later assertions fail
        // instead.
        Seed.idleUntil(() -> ReflectionHelpers.getField(activity, "sectionId") != null);
        return activity;
    }


    /** Submits and answers the notify-parents question; returns the message shown. */
    private static String submit(PlickerAttendanceStatusActivity activity, int button) throws Exception {
        // Clears earlier toasts so the wait below only ends on the toast this submit produces.
        ShadowToast.reset();
        click(activity, R.id.btnSubmit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Submitting first asks whether to notify parents; button picks the answer, positive or
        // negative, before anything is sent.
        assertEquals(activity.getString(R.string.notify_parent_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // If no toast appears within 10 s, null is returned and the caller's assertEquals fails.
        Seed.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The name colours of the rows, in list order. */
    private static List<Integer> colours(PlickerAttendanceStatusActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        List<Integer> colours = new ArrayList<>();
        // Reads only the RecyclerView's attached children, i.e. the rows laid out on screen; the
        // lists used here have four rows, all expected back.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            colours.add(((TextView) recycler.getChildAt(i).findViewById(R.id.tvStudentName)).getCurrentTextColor());
        }
        return colours;
    }

    /** Frames mark the roll numbers of their cards; Stop opens the status screen; Start resumes. */
    @Test
    public void scanningMarksCardsAndStopOpensStatus() throws Exception {
        // Class 8 from the server holds four students, seen by these tests as roll numbers 1 to 4
        // and student ids 2207 to 2210 in list order.
        PlickerActivity activity = scanner(classEight());
        assertEquals(activity.getString(R.string.stop), text(activity, R.id.btnStopStart)); // it opens scanning
        assertEquals(activity.getColor(R.color.light_red),
                ((ColorDrawable) activity.findViewById(R.id.btnStopStart).getBackground()).getColor());
        // Cards 4 and 12 give roll numbers 4/4+1 = 2 and 12/4+1 = 4; listed rolls never scanned
        // are still in the map, as false.
        assertNotNull(show(activity, 4, 12));
        assertEquals("{1=false, 2=true, 3=false, 4=true}", PlickerActivity.attendanceMap.toString());

        click(activity, R.id.btnStopStart);
        // Stop hands the whole list of four students to the status screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlickerAttendanceStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getParcelableArrayListExtra(PlickerAttendanceStatusActivity.studentDataKey).size());
        // Once stopped, a frame with card 0 (roll 1) is ignored and roll 1 stays false.
        assertNull(show(activity, 0));
        assertFalse(PlickerActivity.attendanceMap.get(1));

        // The second tap resumes scanning, after which card 0 does mark roll 1.
        click(activity, R.id.btnStopStart);
        assertEquals(activity.getString(R.string.stop), text(activity, R.id.btnStopStart));
        show(activity, 0);
        assertTrue(PlickerActivity.attendanceMap.get(1));
    }

    /** Two scanned cards reach the server as Present, the others Absent, with the notify choice. */
    @Test
    public void statusScreenSubmitsScannedAttendance() throws Exception {
        PlickerAttendanceStatusActivity activity = scanAndStop(classEight(), 4, 12);
        // Two of four cards scanned gives 2 present and 2 absent.
        assertEquals("Total Present : 2", text(activity, R.id.tvTotalPresent));
        assertEquals("Total Absent : 2", text(activity, R.id.tvTotalAbsent));
        assertEquals(Arrays.asList(RED, GREEN, RED, GREEN), colours(activity));

        // The positive answer is sent as is_sms_send "1"; statuses list the students in list
        // order, scanned ones with status id 1 and the others with 2.
        assertEquals(activity.getString(R.string.attendanceUpdate), submit(activity, DialogInterface.BUTTON_POSITIVE));
        JsonObject request = posted();
        assertEquals("{\"teacherid\":\"1021\",\"academicyearid\":\"6\",\"sectionid\":\"14\",\"date\":\""
                + AppUtil.getCurrentDate("dd-MM-yyyy") + "\",\"is_sms_send\":\"1\",\"is_response_json\":\"1\","
                + "\"statuses\":\"2207=2 2208=1 2209=2 2210=1\"}", request.toString());
    }

    /** value / 4 + 1, only roll numbers of the list (all digits); none usable: "Improper Student Info.", OK closes. */
    @Test
    public void rollNumbersGroupCardValuesInFours() throws Exception {
        // Only all-digit roll numbers count here: '1', '2' and '3'; the empty one, the missing one
        // and '4B' are skipped, and the second '2' maps to the same key, so no dialog appears.
        PlickerActivity activity = scanner(students("[{rollno:'1'},{rollno:'2'},{rollno:'3'},{rollno:''},{},"
                + "{rollno:'2'},{rollno:'4B'}]"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 3/4+1 = 1 and 9/4+1 = 3 are marked; 16/4+1 = 5 is not a listed roll and adds nothing.
        show(activity, 3, 9, 16);
        assertEquals("{1=true, 2=false, 3=true}", PlickerActivity.attendanceMap.toString());
        // 7/4+1 = 2, so card values 4 to 7 all mark roll 2.
        show(activity, 7);
        assertTrue(PlickerActivity.attendanceMap.get(2));

        // With no usable roll number the activity shows this dialog instead of scanning, and only
        // finishes once OK is tapped.
        PlickerActivity improper = scanner(students("[{rollno:''},{name:'no roll'}]"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Improper Student Info.", shadowOf(dialog).getMessage().toString());
        assertFalse(improper.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the button click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(improper.isFinishing());
    }

    /** Names match ignoring case; no match sends "-1" (server's refusal shown); unscanned and roll-less keep theirs. */
    @Test
    public void statusMatchingByName() throws Exception {
        // Renaming statuses 1 and 2 in the local table to PRESENT and Leave shows that status
        // names are matched ignoring case: Present finds PRESENT, while Absent finds nothing.
        SQLiteDatabase db = DatabaseOperations.getDatabase();
        db.execSQL("UPDATE attendance_status SET statusName = ? WHERE statusId = ?", new Object[]{"PRESENT", 1});
        db.execSQL("UPDATE attendance_status SET statusName = ? WHERE statusId = ?", new Object[]{"Leave", 2});
        // Card 0 marks roll 1 (student 51); 52 is left unscanned; 53 and 54 have no usable roll,
        // so their given status and statusid are kept.
        PlickerAttendanceStatusActivity activity = scanAndStop(students("[{studentid:'51',rollno:'1'},"
                + "{studentid:'52',rollno:'2'},{studentid:'53',rollno:'',status:'Present',statusid:'1'},"
                + "{studentid:'54',status:'Absent',statusid:'2'}]"), 0);
        assertEquals("Total Present : 1", text(activity, R.id.tvTotalPresent));
        assertEquals("Total Absent : 1", text(activity, R.id.tvTotalAbsent));
        // Rows without a usable roll still get colours from their kept statuses, though the totals
        // above count only one present and one absent.
        assertEquals(Arrays.asList(GREEN, RED, GREEN, RED), colours(activity));

        // The unmatched Absent is posted as -1 and the toast shows the server's refusal text; the
        // negative answer is sent as is_sms_send "0".
        assertEquals("Unknown attendance status: -1", submit(activity, DialogInterface.BUTTON_NEGATIVE));
        JsonObject request = posted();
        assertEquals("51=1 52=-1 53=1 54=2", request.get("statuses").getAsString());
        assertEquals("0", request.get("is_sms_send").getAsString());
    }

    /** No network: nothing is sent; a failed request shows the error text; Back and Rescan finish. */
    @Test
    public void submitWithoutServerAndExits() throws Exception {
        ArrayList<TeacherAttendance.TeacherAttendanceData> list = classEight();
        PlickerAttendanceStatusActivity activity = scanAndStop(list, 4);
        // Keeps the current network info so it can be restored for the second attempt.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network the app shows noInternet and posts nothing, and the latest dialog
        // is no longer showing afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.noInternet), submit(activity, DialogInterface.BUTTON_POSITIVE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.posted("markAttendance").isEmpty());

        shadowOf(manager).setActiveNetworkInfo(connected);
        // Stopping the server makes the request fail, which surfaces as the an_error_occurred
        // text.
        server.stop();
        assertEquals(activity.getString(R.string.an_error_occurred), submit(activity, DialogInterface.BUTTON_POSITIVE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(activity, R.id.tvBack);
        assertTrue(activity.isFinishing());
        // A fresh status screen is needed because the first one is already finishing after Back.
        PlickerAttendanceStatusActivity again = scanAndStop(list, 4);
        click(again, R.id.btnRescan);
        assertTrue(again.isFinishing());
    }
}
