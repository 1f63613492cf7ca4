/*
 * Collects fines from a stream of fee names: each name passed to onNext that equals a key of
 * feeJson, ignoring case, adds the activity's currentFee to its previousFines list. The Disposable
 * from onSubscribe is stored on the activity. The fee is read from currentFee when the name
 * arrives, so the pairing holds only while currentFee still refers to the fee whose name was
 * emitted.
 */
package com.belbevo.plicker.activities;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;

import org.json.JSONObject;

class OnlineFeePaymentActivity$14 implements Observer {
    JSONObject feeJson;
    OnlineFeePaymentActivity activity;

    @Override
    public void onSubscribe(Disposable disposable) {
        System.out.println("::: On Subscribe");
        activity.disposable = disposable;
    }

    public void matchFineName(String feeName) {
        if (!feeName.isEmpty()) {
            if ((this.feeJson != null) && (this.feeJson.length() > 0)) {
                Iterator<String> iterator = this.feeJson.keys();
                boolean isExist = false;
                while (iterator.hasNext()) {
                    // Scanning goes on after a match, but the flag allows only one add, so several
                    // matching keys still add currentFee once.
                    if (iterator.next().equalsIgnoreCase(feeName)) {
                        isExist = true;
                    }
                }
                if (isExist) {
                    activity.previousFines.add(activity.currentFee);
                }
                System.out.println("::: Length Previous FINE array: " + activity.previousFines.size());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        System.out.println("::: On Error");
    }

    @Override
    public void onNext(Object value) {
        matchFineName((String) value);
    }

    @Override
    public void onComplete() {
        System.out.println("::: On Complete");
    }
}
