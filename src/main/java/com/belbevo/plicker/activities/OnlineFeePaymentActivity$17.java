/*
 * Splits the activity's feeList for an Observable of fees. A fee with an installment id and a
 * non-zero paid value goes straight into previousFines, any other fee with an installment id is
 * emitted, and fees without one are skipped. onComplete follows, also for a null or empty feeList.
 */
package com.belbevo.plicker.activities;

import com.belbevo.plicker.domains.PaymentSubData;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Iterator;

class OnlineFeePaymentActivity$17 implements ObservableOnSubscribe<PaymentSubData> {
    OnlineFeePaymentActivity activity;

    @Override
    public void subscribe(ObservableEmitter<PaymentSubData> emitter) {
        if ((activity.feeList != null) && (activity.feeList.size() > 0)) {
            Iterator<PaymentSubData> iterator = activity.feeList.iterator();
            while (iterator.hasNext()) {
                PaymentSubData fee = iterator.next();
                if (fee.getInstallmentId() != null) {
                    // Amounts to paid being non-null, non-empty and a non-zero integer: "250"
                    // becomes a previous fine, "0" or "" is emitted, and non-numeric text makes
                    // Integer.parseInt throw NumberFormatException.
                    if ((fee.getPaid() != null) && ((fee.getPaid() == null) || (!fee.getPaid().isEmpty())) && ((fee.getPaid() == null) || (Integer.parseInt(fee.getPaid()) != 0))) {
                        activity.previousFines.add(fee);
                    } else if (!emitter.isDisposed()) {
                        emitter.onNext(fee);
                    }
                }
            }
        }
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }
}
