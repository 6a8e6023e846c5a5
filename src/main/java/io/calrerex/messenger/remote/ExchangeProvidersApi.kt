/*
 * Retrofit GET of the exchange directory, with asArray fixed in the path, returning a list.
 */
package io.calrerex.messenger.remote

import io.calrerex.messenger.models.ExchangeApiModel

import retrofit2.Call
import retrofit2.http.GET

interface ExchangeProvidersApi
{
    @GET("directory/exchanges?asArray")
    fun exchangeProviders(): Call<List<ExchangeApiModel>>
}
