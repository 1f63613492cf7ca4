/*
 * Runs a live OpenCV camera preview and marks students present from values the native scanner
 * returns for each frame. The class list arrives through the Intent and fills the static
 * attendanceMap, with every valid roll number set to false. Each camera frame goes to NativeClass.
 * Its result is read as comma-separated values, and each value is mapped to a roll number that
 * flips a matching entry to true. Stopping opens PlickerAttendanceStatusActivity, which reads
 * attendanceMap directly. Starting again reruns OpenCV initialization to restart the preview.
 */
package com.belbevo.plicker.plicker;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbevo.plicker.R;
import com.belbevo.plicker.activities.BaseActivity;
import com.belbevo.plicker.domains.tables.TeacherAttendance;
import com.belbevo.plicker.fragments.DashboardFragment;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.Listeners;

import java.util.ArrayList;
import java.util.HashMap;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class PlickerActivity extends BaseActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    static {
        // The native library must be loaded before onCameraFrame calls
        // NativeClass.trySampleJNI_String, and the static initializer loads it when the class is
        // first loaded.
        System.loadLibrary("MyLibs");
    }

    @BindView(R.id.javaCameraView)
    JavaCameraView javaCameraView;
    @BindView(R.id.btnStopStart)
    Button btnStopStart;
    private Mat frameMat;
    /**
     * PlickerActivity's caller puts the class list under this key as a parcelable ArrayList.
     */
    public static String studentDataKey = "student_data";
    private ArrayList<TeacherAttendance.TeacherAttendanceData> students;
    /**
     * True while the preview should run. onStartStop uses it to choose between its stop and start
     * branches.
     */
    private boolean isScanning = true;
    private Mat outputMat;
    private Mat tempMat;
    /**
     * Maps roll number to presence and is shared statically with PlickerAttendanceStatusActivity.
     * It is rebuilt on each onCreate, and onCameraFrame only ever sets entries to true.
     */
    public static HashMap<Integer, Boolean> attendanceMap;

    // OpenCV related objects
    private boolean openCvPending = true;

    /**
     * Reached either directly from onResume or onStartStop after a successful initDebug, or later
     * through initAsync. Only SUCCESS starts the preview; any other status goes to the base class
     * handling.
     */
    BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {
        @Override
        @RequiresApi
        public void onManagerConnected(int status) {
            switch (status) {
                default:
                    super.onManagerConnected(status);
                    break;

                case LoaderCallbackInterface.SUCCESS:
                    javaCameraView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    // Opens the camera, after which onCameraViewStarted and onCameraFrame start
                    // being called on this activity.
                    javaCameraView.enableView();
                    break;
            }
        }
    };

    // =====================================================================================
    //  ACYIVITY OVERRIDEN METHODS
    // =====================================================================================

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plicker);
        ButterKnife.bind(this);

        // Loading the students first ensures attendanceMap exists before any camera frame can read
        // it, since the view is only enabled later from onResume.
        loadStudentsFromIntent();
        resetDashboardState();

        javaCameraView.setVisibility(View.VISIBLE);
        // The listener is registered here, but frames arrive only once the loader callback enables
        // the view.
        javaCameraView.setCvCameraViewListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        javaCameraView.disableView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera stops whenever the activity leaves the foreground. The button switches to its
        // Start state so the UI matches isScanning being false.
        javaCameraView.disableView();
        isScanning = false;
        btnStopStart.setText(getString(R.string.start));
        btnStopStart.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.holo_green_dark, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openCvPending limits this block to the first resume. After any pause, including the
        // return from the status screen, the preview stays off until Start runs the same
        // initialization in onStartStop.
        if (openCvPending) {
            openCvPending = false;
            // load OpenCV engine and init OpenCV library
            if (OpenCVLoader.initDebug()) {
                Log.d("CameraRenderer", "Open cV is ON");
                loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
            } else {
                Log.d("CameraRenderer", "Open cV is Off");
                OpenCVLoader.initAsync("3.4.4", this, loaderCallback);
            }
        }

    }


    // =====================================================================================
    //  CLASS METHODS
    // =====================================================================================

    // Reset DashboardFragment Flags
    private void resetDashboardState() {
        // Both fields are static on DashboardFragment, so this reset is what that fragment sees
        // the next time it reads them.
        DashboardFragment.clickCount = 0;
        DashboardFragment.isUserFetchPending = false;
    }

    private void loadStudentsFromIntent() {

        // New collections are made on every onCreate, so a map left from an earlier scan is
        // dropped. Without the extra, both stay empty and no alert appears.
        attendanceMap = new HashMap<>();
        students = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra(studentDataKey)) {
            students = intent.getParcelableArrayListExtra(studentDataKey);
            buildAttendanceMap();
        }
    }

    private void buildAttendanceMap() {
        // An empty list skips both map building and the alert, leaving attendanceMap empty.
        if (students.size() > 0) {
            for (TeacherAttendance.TeacherAttendanceData student : students) {
                // Null or empty roll numbers and those that are not all digits are skipped, and a
                // duplicate keeps its first entry.
                if (student.getRollNo() != null && student.getRollNo().length() > 0 && TextUtils.isDigitsOnly(student.getRollNo())) {
                    // Example: roll numbers "3", "3", "x" and "12" give {3=false, 12=false}. A
                    // digit string too large for int makes Integer.parseInt throw
                    // NumberFormatException.
                    if (!attendanceMap.containsKey(Integer.parseInt(student.getRollNo()))) {
                        attendanceMap.put(Integer.parseInt(student.getRollNo()), false);
                    }
                }
            }
            // When there are students but none has a usable roll number, nothing can ever be
            // marked. The alert's positive button then closes the activity, and its negative
            // button does nothing.
            if (attendanceMap.size() == 0) {
                AppUtil.showAlertDialog(this, new Listeners.DialogListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        finish();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {

                    }
                }, "Improper Student Info.", false);
            }
            System.out.println(":::::: Size: " + attendanceMap.size());
        }
    }

    // =====================================================================================
    //  CAMERA BRIDGE VIEW  CALLBACKS
    // =====================================================================================
    @Override
    public void onCameraViewStarted(int width, int height) {
        // Buffers match the preview size, with height rows and width columns of four 8-bit
        // channels each.
        frameMat = new Mat(height, width, CvType.CV_8UC4);
        outputMat = new Mat(height, width, CvType.CV_8UC4);
        tempMat = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {
        frameMat = null;
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // outputMat is pointed at the current RGBA frame itself, replacing the buffer allocated in
        // onCameraViewStarted.
        frameMat = inputFrame.rgba();
        outputMat = frameMat;

        // The same native address goes in both arguments, and that Mat is what this method returns
        // for display. A null or empty result leaves attendanceMap unchanged for this frame.
        String attendance = NativeClass.trySampleJNI_String(outputMat.getNativeObjAddr(), outputMat.getNativeObjAddr());
        System.out.println("::: OutPut: " + attendance);

        if (attendance != null && attendance.length() > 0) {

            String[] rollNumbers = null;
            // A result without commas becomes a one-element array, so "5" and "5,9" both go
            // through the same loop.
            if (attendance.contains(",")) {
                rollNumbers = attendance.split(",");
            } else {
                rollNumbers = new String[]{attendance};
            }

            for (String rollNo : rollNumbers) {
                // Each token must be an int string, or Integer.parseInt throws. Integer division
                // maps four consecutive values to one roll number: 0 to 3 give 1, 9 gives 9/4+1 =
                // 3, and 12 gives 4.
                int number = Integer.parseInt(rollNo) / 4 + 1;

                System.out.println(":::::: Actual Roll no To Match: " + number);
                // Numbers missing from the class list are ignored. Once an entry is true, later
                // frames never set it back to false.
                if (attendanceMap.containsKey(number)) {
                    System.out.println(":::::: Roll no Scanned: " + number);
                    attendanceMap.put(number, true);
                }

            }
        }

        return outputMat;
    }

    // =====================================================================================
    //  Button On Click : START:STOP
    // =====================================================================================
    @OnClick(R.id.btnStopStart)
    public void onStartStop() {
        // Stopping halts the camera, shows Start and opens the status screen. This activity stays
        // on the back stack, so finishing that screen returns here.
        if (isScanning) {
            isScanning = false;
            javaCameraView.disableView();
            btnStopStart.setText(getString(R.string.start));
            btnStopStart.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.holo_green_dark, null));

            Intent intent = new Intent(PlickerActivity.this, PlickerAttendanceStatusActivity.class);
            // Only the student list travels in the Intent, because the status screen reads
            // presence from the static attendanceMap.
            intent.putParcelableArrayListExtra(PlickerAttendanceStatusActivity.studentDataKey, students);
            startActivity(intent);

        } else {
            // Starting again repeats the onResume initialization, because onPause and the stop
            // branch both leave the view disabled.
            isScanning = true;
            btnStopStart.setText(getString(R.string.stop));
            btnStopStart.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.light_red, null));
            // load OpenCV engine and init OpenCV library
            if (OpenCVLoader.initDebug()) {
                Log.d("CameraRenderer", "Open cV is ON");
                loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
            } else {
                Log.d("CameraRenderer", "Open cV is Off");
                OpenCVLoader.initAsync("3.4.4", this, loaderCallback);
            }
        }
    }

    // =====================================================================================
    //  INNER CLASS's
    // =====================================================================================
    class MarkingAttendanceAsync extends AsyncTask {
        /**
         * This map is the task's own and hides the static PlickerActivity.attendanceMap. Results
         * reach the static map only in applyResults.
         */
        HashMap<Integer, Boolean> attendanceMap = new HashMap<>();


        @Override
        protected Object doInBackground(Object[] objects) {
            // execute must be given String arguments, because the varargs array is cast to
            // String[], and only its first element is parsed.
            return parseRollNumbers((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResults((HashMap<Integer, Boolean>) result);
        }

        /**
         * Uses the same value/4+1 conversion as onCameraFrame, but stores every decoded number as
         * true without checking it against the class list.
         */
        protected HashMap<Integer, Boolean> parseRollNumbers(String... rollString) {
            String attendance = rollString[0];
            if (attendance != null && attendance.length() > 0) {

                String[] rollNumbers = null;
                if (attendance.contains(",")) {
                    rollNumbers = attendance.split(",");
                } else {
                    rollNumbers = new String[]{attendance};
                }

                for (String rollNo : rollNumbers) {
                    int value = Integer.parseInt(rollNo);
                    System.out.println(":::::: Value: " + value);
                    int number = value / 4 + 1;
                    System.out.println(":::::: Actual Roll no: " + number);
                    attendanceMap.put(number, true);
                }
            }
            return attendanceMap;
        }

        protected void applyResults(HashMap<Integer, Boolean> result) {
            super.onPostExecute(result);
            // Clearing and refilling replaces every entry of the static map with this task's
            // results, including the false entries for unscanned students. onPostExecute runs on
            // the main thread.
            PlickerActivity.attendanceMap.clear();
            PlickerActivity.attendanceMap.putAll(result);
        }

    }
}
