/*
 * Declares Retrofit calls to an HTTP service, each returning an unparsed ResponseBody in a Call
 * the caller must execute or enqueue. Relative paths resolve against the Retrofit base URL; the
 * GET methods take their full address at call time.
 */
package io.calrerex.messenger.remote;

import io.calrerex.messenger.models.PlatformSender;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ICalrerexPublicRequest {

    @Headers("Content-Type: application/json")
    @POST("version")
    Call<ResponseBody> getUpdateInfo(@Header("platform-version") String fingerprint, @Body PlatformSender platformSender);

    /**
     * The five POST calls to v1/federation/ share one path and differ only in the map sent as
     * body, so only the map's contents tell the requests apart.
     */
    @Headers("Content-Type:application/json")
    @POST("v1/federation/")
    Call<ResponseBody> addID(@Body HashMap<String, Object> addIDRequestParams);

    @GET
    @Headers("Content-Type:application/json")
    Call<ResponseBody> checkName(@Url String checkName, @Query("q") String name);

    @GET
    @Headers("Content-Type:application/json")
    Call<ResponseBody> getEditData(@Url String getKycUrl, @Query("q") String getKycParames);

    @GET
    @Headers("Content-Type:application/json")
    Call<ResponseBody> getVerificationStatus(@Url String url , @Query("q")String account);

    @Headers("Content-Type:application/json")
    @POST("v1/federation/")
    Call<ResponseBody> sendVerificationCodes(@Body HashMap<String, Object> sendVerificationCodesRequestParams);

    @Headers("Content-Type:application/json")
    @POST("v1/federation/")
    Call<ResponseBody> resendData(@Body HashMap<String, Object> resendDataRequestParams);

    @Headers("Content-Type:application/json")
    @POST("v1/federation/")
    Call<ResponseBody> submitEditData(@Body HashMap<String, Object> submitKycDataRequestParams);

    @Headers("Content-Type:application/json")
    @POST("v1/federation/")
    Call<ResponseBody> sendKYCData(@Body HashMap<String,Object> getKycDataRequestParams);

}
