/*
 * Connects OnlineFeePaymentActivity's view fields to its layout and routes two taps to its
 * handlers, in the shape of a ButterKnife binding. The constructor calls the base binding first,
 * then finds each view by ID; a missing ID or a view of the wrong type throws at once with a
 * message naming the field. unbind undoes the work in reverse: it clears the activity's fields,
 * detaches the two click listeners, and then lets the base binding clear its own target. A binding
 * can be unbound only once.
 */
package com.belbevo.plicker.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbevo.plicker.R;

public class OnlineFeePaymentActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OnlineFeePaymentActivity target;

  /**
   * Kept apart from the activity's fields so that unbind can still reach the view and remove its
   * listener after those fields have been set to null.
   */
  private View disclaimerView;

  private View proceedView;

  /**
   * Every ID below must exist in activity_online_fee_payment. The disclaimer link and Proceed also
   * get debounced click listeners.
   */
  @UiThread
  public OnlineFeePaymentActivity_ViewBinding(final OnlineFeePaymentActivity target, View source) {
    // The base binding sets its own target here and clears it in super.unbind, which this class
    // calls last.
    super(target, source);

    this.target = target;

    // Reused for the two views that need both a field and a click listener: the plain View is
    // looked up first, then cast.
    View view;
    target.rvFineInfo = Utils.findRequiredViewAsType(source, R.id.rvFineInfo, "field 'rvFineInfo'", RecyclerView.class);
    target.rvFeeInstallment = Utils.findRequiredViewAsType(source, R.id.rvFeeInstallment, "field 'rvFeeInstallment'", RecyclerView.class);
    target.ll_fineLayout = Utils.findRequiredViewAsType(source, R.id.ll_fineLayout, "field 'll_fineLayout'", LinearLayout.class);
    target.llFineData = Utils.findRequiredViewAsType(source, R.id.ll_fineData, "field 'llFineData'", LinearLayout.class);
    target.tv_noDataInstallment = Utils.findRequiredViewAsType(source, R.id.tv_noDataInstallment, "field 'tv_noDataInstallment'", TextView.class);
    target.tv_powered = Utils.findRequiredViewAsType(source, R.id.tv_powered, "field 'tv_powered'", TextView.class);
    target.tvFeeInstallment = Utils.findRequiredViewAsType(source, R.id.tvFeeInstallment, "field 'tvFeeInstallment'", TextView.class);
    target.tvFeeInfo = Utils.findRequiredViewAsType(source, R.id.tvFeeInfo, "field 'tvFeeInfo'", TextView.class);
    target.tvAdvanceAmount = Utils.findRequiredViewAsType(source, R.id.tvAdvanceAmount, "field 'tvAdvanceAmount'", TextView.class);
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tvTotalAmount, "field 'tvTotalAmount'", TextView.class);
    target.tvAdvanceAmountData = Utils.findRequiredViewAsType(source, R.id.tvAdvanceAmountData, "field 'tvAdvanceAmountData'", TextView.class);
    target.tvTotalAmountData = Utils.findRequiredViewAsType(source, R.id.tvTotalAmountData, "field 'tvTotalAmountData'", TextView.class);
    target.tvDisclaimer = Utils.findRequiredViewAsType(source, R.id.tvDisclaimer, "field 'tvDisclaimer'", TextView.class);
    target.tv_noDataFeeInfo = Utils.findRequiredViewAsType(source, R.id.tv_noDataFeeInfo, "field 'tv_noDataFeeInfo'", TextView.class);
    // The description string names both the field and the method, so the failure message for a
    // missing view mentions the click handler as well.
    view = Utils.findRequiredView(source, R.id.tvDisclaimerData, "field 'tvDisclaimerData' and method 'onDisclaimerClick'");
    target.tvDisclaimerData = Utils.castView(view, R.id.tvDisclaimerData, "field 'tvDisclaimerData'", TextView.class);
    disclaimerView = view;
    // ButterKnife's debouncing listener ignores a click that comes before the main thread has
    // re-enabled clicks, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDisclaimerClick();
      }
    });
    // Same steps as the disclaimer link: look up, cast to Button, keep the view for unbind, then
    // attach a debounced listener that calls onProceedClick.
    view = Utils.findRequiredView(source, R.id.btnProceed, "field 'btnProceed' and method 'onProceedClick'");
    target.btnProceed = Utils.castView(view, R.id.btnProceed, "field 'btnProceed'", Button.class);
    proceedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProceedClick();
      }
    });
    target.rbAgree = Utils.findRequiredViewAsType(source, R.id.rbAgree, "field 'rbAgree'", RadioButton.class);
    target.rbDisAgree = Utils.findRequiredViewAsType(source, R.id.rbDisAgree, "field 'rbDisAgree'", RadioButton.class);
    target.academic_year_spinner = Utils.findRequiredViewAsType(source, R.id.academic_year_spinner, "field 'academic_year_spinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken because this.target is set to null before the fields are cleared.
    OnlineFeePaymentActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFineInfo = null;
    target.rvFeeInstallment = null;
    target.ll_fineLayout = null;
    target.llFineData = null;
    target.tv_noDataInstallment = null;
    target.tv_powered = null;
    target.tvFeeInstallment = null;
    target.tvFeeInfo = null;
    target.tvAdvanceAmount = null;
    target.tvTotalAmount = null;
    target.tvAdvanceAmountData = null;
    target.tvTotalAmountData = null;
    target.tvDisclaimer = null;
    target.tv_noDataFeeInfo = null;
    target.tvDisclaimerData = null;
    target.btnProceed = null;
    target.rbAgree = null;
    target.rbDisAgree = null;
    target.academic_year_spinner = null;

    // The anonymous listeners hold the activity, so removing them keeps the views from pointing
    // back at it after unbind.
    disclaimerView.setOnClickListener(null);
    disclaimerView = null;
    proceedView.setOnClickListener(null);
    proceedView = null;

    super.unbind();
  }
}
