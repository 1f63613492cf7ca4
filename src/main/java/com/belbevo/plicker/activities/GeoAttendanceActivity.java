/*
 * Marks a user's attendance from their location and a photo. onCreate binds views, loads
 * typefaces, asks DatabaseOperations for the stored user (the answer arrives in onDataLoaded and
 * sets biometricCode) and starts fused location updates. Each fix with accuracy of 100 m or better
 * sets latitude and longitude, reverse-geocodes an address on an IO thread, shows the coordinates
 * and, on the first accepted fix, opens the camera after 500 ms. The camera result is compressed
 * and encoded into imagePhoto, which also stamps captureDateTime. Submit checks the coordinates
 * and photo, builds a JSON payload from these shared fields plus the remark, and posts it; a
 * "Successfully" status sets result 122 and finishes.
 */
package com.belbevo.plicker.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belbevo.plicker.R;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.tables.User;
import com.belbevo.plicker.gps.FusedLocationProviderNew;
import com.belbevo.plicker.gps.GPSTracker;
import com.belbevo.plicker.services.AttendanceService;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.CameraUtils;
import com.belbevo.plicker.utils.CustomTypefaceSpan;
import com.belbevo.plicker.utils.InternetCheck;
import com.belbevo.plicker.utils.Listeners;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/********************************************************************************************
 *
 * class: GeoAttendanceActivity.java
 *
 * Purpose:
 *           Provides the UI to mark the geo attendance of an user,
 *           by capturing the Location Coordinates.
 *
 ********************************************************************************************/

public class GeoAttendanceActivity extends BaseActivity implements DatabaseOperations.LocalDatabase {

    /**
     * Absolute path of the capture file chosen in openCamera; showCapturedImage replaces it with
     * the path of the compressed copy.
     */
    private String imagePath = "";
    /**
     * Empty until a fix with accuracy of 100 m or better arrives; isReadyToSubmit refuses to
     * submit while either coordinate is empty.
     */
    private String latitude = "";
    private String longitude = "";
    private String imageFileName = "";
    private String imageContentType = "";
    /**
     * Encoded image text from AppUtil.encodeImage, sent as "photo"; submission requires it to be
     * non-empty.
     */
    private String imagePhoto = "";

    /**
     * One-shot guard for the automatic camera launch. Location callbacks repeat every few seconds,
     * so without it every accepted fix would reopen the camera. onRetryClick sets it back to true.
     */
    private boolean shouldOpenCamera = true;

    /**
     * Holds the display form with an "Address: " prefix; buildAttendanceJson strips that prefix.
     * Stays "" if geocoding finds nothing or fails.
     */
    private String address = "";
    /**
     * Set only when the encoded photo is ready, in the form dd-MM-yyyy HH:mm:ss; while still null
     * it is sent as "".
     */
    private String captureDateTime;
    /**
     * Filled from the first stored User in onDataLoaded; stays "" if no user is returned.
     */
    private String biometricCode = "";

    /**
     * Static, so it stays set across instances of this activity; nothing here clears it.
     * enableGpsOnce therefore shows the settings alert at most once.
     */
    public static boolean gpsRequested = false;

    /**
     * Most recent fix passed in by the provider; only the accepted ones are copied into latitude
     * and longitude.
     */
    private Location currentLocation;

    /**
     * Kept so onDestroy and onRetryClick can stop updates; onRetryClick stops the old provider
     * before creating a new one.
     */
    private FusedLocationProviderNew locationProvider;

    private Typeface labelTypeface;
    private Typeface valueTypeface;

    @BindView(R.id.fl_captured_image) FrameLayout fl_captured_image;

    @BindView(R.id.iv_attachImg) ImageView iv_attachImg;

    @BindView(R.id.tvCapturedLocation) TextView tvCapturedLocation;
    @BindView(R.id.tvDate) TextView tvDate;
    @BindView(R.id.tvAddress) TextView tvAddress;

