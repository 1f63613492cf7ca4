package com.belbevo.plicker.domains;

import java.util.List;

/**
 * Fee payment response parts.
 */
public class PaymentResponse {

    /**
     * The "fee_json" object of a fee response (Gson).
     */
    public static class PaymentData {

        private List<PaymentSubData> feeList;

        public List<PaymentSubData> getFeeList() {
            return feeList;
        }
    }
}
