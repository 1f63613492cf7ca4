/*
 * Retrofit calls that fetch the circular list for staff or for students; each one takes its query
 * parameters as a map of names to values.
 */
package com.belbevo.plicker.services;

import com.belbevo.plicker.domains.tables.CircularModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CircularService {

    /**
     * Built by RetrofitClient.create, like the other services.
     */
    static CircularService getInstance() {
        return RetrofitClient.create(CircularService.class);
    }

    /** params: academicyearid. */
    @GET("getStaffCirculars")
    Call<CircularModel> getStaffCirculars(@QueryMap Map<String, Object> params);

    /** params: classid, academciyearid (sic), sectionid. */
    @GET("getStudentCirculars")
    Call<CircularModel> getStudentCirculars(@QueryMap Map<String, Object> params);
}
