/*
 * Builds one shared Retrofit instance on an OkHttp client that carries the Stetho network
 * interceptor and the ServerOverride interceptor. createService hands out service proxies from it,
 * and baseUrl picks the live or test endpoint from the stored network setting.
 */
package app.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import io.calrerex.messenger.models.SharedPreferencesHandler
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * This must stay above retrofit, because object properties initialise in order and retrofit
     * reads okHttpClient.
     */
    private val okHttpClient =
        OkHttpClient
            .Builder()
            .addNetworkInterceptor(StethoInterceptor())
            .addInterceptor(ServerOverride.interceptor())
            .build()

    private val retrofit =
        Retrofit
            .Builder()
            .baseUrl(baseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    fun baseUrl() = SharedPreferencesHandler(null).run {
        if (this.getNetwork() == this.LIVE){
            "https://esb.lumora.example/microservice/"
        }else{
            "https://esb.lumora.example/api/wallet-test/v4.1.0/"
        }
    }


}
