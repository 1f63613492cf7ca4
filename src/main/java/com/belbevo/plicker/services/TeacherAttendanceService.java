package com.belbevo.plicker.services;

import com.belbevo.plicker.domains.tables.TeacherAttendance;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TeacherAttendanceService {

    static TeacherAttendanceService getInstance() {
        return RetrofitClient.create(TeacherAttendanceService.class);
    }

    /** Answers {"valid": "Yes"|"No", "message": ...}. */
    @FormUrlEncoded
    @POST("markAttendance")
    Call<String> markAttendance(@Field("attendancejson") String json, @Field("is_response_json") String isResponseJson);

    /** classIds comma-separated, date dd/MM/yyyy. */
    @GET("getStudentsByClass")
    Call<TeacherAttendance> getStudentsByClass(@Query("classids") String classIds, @Query("date") String date);
}
