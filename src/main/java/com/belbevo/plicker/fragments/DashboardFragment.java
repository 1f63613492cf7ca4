/*
 * Runs the home screen: it picks a grid of feature tiles for the stored user type, merges tile
 * visibility and values from the local database, and turns a tapped tile's app id into the screen,
 * dialog, link or tracker launch it opens. onCreate reads school links from the stored domain
 * JSON. onCreateView then binds views and runs grid setup, profile, data loading, listeners,
 * typefaces and the fee notice in that order, because later steps read the userType and tile list
 * the first step sets. Local loads return through onDataLoaded, which tells results apart by the
 * class of their first element and fills the fields that tile handlers read later. Transport
 * in-charge users get a vehicle and route picker in place of the grid.
 */
package com.belbevo.plicker.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belbevo.plicker.R;
import com.belbevo.plicker.activities.AchievementActivity;
import com.belbevo.plicker.activities.AchievementStaffActivity;
import com.belbevo.plicker.activities.AdminAdmissionActivity;
import com.belbevo.plicker.activities.AdminFeeActivity;
import com.belbevo.plicker.activities.AdminLeaveRecordsActivity;
import com.belbevo.plicker.activities.AdminLoginInfoActivity;
import com.belbevo.plicker.activities.AdminStaffDetailsFormActivity;
import com.belbevo.plicker.activities.AdminStudentAttendanceActivity;
import com.belbevo.plicker.activities.AdminStudentDetailsActivity;
import com.belbevo.plicker.activities.AdminTimeTableActivity;
import com.belbevo.plicker.activities.AdminVisitorActivity;
import com.belbevo.plicker.activities.AlumniJobActivity;
import com.belbevo.plicker.activities.AlumniProfileActivity;
import com.belbevo.plicker.activities.AttendanceActivity;
import com.belbevo.plicker.activities.AttenderActivity;
import com.belbevo.plicker.activities.BaseNavigationActivity;
import com.belbevo.plicker.activities.BaseNavigationTransportActivity;
import com.belbevo.plicker.activities.BirthdayActivity;
import com.belbevo.plicker.activities.BusAttendanceActivity;
import com.belbevo.plicker.activities.CalendarActivity;
import com.belbevo.plicker.activities.CircularActivity;
import com.belbevo.plicker.activities.CommunicationInboxActivity;
import com.belbevo.plicker.activities.ComplaintActivity;
import com.belbevo.plicker.activities.ConsentFormActivity;
import com.belbevo.plicker.activities.DownloadsActivity;
import com.belbevo.plicker.activities.EventDataActivity;
import com.belbevo.plicker.activities.FeedbackActivity;
import com.belbevo.plicker.activities.HomeworkActivity;
import com.belbevo.plicker.activities.HomeworkAdminActivity;
import com.belbevo.plicker.activities.HostelManagementActivity;
import com.belbevo.plicker.activities.ImageGalleryActivity;
import com.belbevo.plicker.activities.ImprestAccountActivity;
import com.belbevo.plicker.activities.InfirmaryVisitsActivity;
import com.belbevo.plicker.activities.InspectionActivity;
import com.belbevo.plicker.activities.InspectionAdminActivity;
import com.belbevo.plicker.activities.LibraryInfoActivity;
import com.belbevo.plicker.activities.MealMenuActivity;
import com.belbevo.plicker.activities.MeetingRemarkActivity;
import com.belbevo.plicker.activities.MyAttendanceActivity;
import com.belbevo.plicker.activities.MyBatchmatesActivity;
import com.belbevo.plicker.activities.MyDayActivity;
import com.belbevo.plicker.activities.MyStudentActivity;
import com.belbevo.plicker.activities.NewsActivity;
import com.belbevo.plicker.activities.OnlineFeePaymentActivity;
import com.belbevo.plicker.activities.OtherReportsActivity;
import com.belbevo.plicker.activities.PerformanceActivity;
import com.belbevo.plicker.activities.ProfileActivity;
import com.belbevo.plicker.activities.RFIDAttendanceActivity;
import com.belbevo.plicker.activities.RemarkActivity;
import com.belbevo.plicker.activities.ResultActivity;
import com.belbevo.plicker.activities.SalesItemActivity;
import com.belbevo.plicker.activities.SchoolAddNewsCircularActivity;
import com.belbevo.plicker.activities.SchoolImageAndAchievementActivity;
import com.belbevo.plicker.activities.SchoolMailsActivity;
import com.belbevo.plicker.activities.SendSmsActivity;
import com.belbevo.plicker.activities.SpeechToTextActivity;
import com.belbevo.plicker.activities.StaffAttendanceActivity;
import com.belbevo.plicker.activities.StudentFeeActivity;
import com.belbevo.plicker.activities.StudentInfoActivity;
import com.belbevo.plicker.activities.StudentLeaveActivity;
import com.belbevo.plicker.activities.StudentTimeTableActivity;
import com.belbevo.plicker.activities.SyllabusActivity;
import com.belbevo.plicker.activities.TaskActivity;
import com.belbevo.plicker.activities.TeacherAndStudentLeaveActivity;
import com.belbevo.plicker.activities.TeacherAttendanceActivity;
import com.belbevo.plicker.activities.TeacherLeaveActivity;
import com.belbevo.plicker.activities.TeacherTimeTableActivity;
import com.belbevo.plicker.activities.TransportDetailActivity;
import com.belbevo.plicker.activities.VehicleTrackingActivity;
import com.belbevo.plicker.activities.VehicleTrackingAdminActivity;
import com.belbevo.plicker.activities.ViewImagesActivity;
import com.belbevo.plicker.adapters.DashboardAdapter;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.GroupWiseAttendance;
import com.belbevo.plicker.domains.ImageGalleryGridDomain;
import com.belbevo.plicker.domains.SchoolDetail;
import com.belbevo.plicker.domains.TranportVehicleRouteData;
import com.belbevo.plicker.domains.VehicleTracking;
import com.belbevo.plicker.domains.tables.CircularModel;
import com.belbevo.plicker.domains.tables.DashboardItem;
import com.belbevo.plicker.domains.tables.Domain;
import com.belbevo.plicker.domains.tables.ImageGalleryGroup;
import com.belbevo.plicker.domains.tables.MessageResponseModel;
import com.belbevo.plicker.domains.tables.TeacherAttendance;
import com.belbevo.plicker.domains.tables.Transport;
import com.belbevo.plicker.domains.tables.User;
import com.belbevo.plicker.gps.FusedLocationProviderNew;
import com.belbevo.plicker.gps.GPSTracker;
import com.belbevo.plicker.plicker.PlickerActivity;
import com.belbevo.plicker.services.AttendanceService;
import com.belbevo.plicker.services.CircularService;
import com.belbevo.plicker.services.ImageGalleryService;
import com.belbevo.plicker.services.TeacherAttendanceService;
import com.belbevo.plicker.services.VehicleTrackingService;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.BadgeCounterAsync;
import com.belbevo.plicker.utils.CustomSpinnerAdapter;
import com.belbevo.plicker.utils.Listeners;
import com.belbevo.plicker.utils.LogUtils;
import com.belbevo.plicker.utils.PreferenceService;
import com.belbevo.plicker.utils.ServerData;
import com.belbevo.plicker.utils.calender.MyCalendar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen for every user type. The grid list is chosen from UserType and then pruned and
 * updated in place as local database results arrive through onDataLoaded; onSuccess only
 * redraws. The host context is used as an Activity throughout. The swipe refresh casts it to
 * BaseNavigationActivity, or to BaseNavigationTransportActivity for transport in-charge users and
 * when no user type is stored.
 */
public class DashboardFragment extends BaseFragment implements DatabaseOperations.LocalDatabase, Listeners.CommonListener {

    /**
     * Tag for the tile list dump that setupDashboardGrid writes to the debug log.
     */
    private static final String LOG_TAG = DashboardFragment.class.getSimpleName();

    /**
     * For plicker lib
     */
    public static boolean isUserFetchPending = false;
    /**
     * Static, so the tap count outlives a single fragment instance until onCreate puts it back to
     * 1. Only the profile picture tap handler reads and advances it.
     */
    public static int clickCount = 1;

    /**
     * Static and only cleared in this class. onResume compares it with the simple names of the
     * inbox, circular and news screens, acts on a match, and then empties it so the same return is
     * not handled twice.
     */
    public static String lastOpenedActivity = "";
    /**
     * School links read from the stored domain in onCreate and overwritten when a Domain record
     * reaches onDataLoaded; either may stay null, and the tile handlers check for that.
     */
    private String britannicaUrl, locationUrl;
    /**
     * Destination coordinates for the directions link in openDirections. They stay strings and are
     * joined into the map link unchanged.
     */
    private String destLongitude, destLatitude;
    /**
     * At most one live provider: openDirections stops any earlier one before creating another, and
     * stopLocationUpdates sets this back to null after stopping it.
     */
    private FusedLocationProviderNew locationProvider;

    /**
     * ButterKnife fills these view fields in onCreateView; they are null before that call, so no
     * helper that touches them can run earlier.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Pickup or drop choice for transport users; the checked-change listener in setupListeners
     * turns the checked button's text into pickupDropType.
     */
    @BindView(R.id.rg_radio_destination)
    RadioGroup rg_radioDestination;

    @BindView(R.id.radio_pickup)
    RadioButton radioPickup;

    @BindView(R.id.radio_drop)
    RadioButton radioDrop;

    /**
     * Vehicle spinner, filled by fetchBusRoute from vehicleList, so a selected position is also an
     * index into that list.
     */
    @BindView(R.id.spn_vehicle_name)
    Spinner spn_vehicle_name;

    /**
     * Route spinner, filled the same way from routeList.
     */
    @BindView(R.id.spn_root_no)
    Spinner spn_root_no;

    @BindView(R.id.btn_startTrip)
    Button btn_startTrip;

    /**
     * Profile picture: a tap opens the profile or the scanner flow, and a long press may open
     * speech input, both set in setupUserProfile and setupListeners.
     */
    @BindView(R.id.iv_userImage)
    ImageView iv_userImage;

    @BindView(R.id.tvRouteName)
    TextView tvRouteName;

    @BindView(R.id.tvVehicleName)
    TextView tvVehicleName;

    @BindView(R.id.tv_userName)
    TextView tv_userName;

    /**
     * Notice shown in place of the grid when a student or parent has a pending fee; part of its
     * text becomes a link to online payment in setupFeePendingBlock.
     */
    @BindView(R.id.tv_feePendingBlock)
    TextView tv_feePendingBlock;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    /**
     * Transport picker panel, made visible only for transport_incharge users in
     * setupDashboardGrid.
     */
    @BindView(R.id.rl_container_transport)
    RelativeLayout rl_container_transport;

    /**
     * Tile list. It is created empty in onCreate, replaced in setupDashboardGrid, and then pruned
     * and updated by onDataLoaded and filterDashboardItems. It stays empty for user types that the
     * grid switch does not list.
     */
    private List<DashboardItem> dashboardItems;
    /**
     * Replaced on each fetchBusRoute response; vehicleNames and routeNumbers are built from them
     * in the same order, so positions line up.
     */
    private ArrayList<TranportVehicleRouteData.RouteDetailData> vehicleList, routeList;
    private String vehicleNames[], routeNumbers[];
    private TranportVehicleRouteData.RouteDetailData selectedVehicle, selectedRoute;
    private DashboardAdapter dashboardAdapter;
    private Context context;
    /**
     * Domain parsed from the SelectedDomain preference JSON in onCreate; its school detail
     * supplies the starting links.
     */
    private Domain selectedDomain;
    /**
     * Read from the UserType preference in setupDashboardGrid and again in loadDashboardData. Most
     * branches compare it ignoring case, but the switches in setupDashboardGrid and
     * fetchCircularBadgeCount match exact lowercase values only.
     */
    private String userType;
    /**
     * Social, website and tracker settings from the school detail. packageName and
     * appStoreUrlPrefix are joined to build a store link when the tracker app is not installed.
     */
    private String facebookUrl;
    private String instagramUrl;
    private String packageName;
    private String appStoreUrlPrefix;
    private String twitterUrl;
    private String webUrl;
    private String youtubeUrl;
    /**
     * Last user position accepted in openDirections, kept as strings for the map link.
     */
    private String userLongitude;
    private String userLatitude;

