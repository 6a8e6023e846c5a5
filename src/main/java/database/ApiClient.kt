package database

import io.calrerex.messenger.helpers.effect_detaile.APIInterface

/**
 * The operation and transaction calls of OperationDetailsPresenter. Both take absolute Horizon
 * URLs, so the service is made on app.network.ApiClient's Retrofit.
 */
object ApiClient {

    @JvmStatic
    fun getService(): APIInterface = app.network.ApiClient.createService(APIInterface::class.java)
}
