/*
 * Retrofit GET calls whose target address is passed in at call time; each sends an Accept-Language
 * header and returns an unexecuted Call holding raw JSON.
 */
package io.calrerex.messenger.helpers.effect_detaile

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface APIInterface {
    @GET
    fun getOperations(@Url url: String, @Header("Accept-Language") accept_language: String): Call<JsonObject>

    @GET
    fun getTransactionFeePaid(@Url transaction_url: String, @Header("Accept-Language") accept_language: String): Call<JsonObject>


}
