/*
 * Retrofit call that posts a file as multipart form data to Images/UploadFile, relative to the
 * base URL, with its name sent in a separate "fileName" part.
 */
package com.lorlalix.pregnancyprayer2.ImageSync;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {

    @Multipart
    @POST("Images/UploadFile")
    Call<ResponseBody> upload(@Part("fileName") RequestBody fileName, @Part MultipartBody.Part file);
}
