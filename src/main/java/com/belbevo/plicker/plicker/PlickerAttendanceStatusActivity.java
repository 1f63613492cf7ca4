/*
 * Shows the outcome of a scan and sends it to the server. After the class list is read from the
 * Intent, the local database is asked for attendance status types and, 300 ms later, for the user
 * record, and both answers return through onDataLoaded. Status types trigger computeAttendance,
 * which joins the static PlickerActivity.attendanceMap with the students by roll number, writes
 * each matched student's status and statusId, sets the totals and shows the list. Submit asks a
 * yes/no question whose answer sets is_sms_send, then posts each student's statusid with teacher,
 * year, section and date, and shows the reply.
 */
package com.belbevo.plicker.plicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbevo.plicker.R;
import com.belbevo.plicker.activities.BaseActivity;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.tables.AttendanceStatusData;
import com.belbevo.plicker.domains.tables.TeacherAttendance;
import com.belbevo.plicker.domains.tables.User;
import com.belbevo.plicker.services.TeacherAttendanceService;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.Listeners;
import com.belbevo.plicker.utils.PreferenceService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlickerAttendanceStatusActivity extends BaseActivity implements DatabaseOperations.LocalDatabase {
    /**
     * PlickerActivity puts the student list under this key when it starts this screen.
     */
    public static String studentDataKey = "student_data";
    private ArrayList<TeacherAttendance.TeacherAttendanceData> students;
    private PlickerStudentListAdapter adapter;
    private ArrayList<AttendanceStatusData> statusList;
    /**
     * After computeAttendance this refers to the same map object as PlickerActivity.attendanceMap,
     * not to a copy.
     */
    HashMap<Integer, Boolean> attendanceStatus;
    int presentCount = 0;

    private String userType;
    /**
     * sectionId and academicYearId stay null until the user record arrives, and are set only when
     * UserType is "teacher". submitAttendance sends whatever they hold at that moment.
     */
    private String sectionId;
    private String academicYearId;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvTotalPresent)
    TextView tvTotalPresent;
    @BindView(R.id.tvTotalAbsent)
    TextView tvTotalAbsent;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.btnRescan)
    Button btnRescan;

    private JSONArray attendanceArray;


    // =====================================================================================
    //  ACYIVITY OVERRIDEN METHODS
    // =====================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plicker_attendance_list);
        ButterKnife.bind(this);

        // Students must exist before the database answers arrive, since computeAttendance writes
        // status into these objects.
        loadStudentsFromIntent();
        loadUserType();
        fetchAttendanceData();
        setupHeader();
    }


    // =====================================================================================
    //  CLASS METHODS
    // =====================================================================================

    private void loadUserType() {
        userType = PreferenceService.getInstance().getString("UserType");
    }

    private void fetchAttendanceData() {

        // The answer comes back through onDataLoaded. The status types are requested first because
        // computeAttendance needs them and does not need the user record.
        DatabaseOperations.performOperation(this, R.string.getAttendanceStatus, "");
        // new Handler() posts to the main thread's looper. The user request therefore runs 300 ms
        // later, and only submitAttendance depends on the values it brings.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                DatabaseOperations.performOperation(PlickerAttendanceStatusActivity.this, R.string.getUser, "");
            }

        }, 300L);
    }

    private void loadStudentsFromIntent() {

        students = new ArrayList<>();
        statusList = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra(studentDataKey)) {
            // Without the extra, students stays empty and the screen shows no rows.
            students = intent.getParcelableArrayListExtra(studentDataKey);
        }
    }

    private void computeAttendance() {

        attendanceStatus = new HashMap<>();
        // The new HashMap is replaced at once, so attendanceStatus holds the scan results as they
        // stand when this runs.
        attendanceStatus = PlickerActivity.attendanceMap;

        rollNumbers = new ArrayList<Integer>(PlickerActivity.attendanceMap.keySet());

        if (rollNumbers.size() > 0) {
            for (Integer rollNo : rollNumbers) {
                // Every key comes from the map's own key set, so unboxing the value here never
                // meets null.
                boolean isStudentPresent = attendanceStatus.get(rollNo);
                String status = "";
                String statusId = "-1";

                for (TeacherAttendance.TeacherAttendanceData student : students) {
                    // Matching compares text: a stored roll number "07" does not match key 7, and
                    // a student without one matches no key.
                    if (String.valueOf(rollNo).equalsIgnoreCase(student.getRollNo())) {
                        // statusList is searched for the row whose name matches the student's
                        // presence, and that row's id becomes the statusId. With no matching row,
                        // the student gets status "" and statusId "-1".
                        for (AttendanceStatusData data : statusList) {
                            if (isStudentPresent && data.getStatusName().equalsIgnoreCase("present")) {
                                statusId = String.valueOf(data.getStatusId());
                                status = "Present";
                                presentCount = presentCount + 1;
                            } else if (!isStudentPresent && data.getStatusName().equalsIgnoreCase("absent")) {
                                statusId = String.valueOf(data.getStatusId());
                                status = "Absent";
                            }
                        }

                        student.setStatusId(statusId);
                        student.setStatus(status);
                    }
                }
            }

            String present = "Total Present : " + presentCount;
            // Absent is the number of map keys minus presentCount, so a key with no matching
            // student counts as absent. Example: {1=true, 2=false, 3=true}, with all three
            // students found and one "present" row, gives Present 2 and Absent 1.
            String absent = "Total Absent : " + (rollNumbers.size() - presentCount);


            tvTotalPresent.setText(present);
            tvTotalAbsent.setText(absent);
        }

        // The list is shown even when the map is empty. Students whose roll number is not a key
        // keep the status they arrived with.
        setupRecyclerView();
    }

    private ArrayList<Integer> rollNumbers;

    private void setupRecyclerView() {

        // The adapter shares this students list, so it displays the statuses just written.
        adapter = new PlickerStudentListAdapter(this, students);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void setupHeader() {
        tvTitle.setText(getString(R.string.attendance_status));
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setTypeface(AppUtil.getTypeface(this));
    }

    private void buildAttendanceArray() {
        attendanceArray = new JSONArray();
        try {
            // One object per student, in list order. Each statusid is the one computeAttendance
            // wrote or the one the student arrived with.
            for (int i = 0; i < students.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("studentid", students.get(i).getStudentId());
                object.put("name", students.get(i).getName());
                object.put("statusid", students.get(i).getStatusId());
                attendanceArray.put(object);
            }
            Gson gson = new Gson();
            System.out.println("Request Array== " + gson.toJson(attendanceArray));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void submitAttendance(boolean shouldNotify) {

        String formattedDate = AppUtil.getCurrentDate("dd-MM-yyyy");
        // Rebuilding here means the request carries the students' statuses as they are at submit
        // time.
        buildAttendanceArray(); //Attendance Array Built with latest changes
        JSONObject object = new JSONObject();

        try {
            object.put("attendancearray", attendanceArray);
            object.put("teacherid", String.valueOf(PreferenceService.getInstance().getInt("EmployeeId")));
            object.put("academicyearid", academicYearId);
            object.put("sectionid", sectionId);
            object.put("date", formattedDate);
            // The dialog's answer becomes is_sms_send: true sends "1" and false sends "0".
            object.put("is_sms_send", (shouldNotify) ? "1" : "0");
            object.put("is_response_json", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The caller shows a progress dialog before this runs, so every branch below, the offline
        // one included, dismisses it before showing a message.
        if (isNetworkAvailable()) {

            TeacherAttendanceService.getInstance()
                    .markAttendance(object.toString(), "1")
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Retrofit returns a null body for a non-2xx response, which falls
                            // into the generic error branch.
                            String responseString = response.body();

                            if (responseString != null && !TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject object = new JSONObject(responseString);

                                    String message = object.optString("message");
                                    String status = object.optString("valid");
                                    dismissProgressDialog();
                                    // Success means "valid" equals the yes string, ignoring case.
                                    // Otherwise the server's "message" is shown, and optString
                                    // gives "" when it is absent.
                                    if (status != null && status.equalsIgnoreCase(getString(R.string.yes))) {

                                        showMessage(getString(R.string.attendanceUpdate));
                                    } else {

                                        showMessage(message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dismissProgressDialog();
                                    showMessage(getString(R.string.an_error_occurred));
                                }
                            } else {
                                dismissProgressDialog();
                                showMessage(getString(R.string.an_error_occurred));
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A network failure or an exception while making the call ends here
                            // with the same generic error.
                            dismissProgressDialog();
                            showMessage(getString(R.string.an_error_occurred));
                        }
                    });

        } else {
            dismissProgressDialog();
            showMessage(getString(R.string.noInternet));
        }
    }

    // =====================================================================================
    //  LOCAL DATABASE LISTENERS
    // =====================================================================================
    @Override
    public void onDataLoaded(List<?> list, Object o) {
        // Null and empty lists are ignored. The kind of data is identified by the runtime class of
        // the first element.
        if (list != null && list.size() > 0) {

            // Setting AttendanceStatus Data
            if (list.get(0).getClass() == AttendanceStatusData.class) {

                statusList.clear();
                statusList.addAll((ArrayList) list);

                // Totals are computed as soon as the status types arrive; the later user answer
                // does not recompute them.
                computeAttendance();
            } else
                // Setting UserInfo Data
                if (list.get(0).getClass() == User.class) {

                    // userType is read from preferences in onCreate; for any other type the ids
                    // stay unset.
                    if (userType.equalsIgnoreCase("teacher")) {
                        academicYearId = ((User) list.get(0)).getAcademicYearId();
                        sectionId = String.valueOf(((User) list.get(0)).getSectionId());
                    }
                }

        }
    }

    // =====================================================================================
    //  BUTTON ON CLICK LISTENERS
    // =====================================================================================
    @OnClick(R.id.btnSubmit)
    public void onSubmit() {
        confirmSubmit();
    }

    /**
     * Both dialog buttons submit: Yes sends is_sms_send "1" and No sends "0". Each button first
     * shows the progress dialog that submitAttendance later dismisses.
     */
    public void confirmSubmit() {

        AppUtil.showAlertDialog(this, new Listeners.DialogListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                showProgressDialog(PlickerAttendanceStatusActivity.this, getString(R.string.updating_attendance));
                submitAttendance(true);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                showProgressDialog(PlickerAttendanceStatusActivity.this, getString(R.string.updating_attendance));
                submitAttendance(false);
            }

        }, getString(R.string.notify_parent_message), true, getString(R.string.yes), getString(R.string.no));
    }

    @OnClick(R.id.tvBack)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.btnRescan)
    public void reScan() {
        // Finishing returns to PlickerActivity, which stayed on the back stack with its camera
        // stopped and its button showing Start.
        finish();
    }
}
