package com.belbevo.plicker.activities;

import com.belbevo.plicker.domains.PaymentSubData;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Maps each fee to the stream of its installment names through getFineNameOf.
 */
class OnlineFeePaymentActivity$15 implements Function<PaymentSubData, ObservableSource<String>> {
    OnlineFeePaymentActivity activity;

    @Override
    public ObservableSource<String> apply(PaymentSubData data) {
        return OnlineFeePaymentActivity.getFineNameOf(activity, data);
    }
}