    @BindView(R.id.tv_remarkGeo) TextView tv_remarkGeo;
    @BindView(R.id.tv_attachAlumni) TextView tv_attach;
    @BindView(R.id.et_remarkSendGeo) EditText et_remarkSendGeo;
    @BindView(R.id.btnRetry) Button btnRetry;
    @BindView(R.id.btnSubmit) Button btnSubmit;

    @BindView(R.id.rlMainLayout) RelativeLayout rlMainLayout;

    // region Member Methods

    private Observable<List<Address>> mAdressesObservable(final String lat, final String lon) {
        // Wraps the blocking Geocoder lookup in an Observable. It emits at most one list and then
        // completes. On IOException nothing is emitted, so the observer only sees onComplete and
        // the address is left as it was.
        return Observable.create(new ObservableOnSubscribe<List<Address>>() {
            @Override public void subscribe(ObservableEmitter<List<Address>> subscriber) {
                if (!subscriber.isDisposed()) {
                    Geocoder gcd = new Geocoder(GeoAttendanceActivity.this, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // maxResults is 1, so showAddress only ever reads element 0.
                        addresses = gcd.getFromLocation(Double.parseDouble(lat),
                                Double.parseDouble(lon), 1);
                        subscriber.onNext(addresses);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    subscriber.onComplete();
                }
            }
        });
    }


    /*
    This method sends the geo attendance to the server and,
    if it was submitted successfully, closes the screen.
    */
    private void submitAttendance(String content) {
        // The progress dialog opened by onSubmitClick is dismissed on every outcome: response,
        // network failure, or no internet. The Retrofit call is enqueued, so its callbacks run
        // later.
        new InternetCheck(GeoAttendanceActivity.this, false, new InternetCheck.InternetStatus() {
            @Override public void onResult(Boolean isInternet, String message) {
                if (isInternet) {
                    AttendanceService.getInstance().submitAttendance(content).enqueue
                            (new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call,
                                                       Response<String> response) {
                                    String responseObj = response.body();
                                    dismissProgressDialog();
                                    if (responseObj != null) {
                                        try {
                                            JSONObject resultJsonObject =
                                                    new JSONObject(responseObj);
                                            // Only a status equal to "Successfully", ignoring
                                            // case, closes the screen; any other status, or a JSON
                                            // parse error, leaves the screen open.
                                            String status = (String)
                                                    resultJsonObject.get("status");
                                            if (status.equalsIgnoreCase("Successfully")) {
                                                showMessage("Attendance submitted " +
                                                        "successfully.");
                                                // Result code 122 tells the calling screen that
                                                // attendance was recorded.
                                                setResult(122);
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showMessage(getString(R.string.no_data_available));
                                    }
                                }

                                @Override public void onFailure(Call<String> call,
                                                                Throwable t) {
                                    handleError(t, GeoAttendanceActivity.this);
                                    dismissProgressDialog();
                                    // For example, a failure whose message is "Timeout" shows the
                                    // time-out text, while a null or any other message shows the
                                    // generic error text.
                                    showMessage(t.getMessage() != null &&
                                            t.getMessage().equalsIgnoreCase("timeout")
                                            ? getString(R.string.time_out) :
                                            getString(R.string.an_error_occurred));
                                }
                            });
                } else {
                    dismissProgressDialog();
                    showMessage(getString(R.string.slow_internet_or_no_internet_alert));
                }
            }
        });
    }


    /*
    This method create JSON of parameters required for geo attendance;
    and returns string of the same JSON object.
    */
    private String buildAttendanceJson() {
        // Produces {"data":[{...}]}, an array holding exactly one record. The object is created
        // before any put, so the returned string is never built from null.
        JSONObject attendanceJsonObject = null;
        try {
            attendanceJsonObject = new JSONObject();
            JSONArray attendanceJsonArray = new JSONArray();

            JSONObject data = new JSONObject();
            data.put("biomatric_code", biometricCode != null ? biometricCode : "");
            data.put("machine_code", "mobile");
            data.put("datetime", captureDateTime != null ? captureDateTime : "");
            data.put("longitude", longitude);
            data.put("latitude", latitude);

            // Removes the display prefix added in showAddress, so "Address: Main St" is sent as
            // "Main St".
            data.put("address", address.replace("Address: ", ""));
            data.put("photo", imagePhoto);
            data.put("contenttype", imageContentType);
            data.put("filename", imageFileName);

            // The remark is read from the field at submit time, so edits made after the photo are
            // included.
            data.put("remarks", et_remarkSendGeo.getText().toString());

            attendanceJsonArray.put(data);
            attendanceJsonObject.put("data", attendanceJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attendanceJsonObject.toString();
    }


    /*
    This method checks if all the fields are filled or not.
    If all are filled return true, else show error message.
    */
    private boolean isReadyToSubmit() {

        String msg;
        // Location is checked before the photo, so when both are missing the user sees "Location
        // not fetched.".
        if (latitude != null && longitude != null && latitude.length() != 0 &&
                longitude.length() != 0) {
            if (imagePhoto != null && imagePhoto.length() != 0) {
                return true;
            } else {
                msg = "Image unavailable.";
            }
        } else {
            msg = "Location not fetched.";
        }

        showMessage(msg);
        return false;
    }

    /**
     * Guarded by the static gpsRequested flag, so repeated calls from onResume, onSubmitClick and
     * the location callback show the settings alert only once.
     */
    private void enableGpsOnce() {
        if (!gpsRequested) {
            gpsRequested = true;
            GPSTracker.showSettingsAlert(this);
        }
    }

    private void loadUser() {
        // The captured-image frame stays hidden until an accepted fix makes it visible.
        fl_captured_image.setVisibility(View.GONE);

        // Asynchronous query; the result comes back through onDataLoaded as the User list.
        DatabaseOperations.performOperation(GeoAttendanceActivity.this, R.string.getUser, "");
    }

    private void loadTypefaces() {
        labelTypeface = AppUtil.getLabelTypeface(this);
        valueTypeface = AppUtil.getValueTypeface(this);
    }

    private void fetchLocation() {

        // If location is off at start, the settings alert is shown directly, bypassing
        // gpsRequested, and no provider is created. No fixes arrive until fetchLocation runs
        // again, for example from retry.
        if (AppUtil.isLocationEnabled(this)) {
            // The static interval must be set before the provider is constructed; it asks for a
            // fix every 3000 ms.
            FusedLocationProviderNew.updateInterval = 3000L;
            AppUtil.showToast(this, "Fetching your location.");

            locationProvider = new FusedLocationProviderNew(this, new FusedLocationProviderNew.NotifyCallback() {
                @RequiresApi
                @Override public void onNotify(Object result) {
                    // Location and internet are rechecked on every fix. Without internet the retry
                    // button appears, but updates are not stopped.
                    if (AppUtil.isLocationEnabled(GeoAttendanceActivity.this)) {
                        if (AppUtil.isInternetAvailable(GeoAttendanceActivity.this)) {
                            currentLocation = (Location) result;

                            // Fixes worse than 100 m are dropped silently and the next one is
                            // checked; for example, an accuracy of 150 is ignored and a later 40
                            // is accepted.
                            if (currentLocation.getAccuracy() <= 100.0f) {
                                AppUtil.hideProgress();
                                System.out.println("}}}} Matched Accuracy: " +
                                        currentLocation.getAccuracy() + " & Latitude: " +
                                        latitude + " - Logitude: " + longitude);

                                latitude = String.valueOf(currentLocation.getLatitude());
                                longitude = String.valueOf(currentLocation.getLongitude());

                                // A value of exactly "0.0" is treated as no real fix: the retry
                                // button is shown and the main layout is hidden.
                                if (latitude != null && !latitude.equalsIgnoreCase("0.0") &&
                                        longitude != null && !longitude.equalsIgnoreCase("0.0")) {
                                    btnRetry.setVisibility(View.GONE);
                                    rlMainLayout.setVisibility(View.VISIBLE);

                                    // Geocoding reads the latitude and longitude just assigned
                                    // above.
                                    updateAddressFromLocation();

                                    String txt = getString(R.string.your_captured_location) +
                                            ":" +
                                            "\nLatitude: " + latitude + "\nLongitude: " + longitude;
                                    SpannableString s = new SpannableString(txt);
                                    // The label typeface covers the text up to the first ":" and
                                    // the value typeface covers everything after it, including the
                                    // later "Latitude:" and "Longitude:" lines.
                                    s.setSpan(new CustomTypefaceSpan("", labelTypeface), 0,
                                            txt.indexOf(":"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    s.setSpan(new CustomTypefaceSpan("", valueTypeface),
                                            txt.indexOf(":") +
                                                    1, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    tvCapturedLocation.setText(s);
                                    fl_captured_image.setVisibility(View.VISIBLE);

                                    // The delay of 500 ms lets the layout appear before the camera
                                    // is launched. Because shouldOpenCamera is cleared, later
                                    // fixes update the text but do not relaunch the camera.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override public void run() {
                                            if (shouldOpenCamera) {
                                                shouldOpenCamera = false;
                                                openCamera();
                                            }
                                        }
                                    }, 500);


                                } else {
                                    btnRetry.setVisibility(View.VISIBLE);
                                    rlMainLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {

                            showMessage(getString(R.string.slow_internet_or_no_internet_alert));
                            btnRetry.setVisibility(View.VISIBLE);
                        }
                    } else {
                        System.out.println("{}{}{}{}");
                        enableGpsOnce();
                    }
                }
            });
        } else {
            GPSTracker.showSettingsAlert(this);
        }
    }


    /*
    This method calls intent to capture image using camera app;
    and saves it into local path specific to the application.
    */
    private void openCamera() {
        // Without camera permission this returns silently; no permission request is made here.
        if (CameraUtils.hasCameraPermission(this)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no file is returned, imagePath keeps its earlier value.
            File file = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE);

            if (file != null) {
                imagePath = file.getAbsolutePath();
            }

            // The name is taken from CameraUtils.imageFileName as it stands right after
            // getOutputMediaFile, and sent as "filename".
            imageFileName = CameraUtils.imageFileName + ".jpg";

            // start the image capture Intent
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputUri(this, file));
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(intent, 1);
        }
    }


    @RequiresApi
    private void showCapturedImage() {

        // The MIME type is read from the original file before compressImage replaces imagePath.
        imageContentType = AppUtil.getMimeType(imagePath);
        imagePath = AppUtil.compressImage(this, imagePath, true);
        // Encoding reports through a callback. An empty result shows "Unable to fetch file.", and
        // onFailure does nothing, which leaves imagePhoto as before.
        AppUtil.encodeImage(this, imagePath, new Listeners.CommonListener() {
            @Override public void onSuccess(Object response, Object object) {

                imagePhoto = (String) response;
                if (imagePhoto != null && !imagePhoto.isEmpty()) {

                    // The timestamp marks when the photo was processed, not when the location fix
                    // arrived.
                    captureDateTime = AppUtil.getCurrentDateTime("dd-MM-yyyy HH:mm:ss");

                    String txt = "Date: " + captureDateTime;
                    SpannableString s = new SpannableString(txt);
                    s.setSpan(new CustomTypefaceSpan("", labelTypeface), 0,
                            txt.indexOf(":"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    s.setSpan(new CustomTypefaceSpan("", valueTypeface),
                            txt.indexOf(":") + 1, txt.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvDate.setText(s);
                    fl_captured_image.setVisibility(View.VISIBLE);

                    // Set image
                    if (imagePath != null && imagePath.length() > 0) {
                        // With memory and disk caching disabled, a retaken photo is always read
                        // from disk rather than shown from an earlier cached copy.
                        Glide.with(GeoAttendanceActivity.this).load(imagePath)
                                .apply(new RequestOptions().skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(iv_attachImg);
                    }
                } else {
                    showMessage("Unable to fetch file.");
                }
            }

            @Override public void onFailure(Object response) {

            }
        });
    }


    private void updateAddressFromLocation() {
        // Copies the coordinates taken at call time, so the lookup uses this fix even if newer
        // fixes change the fields.
        final String lati = latitude;
        final String longi = longitude;

        // Geocoding runs on the IO scheduler and results are observed on the main thread, so
        // tvAddress is updated from the UI thread.
        mAdressesObservable(lati, longi).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Observer<List<Address>>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            // An empty or null list returns early, leaving address and tvAddress as they were.
            void showAddress(List<Address> addresses) {
                // the geocoder may find no address for the location
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                address = addresses.get(0).getAddressLine(0);
                // The prefix supplies the ":" that splits label and value typefaces and is removed
                // again in buildAttendanceJson.
                address = "Address: " + address;
                SpannableString s = new SpannableString(address);
                s.setSpan(new CustomTypefaceSpan("", labelTypeface), 0,
                        address.indexOf(":"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new CustomTypefaceSpan("", valueTypeface),
                        address.indexOf(":") + 1, address.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvAddress.setText(s);
                System.out.println("::: " + address);
            }

            @Override
            public void onNext(List<Address> addresses) {
                showAddress(addresses);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    // endregion

    // region Overridden Methods

    @Override public void onDataLoaded(List<?> result, Object object) {
        // Ignores empty results and results of other types; with several users, only the first
        // one's code is used.
        if (result.size() > 0 && object == User.class) {
            ArrayList<User> userList = (ArrayList) result;
            biometricCode = userList.get(0).getBiometricCode();
        }
    }

    @Override @RequiresApi public void onActivityResult(int requestCode,
                                                        int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if the result is capturing Image
        try {
            // Only request code 1, sent by openCamera, is handled; a cancelled capture just shows
            // a toast.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // successfully captured the image
                    // display it in image view
                    CameraUtils.scanImageFile(GeoAttendanceActivity.this, imagePath);

                    showCapturedImage();

                } else if (resultCode == RESULT_CANCELED) {
                    // user cancelled Image capture
                    Toast.makeText(GeoAttendanceActivity.this,
                            "User cancelled image capture", Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // Any exception while handling the photo is printed and swallowed, leaving the
            // previous photo state unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Tapping the image retakes the photo; tv_attachAlumni below does the same.
     */
    @OnClick(R.id.iv_attachImg) public void onAttachClick() {
        openCamera();
    }

    @OnClick(R.id.tv_attachAlumni) public void onEditClick() {
        openCamera();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geo_attendance);
        // Must run after setContentView so the @BindView fields are found in the inflated layout.
        ButterKnife.bind(this);

        setupToolbar();

        loadTypefaces();
        // Must run before fetchLocation, because it hides the image frame that the first accepted
        // fix shows again.
        loadUser();
        fetchLocation();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Stops location callbacks so none reach this destroyed activity.
        if (locationProvider != null) {
            locationProvider.stopUpdates();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Rechecks on every return to the screen, for example after leaving the settings screen.
        if (!AppUtil.isLocationEnabled(this)) {
            enableGpsOnce();
        }

        if (!AppUtil.isInternetAvailable(this)) {
            showMessage(getString(R.string.slow_internet_or_no_internet_alert));
        }
    }

    // endregion

    // region Listeners

    @OnClick(R.id.btnRetry) public void onRetryClick() {
        // Stops the previous provider first so two providers don't both deliver fixes.
        if (locationProvider != null) {
            locationProvider.stopUpdates();
            locationProvider = null;
        }
        // Re-arms the automatic camera launch for the next accepted fix.
        shouldOpenCamera = true;
        fetchLocation();
    }

    @OnClick(R.id.btnSubmit) public void onSubmitClick() {

        if (AppUtil.isLocationEnabled(this)) {
            if (isReadyToSubmit()) {

                // Shown only after validation passes; submitAttendance dismisses it on every
                // outcome.
                showProgressDialog(this, getString(R.string.marking_attendance));

                String content = buildAttendanceJson();
                submitAttendance(content);
            }
        } else {
            enableGpsOnce();
        }
    }

    // endregion

}
