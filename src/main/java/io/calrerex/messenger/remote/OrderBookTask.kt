/*
 * Fetches the order book for one asset pair and delivers its asks and bids to the listener on the
 * main thread. run() picks the network from PublicMethods.isLive(), converts both assets, makes
 * the request, then posts the callback through a main-looper Handler.
 */
package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper

import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.AssetUtil
import io.calrerex.messenger.models.DataAsset

import ir.bamboosoft.stellarsdk.sdk.Network

class OrderBookTask(private val buyingAsset: DataAsset,
                    private val sellingAsset: DataAsset,
                    private val listener: Horizon.OnOrderBookListener) : Runnable{
    override fun run() {
        if (PublicMethods.isLive()) {
            Network.use(Network("Calrerex Foundation, Feb 2019"))
        } else {
            Network.use(Network("Calrerex-NET"))
        }

        val server = Horizon.getServer()
        val asset1 = AssetUtil.toAssetFrom(buyingAsset)
        val asset2 = AssetUtil.toAssetFrom(sellingAsset)

        // Each asset keeps its constructor role, and no header is sent.
        val response = server.orderBook()
                .buyingAsset(asset1)
                .sellingAsset(asset2)
                .execute()

        // If execute() throws, nothing is posted and the listener is never called.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val asks = response.asks
            val bids = response.bids
            listener.onOrderBook(asks, bids)
        }
    }
}