    /**
     * pickupUrl starts as an empty string while dropUrl starts null. launchTrackerApp tests both
     * for null and for empty, and onDataLoaded only overwrites them with non-null Transport
     * values.
     */
    private String pickupUrl = "";
    private String dropUrl;
    /**
     * Makes openDirections handle only the first position its provider reports; it is set back to
     * false each time openDirections starts.
     */
    private boolean locationReceived = false;

    /**
     * Viewer models built from galleryImages; openImageViewer rebuilds them only when the list is
     * null or empty.
     */
    private ArrayList<ViewImagesActivity.ImageViewPagerModel> imageViewerModels;
    private ArrayList<ImageGalleryGridDomain> galleryImages;
    /**
     * Kept as a field; fetchCircularBadgeCount assigns it only for admin, teacher, parent and
     * student users.
     */
    private Call<CircularModel> circularCall;
    /**
     * Ids taken from the User record in onDataLoaded. academicYearId feeds the circular requests
     * and the stored attendance list. classId and sectionId go into the student circular request.
     */
    private String academicYearId;
    private String classId;
    private String sectionId;
    /**
     * Teacher's assigned class. An empty value or "0" counts as unassigned, which blocks the
     * students screen and makes the scanner flow load the user record first.
     */
    private String assignedClassId;

    /**
     * Set from the spinner selections and sent to the bus attendance screen; null until a
     * selection has been reported.
     */
    String vehicleId;
    String routeId;
    /**
     * Inflated root, kept so the radio listener can look up the checked button by its id.
     */
    View rootView;

    /**
     * "1" for pickup, the default, and "2" for drop; sent as pickupDropVal by startBusAttendance.
     */
    String pickupDropType = "1";
    /**
     * Holder for intents started from the fee link and the SMS choices.
     */
    Intent launchIntent;
    /**
     * Raw lists from the group-wise attendance response. The name lists are extracted from them in
     * the same order, so a spinner position is also an index here.
     */
    List<GroupWiseAttendance.GroupWiseData> classData = new ArrayList<>();
    List<GroupWiseAttendance.GroupWiseData> groupData = new ArrayList<>();
    List<GroupWiseAttendance.GroupWiseData> periodData = new ArrayList<>();
    List<GroupWiseAttendance.GroupWiseData>sectionData = new ArrayList<>();
    List<GroupWiseAttendance.GroupWiseData>subjectData = new ArrayList<>();

    /**
     * Start empty and are written by the dialog spinners. They belong to the fragment, not the
     * dialog, so they keep their last values from one dialog to the next until a spinner reports a
     * new selection.
     */
    private String selectedClassId = "";
    private String selectedGroupId = "";
    private String selectedPeriodId = "";
    private String selectedSubjectId = "";
    /**
     * Created fresh in showAttendanceTypeDialog. fetchGroupWiseAttendance and
     * fetchSubjectAttendance add to them, so that dialog must have run before either loader.
     */
    private List<String> classNames;
    private List<String> groupNames;
    private List<String> periodNames;
    private List<String> subjectNames;
    private List<String> sectionNames;
    /**
     * subjectSpinner points at the spinner of the most recently built group-wise dialog, so the
     * subject response can replace its adapter.
     */
    private CustomSpinnerAdapter spinnerAdapter;
    private Spinner subjectSpinner;
    /**
     * Date field of the current group-wise dialog; read at submit and by
     * validateAttendanceSelection.
     */
    private TextView selectedDateView;

    /**
     * No arguments are set; every value the fragment needs comes from preferences and the local
     * database.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    /**
     * Loads the class, group, period and section lists for the attendance filters, appends their
     * names to the lists created in showAttendanceTypeDialog, and then opens the filter dialog for
     * the given type. Without a connection it only shows the no-internet message, and a failed
     * request opens no dialog.
     */
    private void fetchGroupWiseAttendance(final String type) {
        if (AppUtil.isInternetAvailable(context)) {
            showProgress(context, "Getting Data");
            AttendanceService.getInstance().getGroupWiseAttendance().enqueue(new Callback<GroupWiseAttendance>() {
                @Override
                public void onFailure(Call<GroupWiseAttendance> call, Throwable t) {
                    hideProgress();
                    // A failure without a message shows nothing. A message equal to "timeout", in
                    // any case, picks the timeout text; any other message picks the generic error.
                    // The other network callbacks here use the same choice.
                    if (t.getMessage() != null) {
                        showMessage(getString((t.getMessage() != null && t.getMessage().equalsIgnoreCase("timeout")) ? R.string.time_out : R.string.an_error_occurred));
                    }
                }

                @Override
                public void onResponse(Call<GroupWiseAttendance> call, Response<GroupWiseAttendance> response) {
                    hideProgress();
                    // A null body leaves the dialog unopened. A missing list in the body is
                    // skipped, leaving both its data list and its names as they were.
                    if (response != null && response.body() != null) {
                        GroupWiseAttendance groupWiseAttendance = response.body();
                        if(groupWiseAttendance.getClassList() != null) {
                            classData = groupWiseAttendance.getClassList();
                            // Names are appended, not replaced. Positions match classData only
                            // because showAttendanceTypeDialog created this list empty just before
                            // the request.
                            classNames.addAll(extractGroupNames(classData));
                        }
                        if(groupWiseAttendance.getGroupList() != null) {
                            groupData = groupWiseAttendance.getGroupList();
                            groupNames.addAll(extractGroupNames(groupData));
                        }
                        if(groupWiseAttendance.getPeriodList() != null) {
                            periodData = groupWiseAttendance.getPeriodList();
                            periodNames.addAll(extractGroupNames(periodData));
                        }
                        if(groupWiseAttendance.getSectionList() != null) {
                            sectionData = groupWiseAttendance.getSectionList();
                            sectionNames.addAll(extractGroupNames(sectionData));
                        }
                        // Opened only after every list is filled, since the dialog's adapters read
                        // the name lists once when they are built.
                        showGroupWiseAttendanceDialog(type);
                    }
                }
            });
        } else {
            showMessage(getString(R.string.noInternet));
        }
    }

