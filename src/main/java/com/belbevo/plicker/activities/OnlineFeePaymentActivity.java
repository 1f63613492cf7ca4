/*
 * Drives a fee-payment screen from three sources. Local User and Academic rows trigger the fee
 * request. The fee JSON, fetched directly or through a chosen template, is parsed by
 * parseFeeResponse. A background task then checks unpaid installment fees against
 * installment_data, and its callback builds the InstallmentData rows. Row check and uncheck
 * callbacks move PaymentSubData items in and out of fineItems and rebuild totalAmount from fines,
 * advance and selected installment amounts. The lists the adapters were built on are cleared and
 * refilled in place, never reassigned, while feeList is replaced on each parse.
 */
package com.belbevo.plicker.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbevo.plicker.R;
import com.belbevo.plicker.adapters.PaymentFeeInstallmentsAdapter;
import com.belbevo.plicker.adapters.PaymentFineInfoAdapter;
import com.belbevo.plicker.adapters.TemplateListAdapter;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.InstallmentData;
import com.belbevo.plicker.domains.PaymentResponse;
import com.belbevo.plicker.domains.PaymentSubData;
import com.belbevo.plicker.domains.TemplateFeeModel;
import com.belbevo.plicker.domains.tables.Academic;
import com.belbevo.plicker.domains.tables.User;
import com.belbevo.plicker.services.PaymentService;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.Listeners;
import com.belbevo.plicker.utils.LogUtils;
import com.belbevo.plicker.utils.PreferenceService;
import com.belbevo.plicker.utils.ServerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen listing the logged-in student's fee installments and fines. It keeps a running total as
 * installments are checked or unchecked and passes the selection to PaymentDetailActivity. Local
 * database results arrive in onDataLoaded, and installment row clicks arrive in onItemChecked and
 * onItemUnchecked.
 */
public class OnlineFeePaymentActivity extends BaseActivity implements DatabaseOperations.LocalDatabase, Listeners.ItemClickListener {

    @BindView(R.id.rvFineInfo)
    RecyclerView rvFineInfo;
    @BindView(R.id.rvFeeInstallment)
    RecyclerView rvFeeInstallment;
    @BindView(R.id.ll_fineLayout)
    LinearLayout ll_fineLayout;
    @BindView(R.id.ll_fineData)
    LinearLayout llFineData;
    @BindView(R.id.tv_noDataInstallment)
    TextView tv_noDataInstallment;
    @BindView(R.id.tv_powered)
    TextView tv_powered;
    @BindView(R.id.tvFeeInstallment)
    TextView tvFeeInstallment;
    @BindView(R.id.tvFeeInfo)
    TextView tvFeeInfo;
    @BindView(R.id.tvAdvanceAmount)
    TextView tvAdvanceAmount;
    @BindView(R.id.tvTotalAmount)
    TextView tvTotalAmount;
    @BindView(R.id.tvAdvanceAmountData)
    TextView tvAdvanceAmountData;
    @BindView(R.id.tvTotalAmountData)
    TextView tvTotalAmountData;
    @BindView(R.id.tvDisclaimer)
    TextView tvDisclaimer;
    @BindView(R.id.tv_noDataFeeInfo)
    TextView tv_noDataFeeInfo;
    @BindView(R.id.tvDisclaimerData)
    TextView tvDisclaimerData;
    @BindView(R.id.btnProceed)
    Button btnProceed;
    @BindView(R.id.rbAgree)
    RadioButton rbAgree;
    @BindView(R.id.rbDisAgree)
    RadioButton rbDisAgree;

    /**
     * Made visible whenever previous_amt is positive; after its first selection callback, each new
     * selection refetches fees for that academic year.
     */
    @BindView(R.id.academic_year_spinner)
    Spinner academic_year_spinner;

