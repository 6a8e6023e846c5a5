package app.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import io.calrerex.messenger.models.SharedPreferencesHandler
import okhttp3.OkHttpClient
import vp.s_2

object ApiClient {

    private val okHttpClient =
        OkHttpClient
            .Builder()
            .b(StethoInterceptor())
            .c()

    /**
     * The base URL is read once, when this object is first used. Changing the network later has no
     * effect until the process restarts.
     */
    private val retrofit =
        s_2
            .b_2()
            .b(baseUrl())
            .f(okHttpClient)
            .a(wp.a_2.f())
            .d()

    fun <T> createService(service: Class<T>): T = retrofit.b(service)

    fun baseUrl() = SharedPreferencesHandler(null).run {
        // Only LIVE selects the production endpoint. Any other network value uses the test
        // endpoint.
        if (this.getNetwork() == this.LIVE){
            "https://esb.lumora.example/microservice/"
        }else{
            "https://esb.lumora.example/api/wallet-test/v4.1.0/"
        }
    }


}
