/*
 * Retrofit call that fetches the image list of one alumni profile, passed as the alumniprofileid
 * query parameter.
 */
package com.belbevo.plicker.services;

import com.belbevo.plicker.domains.tables.ImageGalleryGroup;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImageGalleryService {

    static ImageGalleryService getInstance() {
        return RetrofitClient.create(ImageGalleryService.class);
    }

    @GET("getAlumniImages")
    Call<ImageGalleryGroup.ImageGalleryGroupData> getAlumniImages(@Query("alumniprofileid") String alumniProfileId);
}
