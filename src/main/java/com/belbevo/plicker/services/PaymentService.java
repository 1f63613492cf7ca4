/*
 * Retrofit calls that return fee details and template fee details as raw strings.
 */
package com.belbevo.plicker.services;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PaymentService {

    static PaymentService getInstance() {
        return RetrofitClient.create(PaymentService.class);
    }

    /** params: studentid, studentprofileid, academicyearid. */
    @GET("getFeeDetails")
    Call<String> getFeeDetails(@QueryMap Map<String, Object> params);

    /**
     * Returned as a raw String because each template's fee data sits under a key built from that
     * template's id, which is read with org.json.
     */
    @GET("getTemplateFeeDetails")
    Call<String> getTemplateFeeDetails(@QueryMap Map<String, Object> params);
}
