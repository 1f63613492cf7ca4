/*
 * Connects a DashboardFragment to the views of its inflated layout. The constructor looks up each
 * view by ID in source and stores it in the matching fragment field, and unbind later sets every
 * one of those fields back to null. The fields are written directly, so the fragment must not make
 * them private, and the constructor has to run after the layout is inflated. Start Trip is the
 * only view given a click listener, and its view is kept so unbind can detach that listener.
 */
package com.belbevo.plicker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbevo.plicker.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  /**
   * Kept apart from btn_startTrip because unbind must still reach the view after the fragment's
   * field is set to null.
   */
  private View startTripView;

  /**
   * Every ID below must exist in fragment_dashboard. Start Trip also gets a debounced click
   * listener that calls startTrip.
   */
  @UiThread
  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rg_radioDestination = Utils.findRequiredViewAsType(source, R.id.rg_radio_destination, "field 'rg_radioDestination'", RadioGroup.class);
    target.radioPickup = Utils.findRequiredViewAsType(source, R.id.radio_pickup, "field 'radioPickup'", RadioButton.class);
    target.radioDrop = Utils.findRequiredViewAsType(source, R.id.radio_drop, "field 'radioDrop'", RadioButton.class);
    target.spn_vehicle_name = Utils.findRequiredViewAsType(source, R.id.spn_vehicle_name, "field 'spn_vehicle_name'", Spinner.class);
    target.spn_root_no = Utils.findRequiredViewAsType(source, R.id.spn_root_no, "field 'spn_root_no'", Spinner.class);
    // Looked up as a plain View first, so the same object can be stored in startTripView and given
    // the listener; castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.btn_startTrip, "field 'btn_startTrip' and method 'startTrip'");
    target.btn_startTrip = Utils.castView(view, R.id.btn_startTrip, "field 'btn_startTrip'", Button.class);
    startTripView = view;
    // ButterKnife's debouncing listener ignores a second tap that arrives before its reset runs,
    // so a quick double tap calls startTrip only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startTrip();
      }
    });
    target.iv_userImage = Utils.findRequiredViewAsType(source, R.id.iv_userImage, "field 'iv_userImage'", ImageView.class);
    target.tvRouteName = Utils.findRequiredViewAsType(source, R.id.tvRouteName, "field 'tvRouteName'", TextView.class);
    target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.tvVehicleName, "field 'tvVehicleName'", TextView.class);
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_userName, "field 'tv_userName'", TextView.class);
    target.tv_feePendingBlock = Utils.findRequiredViewAsType(source, R.id.tv_feePendingBlock, "field 'tv_feePendingBlock'", TextView.class);
    target.swipe_refresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe_refresh'", SwipeRefreshLayout.class);
    target.rl_container_transport = Utils.findRequiredViewAsType(source, R.id.rl_container_transport, "field 'rl_container_transport'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local before the field is nulled, so the same fragment can still be cleared
    // below; a second unbind finds null and throws.
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.rg_radioDestination = null;
    target.radioPickup = null;
    target.radioDrop = null;
    target.spn_vehicle_name = null;
    target.spn_root_no = null;
    target.btn_startTrip = null;
    target.iv_userImage = null;
    target.tvRouteName = null;
    target.tvVehicleName = null;
    target.tv_userName = null;
    target.tv_feePendingBlock = null;
    target.swipe_refresh = null;
    target.rl_container_transport = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // fragment reachable.
    startTripView.setOnClickListener(null);
    startTripView = null;
  }
}
