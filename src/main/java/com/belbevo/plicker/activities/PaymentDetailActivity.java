package com.belbevo.plicker.activities;

/**
 * Opened by OnlineFeePaymentActivity's Proceed with the selected fees, fines and totals
 * (no payment gateway here).
 */
public class PaymentDetailActivity extends BaseActivity {
    public static final String EXTRA_SELECTED_FEES = "selected_fees";
    public static final String EXTRA_FINE_ITEMS = "fine_items";
    public static final String EXTRA_ADVANCE_AMOUNT = "advance_amount";
    public static final String EXTRA_TOTAL_AMOUNT = "total_amount";
    public static final String EXTRA_TEMPLATE_ID = "template_id";
    public static final String EXTRA_TEMPLATE_NAME = "template_name";
}
