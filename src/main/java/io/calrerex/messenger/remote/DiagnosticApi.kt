/*
 * Retrofit interface that POSTs a SenderInfo as JSON to the diagnostic endpoint, with the caller
 * supplying the platform-version and Authorization header values on each call and Gson returning
 * an untyped JsonObject.
 */
package io.calrerex.messenger.remote

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import sender.SenderInfo

interface DiagnosticApi {
    @POST("diagnostic")
    @Headers("Content-Type:application/json")
    fun uploadDiagnostic(@Body body: SenderInfo,
                         @Header("platform-version")version : String,
                         @Header("Authorization")authorization:String): Call<JsonObject>

}
