/*
 * Handles the reply to the supported-assets query that
 * UserAgreementActivity.getSequenceNumberAndKYCAsset enqueues once the account info has loaded. It
 * keeps the activity and the account response from that earlier lookup. A transport failure shows
 * a toast and stops the spinner. A reply moves to the UI thread, where the SKYC asset is looked up
 * and handed, with the stored account response, to createTxAndSendForSign.
 */
package io.calrerex.messenger.activities

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.views.ToastUtils

import org.calrerex.sdk.responses.AccountResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssetsCallback(
    private val activity: UserAgreementActivity,
    private val accountResponse: AccountResponse?
) : Callback<AssetsResponse> {

    override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
        ToastUtils.showMessage(
            activity.context,
            activity.getString(R.string.error_supported_assets_message)
        )
        activity.stopLoading()
    }

    override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {
        // Toasts and views are touched only from the activity's UI thread. The handler lives in
        // the companion and gets everything it needs through its parameters.
        activity.runOnUiThread { handleAssetsResponse(response, activity, accountResponse) }
    }

    companion object {
        private fun handleAssetsResponse(
            response: Response<AssetsResponse>,
            activity: UserAgreementActivity,
            accountResponse: AccountResponse?
        ) {
            // Only HTTP 200 with an SKYC asset continues to createTxAndSendForSign. The spinner is
            // stopped in every case.
            if (response.code() == 200) {
                activity.stopLoading()
                val assets = AppUtils.assetsByCode(response.body()?.data)
                // This is a map lookup on the exact code string, so an asset listed under any
                // other spelling counts as missing.
                val skyc = assets["SKYC"]
                if (skyc == null) {
                    ToastUtils.showMessage(activity.context, activity.getString(R.string.error_supported_assets_message))
                    return
                }
                // Loading has already stopped above, so the signing dialog opened by
                // createTxAndSendForSign takes over user feedback from here.
                activity.createTxAndSendForSign(accountResponse!!, skyc)
            } else {
                ToastUtils.showMessage(
                    activity.context,
                    activity.getString(R.string.server_error)
                )
                activity.stopLoading()
            }
        }
    }
}
