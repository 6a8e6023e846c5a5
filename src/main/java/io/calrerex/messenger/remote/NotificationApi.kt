/*
 * Retrofit interface that POSTs a SenderInfo as JSON to the notification endpoint with only a
 * platform-version header and no Authorization.
 */
package io.calrerex.messenger.remote

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import sender.SenderInfo

interface NotificationApi
{
    @POST("notification")
    @Headers("Content-Type: application/json")
    fun uploadNotification(@Header("platform-version")version : String, @Body body: SenderInfo): Call<JsonObject>
}