    /**
     * Builds the filter dialog. Section-wise mode lists sections in the first spinner and hides
     * the group row; group-wise mode lists classes and shows it. Choosing a class or section
     * reloads subjects, and submit validates the ids, stores them and opens the teacher attendance
     * screen.
     */
    private void showGroupWiseAttendanceDialog(final String type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_groupwise_attendance);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        // Kept in fields so the subject callback and validateAttendanceSelection can reach this
        // dialog's views.
        selectedDateView = dialog.findViewById(R.id.tv_select_date);
        TextView tvCalender = dialog.findViewById(R.id.tv_calender);
        Spinner classSpinner = dialog.findViewById(R.id.sp_classWithSection);
        Spinner groupSpinner = dialog.findViewById(R.id.sp_group);
        subjectSpinner = dialog.findViewById(R.id.sp_subjectName);
        Spinner periodSpinner = dialog.findViewById(R.id.sp_periodName);
        LinearLayout llGroup = dialog.findViewById(R.id.ll_group);
        TextView tvClassWithSection = dialog.findViewById(R.id.tv_class_with_section);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);

        final CustomSpinnerAdapter classSpinnerAdapter;
        // type is compared with the section-wise label text itself, so callers must pass exactly
        // that resource string.
        if(type.equalsIgnoreCase(getString(R.string.section_wise_att))) {
            classSpinnerAdapter = new CustomSpinnerAdapter((Activity) context, sectionNames);
            llGroup.setVisibility(View.GONE);
            tvClassWithSection.setText(getString(R.string.class_section));
            tvTitle.setText(getString(R.string.section_wise_att));
        } else {
            classSpinnerAdapter = new CustomSpinnerAdapter((Activity) context, classNames);
            llGroup.setVisibility(View.VISIBLE);
            tvClassWithSection.setText(getString(R.string.class_text));
            tvTitle.setText(getString(R.string.group_wise_att));
        }

        CustomSpinnerAdapter groupSpinnerAdapter = new CustomSpinnerAdapter((Activity) context, groupNames);
        CustomSpinnerAdapter periodSpinnerAdapter = new CustomSpinnerAdapter((Activity) context, periodNames);
        classSpinner.setAdapter(classSpinnerAdapter);
        groupSpinner.setAdapter(groupSpinnerAdapter);
        periodSpinner.setAdapter(periodSpinnerAdapter);

        // The position indexes sectionData or classData, matching the adapter chosen above. Each
        // selection sends a single parameter, keyed sectionid or classid, to load that entry's
        // subjects.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = new HashMap<>();
                String idType = "";
                if(type.equalsIgnoreCase(getString(R.string.section_wise_att))) {
                    selectedClassId = sectionData.get(position).getId();
                    idType = "sectionid";
                } else {
                    selectedClassId = classData.get(position).getId();
                    idType = "classid";
                }
                map.put(idType, selectedClassId);
                // Once the spinner is laid out it reports its first entry, so subjects for
                // position 0 load as soon as the dialog appears.
                fetchSubjectAttendance(map);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // groupData and periodData positions match their name lists, which were built from
                // them in order.
                selectedGroupId = groupData.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPeriodId = periodData.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // subjectData is replaced together with the spinner's adapter on each subject
                // response, keeping positions aligned.
                selectedSubjectId = subjectData.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Defaults to today in dd/MM/yyyy; that text is what gets stored at submit.
        selectedDateView.setText(AppUtil.getCurrentDate("dd/MM/yyyy"));
        tvCalender.setTypeface(AppUtil.getDefaultTypeface(context));
        tvCancel.setTypeface(AppUtil.getDefaultTypeface(context));
        tvCancel.setVisibility(View.VISIBLE);

        selectedDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the date text and the calendar icon open the same picker, given
                // selectedDateView as its target.
                new MyCalendar((Activity) context, selectedDateView, true, 1);
            }
        });
        tvCalender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new MyCalendar((Activity) context, selectedDateView, true, 1);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is stored and no screen opens until every required id and the date pass
                // validation; a failed check leaves the dialog open.
                if(validateAttendanceSelection(type)) {
                    // The stored order is fixed: 0 date, 1 academic year, 2 class or section id, 3
                    // group, 4 period, 5 subject. In section-wise mode position 3 holds whatever
                    // selectedGroupId last had, which may be empty.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(selectedDateView.getText().toString());
                    dataList.add(academicYearId);
                    dataList.add(selectedClassId);
                    dataList.add(selectedGroupId);
                    dataList.add(selectedPeriodId);
                    dataList.add(selectedSubjectId);
                    PreferenceService.saveList("dataList", dataList, context);
                    // The mode label is stored under "type" next to the list.
                    if (type.equalsIgnoreCase(getString(R.string.section_wise_att))) {
                        PreferenceService.getInstance().putString("type", getString(R.string.section_wise_att));
                    } else {
                        PreferenceService.getInstance().putString("type", getString(R.string.group_wise_att));
                    }

                    // The screen extra is the literal Attendance here, not a screen value passed
                    // in by a caller.
                    startActivity(new Intent(getActivity(), TeacherAttendanceActivity.class).putExtra(getString(R.string.screen), "Attendance"));
                    dialog.cancel();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Casts its argument without checking and returns the names in list order. Null or empty
     * input, or a first element whose class is not exactly GroupWiseData, gives an empty list.
     * Each call returns a new list, so callers copy from it with addAll.
     */
    public List<String> extractGroupNames(Object object){
        List<GroupWiseAttendance.GroupWiseData> groupData = (List<GroupWiseAttendance.GroupWiseData>) object;
        List<String> names = new ArrayList<>();
        if (groupData != null && groupData.size() > 0) {
            names.clear();
            if(groupData.get(0).getClass() == GroupWiseAttendance.GroupWiseData.class) {
                for(int index = 0 ; index < groupData.size(); index++){
                    names.add(groupData.get(index).getName());
                }
            }
        }
        return names;
    }

    /**
     * Loads subjects for one class or section id and swaps the subject spinner's adapter. It runs
     * from the class spinner listener, so each class change replaces subjectData and subjectNames.
     */
    private void fetchSubjectAttendance(HashMap<String , String> params) {
        if (AppUtil.isInternetAvailable(context)) {
            showProgress(context, "Getting Subject Data");
            AttendanceService.getInstance().getSubjects(params).enqueue(new Callback<GroupWiseAttendance>() {
                @Override
                public void onFailure(Call<GroupWiseAttendance> call, Throwable t) {
                    hideProgress();
                    if (t.getMessage() != null) {
                        showMessage(getString((t.getMessage() != null && t.getMessage().equalsIgnoreCase("timeout")) ? R.string.time_out : R.string.an_error_occurred));
                    }
                }

                @Override
                public void onResponse(Call<GroupWiseAttendance> call, Response<GroupWiseAttendance> response) {
                    hideProgress();
                    if (response != null && response.body() != null) {
                        GroupWiseAttendance groupWiseAttendance = response.body();
                        // Cleared first so names from the previous class do not remain;
                        // subjectData is replaced at the same time, keeping the two aligned. A
                        // null subject list leaves the names empty.
                        subjectNames.clear();
                        subjectData = groupWiseAttendance.getSubjectList();
                        subjectNames.addAll(extractGroupNames(subjectData));
                        spinnerAdapter = new CustomSpinnerAdapter((Activity) context, subjectNames);
                        // The adapter goes on the spinner of the most recently built dialog.
                        subjectSpinner.setAdapter(spinnerAdapter);
                    }
                }
            });
        } else {
            showMessage(getString(R.string.noInternet));
        }
    }

    /**
     * Copies the URL and name of each gallery image into a fresh list for the viewer;
     * galleryImages must be non-null.
     */
    private void buildImageViewerModels() {
        imageViewerModels = new ArrayList<>();
        imageViewerModels.clear();
        for (ImageGalleryGridDomain image : galleryImages) {
            ViewImagesActivity.ImageViewPagerModel tempModel = new ViewImagesActivity.ImageViewPagerModel();
            tempModel.setImageUrl(image.getImageUrl());
            tempModel.setImageName(image.getImageName());
            imageViewerModels.add(tempModel);
        }
    }

    /**
     * Builds models only when none exist, then hands the whole list to the viewer as the
     * IMAGES_TO_SHOW extra.
     */
    private void openImageViewer() {
        if (imageViewerModels == null || imageViewerModels.size() == 0) {
            buildImageViewerModels();
        }
        Intent intent = new Intent(context, ViewImagesActivity.class);
        intent.putExtra("IMAGES_TO_SHOW", this.imageViewerModels);
        startActivity(intent);
    }

    /**
     * Takes one position reading and opens a map link from it to the school's coordinates.
     * Location must be turned on, or the settings prompt shows instead. Any earlier provider is
     * stopped first, so only one delivers positions.
     */
    private void openDirections() {
        if (AppUtil.isLocationEnabled(context)) {
            // Reset before the new provider starts, so its first reading is handled.
            locationReceived = false;
            stopLocationUpdates();
            locationProvider = new FusedLocationProviderNew((Activity) context, new FusedLocationProviderNew.NotifyCallback() {
                @Override
                public void onNotify(Object object) {
                    // Only the first notification counts; later ones are ignored until
                    // openDirections runs again.
                    Location location = (Location) object;
                    if (!locationReceived) {
                        locationReceived = true;
                        final String latitude =
                                String.valueOf(location.getLatitude());
                        final String longitude =
                                String.valueOf(location.getLongitude());

                        // getAccuracy is a radius in meters. A fix coarser than 50 m goes through
                        // a confirm dialog: its positive button stores it as the user position and
                        // opens the map, and Try Again asks for a new fix.
                        if (location.getAccuracy() > 50) {
                            AppUtil.showAlertDialog(context, new Listeners.DialogListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    userLongitude = longitude;
                                    userLatitude = latitude;
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?saddr=" + userLatitude + "," + userLongitude + "&daddr=" + destLatitude + "," + destLongitude)));
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    // Try Again runs the whole flow again with a new provider.
                                    openDirections();
                                }
                            }, getString(R.string.gps_alert_of_50_meter), true, "Continue", "Try Again.");

                        } else {
                            // No need to try again - good accuracy.
                            userLongitude = longitude;
                            userLatitude = latitude;
                        }
                        // Updates stop in both cases; after a coarse reading the dialog buttons
                        // take over.
                        stopLocationUpdates();
                        // Example: an accuracy of 30 opens the map straight away here; an accuracy
                        // of 120 returns and waits for Continue or Try Again.
                        if (location.getAccuracy() > 50) {
                            return;
                        }
                        // Source is the accepted user position and destination the school
                        // coordinates, both as plain decimal strings.
                        String url = "http://maps.google.com/?saddr=" + userLatitude + "," + userLongitude + "&daddr="+ destLatitude +"," + destLongitude;
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);

                    }
                }
            });

        } else {
            GPSTracker.showSettingsAlert(context);
        }
    }

    /**
     * Stops and drops the provider, and does nothing when none is active.
     */
    private void stopLocationUpdates() {
        if (locationProvider != null) {
            locationProvider.stopUpdates();
            locationProvider = null;
        }
    }

    /**
     * On API level M and later the tracker opens only when AppUtil.checkPermissions returns true;
     * below M it opens without that check. A false result ends here, so the tile must be tapped
     * again once permission is granted.
     */
    @RequiresApi
    private void requestLocationAndLaunchTracker() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtil.checkPermissions(context)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchTrackerApp();
        }
    }

    /**
     * Chooses the tracking target in a fixed order: an external tracker app if the school names a
     * package, the admin tracking screen for admins, a pickup-or-drop chooser when both links
     * exist, then the single drop or pickup link, and otherwise a server lookup. Example: with
     * pickupUrl empty and dropUrl set, the drop link opens directly.
     */
    private void launchTrackerApp() {
        if (packageName != null && !packageName.isEmpty()) {
            // Launch the tracker app, or open its store page when it is not installed.
            Intent intent = context
                    .getPackageManager()
                    .getLaunchIntentForPackage(packageName);

            if (intent == null) {
                // Store link is appStoreUrlPrefix followed by the package name.
                Uri uri = Uri.parse(appStoreUrlPrefix + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return;
            }
            startActivity(intent);
        } else if (userType.equalsIgnoreCase("admin")){
            Intent intent = new Intent(getActivity(), VehicleTrackingAdminActivity.class);
            startActivity(intent);
        } else  if (pickupUrl != null && dropUrl != null && !dropUrl.isEmpty() && !pickupUrl.isEmpty()) {
            showTransportUrlDialog();
        } else if (dropUrl != null && !dropUrl.isEmpty()) {
            // Server code 10 opens the link in an outside viewer through openUrl; every other code
            // uses the in-app tracking screen.
            if (ServerData.getServerCode() != 10) {
                openVehicleTrackingUrl(dropUrl);
            } else {
                openUrl(dropUrl);
            }
        } else if (pickupUrl != null && !pickupUrl.isEmpty()) {
            if (ServerData.getServerCode() != 10) {
                openVehicleTrackingUrl(pickupUrl);
            } else {
                openUrl(pickupUrl);
            }
        } else {
            fetchVehicleTrackingData();
        }
    }

    /**
     * Asks the server for vehicle positions, keyed by student profile id for students and parents
     * or by employee id for teachers, and opens the tracking screen with the points. Other user
     * types get no request. Without a connection nothing happens.
     */
    private void fetchVehicleTrackingData() {
        if (AppUtil.isInternetAvailable(context)) {
            // Both ids are read up front; only the one matching the user type is sent.
            int studentProfileId = PreferenceService.getInstance().getInt("StudentProfileId");
            int employeeId = PreferenceService.getInstance().getInt("EmployeeId");

            Call<VehicleTracking> call = null;
            Map<String, Object> params = new HashMap<>();

            showLoader(context);

            if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
                params.put("studentprofileid", studentProfileId);
                call = VehicleTrackingService.getInstance().getStudentVehicleLocation(params);

            } else if (userType.equalsIgnoreCase("teacher")) {
                params.put("employeeid", employeeId);
                call = VehicleTrackingService.getInstance().getEmployeeVehicleLocation(params);
            }


            if (call != null) {
                call.enqueue(new Callback<VehicleTracking>() {
                    @Override
                    public void onFailure(Call<VehicleTracking> call, Throwable t) {

                        hideProgress();
                        showMessage(getString((t.getMessage() != null && t.getMessage().equalsIgnoreCase("timeout")) ? R.string.time_out : R.string.an_error_occurred));
                    }

                    @Override
                    public void onResponse(Call<VehicleTracking> call, Response<VehicleTracking> response) {

                        hideProgress();
                        if (response != null && response.body() != null) {

                            VehicleTracking vehicleTrackingResponse = response.body();
                            ArrayList<VehicleTracking.VehicleTrackingData> trackingData = new ArrayList<>();
                            // The same user type test picks which list of the response to read.
                            if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
                                trackingData.addAll(vehicleTrackingResponse.getStudentData());
                            } else if (userType.equalsIgnoreCase("teacher")) {
                                trackingData.addAll(vehicleTrackingResponse.getEmployeeData());
                            }

                            // An empty list shows the no-data message instead of opening the
                            // screen.
                            if (trackingData.size() > 0) {

                                Intent intent = new Intent(context, VehicleTrackingActivity.class);
                                intent.putParcelableArrayListExtra("LAT_LONG_DATA", trackingData);
                                // ACTION_TYPE differs from the VEHICLE_ROUTE_BY_URL value that
                                // openVehicleTrackingUrl sends, so the screen gets points here and
                                // a link there.
                                intent.putExtra("ACTION_TYPE", "VEHICLE_ROUTE_BY_LAT_LANG");
                                startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);

                            } else {
                                showMessage(getString(R.string.no_data_available));
                            }
                        }
                    }
                });
            } else {
                showMessage(getString(R.string.noInternet));
            }

        }
    }

    /**
     * Offers class-wise or per-person timetables. Admins go to the admin timetable screen with
     * CLASS_WISE_TIME_TABLE or TEACHER_WISE_TIME_TABLE; others go to the teacher timetable screen
     * with CLASS_WISE_TIME_TABLE or MY_CLASS_TIME_TABLE. It is not cancelable, so only Cancel or a
     * choice closes it.
     */
    private void showTimetableTypeDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View layout = inflater.inflate(R.layout.dialog_timetabletype_chooser, null);
        dialog.setContentView(layout);
        TextView tvClassWise = dialog.findViewById(R.id.tvClassWise);
        TextView tvMyClass = dialog.findViewById(R.id.tvMyClass);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvCancel.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.select_an_option);

        tvCancel.setTypeface(AppUtil.getDefaultTypeface(context));
        tvClassWise.setTypeface(AppUtil.getRegularTypeface(context));
        tvMyClass.setTypeface(AppUtil.getRegularTypeface(context));
        tvTitle.setTypeface(AppUtil.getHeaderTypeface(context));

        tvClassWise.setText(getString(R.string.class_wise_time_table));
        // Same view, different label: admins see the teacher-wise text, everyone else the my-class
        // text.
        tvMyClass.setText(getString(userType.equalsIgnoreCase("admin") ? R.string.teacher_wise_time_table : R.string.my_class_time_table));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvMyClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getActivity(), AdminTimeTableActivity.class).putExtra("TYPE", "TEACHER_WISE_TIME_TABLE"));
                } else {
                    startActivity(new Intent(getActivity(), TeacherTimeTableActivity.class).putExtra("TYPE", "MY_CLASS_TIME_TABLE"));
                }
                dialog.dismiss();
            }
        });
        tvClassWise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getActivity(), AdminTimeTableActivity.class).putExtra("TYPE", "CLASS_WISE_TIME_TABLE"));
                } else {
                    startActivity(new Intent(getActivity(), TeacherTimeTableActivity.class).putExtra("TYPE", "CLASS_WISE_TIME_TABLE"));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Four choices open the news and circular editor with TYPE NEWS or CIRCULARS, or the image and
     * achievement editor with ACHIEVEMENT or IMAGE_UPLOAD; each dismisses the dialog after
     * starting its screen. Not cancelable, like the timetable chooser.
     */
    private void showManageWebsiteDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // Full-width, wrap-content params are passed with the content view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View layout = inflater.inflate(R.layout.dialog_manage_website_chooser, null);
        dialog.setContentView(layout, layoutParams);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvImage = dialog.findViewById(R.id.tvImage);
        TextView tvAchievement = dialog.findViewById(R.id.tvAchievement);
        TextView tvNews = dialog.findViewById(R.id.tvNews);
        TextView tvCircular = dialog.findViewById(R.id.tvCircular);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        tvCancel.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.select_an_option);
        tvCancel.setTypeface(AppUtil.getDefaultTypeface(context));
        tvImage.setTypeface(AppUtil.getRegularTypeface(context));
        tvAchievement.setTypeface(AppUtil.getRegularTypeface(context));
        tvNews.setTypeface(AppUtil.getRegularTypeface(context));
        tvCircular.setTypeface(AppUtil.getRegularTypeface(context));
        tvTitle.setTypeface(AppUtil.getHeaderTypeface(context));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SchoolAddNewsCircularActivity.class).putExtra("TYPE", "NEWS"));
                dialog.dismiss();
            }
        });

        tvCircular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SchoolAddNewsCircularActivity.class).putExtra("TYPE", "CIRCULARS"));
                dialog.dismiss();
            }
        });

        tvAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SchoolImageAndAchievementActivity.class).putExtra("TYPE", "ACHIEVEMENT"));
                dialog.dismiss();
            }
        });
        tvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SchoolImageAndAchievementActivity.class).putExtra("TYPE", "IMAGE_UPLOAD"));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lets the user pick the pickup or drop link when both exist, routed by server code exactly as
     * in launchTrackerApp. The dialog is cancelable, and cancelling opens nothing.
     */
    private void showTransportUrlDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_select_url);

        /// layout reference
        TextView tvSelectType = dialog.findViewById(R.id.tvSelectType);
        TextView tvPickUpUrl = dialog.findViewById(R.id.tvPickUpUrl);
        TextView tvDropUrl = dialog.findViewById(R.id.tvDropUrl);

        /// typefaces
        tvSelectType.setTypeface(AppUtil.getHeaderTypeface(context));
        tvPickUpUrl.setTypeface(AppUtil.getRegularTypeface(context));
        tvDropUrl.setTypeface(AppUtil.getRegularTypeface(context));

        /// Listeners
        tvPickUpUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi
            public void onClick(View v) {
                dialog.dismiss();
                if (ServerData.getServerCode() != 10) {
                    openVehicleTrackingUrl(pickupUrl);
                } else {
                    openUrl(pickupUrl);
                }
            }
        });
        tvDropUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi
            public void onClick(View v) {
                dialog.dismiss();
                if (ServerData.getServerCode() != 10) {
                    openVehicleTrackingUrl(dropUrl);
                } else {
                    openUrl(dropUrl);
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes tiles that are enabled only for certain schools. Under server code 1 the test uses
     * the school code the user entered; under other server codes it uses the server code itself,
     * and there the manage-website and consent-form tiles are always removed. Removal goes through
     * the iterator so the list can change while it is walked, and the adapter redraws afterwards.
     */
    private void filterDashboardItems() {
        String enteredSchoolCode = PreferenceService.getInstance().getString("EnteredSchoolCode");

        Iterator<DashboardItem> items = dashboardItems.iterator();
        while (items.hasNext()) {
            DashboardItem item = items.next();
            // With no context the resource ids cannot be resolved, so no tile is removed on that
            // pass.
            if (item != null && context != null) {
                boolean removePredicate = false;
                // In this branch a null entered school code keeps every tile, because the whole
                // test is joined to the null check with &&.
                if (ServerData.getServerCode() == 1) {
                    removePredicate = enteredSchoolCode != null && (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_admin_manage_website)) &&
                            !enteredSchoolCode.equalsIgnoreCase("15001") && enteredSchoolCode.equalsIgnoreCase("v2") && enteredSchoolCode.equalsIgnoreCase("V2") ||
                            item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_imprest_account)) && !enteredSchoolCode.equalsIgnoreCase("vchf") && !enteredSchoolCode.equalsIgnoreCase("tvis") ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_britannica)) && !enteredSchoolCode.equalsIgnoreCase("wbs")) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_toddel)) && !enteredSchoolCode.equalsIgnoreCase("genesis")) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_ib)) && !enteredSchoolCode.equalsIgnoreCase("genesis")) ||
                            ((item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_consent_form)) && !enteredSchoolCode.equalsIgnoreCase("15001"))) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_consent_form)) && !enteredSchoolCode.equalsIgnoreCase("15001")));
                } else {
                    // Example: with server code 165 the toddel and ib tiles stay and the
                    // britannica tile goes; with 162 it is the other way round. The imprest tile
                    // stays only for codes 67 and 92.
                    removePredicate = item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_admin_manage_website)) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_imprest_account)) && (ServerData.getServerCode() != 67 && ServerData.getServerCode() != 92)) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_britannica)) && ServerData.getServerCode() != 162) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_britannica)) && ServerData.getServerCode() != 162) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_toddel)) && ServerData.getServerCode() != 165) ||
                            (item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_ib)) && ServerData.getServerCode() != 165) ||
                            item.getAppId().equalsIgnoreCase(context.getString(R.string.app_id_consent_form));
                }

                if (removePredicate) {
                    items.remove();
                }
            }
        }

        // Null until setupDashboardGrid has run, as when loadDashboardData filters before any
        // redraw is possible.
        if (dashboardAdapter != null) {
            dashboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests circulars for the academic year for staff, or for class, section and year for
     * students and parents, and hands the list to BadgeCounterAsync. Offline, nothing is sent.
     * Failures are dropped without a message.
     */
    private void fetchCircularBadgeCount() {
        if (isConnected(context)) {
            Map<String, Object> params = new HashMap<>();
            // Exact lowercase match; alumni, transport users or a differently cased type build no
            // request here.
            switch (userType) {
                case "admin" : {
                    params.put("academicyearid", academicYearId);
                    circularCall = CircularService.getInstance().getStaffCirculars(params);
                    break;
                }

                case "teacher" : {
                    params.put("academicyearid", academicYearId);
                    circularCall = CircularService.getInstance().getStaffCirculars(params);
                    break;
                }

                case "parent" : {
                    params.put("classid", classId);
                    params.put("academciyearid", academicYearId);
                    params.put("sectionid", sectionId);
                    circularCall = CircularService.getInstance().getStudentCirculars(params);
                    break;
                }

                case "student" : {
                    params.put("classid", classId);
                    params.put("academciyearid", academicYearId);
                    params.put("sectionid", sectionId);
                    circularCall = CircularService.getInstance().getStudentCirculars(params);
                    break;
                }
            }

            if (circularCall != null) {
                circularCall.enqueue(new Callback<CircularModel>() {
                    @Override
                    public void onFailure(Call<CircularModel> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<CircularModel> call, Response<CircularModel> response) {

                        // Skips the count once the fragment is detached, since the counter needs
                        // the context and this fragment as listener.
                        if (isAdded()) {
                            if (response != null && response.body() != null) {
                                CircularModel circularModelResponse = response.body();
                                assert circularModelResponse != null;
                                List<CircularModel.Circular> circulars = circularModelResponse.getCirculars();
                                // The counter is handed this fragment as its listener. It gets
                                // kind 0 here and kind 2 for messages in onDataLoaded.
                                new BadgeCounterAsync(context, 0, DashboardFragment.this)
                                        .execute(circulars);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * For students and parents the pending-fee flag swaps the grid for the notice; other user
     * types keep the layout's visibility. The notice text is then rebuilt with a clickable range
     * that opens online fee payment.
     */
    private void setupFeePendingBlock() {
        assert userType != null;
        if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
            String pendingFeeValue = PreferenceService.getInstance().getString("pendingFee");
            // Only the text true, in any case, counts as pending; null or anything else shows the
            // grid.
            if (pendingFeeValue != null && pendingFeeValue.equalsIgnoreCase("true")) {
                recyclerView.setVisibility(View.GONE);
                tv_feePendingBlock.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tv_feePendingBlock.setVisibility(View.GONE);
            }
        }

        // Built from the plain text, so earlier spans are dropped and a repeat from refreshAll
        // does not stack links.
        SpannableStringBuilder spannable = new SpannableStringBuilder(tv_feePendingBlock.getText().toString());
        // Offsets are fixed: characters 127 through 136 (end exclusive at 137) become the link, so
        // the notice must be at least 137 characters long or setSpan throws.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                launchIntent = new Intent(context, OnlineFeePaymentActivity.class);
                startActivity(launchIntent);
            }
        }, 127, 137, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_feePendingBlock.setText(spannable);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan.
        tv_feePendingBlock.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads the vehicles and routes for the employee and fills the two spinners with names in list
     * order. loadDashboardData calls it for transport_incharge users; the spinner listeners from
     * setupListeners then index vehicleList and routeList by the same positions.
     */
    private void fetchBusRoute() {
        if (AppUtil.isInternetAvailable(context)) {
            int employeeId = PreferenceService.getInstance().getInt("EmployeeId");

            showProgress(context, "Getting your bus route");

            VehicleTrackingService.getInstance().getVehicleRoutes(employeeId).enqueue(new Callback<TranportVehicleRouteData>() {
                @Override
                public void onFailure(Call<TranportVehicleRouteData> call, Throwable t) {
                    hideProgress();
                    if (t.getMessage() != null) {
                        showMessage(getString((t.getMessage() != null && t.getMessage().equalsIgnoreCase("timeout")) ? R.string.time_out : R.string.an_error_occurred));
                    }
                }

                @Override
                public void onResponse(Call<TranportVehicleRouteData> call, Response<TranportVehicleRouteData> response) {
                    hideProgress();
                    if (response != null && response.body() != null) {

                        TranportVehicleRouteData transportVehicleResponseBody = response.body();

                        vehicleList = transportVehicleResponseBody.getVehicleList();
                        routeList = transportVehicleResponseBody.getRouteList();

                        // A null list leaves its spinner with the adapter it had before.
                        if (vehicleList != null) {
                            vehicleNames = new String[vehicleList.size()];
                            for (int i = 0; i < vehicleList.size(); i++) {
                                vehicleNames[i] = vehicleList.get(i).getVehicleName();
                            }
                            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), vehicleNames);
                            spn_vehicle_name.setAdapter(adapter);
                        }

                        if (routeList != null) {
                            routeNumbers = new String[routeList.size()];
                            for (int i = 0; i < routeList.size(); i++) {
                                routeNumbers[i] = routeList.get(i).getRouteNumber();
                            }
                            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), routeNumbers);
                            spn_root_no.setAdapter(adapter);
                        }
                    }
                }
            });
        } else {
            showMessage(getString(R.string.noInternet));
        }
    }

    /**
     * Shows the stored name and picture and wires the picture tap. For teachers and transport
     * users the stored image is JSON and its servingUrl is used. A bare key gets the /file?key=
     * prefix and is made absolute by AppUtil.getFullUrl, and with no image the placeholder
     * drawable itself is loaded.
     */
    private void setupUserProfile() {
        String mName = PreferenceService.getInstance().getString("Name");
        String profileImage = PreferenceService.getInstance().getString("profile_image");

        if (mName == null) {
            // A null name becomes empty so capitalizeWords always gets a string.
            mName = "";
        }
        tv_userName.setText(AppUtil.capitalizeWords(mName));
        if (userType.equalsIgnoreCase("teacher") || userType.equalsIgnoreCase("transport_incharge")) {
            try {
                if (profileImage != null && profileImage.length() > 0) {
                    JSONObject jsonObject = new JSONObject(profileImage);
                    profileImage = jsonObject.optString("servingUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestBuilder<Drawable> glide;

        // Placeholder differs under server code 158; it is used only in the no-image branch, while
        // the image branch always uses blank_user.
        int placeholderDrawableId = ServerData.getServerCode() == 158 ?
                R.drawable.desktop_icon : R.drawable.blank_user;

        if (profileImage != null && profileImage.length() > 0) {
            iv_userImage.setVisibility(View.VISIBLE);

            // Example: key abc becomes /file?key=abc and then goes through getFullUrl; values
            // starting with http or already holding /file?key= pass unchanged.
            if ((!profileImage.contains("/file?key=") && !profileImage.startsWith("http"))) {
                profileImage = "/file?key=" + profileImage;
                profileImage = AppUtil.getFullUrl(profileImage);
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.blank_user, null));
            glide = Glide
                    .with(context)
                    .setDefaultRequestOptions(options)
                    .load(profileImage);
        } else {
            // Of the two diskCacheStrategy calls, the later one, ALL, is the setting in effect.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(placeholderDrawableId)
                    .error(placeholderDrawableId)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);

            // Glide.with(this) ties this load to the fragment's lifecycle, while the image branch
            // is tied to the context.
            glide = Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .load(ResourcesCompat.getDrawable(getResources(), placeholderDrawableId, null));
        }

        glide.into(iv_userImage);

        // Students and parents open their profile; teachers need camera permission and then reach
        // the scanner after several taps. Other user types get no action on tap.
        iv_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
                    startActivity(new Intent(getActivity(), ProfileActivity.class));
                }  else if (userType.equalsIgnoreCase("teacher")) {
                    // A denied camera permission only triggers the request, and that tap is not
                    // counted.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CAMERA},
                                123);
                    } else {

                        /// launch plicker on every third tap
                        if (clickCount >= 3) {
                            clickCount = 0;
                            // A cached assigned class that is neither empty nor "0" launches at
                            // once; otherwise the user record is loaded and onDataLoaded continues
                            // the launch.
                            if (assignedClassId != null && assignedClassId.length() > 0 && !assignedClassId.equalsIgnoreCase("0")) {
                                ///use cached data
                                isUserFetchPending = false;
                                launchPlicker(assignedClassId);
                            } else {
                                /// fetch user
                                isUserFetchPending = true;
                                // The flag is already true when this load starts, so it reads true
                                // when the user record reaches onDataLoaded.
                                DatabaseOperations.performOperation(DashboardFragment.this, R.string.getUser, "");
                            }
                        } else {
                            clickCount += 1;
                        }
                    }
                }

            }
        });
    }

    /**
     * Applies the header face to the transport controls and name, and the regular face to the fee
     * notice. It needs bound views, so it runs after ButterKnife.bind.
     */
    private void applyTypefaces() {
        Typeface robotoThin = AppUtil.getHeaderTypeface(context);
        Typeface robotoThinItalic = AppUtil.getRegularTypeface(context);

        tvVehicleName.setTypeface(robotoThin);
        tvRouteName.setTypeface(robotoThin);
        radioPickup.setTypeface(robotoThin);
        radioDrop.setTypeface(robotoThin);
        btn_startTrip.setTypeface(robotoThin);
        tv_userName.setTypeface(robotoThin);
        tv_feePendingBlock.setTypeface(robotoThinItalic);
    }

    /**
     * Non-transport users get the picture long press; transport in-charge users, or a missing
     * type, get the spinner and radio listeners instead.
     */
    private void setupListeners() {
        if (userType != null && !userType.equalsIgnoreCase("transport_incharge")) {
            swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ((BaseNavigationActivity) context).handleAction("", "REFRESH");
                    // The refresh indicator is turned off as soon as handleAction returns.
                    swipe_refresh.setRefreshing(false);
                }
            });
            iv_userImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String schoolCode = PreferenceService.getInstance().getString("SchoolCodeOrGroupId");
                    if (userType.equalsIgnoreCase("teacher")) {
                        // Speech input opens only for teachers under server code 1 with school
                        // code 15001 and audio permission granted. Other teachers get nothing, and
                        // non-teachers get the not-eligible toast.
                        if (ServerData.getServerCode() == 1 && schoolCode != null && schoolCode.equalsIgnoreCase("15001") && AppUtil.checkAudioPermission(context)) {
                            Intent intent = new Intent(context, SpeechToTextActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, "You are not eligible for this feature.", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ((BaseNavigationTransportActivity) context).handleAction("", "REFRESH");
                    swipe_refresh.setRefreshing(false);
                }
            });

            spn_vehicle_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions come from the spinner filled by fetchBusRoute, so they index
                    // vehicleList directly.
                    selectedVehicle = vehicleList.get(position);
                    vehicleId = selectedVehicle.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spn_root_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Same alignment for routeList and the route spinner.
                    selectedRoute = routeList.get(position);
                    routeId = selectedRoute.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            rg_radioDestination.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Looks up the checked button in rootView; a cleared group reports -1
                            // and leaves pickupDropType unchanged.
                            RadioButton radioSelected = rootView.findViewById(checkedId);
                            if (radioSelected != null && checkedId > -1) {
                                // Matching is on the button text, so the labels must read exactly
                                // Pickup and Drop.
                                if (radioSelected.getText().equals("Pickup")) {
                                    pickupDropType = "1";
                                }
                                if (radioSelected.getText().equals("Drop")) {
                                    pickupDropType = "2";
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Reads UserType and picks the tile list, with parents sharing the student list. Transport
     * in-charge users get the transport panel and an invisible grid. The grid uses three columns
     * and view type 0, the same as setViewMode(0).
     */
    private void setupDashboardGrid() {
        userType = PreferenceService.getInstance().getString("UserType");
        // A String switch needs UserType to be stored; unmatched values keep the empty list from
        // onCreate.
        switch (userType) {
            case "admin": {
                dashboardItems = AppUtil.getAdminDashboardItems(context);
                break;
            }
            case "teacher": {
                dashboardItems = AppUtil.getTeacherDashboardItems(context);
                break;
            }
            case "student": {
                dashboardItems = AppUtil.getStudentDashboardItems(context);
                break;
            }
            case "parent": {
                dashboardItems = AppUtil.getStudentDashboardItems(context);
                break;
            }
            case "alumni": {
                dashboardItems = AppUtil.getAlumniDashboardItems(context);
                break;
            }
            case "transport_incharge": {
                rl_container_transport.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the grid's space in the layout, unlike GONE.
                recyclerView.setVisibility(View.INVISIBLE);
                break;
            }
        }

        LogUtils.debug(LOG_TAG, "}} Dashboard Array: " + new Gson().toJson(dashboardItems));

        // Last parameter is the spanCount, specifying the number of columns you want in your grid
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        dashboardAdapter = new DashboardAdapter(DashboardFragment.this, dashboardItems, context);
        dashboardAdapter.setViewType(0);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(dashboardAdapter);
    }

    /**
     * Loads the alumni images for the stored ALUMNI_PROFILEID and opens the viewer when there are
     * any; an empty set shows the no-data text instead.
     */
    private void fetchAlumniGallery() {
        String alumniProfileId = PreferenceService.getInstance().getString("ALUMNI_PROFILEID");
        if (AppUtil.isInternetAvailable(context)) {
            showProgress(context, "Getting Data");
            ImageGalleryService.getInstance().getAlumniImages(alumniProfileId).enqueue(new Callback<ImageGalleryGroup.ImageGalleryGroupData>() {
                @Override
                public void onFailure(Call<ImageGalleryGroup.ImageGalleryGroupData> call, Throwable t) {
                    hideProgress();
                    if (t.getMessage() != null) {
                        showMessage(getString((t.getMessage() != null && t.getMessage().equalsIgnoreCase("timeout")) ? R.string.time_out : R.string.an_error_occurred));
                    }
                }

                @Override
                public void onResponse(Call<ImageGalleryGroup.ImageGalleryGroupData> call, Response<ImageGalleryGroup.ImageGalleryGroupData> response) {
                    hideProgress();
                    if (response != null && response.body() != null) {
                        galleryImages = new ArrayList<>();
                        ImageGalleryGroup.ImageGalleryGroupData alumniGalleryResponse = response.body();
                        // The empty list made just above is replaced at once by the response list.
                        galleryImages = alumniGalleryResponse.getImages();
                        if (galleryImages.size() > 0) {
                            // Models are rebuilt here first, so openImageViewer sees a non-empty
                            // list, skips its own build, and a second load shows the new images.
                            buildImageViewerModels();
                            openImageViewer();
                        } else {
                            showMessage(getString(R.string.datanotavail));
                        }
                    }
                }
            });
        } else {
            showMessage(getString(R.string.noInternet));
        }
    }

    /**
     * One two-button dialog serves three modes. In att mode, class-wise goes straight to the
     * teacher attendance screen, and subject/period reopens this dialog in sub_att mode. In
     * sub_att mode both buttons load group-wise data for group or section mode. Any other type
     * shows student or staff SMS choices with the layout's own button labels.
     */
    private void showAttendanceTypeDialog(final String type, final String screen) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout_send_sms);
        Button btn_stuSms = dialog.findViewById(R.id.btn_stuSms);
        Button btn_staffSms = dialog.findViewById(R.id.btn_staffSms);
        TextView tvBack = dialog.findViewById(R.id.tvBack);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);

        tvCancel.setTypeface(AppUtil.getDefaultTypeface(context));

        // Fresh name lists for each dialog, so the group-wise loader appends to empty lists and
        // positions stay aligned with the data.
        classNames = new ArrayList<>();
        groupNames = new ArrayList<>();
        periodNames = new ArrayList<>();
        subjectNames = new ArrayList<>();
        sectionNames = new ArrayList<>();

        if(type.equalsIgnoreCase("att")) {
            tvTitle.setText(R.string.attendance);
            btn_staffSms.setText(getString(R.string.subject_period_wise_att));
            btn_stuSms.setText(getString(R.string.class_wise_att));
        } else if(type.equalsIgnoreCase("sub_att")) {
            tvTitle.setText(R.string.attendance);
            btn_staffSms.setText(getString(R.string.section_wise_att));
            btn_stuSms.setText(getString(R.string.group_wise_att));
        } else {
            tvTitle.setText(R.string.send_sms);
        }
        tvBack.setVisibility(View.INVISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btn_stuSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equalsIgnoreCase("att")) {
                    startActivity(new Intent(getActivity(), TeacherAttendanceActivity.class).putExtra(getString(R.string.screen), screen));
                    // The class-wise mode label is stored under "type", as the group-wise submit
                    // does for its own modes.
                    PreferenceService.getInstance().putString("type", getString(R.string.class_wise_att));
                } else if(type.equalsIgnoreCase("sub_att")) {
                    fetchGroupWiseAttendance(getString(R.string.group_wise_att));
                } else {
                    launchIntent = new Intent(getActivity(), SendSmsActivity.class);
                    launchIntent.putExtra("CHECK_VALUE", "STUDENT_SMS");
                    startActivity(launchIntent);
                }
                // Each choice closes this dialog; in att mode the nested sub_att dialog is opened
                // first and stays on screen.
                dialog.cancel();
            }
        });

        btn_staffSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equalsIgnoreCase("att")) {
                    showAttendanceTypeDialog("sub_att", screen);
                } else if(type.equalsIgnoreCase("sub_att")) {
                    fetchGroupWiseAttendance(getString(R.string.section_wise_att));
                } else {
                    launchIntent = new Intent(getActivity(), SendSmsActivity.class);
                    launchIntent.putExtra("CHECK_VALUE", "STAFF_SMS");
                    startActivity(launchIntent);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW; used for tracking links under server
     * code 10.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Opens the in-app tracking screen on a link with VEHICLE_ROUTE_BY_URL and the same slide-in
     * animation as the position-based path.
     */
    @RequiresApi
    private void openVehicleTrackingUrl(String url) {
        Intent intent = new Intent(context, VehicleTrackingActivity.class);
        intent.putExtra("URL_TO_USE", url);
        intent.putExtra("ACTION_TYPE", "VEHICLE_ROUTE_BY_URL");
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
    }

    /**
     * Keeps the host context for the fragment's life; helpers here read it from this field instead
     * of calling getContext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Order matters: setupDashboardGrid sets userType and the adapter before setupUserProfile and
     * loadDashboardData read them, and setupFeePendingBlock runs last on the bound notice view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated through the inflater's own context, so any theme it carries applies.
        rootView = LayoutInflater.from(inflater.getContext()).inflate(R.layout.fragment_dashboard, container, false);

        ButterKnife.bind(this, rootView);

        setupDashboardGrid();

        setupUserProfile();

        loadDashboardData();

        setupListeners();

        applyTypefaces();

        setupFeePendingBlock();

        return rootView;
    }

    /**
     * Maps a tile's app id to a case code, then the code to an action. Unknown ids leave the code
     * at -1, no action matches, and the method returns. Cases that build an Intent and break get
     * the screen extra at the end; cases that return start their own screen, dialog or link
     * without it. Example: teacher_library gives 7 and opens the library screen with screen
     * attached.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi
    public void openDashboardItem(String appId, String screen) {
        // Does nothing once detached, since each path needs the activity.
        if (getActivity() == null) {
            return;
        }

        // This string switch is exact and case-sensitive, unlike the user type checks elsewhere.
        int caseCode = -1;
        switch (appId) {
            case "circulars":
                caseCode = 0;
                break;
            case "teacher_circulars":
                caseCode = 1;
                break;
            case "admin_circular":
                caseCode = 2;
                break;
            case "attendance":
                caseCode = 3;
                break;
            case "teacherself_attendance":
                caseCode = 4;
                break;
            case "adminself_attendance":
                caseCode = 5;
                break;
            case "library":
                caseCode = 6;
                break;
            case "teacher_library":
                caseCode = 7;
                break;
            case "admin_libary":
                caseCode = 8;
                break;
            case "teachr_profile":
                caseCode = 9;
                break;
            case "my_profile":
                caseCode = 10;
                break;
            case "image_gallary":
                caseCode = 11;
                break;
            case "teacher_image_gallary":
                caseCode = 12;
                break;
            case "admin_image_gallary":
                caseCode = 13;
                break;
            case "attender":
                caseCode = 14;
                break;
            case "fee":
                caseCode = 15;
                break;
            case "admin_fee":
                caseCode = 16;
                break;
            case "remarks":
                caseCode = 17;
                break;
            case "teacher_remarks":
                caseCode = 18;
                break;
            case "admin_remarks":
                caseCode = 19;
                break;
            case "homework":
                caseCode = 20;
                break;
            case "teacher_homework":
                caseCode = 21;
                break;
            case "admin_homeworks":
                caseCode = 22;
                break;
            case "admin_communication":
                caseCode = 23;
                break;
            case "teacher_communicate":
                caseCode = 24;
                break;
            case "communication":
                caseCode = 25;
                break;
            case "transport":
                caseCode = 26;
                break;
            case "teacher_transport":
                caseCode = 27;
                break;
            case "tch_mystudent":
                caseCode = 28;
                break;
            case "event_calender":
                caseCode = 29;
                break;
            case "teacher_calendar":
                caseCode = 30;
                break;
            case "admin_calendar":
                caseCode = 31;
                break;
            case "syllabus":
                caseCode = 32;
                break;
            case "teacher_syllabus":
                caseCode = 33;
                break;
            case "downloads":
                // downloads and teacher_downloads take 35 and 34; both reach the downloads screen.
                caseCode = 35;
                break;
            case "teacher_downloads":
                caseCode = 34;
                break;
            case "student_leaves":
                caseCode = 36;
                break;
            case "teacherself_leaves":
                caseCode = 37;
                break;
            case "school_news":
                caseCode = 38;
                break;
            case "teacher_news":
                caseCode = 39;
                break;
            case "admin_school_news":
                caseCode = 40;
                break;
            case "staff_achievements":
                caseCode = 41;
                break;
            case "achievements":
                caseCode = 42;
                break;
            case "results":
                caseCode = 43;
                break;
            case "twitter":
                caseCode = 44;
                break;
            case "teacher_birthday":
                caseCode = 45;
                break;
            case "admin_birthday":
                caseCode = 46;
                break;
            case "teacher_staff_birthday":
                caseCode = 47;
                break;
            case "admin_staff_birthday":
                caseCode = 48;
                break;
            case "teacher_leaves":
                caseCode = 49;
                break;
            case "leave_records":
                caseCode = 50;
                break;
            case "teacher_meeting_remark":
                caseCode = 51;
                break;
            case "admin_meeting_remark":
                caseCode = 52;
                break;
            case "bustraking1":
                caseCode = 53;
                break;
            case "teacher_bustraking":
                caseCode = 54;
                break;
            case "lattitude_langtitude":
                caseCode = 55;
                break;
            case "facebook":
                caseCode = 56;
                break;
            case "instagram":
                caseCode = 57;
                break;
            case "youtube_url":
                caseCode = 58;
                break;
            case "web":
                caseCode = 59;
                break;
            case "location":
                caseCode = 60;
                break;
            case "admin_timetable":
                caseCode = 61;
                break;
            case "teacher_timetable":
                caseCode = 62;
                break;
            case "timetable":
                caseCode = 63;
                break;
            case "meal_menu":
                caseCode = 64;
                break;
            case "staff_meal_menu":
                caseCode = 65;
                break;
            case "teacher_mytask":
                caseCode = 66;
                break;
            case "admin_mytask":
                caseCode = 67;
                break;
            case "teacher_assignedtask":
                caseCode = 68;
                break;
            case "admin_assignedtask":
                caseCode = 69;
                break;
            case "start_my_day":
                caseCode = 70;
                break;
            case "inspection":
                caseCode = 71;
                break;
            case "admin_inspection":
                caseCode = 72;
                break;
            case "teacher_attendance":
                caseCode = 73;
                break;
            case "admin_attendance":
                caseCode = 74;
                break;
            case "admin_student_att_detail":
                caseCode = 75;
                break;
            case "admin_hostel_attendance":
                caseCode = 76;
                break;
            case "admin_smsportal":
                caseCode = 77;
                break;
            case "admin_studentsdetail":
                caseCode = 78;
                break;
            case "teacher_studentsdetail":
                caseCode = 79;
                break;
            case "admin_updatestudentlocation":
                caseCode = 80;
                break;
            case "teacher_updatestudentlocation":
                caseCode = 81;
                break;
            case "admin_studentdocumentupdate":
                caseCode = 82;
                break;
            case "admin_schoolmailbox":
                caseCode = 83;
                break;
            case "admin_admission":
                caseCode = 84;
                break;
            case "onlinereport":
                caseCode = 85;
                break;
            case "admin_staff":
                caseCode = 86;
                break;
            case "admin_studentinfo":
                caseCode = 87;
                break;
            case "admin_visitors":
                caseCode = 88;
                break;
            case "admin_userlogininfo":
                caseCode = 89;
                break;
            case "admin_manage_website":
                caseCode = 90;
                break;
            case "student_feedback":
                caseCode = 91;
                break;
            case "student_salesItem":
                caseCode = 92;
                break;
            case "infirmary_visits":
                caseCode = 93;
                break;
            case "britannica":
                caseCode = 94;
                break;
            case "imprest_account":
                caseCode = 95;
                break;
            case "PYP":
                // PYP and IB are matched in upper case, as written.
                caseCode = 96;
                break;
            case "IB":
                caseCode = 97;
                break;
            case "consent_form":
                caseCode = 98;
                break;
            case "complaint":
                caseCode = 99;
                break;
            case "teacher_complaint":
                caseCode = 100;
                break;
            case "admin_complaint":
                caseCode = 101;
                break;
            case "my_batchmates":
                caseCode = 102;
                break;
            case "jobs":
                caseCode = 103;
                break;
            case "event_registration":
                caseCode = 104;
                break;
            case "rfid_attendance":
                caseCode = 105;
                break;
            case "staff_attendance":
                caseCode = 106;
                break;
            case "student_performance":
                caseCode = 107;
                break;
        }

        Intent intent = null;
        switch (caseCode) {
            case 0:
            case 1:
            case 2:
                intent = new Intent(getActivity(), CircularActivity.class);
                break;
            case 3:
            case 4:
            case 5:
                intent = new Intent(getActivity(), MyAttendanceActivity.class);
                break;
            case 6:
            case 7:
            case 8:
                intent = new Intent(getActivity(), LibraryInfoActivity.class);
                break;
            case 9:
            case 10:
                // Profile tiles open the alumni profile for alumni and the general profile for
                // everyone else.
                if (userType.equalsIgnoreCase("alumni")) {
                    intent = new Intent(getActivity(), AlumniProfileActivity.class);
                } else {
                    intent = new Intent(getActivity(), ProfileActivity.class);
                }
                break;
            case 11:
            case 12:
            case 13:
                // Alumni images come from the server and open in the viewer, not in the gallery
                // screen.
                if (userType.equalsIgnoreCase("alumni")) {
                    fetchAlumniGallery();
                    return;
                }
                intent = new Intent(getActivity(), ImageGalleryActivity.class);
                break;
            case 14:
                intent = new Intent(getActivity(), AttenderActivity.class);
                break;
            case 15:
                intent = new Intent(getActivity(), StudentFeeActivity.class);
                break;
            case 16:
                intent = new Intent(getActivity(), AdminFeeActivity.class);
                break;
            case 17:
            case 18:
            case 19:
                intent = new Intent(getActivity(), RemarkActivity.class);
                break;
            case 20:
            case 21:
                intent = new Intent(getActivity(), HomeworkActivity.class);
                break;
            case 22:
                intent = new Intent(getActivity(), HomeworkAdminActivity.class);
                break;
            case 23:
            case 24:
            case 25: {
                // Starts the inbox with screen and returns, so the common extra step at the end is
                // skipped.
                startActivity(new Intent(getActivity(), CommunicationInboxActivity.class).putExtra(getString(R.string.screen), screen));
                PreferenceService.getInstance().putString("adminType", getString(R.string.screen));
                return;
            }
            case 26:
            case 27:
                intent = new Intent(getActivity(), TransportDetailActivity.class);
                break;
            case 28:
                // Requires an assigned class that is neither empty nor "0", which onDataLoaded
                // sets from the user record for teachers; otherwise a message shows and nothing
                // opens.
                if (assignedClassId != null && !assignedClassId.isEmpty() && !assignedClassId.equalsIgnoreCase("0")) {
                    intent = new Intent(getActivity(), MyStudentActivity.class);
                } else {
                    showMessage("It seems you have been not assigned any class or there are no student in your class.");
                    return;
                }
                break;
            case 29:
            case 30:
            case 31:
                intent = new Intent(getActivity(), CalendarActivity.class);
                break;
            case 32:
            case 33:
                intent = new Intent(getActivity(), SyllabusActivity.class);
                break;
            case 34:
            case 35:
                intent = new Intent(getActivity(), DownloadsActivity.class);
                break;
            case 36:
                intent = new Intent(getActivity(), StudentLeaveActivity.class);
                break;
            case 37:
                intent = new Intent(getActivity(), TeacherLeaveActivity.class);
                break;
            case 38:
            case 39:
            case 40:
                intent = new Intent(getActivity(), NewsActivity.class);
                break;
            case 41:
                intent = new Intent(getActivity(), AchievementStaffActivity.class);
                break;
            case 42:
                intent = new Intent(getActivity(), AchievementActivity.class);
                break;
            case 43:
                intent = new Intent(getActivity(), ResultActivity.class);
                break;
            case 44: {
                // Falls back to the service's home page when the school gives no link; the two
                // other social cases below work the same way.
                Uri uri = Uri.parse("https://twitter.com");
                if (this.twitterUrl != null && !TextUtils.isEmpty(this.twitterUrl)) {
                    uri = Uri.parse(this.twitterUrl);
                }
                Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentFromLink);
                return;
            }
            case 45:
            case 46:
                // BIRTHDAY here, STAFF_BIRTHDAY in the next case; both start and return before the
                // screen extra is added.
                intent = new Intent(getActivity(), BirthdayActivity.class).putExtra("TYPE_OF_BIRTHDAY", "BIRTHDAY");
                startActivity(intent);
                return;
            case 47:
            case 48:
                intent = new Intent(getActivity(), BirthdayActivity.class).putExtra("TYPE_OF_BIRTHDAY", "STAFF_BIRTHDAY");
                startActivity(intent);
                return;
            case 49:
                intent = new Intent(getActivity(), TeacherAndStudentLeaveActivity.class);
                break;
            case 50:
                intent = new Intent(getActivity(), AdminLeaveRecordsActivity.class);
                break;
            case 51:
            case 52:
                intent = new Intent(getActivity(), MeetingRemarkActivity.class);
                break;
            case 53:
            case 54:
            case 55:
                // All three tracking ids go through the permission check and then
                // launchTrackerApp's ordered choice.
                requestLocationAndLaunchTracker();
                return;
            case 56: {
                Uri uri = Uri.parse("https://www.facebook.com/");

                if (facebookUrl != null && !TextUtils.isEmpty(facebookUrl)) {
                    uri = Uri.parse(facebookUrl);
                }

                Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentFromLink);
                return;
            }
            case 57: {
                Uri uri = Uri.parse("https://www.instagram.com/");
                if (instagramUrl != null && !TextUtils.isEmpty(instagramUrl)) {
                    uri = Uri.parse(instagramUrl);
                }
                Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentFromLink);
                return;
            }
            case 58: {
                // TextUtils.isEmpty also treats null as empty, so a missing link falls back to the
                // fixed one.
                Uri uri = Uri.parse(TextUtils.isEmpty(youtubeUrl) ? "https://www.youtube.com/watch?v=apqQHv5Zz1s" : youtubeUrl);
                Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentFromLink);
                return;
            }
            case 59: {
                // Null shows the not-available text through AppUtil.showToast, empty shows it as a
                // long Toast, and anything else opens the site.
                if (webUrl != null) {
                    if (TextUtils.isEmpty(webUrl)) {
                        Toast.makeText(getActivity(), R.string.webpage_not_avail, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Uri uri = Uri.parse(webUrl);
                        Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentFromLink);
                        return;
                    }
                } else {
                    AppUtil.showToast(context, getString(R.string.webpage_not_avail));
                }
                return;
            }
            case 60: {
                // open a map intent
                if (TextUtils.isEmpty(locationUrl)) {
                    if (AppUtil.checkLocationPermission(context)) {
                        openDirections();
                    }
                    return;
                } else {
                    Uri uri = Uri.parse(locationUrl);
                    Intent directionsIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(directionsIntent);
                    return;
                }
            }
            case 61:
            case 62:
                /// Show Dialog for user to choose between class-wise Timetable and Staff-Wise Timetable
                showTimetableTypeDialog();
                return;
            case 63:
                intent = new Intent(getActivity(), StudentTimeTableActivity.class);
                break;
            case 64:
            case 65:
                intent = new Intent(getActivity(), MealMenuActivity.class);
                break;
            case 66:
            case 67:
                intent = new Intent(getActivity(), TaskActivity.class).putExtra("task_type", "MY_TASK");
                break;
            case 68:
            case 69:
                intent = new Intent(getActivity(), TaskActivity.class).putExtra("task_type", "ASSIGN_TASK");
                break;
            case 70:
                intent = new Intent(getActivity(), MyDayActivity.class);
                break;
            case 71:
                intent = new Intent(getActivity(), InspectionActivity.class);
                break;
            case 72:
                intent = new Intent(getActivity(), InspectionAdminActivity.class);
                break;
            case 73:
                // Teacher attendance first asks for class-wise or subject/period-wise.
                showAttendanceTypeDialog("att", screen);
                return;
            case 74:
                intent = new Intent(getActivity(), AttendanceActivity.class);
                break;
            case 75:
                intent = new Intent(getActivity(), AdminStudentAttendanceActivity.class);
                break;
            case 76:
                intent = new Intent(getActivity(), HostelManagementActivity.class);
                break;
            case 77:
                showAttendanceTypeDialog("sendSms",screen);
                return;
            case 78:
            case 79:
                // The student details screen serves three tasks told apart by TYPE: details,
                // location update and document update.
                intent = new Intent(getActivity(), AdminStudentDetailsActivity.class).putExtra(getString(R.string.screen), screen).putExtra("TYPE", "FOR_STUDENT_DETAILS");
                startActivity(intent);
                return;
            case 80:
            case 81:
                intent = new Intent(getActivity(), AdminStudentDetailsActivity.class).putExtra(getString(R.string.screen), screen).putExtra("TYPE", "FOR_STUDENT_LOCATION_UPDATE");
                startActivity(intent);
                return;
            case 82:
                intent = new Intent(getActivity(), AdminStudentDetailsActivity.class).putExtra(getString(R.string.screen), screen).putExtra("TYPE", "FOR_STUDENT_DOCUMENT_UPDATE");
                startActivity(intent);
                return;
            case 83:
                intent = new Intent(getActivity(), SchoolMailsActivity.class);
                break;
            case 84:
                intent = new Intent(getActivity(), AdminAdmissionActivity.class);
                break;
            case 85:
                intent = new Intent(getActivity(), OtherReportsActivity.class);
                break;
            case 86:
                intent = new Intent(getActivity(), AdminStaffDetailsFormActivity.class);
                break;
            case 87:
                intent = new Intent(getActivity(), StudentInfoActivity.class);
                break;
            case 88:
                intent = new Intent(getActivity(), AdminVisitorActivity.class);
                break;
            case 89:
                intent = new Intent(getActivity(), AdminLoginInfoActivity.class);
                break;
            case 90:
                showManageWebsiteDialog();
                return;
            case 91:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                break;
            case 92:
                intent = new Intent(getActivity(), SalesItemActivity.class);
                break;
            case 93:
                intent = new Intent(getActivity(), InfirmaryVisitsActivity.class);
                break;
            case 94: {
                // A null or empty school link falls back to the fixed default address; otherwise
                // the school's link opens.
                if (britannicaUrl != null) {
                    if (TextUtils.isEmpty(britannicaUrl)) {
                        Uri uri = Uri.parse("https://school.ebonline.in");
                        Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentFromLink);
                    } else {
                        Uri uri = Uri.parse(britannicaUrl);
                        Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentFromLink);
                    }
                } else {
                    Uri uri = Uri.parse("https://school.ebonline.in");
                    Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentFromLink);
                }
                return;
            }
            case 95:
                intent = new Intent(getActivity(), ImprestAccountActivity.class);
                break;
            case 96:
                String packageID;
                // Launches the family app for students and parents or the teacher app for others,
                // or opens its store page when it is not installed; an installed app starts
                // without the screen extra.
                if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")){
                    packageID = "com.toddle.family";
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageID);
                    if (intent == null) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.toddle.family");
                        Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentFromLink);
                        return;
                    }
                } else {
                    packageID = "com.toddle.teacher";
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageID);
                    if (intent == null) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.toddle.teacher");
                        Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentFromLink);
                        return;
                    }
                }
                startActivity(intent);
                return;
            case 97: {
                Uri uri = Uri.parse("https://school-portal.example/login");
                Intent intentFromLink = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentFromLink);
                return;
            }
            case 98:
                intent = new Intent(context, ConsentFormActivity.class);
                startActivity(intent);
                return;
            case 99:
            case 100:
            case 101:
                intent = new Intent(getActivity(), ComplaintActivity.class);
                break;
            case 102:
                intent = new Intent(getActivity(), MyBatchmatesActivity.class);
                startActivity(intent);
                return;
            case 103:
                intent = new Intent(getActivity(), AlumniJobActivity.class);
                break;
            case 104:
                intent = new Intent(getActivity(), EventDataActivity.class);
                break;
            case 105:
                intent = new Intent(getActivity(), RFIDAttendanceActivity.class);
                break;
            case 106:
                intent = new Intent(getActivity(), StaffAttendanceActivity.class);
                break;
            case 107:
                intent = new Intent(getActivity(), PerformanceActivity.class);
                break;
        }

        // Reached only by cases that break; an unknown id leaves intent null.
        if (intent == null) {
            return;
        }

        intent.putExtra(getString(R.string.screen), screen);
        startActivity(intent);
    }

    /**
     * Local database failures are dropped, so a failed load leaves the grid and fields as they
     * were.
     */
    @Override
    public void onFailure(Object object) {

    }

    /**
     * Passes the selected vehicle id, route id and pickup/drop code to the bus attendance screen;
     * the ids stay null if no selection has been reported.
     */
    public void startBusAttendance() {
        Intent intent = new Intent(getActivity(), BusAttendanceActivity.class);
        intent.putExtra("vehicleid", vehicleId);
        intent.putExtra("routeid", routeId);
        intent.putExtra("pickupDropVal", pickupDropType);
        startActivity(intent);
    }

    /**
     * Each local result is recognised by the exact class of its first element; null or empty lists
     * are ignored. Dashboard items update or remove matching tiles, a Domain refreshes the school
     * links, a Transport sets the tracking links, a User sets the ids and triggers the circular
     * request, and messages go to the badge counter.
     */
    @Override
    public void onDataLoaded(List<?> dataList, Object dataType) {
        if (dataList != null && dataList.size() > 0) {
            // Exact class match, so a subclass would fall through every branch.
            if (dataList.get(0).getClass() == DashboardItem.class) {
                List<DashboardItem> itemsFromServer = (ArrayList<DashboardItem>) dataList;
                // Example: a server item for the library app id marked hidden removes the library
                // tile; one not hidden copies its value onto it. App ids match ignoring case.
                for (DashboardItem dbItem : itemsFromServer) {
                    Iterator<DashboardItem> items = dashboardItems.iterator();
                    while (items.hasNext()) {
                        DashboardItem item = items.next();
                        if (item.getAppId().equalsIgnoreCase(dbItem.getAppId())) {
                            if (dbItem.isHidden()) {
                                items.remove();
                                // break ends the inner scan after a removal, so one hidden server
                                // item removes at most one tile; a visible one updates every
                                // matching tile.
                                break;
                            } else {
                                item.setValue(dbItem.getValue());
                            }
                        }
                    }
                }
                // School-specific pruning runs after the merge, and it also redraws the grid.
                filterDashboardItems();
            } else if (dataList.get(0).getClass() == Domain.class) {
                LogUtils.debug("", ":::: Domain Item ");
                // Only the first Domain is used; a null school detail keeps the links read in
                // onCreate.
                Domain domain = ((ArrayList<Domain>) dataList).get(0);
                if (domain != null && domain.getSchoolDetail() != null) {
                    SchoolDetail schoolDetails = domain.getSchoolDetail();
                    facebookUrl = schoolDetails.getFacebookUrl();
                    instagramUrl = schoolDetails.getInstagramUrl();
                    packageName = schoolDetails.getTrackingAppPackage();
                    appStoreUrlPrefix = schoolDetails.getStoreUrlPrefix();
                    twitterUrl = schoolDetails.getTwitterUrl();
                    webUrl = schoolDetails.getWebsiteUrl();
                    youtubeUrl = schoolDetails.getYoutubeUrl();
                    locationUrl = schoolDetails.getLocationUrl();
                    destLatitude = schoolDetails.getLatitude();
                    destLongitude = schoolDetails.getLongitude();
                    britannicaUrl = schoolDetails.getBritannicaUrl();
                }
            } else if (dataList.get(0).getClass() == Transport.class) {
                Transport transport = ((ArrayList<Transport>) dataList).get(0);
                if (transport != null) {
                    // Null links keep their earlier values, so pickupUrl can stay empty and
                    // dropUrl null.
                    if (transport.getPickupUrl() != null) {
                        this.pickupUrl = transport.getPickupUrl();
                    }
                    if (transport.getDropUrl() != null) {
                        this.dropUrl = transport.getDropUrl();
                    }
                }
            } else if (dataList.get(0).getClass() == User.class) {
                // Students and parents use the current academic year id; admins and teachers use
                // the plain academic year id.
                if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
                    academicYearId = ((ArrayList<User>) dataList).get(0).getCurrentAcademicYearId();
                    sectionId = String.valueOf(((ArrayList<User>) dataList).get(0).getSectionId());
                    classId = String.valueOf(((ArrayList<User>) dataList).get(0).getClassId());
                } else if (userType.equalsIgnoreCase("admin")) {
                    academicYearId = ((ArrayList<User>) dataList).get(0).getAcademicYearId();
                } else if (userType.equalsIgnoreCase("teacher")) {
                    academicYearId = ((ArrayList<User>) dataList).get(0).getAcademicYearId();
                    assignedClassId = String.valueOf(((ArrayList<User>) dataList).get(0).getAssignedClassId());
                    // A scanner launch that waited for this record goes on with its class.
                    if (isUserFetchPending) {
                        isUserFetchPending = false;
                        launchPlicker(assignedClassId);
                    }
                }
                // Runs for every user record, after the ids it sends have been set.
                fetchCircularBadgeCount();
            } else if (dataList.get(0).getClass() == MessageResponseModel.Message.class) {
                // Kind 2 marks messages for the counter, against kind 0 for circulars.
                new BadgeCounterAsync(context, 2, this)
                        .execute(dataList);
            }
        }
    }

    @Override
    public void onSuccess(Object o, Object secondParam) {
        if (dashboardAdapter != null) {
            dashboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the static scanner state, since static fields outlive fragment instances, and reads
     * school links from the SelectedDomain JSON. It runs before onCreateView, so tile handlers
     * have links even before a Domain record arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so code can iterate it before a grid list is chosen.
        dashboardItems = new ArrayList<>();

        isUserFetchPending = false;
        clickCount = 1;
        String domainValue = PreferenceService.getInstance().getString("SelectedDomain");
        if (domainValue != null) {
            selectedDomain = new Gson().fromJson(domainValue, Domain.class);
            if (selectedDomain != null) {
                SchoolDetail schoolDetails = selectedDomain.getSchoolDetail();
                facebookUrl = schoolDetails.getFacebookUrl();
                instagramUrl = schoolDetails.getInstagramUrl();
                packageName = schoolDetails.getTrackingAppPackage();
                appStoreUrlPrefix = schoolDetails.getStoreUrlPrefix();
                twitterUrl = schoolDetails.getTwitterUrl();
                webUrl = schoolDetails.getWebsiteUrl();
                youtubeUrl = schoolDetails.getYoutubeUrl();
                locationUrl = schoolDetails.getLocationUrl();
                destLatitude = schoolDetails.getLatitude();
                destLongitude = schoolDetails.getLongitude();
                britannicaUrl = schoolDetails.getBritannicaUrl();

                LogUtils.debug("", ":::: Facebook URL: " + facebookUrl);

                // cache onlinepayTncUrl
                if (schoolDetails.getOnlinePayTncUrl() != null && !schoolDetails.getOnlinePayTncUrl().isEmpty()) {
                    PreferenceService.getInstance().putString("onlinepayTncUrl", schoolDetails.getOnlinePayTncUrl());
                }
            }
        }
    }

    /**
     * Checks in order class, group (skipped in section-wise mode), period, subject and date,
     * toasting the first one missing and returning false. An exception during the checks is
     * printed, and the method still returns true.
     */
    public boolean validateAttendanceSelection(String type) {
        try {
            if (TextUtils.isEmpty(selectedClassId)) {
                Toast.makeText(getActivity(), "Not a valid class", Toast.LENGTH_LONG).show();
                return false;
            } else if (TextUtils.isEmpty(selectedGroupId) && !type.equalsIgnoreCase(getString(R.string.section_wise_att))) {
                Toast.makeText(getActivity(), "Not a  valid Group", Toast.LENGTH_LONG).show();
                return false;
            } else if (TextUtils.isEmpty(selectedPeriodId)) {
                Toast.makeText(getActivity(), "Not a  valid Period", Toast.LENGTH_LONG).show();
                return false;
            } else if (TextUtils.isEmpty(selectedSubjectId)) {
                Toast.makeText(getActivity(), "Not a  valid Subject", Toast.LENGTH_LONG).show();
                return false;
            } else if (TextUtils.isEmpty(selectedDateView.getText())) {
                Toast.makeText(getActivity(), "Date is mandatory", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Starts the local loads that feed onDataLoaded. A non-empty Admin_Or_Teacher value wins:
     * admin loads DASHBOARD items, anything else only filters the current list. Otherwise students
     * and parents load items with an empty key, transport users fetch their bus route, others load
     * DASHBOARD items, and transport links load 300 ms later. A null UserType stops after the user
     * load.
     */
    public void loadDashboardData() {
        // fetch user; the circular badge count is requested once it arrives
        DatabaseOperations.performOperation(this, R.string.getUser, "");
        // Read again here so refreshAll sees a changed user type.
        userType = PreferenceService.getInstance().getString("UserType");
        String admin_or_teacher = PreferenceService.getInstance().getString("Admin_Or_Teacher");
        if (userType != null) {
            if (admin_or_teacher != null && admin_or_teacher.length() > 0) {
                if (admin_or_teacher.equalsIgnoreCase("admin")) {
                    DatabaseOperations.performOperation(this, R.string.getDashboardItems, "DASHBOARD");
                } else{
                    filterDashboardItems();
                }
            } else {
                if (userType.equalsIgnoreCase("transport_incharge") || userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
                    if (userType.equalsIgnoreCase("student") || userType.equalsIgnoreCase("parent")) {
                        DatabaseOperations.performOperation(this, R.string.getDashboardItems, "");
                    } else {
                        fetchBusRoute();
                    }
                } else {
                    DatabaseOperations.performOperation(this, R.string.getDashboardItems, "DASHBOARD");
                }

                /// load transport
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseOperations.performOperation(DashboardFragment.this, R.string.getTransport, "");
                    }
                }, 300);
            }
        }
    }

    /**
     * Repeats the profile, data load and fee notice; the grid list, adapter and listeners from
     * onCreateView stay as they were.
     */
    public void refreshAll() {
        setupUserProfile();
        loadDashboardData();
        setupFeePendingBlock();
    }

    /**
     * 0 shows a three-column grid and 1 a single list; other values return without redrawing. List
     * mode sets the adapter again while grid mode keeps it. Without an adapter only an error toast
     * shows.
     */
    public void setViewMode(int viewMode) {
        if (dashboardAdapter != null) {
            switch (viewMode) {
                case 0: {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    dashboardAdapter.setViewType(0);
                    break;
                }
                case 1: {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(dashboardAdapter);
                    dashboardAdapter.setViewType(1);
                    break;
                }
                default:
                    return;
            }
            dashboardAdapter.notifyDataSetChanged();
        } else {
            AppUtil.showToast(context, getString(R.string.an_error_occurred));
        }
    }

    /**
     * Needs location permission and location turned on; then bus attendance starts after a 2000 ms
     * delay. With location off, the settings prompt shows instead.
     */
    @OnClick(R.id.btn_startTrip)
    public void startTrip() {
        if (AppUtil.checkLocationPermission(context)) {
            if (AppUtil.isLocationEnabled(context)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startBusAttendance();
                    }
                }, 2000);
            } else {
                GPSTracker.showSettingsAlert(context);
            }
        }
    }

    /**
      * Plicker setup
      **/
    private void launchPlicker(String classIds) {
        // Fetches the class roster for today's date in dd/MM/yyyy and opens the scanner screen
        // with the list under PlickerActivity.studentDataKey. A missing body or list opens
        // nothing, and a failure shows the generic error.
        if (AppUtil.isInternetAvailable(context)) {
            showProgress(context, getString(R.string.preparing_plicker_data));
            TeacherAttendanceService.getInstance()
                    .getStudentsByClass(classIds, AppUtil.getCurrentDate("dd/MM/yyyy"))
                    .enqueue(new Callback<TeacherAttendance>() {
                        @Override
                        public void onFailure(@NonNull Call<TeacherAttendance> call, @NonNull Throwable t) {
                            hideProgress();
                            showMessage(getString(R.string.an_error_occurred));
                        }

                        @Override
                        public void onResponse(@NonNull Call<TeacherAttendance> call, @NonNull Response<TeacherAttendance> response) {
                            hideProgress();
                            TeacherAttendance teacherAttendance = response.body();
                            if (teacherAttendance != null && teacherAttendance.getStudentList() != null) {
                                ArrayList<TeacherAttendance.TeacherAttendanceData> studentList = teacherAttendance.getStudentList();
                                Intent intent = new Intent(context, PlickerActivity.class);
                                intent.putParcelableArrayListExtra(PlickerActivity.studentDataKey, studentList);
                                startActivity(intent);
                            }
                        }
                    });
        } else {
            AppUtil.showToast(context, getString(R.string.noInternet));
        }
    }

    /**
     * Acts on the screen the user returns from: after the inbox, messages reload so the badge
     * counter runs again; after circulars or news, the grid redraws. Clearing the name afterwards
     * makes each return count once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lastOpenedActivity.equalsIgnoreCase(CommunicationInboxActivity.class.getSimpleName())) {
            DatabaseOperations.performOperation(this, R.string.getMessages, "MESSAGE_INBOX");
        } else if (lastOpenedActivity.equalsIgnoreCase(CircularActivity.class.getSimpleName()) || lastOpenedActivity.equalsIgnoreCase(NewsActivity.class.getSimpleName())) {
            if (dashboardAdapter != null) {
                dashboardAdapter.notifyDataSetChanged();
            }
        }

        lastOpenedActivity = "";
    }
}
