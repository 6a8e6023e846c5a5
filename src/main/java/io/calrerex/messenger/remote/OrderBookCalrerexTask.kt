package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper

import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.AssetUtil
import io.calrerex.messenger.models.DataAsset

import ir.bamboosoft.stellarsdk.sdk.Network

/**
 * The constructor takes selling before buying, the reverse of OrderBookTask, so callers must pass
 * the assets in that order.
 */
class OrderBookCalrerexTask(private val sellingAsset: DataAsset,
                   private val buyingAsset: DataAsset,
                   private val header: String,
                   private val listener: Horizon.OnOrderBookListener) : Runnable{
    /**
     * The network is chosen from PublicMethods.isLive() before the request is built. If
     * executeCalrerex throws, no callback is posted.
     */
    override fun run() {
        if (PublicMethods.isLive()) {
            Network.use(Network("Calrerex Foundation, Feb 2019"))
        } else {
            Network.use(Network("Calrerex-NET"))
        }

        val server = Horizon.getServer()
        val asset1 = AssetUtil.toAssetFrom(sellingAsset)
        val asset2 = AssetUtil.toAssetFrom(buyingAsset)

        // the request takes the two assets in swapped roles
        val response = server.orderBook()
                .sellingAsset(asset2)
                .buyingAsset(asset1)
                .executeCalrerex(header)

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val asks = response.asks
            val bids = response.bids
            listener.onOrderBook(asks, bids)
        }
    }
}
