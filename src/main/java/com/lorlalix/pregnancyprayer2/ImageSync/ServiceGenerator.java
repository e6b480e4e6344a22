package com.lorlalix.pregnancyprayer2.ImageSync;

import com.lorlalix.pregnancyprayer2.GlobalVariables;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds Retrofit services for the image server. The base URL is read on every call, so a change
 * to GlobalVariables.imageDownloadPath applies to services created afterwards.
 */
public class ServiceGenerator {

    private static OkHttpClient httpClient = new OkHttpClient();

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GlobalVariables.imageDownloadPath)
                .client(httpClient)
                .build();
        return retrofit.create(serviceClass);
    }
}
