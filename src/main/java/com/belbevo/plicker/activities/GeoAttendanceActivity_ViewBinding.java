/*
 * Binds the activity's annotated fields and click handlers for the geo attendance layout. The
 * constructor looks up each required view under the root view, casts it into the matching activity
 * field, and attaches debouncing click listeners to the four clickable views that forward to
 * onEditClick, onAttachClick, onRetryClick and onSubmitClick. References to those four views are
 * kept in fields.
 */
package com.belbevo.plicker.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbevo.plicker.R;

/*
This class is auto-generated to save the view binding
 */public class GeoAttendanceActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Target whose fields are assigned and whose handlers are called by the listeners below.
     */
    private GeoAttendanceActivity activity;

    /**
     * The four views that received click listeners.
     */
    private View editClickView;
    private View attachClickView;
    private View retryClickView;
    private View submitClickView;

    @UiThread
    public GeoAttendanceActivity_ViewBinding(final GeoAttendanceActivity activity, View view) {
        super(activity, view);

        this.activity = activity;

        // findRequiredView throws when the id is missing from the layout; the description string
        // names the field and method in that error.
        View editView = Utils.findRequiredView(view, R.id.tv_attachAlumni,
                "field 'tv_attach' and method 'onEditClick'");
        activity.tv_attach = Utils.castView(editView, R.id.tv_attachAlumni, "field 'tv_attach'", TextView.class);
        editClickView = editView;
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so one
        // tap calls onEditClick once.
        editClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onEditClick();
            }
        });

        View attachView = Utils.findRequiredView(view, R.id.iv_attachImg, "field 'iv_attachImg' and method 'onAttachClick'");
        activity.iv_attachImg = Utils.castView(attachView, R.id.iv_attachImg, "field 'iv_attachImg'", ImageView.class);
        attachClickView = attachView;
        attachClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onAttachClick();
            }
        });

        // These views have no click handlers, so they are only found and cast to the field's type.
        activity.tvCapturedLocation = Utils.findRequiredViewAsType(view, R.id.tvCapturedLocation, "field 'tvCapturedLocation'",
                TextView.class);
        activity.tvDate = Utils.findRequiredViewAsType(view, R.id.tvDate, "field 'tvDate'", TextView.class);
        activity.tvAddress = Utils.findRequiredViewAsType(view, R.id.tvAddress, "field 'tvAddress'", TextView.class);
        activity.tv_remarkGeo = Utils.findRequiredViewAsType(view, R.id.tv_remarkGeo, "field 'tv_remarkGeo'", TextView.class);
        activity.et_remarkSendGeo =
                Utils.findRequiredViewAsType(view, R.id.et_remarkSendGeo, "field 'et_remarkSendGeo'", EditText.class);
        activity.fl_captured_image = Utils.findRequiredViewAsType(view, R.id.fl_captured_image, "field 'fl_captured_image'",
                FrameLayout.class);

        View retryView = Utils.findRequiredView(view, R.id.btnRetry, "field 'btnRetry' and method 'onRetryClick'");
        activity.btnRetry = Utils.castView(retryView, R.id.btnRetry, "field 'btnRetry'", Button.class);
        retryClickView = retryView;
        retryClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onRetryClick();
            }
        });

        View submitView = Utils.findRequiredView(view, R.id.btnSubmit, "field 'btnSubmit' and method 'onSubmitClick'");
        activity.btnSubmit = Utils.castView(submitView, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        submitClickView = submitView;
        // One debounced tap leads to a single onSubmitClick, which opens the progress dialog and
        // starts the network request.
        submitClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSubmitClick();
            }
        });

        activity.rlMainLayout = Utils.findRequiredViewAsType(view, R.id.rlMainLayout, "field 'rlMainLayout'",
                RelativeLayout.class);
    }
}
