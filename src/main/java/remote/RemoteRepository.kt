package remote

import app.network.ServerOverride
import app.network.horizonUrl
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler
import json.JsonRequestBody
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import org.calrerex.sdk.Server
import org.calrerex.sdk.requests.RequestBuilder
import org.calrerex.sdk.responses.effects.EffectResponse

/**
 * Loads effects from Horizon for EffectsRepository.
 */
class RemoteRepository {

    /**
     * Loads one page of the current account's effects, newest first, after cursor, on a background
     * thread. The header JSON supplies the Authorization and platform-version values. The listener
     * is called on that thread, with null when the request fails.
     */
    fun fetchEffects(cursor: String, limit: Int, listener: EffectsListener, header: String) {
        thread {
            var records: ArrayList<EffectResponse>? = null
            try {
                val server = Server(horizonUrl(), if (SharedPreferencesHandler(null).isFa) "fa-IR" else "en-US")
                server.setHttpClient(
                    OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true).addInterceptor(ServerOverride.interceptor()).build()
                )
                val accountId = if (AppUtils.isLiveNetwork())
                    WalletApplication.wallet.getStellarAccountId(AppUtils.currentAccount())
                else
                    WalletApplication.wallet.getStellarAccountIdTest()
                val requestBody = JsonRequestBody(header)
                records = server.effects().forAccount(accountId).cursor(cursor).limit(limit).order(RequestBuilder.Order.DESC)
                    .execute(requestBody.getString("Authorization"), requestBody.getString("platform-version"), server.language)
                    .records
            } catch (exc: Exception) {
                DebugLog.debug(exc.message.toString())
            }
            listener.onEffectsReceived(records)
        }
    }
}
