/*
 * Handles the supported-assets response for the exchange screen. On HTTP 200 it turns the body's
 * data into a supported-asset map, stores it in the AssetRegistry singleton, hides pb_exchange and
 * rebuilds the exchange with setupExchange(false). Any other status code does nothing.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.AssetsResponse
import app.resources4.ViewIds
import retrofit2.Response

class ExchangeAssetsRunnable(
    private val result: Response<*>,
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        // Only status 200 counts as success; any other code, such as 201 or 204, leaves the
        // spinner showing.
        if (result.code() == 200)
        {
            // A null body gives null data, and that null is passed on to toSupportedAssetMap.
            val assetsResponse = result.body() as AssetsResponse?
            val assets = AppUtils.toSupportedAssetMap(assetsResponse?.data)
            // The !! throws if the fragment's view or the spinner is missing, before the registry
            // is updated.
            fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_exchange)!!.visibility = View.GONE
            AssetRegistry.getInstance().setSupportedAssets(assets)
            fragment.setupExchange(false)
        }
    }
}
