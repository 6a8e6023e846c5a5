/*
 * Retrofit service with one call. It posts a single multipart file part to the relative path
 * ipfs/file, sends the language, authorization and platform-version values as request headers, and
 * parses the reply body as an UploadResponse.
 */
package io.calrerex.messenger.helpers.upload;

import io.calrerex.messenger.models.uploadeRespinse.UploadResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface InterfaceFileUpload {

    @Multipart
    @POST("ipfs/file")
    Call<UploadResponse> UploadFile(
            @Part MultipartBody.Part file,
            @Header("Accept-Language") String language,
            @Header("Authorization") String authorization,
            @Header("platform-version") String platformVersion);



}
