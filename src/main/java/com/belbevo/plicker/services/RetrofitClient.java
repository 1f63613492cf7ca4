package com.belbevo.plicker.services;

import com.belbevo.plicker.utils.ServerData;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the services on the selected school server's URL (ServerData.getServerUrl()); they are
 * built again when that URL changes. Scalars comes first so that Call<String> gets the raw body.
 */
class RetrofitClient {

    private static String baseUrl;
    private static Retrofit retrofit;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static synchronized <T> T create(Class<T> service) {
        String url = ServerData.getServerUrl();
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            baseUrl = url;
            services.clear();
        }
        if (!services.containsKey(service)) {
            services.put(service, retrofit.create(service));
        }
        return service.cast(services.get(service));
    }
}
