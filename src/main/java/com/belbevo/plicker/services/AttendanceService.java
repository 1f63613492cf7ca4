/*
 * Retrofit calls for attendance: one submits geo attendance as a single form field, and two read
 * group-wise attendance and subjects.
 */
package com.belbevo.plicker.services;

import com.belbevo.plicker.domains.GroupWiseAttendance;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface AttendanceService {

    /**
     * Goes through RetrofitClient.create, which must supply converters for both raw String bodies
     * and GroupWiseAttendance bodies.
     */
    static AttendanceService getInstance() {
        return RetrofitClient.create(AttendanceService.class);
    }

    /** Geo attendance {"data":[...]}; answers {"status": "Successfully"|..., "message": ...}. */
    @FormUrlEncoded
    @POST("submitAttendance")
    Call<String> submitAttendance(@Field("content") String content);

    @GET("getGroupWiseAttendance")
    Call<GroupWiseAttendance> getGroupWiseAttendance();

    /** params: "classid" or "sectionid". */
    @GET("getSubjects")
    Call<GroupWiseAttendance> getSubjects(@QueryMap Map<String, String> params);
}
