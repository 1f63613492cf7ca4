package com.belbevo.plicker.services;

import com.belbevo.plicker.domains.TranportVehicleRouteData;
import com.belbevo.plicker.domains.VehicleTracking;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface VehicleTrackingService {

    static VehicleTrackingService getInstance() {
        return RetrofitClient.create(VehicleTrackingService.class);
    }

    /** params: studentprofileid. */
    @GET("getStudentVehicleLocation")
    Call<VehicleTracking> getStudentVehicleLocation(@QueryMap Map<String, Object> params);

    /** params: employeeid. */
    @GET("getEmployeeVehicleLocation")
    Call<VehicleTracking> getEmployeeVehicleLocation(@QueryMap Map<String, Object> params);

    @GET("getVehicleRoutes")
    Call<TranportVehicleRouteData> getVehicleRoutes(@Query("employeeid") int employeeId);
}
