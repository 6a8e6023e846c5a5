/*
 * Asks the server for configs and, on success, opens the phone dialer with the support number from
 * the response. When the call succeeds but the number is null, nothing happens. When it fails, a
 * server-error toast is shown. The dialer is opened with ACTION_DIAL, which fills in the number
 * without placing the call.
 */
package io.calrerex.messenger.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import callbacks.ConfigsCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.models.configsrequest.ConfigsData
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient

object SupportHelper {


    fun fetchSupportConfigs(activity: Context) {
        val apiClient: WalletApiClient = WalletApiClient.getInstance(activity)
        apiClient.getConfigs(object : ConfigsCallback {
            override fun onResult(success: Boolean, data: ConfigsData?, message: String?) {
                if (success) {
                    val supportedPhoneNumber:String? = data?.supportPhoneNumber
                    if (supportedPhoneNumber != null)  {
                        // The number is used as given after the tel: scheme, with no check on its
                        // format.
                        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$supportedPhoneNumber"))
                        activity.startActivity(dialIntent)
                    }  
                } else {
                    activity?.apply {
                        ToastUtils.show(activity, activity.resources.getString(R.string.server_error))
                    }
                }
            }

        })
    }
}
