/*
 * Binds the status screen's list, total labels, title, back text and Submit and Rescan buttons to
 * the activity's fields. Taps on Submit, Rescan and back are routed to onSubmit, reScan and
 * onBackClick. Every lookup is required, so a layout missing any of these ids makes the
 * constructor throw. Each tap listener is debouncing and ignores further taps until the main
 * thread has handled the first, so a quick double tap on Submit opens one confirmation dialog.
 */
package com.belbevo.plicker.plicker;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbevo.plicker.R;
import com.belbevo.plicker.activities.BaseActivity_ViewBinding;

public class PlickerAttendanceStatusActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PlickerAttendanceStatusActivity target;

  private View submitView;

  private View rescanView;

  private View backView;

  @UiThread
  public PlickerAttendanceStatusActivity_ViewBinding(final PlickerAttendanceStatusActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvTotalPresent = Utils.findRequiredViewAsType(source, R.id.tvTotalPresent, "field 'tvTotalPresent'", TextView.class);
    target.tvTotalAbsent = Utils.findRequiredViewAsType(source, R.id.tvTotalAbsent, "field 'tvTotalAbsent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onSubmit'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    submitView = view;
    // The listener calls through the captured target, so taps reach the activity instance given to
    // the constructor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRescan, "field 'btnRescan' and method 'reScan'");
    target.btnRescan = Utils.castView(view, R.id.btnRescan, "field 'btnRescan'", Button.class);
    rescanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.reScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onBackClick'");
    target.tvBack = Utils.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
    // tvTitle is only bound; it gets no listener.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }
}