    /**
     * Request parameters for both fee endpoints; they stay "" until onDataLoaded reads the first
     * User, and academicYearId is later overwritten by spinner selections.
     */
    private String studentId = "", studentProfileId = "", academicYearId = "";
    /**
     * A feeTemplateCode of "1" (ignoring case) sends every load through fetchTemplateFeeDetails
     * and the template chooser; any other value, including null, takes fetchFeeDetails.
     */
    private String schoolCode = "", feeTemplateCode;
    /**
     * Whole template response, kept so loadSelectedTemplate can pick the nested fee object for
     * whichever template is chosen later.
     */
    private JSONObject feeResponseJson;
    private List<TemplateFeeModel.TemplateFeeData> templateList;
    private String selectedTemplateName;
    private String selectedTemplateId;
    /**
     * selectedFees holds the fee cycles of checked installments, fineItems the fee items shown in
     * the fine list and sent on, and unmatchedFees the fees with no installment id (or every fee
     * when no detail array came back).
     */
    private List<PaymentSubData> selectedFees, fineItems, unmatchedFees;
    /**
     * Package-private so the helper classes can read it; parseFeeResponse replaces it with the
     * list decoded from fee_json and numbers its items 1..n through setPosition, which the
     * duplicate checks compare.
     */
    List<PaymentSubData> feeList;
    private List<Academic> academicYears;
    /**
     * Installment dates of the checked rows, rebuilt by collectSelectedFees and used to require
     * that every installment sharing such a date is checked too.
     */
    private List<String> selectedInstallmentDates;
    private List<String> academicYearNames;
    private List<InstallmentData> installments;
    private PaymentFeeInstallmentsAdapter installmentAdapter;
    /**
     * feeTotal caches computeFineTotal. totalAmount is reset to 0 on every check or uncheck and
     * rebuilt as fines minus advance plus selected installment amounts. It is also the value
     * validatePayment tests and PaymentDetailActivity receives.
     */
    private float feeTotal, totalAmount = 0f;
    /**
     * Raw strings from the response that keep their last value when a later response omits the
     * key; previousAmount goes through Integer.parseInt, so it has to be integer text.
     */
    private String advanceAmount = "0", previousAmount = "0";
    private boolean feeInfoExpanded;
    /**
     * Entries with "id" and "name" that link installment ids to installment names; it also keeps
     * its value when a later response lacks installment_detail_array.
     */
    private JSONArray feeDetailArray = null;
    private PaymentResponse.PaymentData paymentData = null;
    /**
     * Built by areRequiredInstallmentsSelected as a comma-separated list of quoted names, then
     * wrapped into the alert text by onProceedClick.
     */
    private String unselectedNames = "";
    private PaymentFineInfoAdapter fineInfoAdapter;
    /**
     * Fee whose installment name is being looked up; written by the background task and by
     * getFineName just before each emission, off the main thread.
     */
    PaymentSubData currentFee;
    /**
     * Fees gathered as previous fines by the background task and the helper classes; cleared at
     * the start of every parse and merged into fineItems when a row is checked while none was
     * selected.
     */
    List<PaymentSubData> previousFines;
    /**
     * Receives the subscription handle from the observer helper's onSubscribe.
     */
    Disposable disposable;
    private ArrayAdapter<String> academicYearAdapter;
    /**
     * A spinner reports its initial item on its own. This flag swallows that first callback, since
     * onDataLoaded for the User already starts the first fee request, and lets only later
     * selections refetch.
     */
    private boolean initialSelectionPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_fee_payment);
        ButterKnife.bind(this);

        initBaseViews();
        // initData has to run before setUpAdapters, because the list and spinner adapters are
        // created over the lists it allocates.
        initData();
        setUpViews();
        setUpAdapters();
        setUpListeners();
    }

    /**
     * Allocates every shared list once; later code only clears and refills them, apart from
     * feeList, which parseFeeResponse replaces. Both database requests answer through
     * onDataLoaded, told apart by the class passed back.
     */
    private void initData() {
        selectedInstallmentDates = new ArrayList<>();
        selectedFees = new ArrayList<>();
        installments = new ArrayList<>();
        fineItems = new ArrayList<>();
        unmatchedFees = new ArrayList<>();
        feeList = new ArrayList<>();
        academicYears = new ArrayList<>();
        academicYearNames = new ArrayList<>();
        previousFines = new ArrayList<>();

        // Load the user and the academic years from the local database
        DatabaseOperations.performOperation(this, R.string.getUser, "");
        DatabaseOperations.performOperation(this, R.string.getAcademicYear, "");
        schoolCode = PreferenceService.getInstance().getString("SchoolCodeOrGroupId");
        // The template flag is read once here, so a change to the preference takes effect only
        // when the screen is created again.
        feeTemplateCode = PreferenceService.getInstance().getString("FeeTemplateForPayment");
    }

    @SuppressLint("ResourceType")
    private void setUpListeners() {

        // Toggles the fine-detail section and swaps the plus/minus end icon; feeInfoExpanded
        // starts false to match the section hidden in setUpViews.
        tvFeeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feeInfoExpanded) {
                    feeInfoExpanded = false;
                    llFineData.setVisibility(View.GONE);
                    tvFeeInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_black, 0);
                } else {
                    feeInfoExpanded = true;
                    llFineData.setVisibility(View.VISIBLE);
                    tvFeeInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minus, 0);

                }
            }
        });

        // Reacts only when this button becomes checked; its unchecked event is ignored.
        rbDisAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setProceedEnabled(false, ResourcesCompat.getColor(getResources(), R.color.secondaryText, null));
                }
            }
        });

        // Checking agree enables Proceed and colours it with the app's primary colour.
        rbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setProceedEnabled(true, AppUtil.getPrimaryColor(OnlineFeePaymentActivity.this));
                }
            }
        });

        // Applies the state rbAgree starts with, since the listeners above fire only on later
        // changes.
        setProceedEnabled(rbAgree.isChecked(), rbAgree.isChecked() ?
                AppUtil.getPrimaryColor(this) : ResourcesCompat.getColor(getResources(), R.color.secondaryText, null));

        academic_year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // academicYears and academicYearNames are filled together, so the spinner position
                // indexes the matching Academic; with no years loaded the id becomes "-1".
                academicYearId = String.valueOf(academicYears.size() > 0 ? academicYears.get(position).getId() : -1);
                if (!initialSelectionPending){
                    if (feeTemplateCode != null && feeTemplateCode.equalsIgnoreCase("1")) {
                        fetchTemplateFeeDetails();
                    } else fetchFeeDetails();
                }
                initialSelectionPending = false;
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

    private void setUpAdapters() {
        installmentAdapter = new PaymentFeeInstallmentsAdapter(this, installments);
        fineInfoAdapter = new PaymentFineInfoAdapter(this, fineItems);

        rvFineInfo.setAdapter(fineInfoAdapter);
        rvFineInfo.setLayoutManager(new LinearLayoutManager(this));
        rvFineInfo.addItemDecoration(new DividerItemDecoration(rvFineInfo.getContext(), DividerItemDecoration.VERTICAL));
        rvFineInfo.setNestedScrollingEnabled(false);

        rvFeeInstallment.setAdapter(installmentAdapter);
        rvFeeInstallment.setLayoutManager(new LinearLayoutManager(this));
        rvFeeInstallment.addItemDecoration(new DividerItemDecoration(rvFineInfo.getContext(), DividerItemDecoration.VERTICAL));
        rvFeeInstallment.setNestedScrollingEnabled(false);

        // Spinner entries come from academicYearNames, which onDataLoaded refills in place before
        // notifying this adapter.
        academicYearAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, academicYearNames);
        academic_year_spinner.setAdapter(academicYearAdapter);
    }

    private void setUpViews() {
        // Both fine sections start hidden; onItemChecked reveals ll_fineLayout once fineItems is
        // non-empty, and the tvFeeInfo toggle controls llFineData.
        ll_fineLayout.setVisibility(View.GONE);
        llFineData.setVisibility(View.GONE);

        Typeface typeface = AppUtil.getRegularTypeface(this);
        Typeface typefaceMedium = AppUtil.getMediumTypeface(this);
        tv_powered.setTypeface(typeface);
        tvFeeInstallment.setTypeface(typeface);
        tvFeeInfo.setTypeface(typeface);
        tvAdvanceAmount.setTypeface(typeface);
        tvAdvanceAmountData.setTypeface(typeface);
        tvTotalAmount.setTypeface(typeface);
        tvTotalAmountData.setTypeface(typeface);
        tvDisclaimer.setTypeface(typeface);
        tv_noDataFeeInfo.setTypeface(typeface);
        tv_noDataInstallment.setTypeface(typeface);
        btnProceed.setTypeface(typeface);

        tvDisclaimerData.setTypeface(typefaceMedium);
        rbAgree.setTypeface(typefaceMedium);
        rbDisAgree.setTypeface(typefaceMedium);

    }

    @OnClick(R.id.tvDisclaimerData)
    public void onDisclaimerClick() {
        // Opens the terms URL saved in preferences with an ACTION_VIEW intent; a null or empty
        // value shows the link-not-available message instead.
        String url = PreferenceService.getInstance().getString("onlinepayTncUrl");
        if (url != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, 0);
        } else showMessage(getString(R.string.link_not_available));

    }

    @OnClick(R.id.btnProceed)
    public void onProceedClick() {
        // The selection is regathered on each click, so validatePayment sees the current check
        // state of the rows.
        collectSelectedFees();

        if (validatePayment()) {

            boolean detailsFine = true;
            // Server code 158 adds a rule: every installment that shares an installment date with
            // a checked one must be checked too. If A and B share a date and only A is checked,
            // the alert reads "Please select 'B' to proceed to payment page." and nothing
            // proceeds.
            if (ServerData.getServerCode() == 158) {
                boolean allSelected = areRequiredInstallmentsSelected();
                if (!allSelected) {
                    unselectedNames = "Please select " + unselectedNames + " to proceed to payment page.";
                    AppUtil.showAlertDialog(this, new Listeners.DialogListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.cancel();

                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {

                        }
                    }, unselectedNames, false);

                    detailsFine = false;
                }
            }

            if (detailsFine) {
                // A positive previous_amt stops the flow here: the year spinner and the
                // pending-fee notice are shown and no payment screen opens.
                if (Integer.parseInt(previousAmount) > 0) {
                    academic_year_spinner.setVisibility(View.VISIBLE);
                    showPreviousPendingFeeDialog();
                } else {

                    // The selection is gathered and validated a second time from the same
                    // installments before leaving the screen.
                    collectSelectedFees();
                    if (validatePayment()) {
                        // Add fees without an installment to the fine items list
                        for (int i = 0; i < unmatchedFees.size(); i++) {

                            boolean contains = false;
                            for (PaymentSubData fines : fineItems) {
                                // Membership is judged by the position numbers set in
                                // parseFeeResponse, not by object identity, so an unmatched fee
                                // already in fineItems is not added twice.
                                if (fines.getPosition() == unmatchedFees.get(i).getPosition()) contains = true;
                            }

                            if (!contains) { // Add only if it does not exist in list
                                fineItems.add(unmatchedFees.get(i));
                            }
                        }

                        Intent intent = new Intent(this, PaymentDetailActivity.class);
                        // The casts hold because both lists are created as ArrayList in initData
                        // and never reassigned; the extras need PaymentSubData to be Parcelable.
                        intent.putParcelableArrayListExtra(PaymentDetailActivity.EXTRA_SELECTED_FEES, (ArrayList<? extends Parcelable>) selectedFees);
                        intent.putParcelableArrayListExtra(PaymentDetailActivity.EXTRA_FINE_ITEMS, (ArrayList<? extends Parcelable>) fineItems);
                        intent.putExtra(PaymentDetailActivity.EXTRA_ADVANCE_AMOUNT, advanceAmount);
                        // totalAmount is the figure last computed by onItemChecked or
                        // onItemUnchecked, not recomputed here.
                        intent.putExtra(PaymentDetailActivity.EXTRA_TOTAL_AMOUNT, totalAmount);
                        intent.putExtra(PaymentDetailActivity.EXTRA_TEMPLATE_ID, selectedTemplateId);
                        intent.putExtra(PaymentDetailActivity.EXTRA_TEMPLATE_NAME, selectedTemplateName);

                        startActivity(intent);
                        // finish removes this screen, so going back from the detail screen does
                        // not return here.
                        finish();
                    }

                }
            }
        }

    }


    /**
     * The cast assumes btnProceed's background is a GradientDrawable; any other drawable type
     * makes it throw ClassCastException.
     */
    private void setProceedEnabled(final boolean isEnabled, final int color) {
        btnProceed.setEnabled(isEnabled);
        ((GradientDrawable) btnProceed.getBackground()).setColor(color);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataLoaded(List<?> list, Object obj) {
        // obj carries the class of the loaded rows and tells the two requests from initData apart;
        // only the first User is used.
        if (obj != null && obj == User.class) {
            ArrayList<User> users = (ArrayList<User>) list;
            if (users.size() > 0) {
                this.studentId = String.valueOf(users.get(0).getStudentId());
                this.studentProfileId = String.valueOf(users.get(0).getStudentProfileId());
                // The user's own academic year is the default for the first fee request, before
                // any spinner selection.
                academicYearId = String.valueOf(users.get(0).getAcademicYearId());
                // Make api call for getting fee json details
                if (feeTemplateCode != null && feeTemplateCode.equalsIgnoreCase("1")) fetchTemplateFeeDetails();
                else fetchFeeDetails();
            }
        } else {
            if (obj == Academic.class) {
                // Names and Academic objects are rebuilt together so spinner positions stay
                // aligned with academicYears.
                academicYearNames.clear();
                academicYears.clear();

                if (list.size() > 0)
                    for (int i = 0; i < list.size(); i++) {
                        academicYearNames.add(((Academic) list.get(i)).getName());
                        academicYears.add(((Academic) list.get(i)));
                    }

                academicYearAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Counts rows flagged selected; the check and uncheck handlers call it before flipping the
     * flag on the row they handle.
     */
    public int countSelectedInstallments() {
        int count = 0;
        if (installments.size() > 0) {
            for (InstallmentData installment : installments) {
                if (installment.isSelected()) count += 1;
            }
        }
        return count;
    }

    /**
     * Sums getPaidAmount over selected installments, skipping null or empty amounts; e.g. selected
     * rows with "1200" and "300.5" give 1500.5. Non-numeric text makes Float.parseFloat throw
     * NumberFormatException.
     */
    public float computeInstallmentTotal() {
        float total = 0;
        if (installments.size() > 0) {
            for (InstallmentData installment : installments) {
                if (installment.isSelected()) {
                    String amount = installment.getPaidAmount();
                    if (amount != null && amount.length() > 0) total += Float.parseFloat(amount);
                }
            }
        }
        return total;
    }

    /**
     * Sums getAmount over every item in fineItems, with no selection test, skipping null or empty
     * strings and parsing like computeInstallmentTotal.
     */
    public float computeFineTotal() {
        float total = 0;
        if (fineItems.size() > 0) {
            for (PaymentSubData item : fineItems) {
                String amount = item.getAmount();
                if (amount != null && amount.length() > 0) total += Float.parseFloat(amount);
            }
        }
        return total;
    }

    /**
     * Handles a checked row, given its index and InstallmentData. It adds the row's fee items to
     * fineItems, on a first selection also the unmatched fees and previous fines, then flags the
     * row and rebuilds totalAmount from zero.
     */
    @Override
    public void onItemChecked(Object pos, Object obj) {
        int position = (int) pos;

        InstallmentData installment = (InstallmentData) obj;
        totalAmount = 0;
        String installmentId = installment.getId();

        // An installment with an id pulls in every feeList item whose installment id matches
        // ignoring case; a row without an id takes the whole feeList, but only while fineItems is
        // empty.
        if (installmentId != null) {
            if (feeList != null && feeList.size() > 0) {
                for (int i = 0; i < feeList.size(); i++) {
                    if (feeList.get(i) != null) {
                        if (feeList.get(i).getInstallmentId() != null && feeList.get(i).getInstallmentId().equalsIgnoreCase(installmentId)) {
                            // When fineItems is as large as feeList, as after the id-less branch
                            // copied all of it, the list is emptied before the matching fee is
                            // added, so the full copy gives way to this installment's fees.
                            if (fineItems.size() == feeList.size()) fineItems.clear();
                            fineItems.add(feeList.get(i));
                        }
                    }
                }
            }
        } else {
            if (fineItems.size() == 0) fineItems.addAll(feeList);
        }

        int selectedCount = countSelectedInstallments();

        // Zero means no row was flagged before this one, so on this first selection the unmatched
        // fees and previous fines are merged in, each checked by position.
        if (selectedCount == 0) {
            if (unmatchedFees.size() > 0) {
                for (int i = 0; i < unmatchedFees.size(); i++) {

                    boolean contains = false;
                    for (PaymentSubData fines : fineItems) {
                        if (fines.getPosition() == unmatchedFees.get(i).getPosition()) contains = true;
                    }

                    if (!contains) { // Add only if it does not exist in list
                        fineItems.add(unmatchedFees.get(i));
                    }
                }
            }

            // One flag covers all previous fines: if any single one is already present by
            // position, none are added; otherwise the whole list is appended.
            boolean contains = false;
            for (int i = 0; i < previousFines.size(); i++) {
                for (PaymentSubData fines : fineItems) {
                    if (fines.getPosition() == previousFines.get(i).getPosition()) contains = true;
                }
            }

            if (!contains) { // Add only if it does not exist in list
                fineItems.addAll(previousFines);
            }

        }

        fineInfoAdapter.notifyDataSetChanged();

        // The fine section and its list appear only when there are fine items, with the
        // empty-state text showing in the opposite case.
        ll_fineLayout.setVisibility(fineItems != null && fineItems.size() > 0 ? View.VISIBLE : View.GONE);
        tv_noDataFeeInfo.setVisibility(fineItems.size() > 0 ? View.GONE : View.VISIBLE);
        rvFineInfo.setVisibility(fineItems.size() > 0 ? View.VISIBLE : View.GONE);

        // The same object is removed and reinserted at its index, so the list keeps its order and
        // the adapter redraws the new flag.
        installment.setSelected(true);
        installments.remove(position);
        installments.add(position, installment);
        installmentAdapter.notifyDataSetChanged();

        feeTotal = computeFineTotal();

        // Example: fines of 500 and advance "100" give 0 + 500 − 100 = 400 here, and checked
        // installments of 1200 then bring it to 1600.0. An empty or null advance counts as 0, and
        // the label then shows "0.0".
        totalAmount += feeTotal - (Float.parseFloat(advanceAmount != null && advanceAmount.length() > 0 ? advanceAmount : "0"));

        tvAdvanceAmountData.setText((advanceAmount != null && advanceAmount.length() > 0) ? advanceAmount : "0.0");

        // Computed after the row was flagged above, so the row just checked is included.
        float instTotal = computeInstallmentTotal();

        totalAmount += instTotal;

        tvTotalAmountData.setText(String.valueOf(totalAmount));

    }

    /**
     * Handles an unchecked row: drops fine items tied to its installment id, drops id-less items
     * when it was the last selected row, unflags it and rebuilds totalAmount the same way as
     * onItemChecked.
     */
    @Override
    public void onItemUnchecked(Object pos, Object obj) {
        int position = (int) pos;
        InstallmentData installment = (InstallmentData) obj;
        totalAmount = 0;
        String installmentId = installment.getId();

        if (installmentId != null && fineItems.size() > 0) {
            for (int i = 0; i < fineItems.size(); i++) {
                if (fineItems.get(i).getInstallmentId() != null && fineItems.get(i).getInstallmentId().equalsIgnoreCase(installmentId)) {
                    fineItems.remove(i);
                    // Stepping back one index after a removal keeps the loop from skipping the
                    // item that slid into the freed slot.
                    i--;
                }
            }
        }

        int selectedCount = countSelectedInstallments();
        // The row is unflagged only further down, so a count of 1 means it was the last selected
        // row; then every item with a null or empty installment id, such as the unmatched fees, is
        // taken out.
        if (selectedCount == 1) {
            if (fineItems != null && fineItems.size() > 0) {
                Iterator<PaymentSubData> iterator = fineItems.iterator();
                while (iterator.hasNext()) {
                    PaymentSubData fine = iterator.next();
                    if (fine != null && (fine.getInstallmentId() == null ||
                            (fine.getInstallmentId() != null && fine.getInstallmentId().length() == 0))) {
                        iterator.remove();
                    }
                }

            }
        }

        // Hides the section once empty; only onItemChecked shows it again.
        if (fineItems != null && fineItems.size() == 0)
            ll_fineLayout.setVisibility(View.GONE);
        fineInfoAdapter.notifyDataSetChanged();

        installment.setSelected(false);
        installments.remove(position);
        installments.add(position, installment);
        installmentAdapter.notifyDataSetChanged();

        feeTotal = computeFineTotal();
        totalAmount += feeTotal - (Float.parseFloat(advanceAmount != null && advanceAmount.length() > 0 ? advanceAmount : "0"));
        tvAdvanceAmountData.setText((advanceAmount != null && advanceAmount.length() > 0) ? advanceAmount : "0.0");


        // The label first shows fines minus advance and is overwritten below once the installment
        // amounts, which no longer include this row, are added.
        tvTotalAmountData.setText(String.valueOf(totalAmount));

        float instTotal = computeInstallmentTotal();
        totalAmount += instTotal;

        tvTotalAmountData.setText(String.valueOf(totalAmount));

    }

    /**
     * Returns false when an unchecked installment shares an installment date with a checked one,
     * leaving the quoted names in unselectedNames, e.g. "'B', 'C'"; with no dates collected it
     * returns true. Dates match ignoring case, and a date collected twice repeats the names.
     */
    private boolean areRequiredInstallmentsSelected() {
        boolean allSelected = true;

        unselectedNames = "";

        if (selectedInstallmentDates != null && selectedInstallmentDates.size() > 0) {
            for (String installmentDate : selectedInstallmentDates)
                for (InstallmentData installment : installments) {
                    if (installmentDate.equalsIgnoreCase(installment.getInstallmentDate()) && !installment.isSelected()) {
                        unselectedNames = unselectedNames.length() == 0 ? "'" + installment.getName() + "'" : unselectedNames + ", " + "'" + installment.getName() + "'";
                    }
                }

            if (unselectedNames.length() != 0) {
                allSelected = false;
                System.out.println(" Unselected: " + unselectedNames);
            }
        }

        return allSelected;
    }

    /**
     * Rebuilds both lists from the currently flagged installments: each selected row contributes
     * all of its fee cycle items and its installment date.
     */
    private void collectSelectedFees() {
        selectedFees.clear();
        selectedInstallmentDates.clear();

        if (installments != null && installments.size() > 0) {
            for (InstallmentData installment : installments) {
                if (installment.isSelected()) {

                    selectedFees.addAll(installment.getFeeCycle());
                    selectedInstallmentDates.add(installment.getInstallmentDate());


                }
            }
        }
    }

    /**
     * Checks in this order and shows only the first failure: nothing selected, terms declined,
     * then a totalAmount equal to 0.
     */
    private boolean validatePayment() {
        if (selectedFees.size() == 0) {
            showMessage("Please select installment.");
        } else if (rbDisAgree.isChecked()) {
            showMessage("Please agree to our terms & conditions.");
        } else if (!(totalAmount != 0)) {
            showMessage("Invalid Amount");
        } else return true;
        return false;
    }

    private void fetchFeeDetails() {

        // An answer without a body (an error status) or a JSON parse failure (only logged) leaves
        // the screen showing whatever it showed before.
        if (isNetworkAvailable()) {
            // The progress dialog is dismissed in both callbacks, so it closes on success, error
            // status and network failure alike.
            showProgressDialog(this);

            HashMap<String, Object> auths = new HashMap<>();
            // Same three parameters as the template request, taken from whatever onDataLoaded or
            // the spinner last set.
            auths.put("studentid", studentId);
            auths.put("studentprofileid", studentProfileId);
            auths.put("academicyearid", academicYearId);

            PaymentService.getInstance().getFeeDetails(auths).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response != null && response.body() != null) {
                        try {

                            // The top-level object of the body goes to parseFeeResponse as it is,
                            // whereas the template path picks a nested object first.
                            JSONObject jsonObject = new JSONObject(response.body());
                            parseFeeResponse(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    showMessage(getString(R.string.an_error_occurred));

                }
            });
        } else {
            // Without a connection nothing is requested and the current lists stay on screen.
            showMessage(getString(R.string.noInternet));
        }
    }

    private void fetchTemplateFeeDetails() {

        if (isNetworkAvailable()) {
            showProgressDialog(this);
            HashMap<String, Object> auths = new HashMap<>();
            auths.put("studentid", studentId);
            auths.put("studentprofileid", studentProfileId);
            auths.put("academicyearid", academicYearId);


            PaymentService.getInstance().getTemplateFeeDetails(auths).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // Any response, even with an error status, clears fineItems and installments
                    // first; a missing or malformed body then fails parsing and ends in the catch,
                    // which shows the generic error.
                    if (response != null) {
                        fineItems.clear();
                        installments.clear();
                        try {
                            // The body is parsed twice: as a JSONObject kept for
                            // loadSelectedTemplate, and through Gson for the template list.
                            feeResponseJson = new JSONObject(response.body());

                            TemplateFeeModel feeModel = new Gson().fromJson(response.body(), TemplateFeeModel.class);
                            if (feeModel != null) {
                                templateList = feeModel.getTemplates();
                                // One template is loaded at once and several open the chooser; a
                                // null or empty template list leaves the just-cleared lists as
                                // they are.
                                if (templateList != null && templateList.size() > 0)
                                    if (templateList.size() == 1) {
                                        selectedTemplateId = templateList.get(0).getId();
                                        selectedTemplateName = templateList.get(0).getName();
                                        // Only one template: load its fee details directly.
                                        loadSelectedTemplate();
                                    } else showTemplateDialog();
                            }

                        } catch (Exception e) {
                            showMessage(getString(R.string.an_error_occurred));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    showMessage(getString(R.string.an_error_occurred));

                }
            });
        } else {
            showMessage(getString(R.string.noInternet));
        }
    }

    private void loadSelectedTemplate() {
        // The key is "template_fee_json_" plus the trimmed template id, compared case-sensitively
        // with every key; e.g. id " 7 " looks for "template_fee_json_7". Without that key nothing
        // is loaded.
        if (feeResponseJson != null) try {
            String keyName = "template_fee_json_" + selectedTemplateId.trim();
            boolean isExist = false;
            Iterator<String> iterator = feeResponseJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals(keyName)) isExist = true;
            }
            if (isExist) {
                JSONObject jsonObject = feeResponseJson.getJSONObject(keyName);
                parseFeeResponse(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable template list; tapping a row only records its id and name, and OK
     * loads that template. selectedTemplateId is not reset when the dialog opens, so an id kept
     * from an earlier choice also satisfies OK. Cancel and back close without loading.
     */
    private void showTemplateDialog() {
        Context context = this;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View layout = inflater.inflate(R.layout.dialog_template_list, null);

        dialog.setContentView(layout, params);

        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvBack = dialog.findViewById(R.id.tvBack);
        TextView tv_noData = dialog.findViewById(R.id.tv_noData);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        tvCancel.setVisibility(View.GONE);
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.choose_template);

        Typeface typefaceSerif = AppUtil.getRegularTypeface(context);
        Typeface typefaceMedium = AppUtil.getMediumTypeface(context);
        tvBack.setTypeface(AppUtil.getMediumTypeface(context));
        tv_noData.setTypeface(typefaceSerif);
        tvTitle.setTypeface(typefaceSerif);
        btnOk.setTypeface(typefaceMedium);
        btnCancel.setTypeface(typefaceMedium);
        btnCancel.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.round_button_disable, null));

        // With a null or empty templateList only the empty-state text is shown.
        tv_noData.setVisibility(templateList != null && templateList.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(templateList != null && templateList.size() > 0 ? View.VISIBLE : View.GONE);

        TemplateListAdapter adapter = new TemplateListAdapter(context, templateList, new Listeners.ItemClickListener() {
            @Override
            public void onItemChecked(Object pos, Object obj) {
                int position = (int) pos;
                TemplateFeeModel.TemplateFeeData data = templateList.get(position);
                selectedTemplateId = data.getId();
                selectedTemplateName = data.getName();
            }

            @Override
            public void onItemUnchecked(Object pos, Object obj) {

            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mLayoutManager);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTemplateId != null && !TextUtils.isEmpty(selectedTemplateId)) {
                    loadSelectedTemplate();
                    dialog.dismiss();

                } else showMessage(getString(R.string.alert_select_template));

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Non-cancelable notice about fees still pending; OK only closes it.
     */
    private void showPreviousPendingFeeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.previous_pending_fee))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used when no detail array exists, so no fee can be tied to an installment and every fee
     * counts as unmatched; a null or empty feeList leaves unmatchedFees as it was.
     */
    private void fillUnmatchedFees() {
        if (feeList != null && feeList.size() > 0) {
            unmatchedFees.clear();
            unmatchedFees.addAll(feeList);
        }
    }

    /**
     * Static bridge that lets the fee-to-names mapping class call the private getFineName for a
     * given activity.
     */
    static ObservableSource getFineNameOf(OnlineFeePaymentActivity activity, PaymentSubData data) {
        return activity.getFineName(data);
    }

    /**
     * Goes over feeList in the background and looks up the installment name of each unpaid fee
     * that has an installment id. A fee whose name is not a key of installmentsJson, ignoring
     * case, is added to previousFines. onPostExecute then hands installmentsJson unchanged to the
     * callback; the Integer result is always null.
     */
    public class PreviousInstallmentFineCountAsync extends AsyncTask<Object, Object, Integer> {
        private Context context;
        private JSONObject installmentsJson;
        private Listeners.CommonListener callback;

        public PreviousInstallmentFineCountAsync(Context context, JSONObject installmentsJson, Listeners.CommonListener callback) {
            this.context = context;
            this.installmentsJson = installmentsJson;
            this.callback = callback;

        }

        @Override
        protected Integer doInBackground(Object... voids) {
            String feeName = "";


            if (feeList != null && feeList.size() > 0)
                for (PaymentSubData fee : feeList) {
                    if (fee.getInstallmentId() != null) {
                        try {
                            // Unpaid means paid is null, empty or parses to 0: "0" qualifies and
                            // "250" does not, while non-numeric text throws and the catch below
                            // skips the fee.
                            if (fee.getPaid() == null || (fee.getPaid() != null && fee.getPaid().isEmpty()) || (fee.getPaid() != null && Integer.parseInt(fee.getPaid()) == 0)) {
                                if (feeDetailArray != null && feeDetailArray.length() > 0) {
                                    for (int j = 0; j < feeDetailArray.length(); j++) {
                                        JSONObject object = (JSONObject) feeDetailArray.get(j);
                                        // Every detail entry with this id is visited, so an id
                                        // listed twice can add the same fee twice.
                                        if (object.has("id") && object.getString("id").equalsIgnoreCase(fee.getInstallmentId())) {
                                            currentFee = fee;
                                            feeName = object.getString("name");

                                            // An empty name or a null or empty installmentsJson
                                            // skips the test, so the fee is not added.
                                            if (!feeName.isEmpty() && installmentsJson != null && installmentsJson.length() > 0) {
                                                Iterator<String> iterator = installmentsJson.keys();
                                                boolean isExist = false;
                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();
                                                    if (key.equalsIgnoreCase(feeName)) isExist = true;
                                                }
                                                // A fee counts as a previous fine here when its
                                                // installment name has no entry in installment_data.
                                                if (!isExist)
                                                    previousFines.add(currentFee);
                                                System.out.println("::: Length Previous FINE array: " + previousFines.size());

                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Fees whose details can't be read are skipped
                        }
                    }
                }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground has finished writing previousFines, so
            // the callback can update views and sees the complete list.
            callback.onSuccess(installmentsJson, null);
            System.out.println(" List Size: " + previousFines.size());
        }
    }

    /**
     * Emits the name of every detail entry whose id matches the fee's installment id
     * (case-insensitive), then completes. With a null or empty feeDetailArray it emits nothing and
     * completes. currentFee is set before each emission.
     */
    private ObservableSource<String> getFineName(final PaymentSubData feeData) {
        // Nothing runs until subscription; subscribeOn moves the loop to RxJava's io scheduler, so
        // currentFee is written off the main thread.
        return Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws JSONException
            {
                if (feeDetailArray != null && feeDetailArray.length() > 0)
                {
                    for (int i = 0; i < feeDetailArray.length(); i++)
                    {
                        JSONObject object = (JSONObject) feeDetailArray.get(i);
                        // A fee without an installment id never matches, since
                        // equalsIgnoreCase(null) returns false, and the source just completes.
                        if (object.has("id") && object.getString("id").equalsIgnoreCase(feeData.getInstallmentId()))
                        {
                            // Set right before onNext so an observer reading currentFee when the
                            // name arrives pairs it with this fee.
                            currentFee = feeData;
                            if (!emitter.isDisposed())
                            {
                                emitter.onNext(object.getString("name"));
                            }
                        }

                    }

                }
                if (!emitter.isDisposed()) emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Resets fineItems, installments and previousFines, reads the optional response keys into
     * fields, then starts the background task whose callback builds the installment rows. Absent
     * keys leave the fields from an earlier response in place. A JSONException stops parsing
     * before the task starts.
     */
    private void parseFeeResponse(JSONObject response) {

        fineItems.clear();
        installments.clear();
        previousFines.clear();

        try {

            // installment_data maps installment names to their paidamount, optional
            // installment_date and feecycle array; installment_array lists the names in display
            // order.
            JSONObject installmentJson = null,feeJson = null;
            JSONArray installmentArray = null;

            if (response.has("installment_data")) {
                installmentJson = response.getJSONObject("installment_data");
            }

            if (response.has("installment_detail_array")) {
                feeDetailArray = response.getJSONArray("installment_detail_array");
            }

            if (response.has("installment_array")) {
                installmentArray = response.getJSONArray("installment_array");
            }

            if (response.has("fee_json")) {
                feeJson = response.getJSONObject("fee_json");
                if (feeJson != null) {
                    LogUtils.debug("", ":::: Fee Json: " + feeJson.toString());

                    // Gson maps fee_json onto PaymentData, and its fee list replaces the feeList
                    // reference.
                    paymentData = new Gson().fromJson(feeJson.toString(), PaymentResponse.PaymentData.class);
                    feeList = paymentData.getFeeList();
                    // Set position to the items
                    if( feeList!= null && feeList.size() > 0){
                        for (int i = 0; i < feeList.size(); i++){
                            // Positions start at 1, so three fees get 1, 2 and 3; the duplicate
                            // checks in onItemChecked and onProceedClick compare these numbers.
                            feeList.get(i).setPosition(i+1);
                        }
                    }
                    System.out.println("OOOOO FeeJson: " + paymentData);
                }
            }

            if (response.has("advance_amount")) {
                advanceAmount = response.getString("advance_amount");
            }

            if (response.has("previous_amt")) {
                previousAmount = response.getString("previous_amt");
            }


            // previous_amt has to be integer text: "150" shows the spinner and the pending-fee
            // notice, and Integer.parseInt does not accept decimal text such as "150.00".
            if (Integer.parseInt(previousAmount) > 0) {
                academic_year_spinner.setVisibility(View.VISIBLE);
               showPreviousPendingFeeDialog();
            }

            // Copied to a final local so the anonymous callback can capture it.
            final JSONArray finalInstallmentArray = installmentArray;
            new PreviousInstallmentFineCountAsync(this, installmentJson, new Listeners.CommonListener() {
                @Override
                public void onFailure(Object data) {

                }

                @Override
                public void onSuccess(Object data, Object extra) {

                    // The callback receives the installment_data object given to the task, or null
                    // when the response had none.
                    JSONObject installmentFineJson = (JSONObject) data;
                    if (feeDetailArray != null && feeDetailArray.length() > 0) {
                        unmatchedFees.clear();

                        if (feeList != null && feeList.size() > 0)
                            for (int i = 0; i < feeList.size(); i++) {
                                // With a detail array, only non-null fees whose installment id is
                                // null or empty count as unmatched.
                                if (feeList.get(i) != null && feeList.get(i).getInstallmentId() == null || feeList.get(i).getInstallmentId().length() == 0) {
                                    unmatchedFees.add(feeList.get(i));
                                }
                            }
                    } else fillUnmatchedFees();

                    // One InstallmentData per name in installment_array, in that order.
                    if (finalInstallmentArray != null)
                        for (int i = 0; i < finalInstallmentArray.length(); i++) {
                            InstallmentData installment = new InstallmentData();
                            try {
                                // GET installment name
                                String installmentName = finalInstallmentArray.getString(i);
                                installment.setName(installmentName);

                                // GET installment id from installment name
                                if (feeDetailArray != null && feeDetailArray.length() > 0) {
                                    for (int j = 0; j < feeDetailArray.length(); j++) {
                                        JSONObject object = (JSONObject) feeDetailArray.get(j);
                                        // Every detail entry is checked, so with several entries
                                        // of the same name the last one's id wins; an entry
                                        // without "name" throws and drops this installment.
                                        if (object.getString("name").equalsIgnoreCase(finalInstallmentArray.getString(i)))
                                            installment.setId(object.getString("id"));
                                    }
                                }


                                if (installmentFineJson != null && installmentFineJson.length() > 0) {
                                    Iterator<String> iterator = installmentFineJson.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        // The installment_data entry is found by a
                                        // case-insensitive key match; a name with no entry is
                                        // still added, with only its name and id set.
                                        if (key.equalsIgnoreCase(finalInstallmentArray.getString(i))) {

                                            JSONObject installmentFine = installmentFineJson.getJSONObject(key);
                                            // A missing paidamount or feecycle throws
                                            // JSONException; since installments.add sits inside
                                            // the try, that installment is left out rather than
                                            // added half filled.
                                            installment.setPaidAmount(installmentFine.getString("paidamount"));

                                            if (installmentFine.has("installment_date")) {
                                                installment.setInstallmentDate(installmentFine.getString("installment_date"));
                                            }

                                            String jsonStr = installmentFine.getJSONArray("feecycle").toString();
                                            // The TypeToken keeps the generic element type, so
                                            // Gson builds PaymentSubData items.
                                            installment.setFeeCycle(new Gson().fromJson(jsonStr, new TypeToken<ArrayList<PaymentSubData>>() {
                                            }.getType()));

                                        }
                                    }
                                }

                                installments.add(installment);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    // The empty-state text replaces the installment list when no row could be
                    // built.
                    tv_noDataInstallment.setVisibility(installments.size() > 0 ? View.GONE : View.VISIBLE);
                    rvFeeInstallment.setVisibility(installments.size() > 0 ? View.VISIBLE : View.GONE);

                    // For Fine Information
                    tv_noDataFeeInfo.setVisibility(fineItems.size() > 0 ? View.GONE : View.VISIBLE);
                    rvFineInfo.setVisibility(fineItems.size() > 0 ? View.VISIBLE : View.GONE);
                    installmentAdapter.notifyDataSetChanged();
                }
            }).execute();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
