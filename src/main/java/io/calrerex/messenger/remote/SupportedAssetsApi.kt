/*
 * Retrofit interface with three GET calls on the same asset/directory path, all sending
 * Authorization, platform-version, Accept-Language and Public headers supplied per call. The calls
 * differ only in whether a type query parameter is sent and in which model Gson parses the body
 * into.
 */
package io.calrerex.messenger.remote

import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.CrowdFundingAssetsResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface SupportedAssetsApi
{
    @GET("asset/directory")
    @Headers("Content-Type: application/json")
    fun getAssetsWithQuery(@Header("Authorization")auth:String, @Header("platform-version") version: String, @Header("Accept-Language") language:String, @Query("type") params: String, @Header("Public")Publicaddress: String): Call<AssetsResponse>

    // Sends no type query parameter at all.
    @GET("asset/directory")
    @Headers("Content-Type: application/json")
    fun getAssets(@Header("Authorization")auth: String,@Header("platform-version") version: String,@Header("Accept-Language") language:String,@Header("Public")Publicaddress: String): Call<AssetsResponse>

    // Same request as getAssetsWithQuery, but the body is parsed as CrowdFundingAssetsResponse, so
    // the caller picks the model by picking the method.
    @GET("asset/directory")
    @Headers("Content-Type: application/json")
    fun getCrowdFundingAssets(@Header("Authorization")auth: String,@Header("platform-version") version: String,@Header("Accept-Language") language:String, @Query("type") params: String, @Header("Public")Publicaddress: String): Call<CrowdFundingAssetsResponse>

}
