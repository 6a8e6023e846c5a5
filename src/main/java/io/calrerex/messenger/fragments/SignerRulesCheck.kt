/*
 * Hides the progress bar, then compares the merchant's expected signer setup with the account's
 * actual thresholds and signers. Any difference opens the merchant rules dialog with true. Missing
 * merchant fields default to an empty key or -1, which ends the check silently.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar

import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.merchant.MerchantData

import org.calrerex.sdk.responses.AccountResponse

import app.resources4.ViewIds

class SignerRulesCheck(private val fragment : NewWalletFragment,
                       private val data : MerchantData?,
                       private val response : AccountResponse) : Runnable {

    override fun run() {
        val progressBar : ProgressBar? = fragment.fragmentView?.findViewById(ViewIds.progressBar)
        progressBar?.visibility = View.GONE
        val signerKey = data?.signer?.key?:""
        val signerWeight = data?.signer?.signer_weight?:-1
        val lowThreshold = data?.signer?.low_threshold?:-1
        val medThreshold = data?.signer?.med_threshold?:-1
        val highThreshold = data?.signer?.high_threshold?:-1
        val masterWeight = data?.signer?.master_weight?:-1

        val accountLow = response.thresholds.lowThreshold
        val accountMed = response.thresholds.medThreshold
        val accountHigh = response.thresholds.highThreshold
        // An empty key or any -1 means the merchant data is incomplete, so no comparison runs and
        // no dialog appears.
        if (signerKey.isEmpty() || signerWeight == -1 || lowThreshold == -1 || medThreshold == -1||
            highThreshold == -1 || masterWeight == -1) {
            return
        }
        // A threshold mismatch, such as merchant low 1 against account low 2, shows the dialog
        // without checking signers. The data is non-null here because a null would have left the
        // key empty.
        if (lowThreshold != accountLow || medThreshold != accountMed || highThreshold != accountHigh) {
            fragment.showDialogMerchantRules(data!!,response,true)
        }else{
            // only the merchant signer and the account's own key with the expected weights are allowed
            for (next in response.signers) {
                if ((next.key == signerKey && next.weight == signerWeight)) {
                    continue
                }
                if (next.key == AppUtils.getSignerKey() && next.weight == masterWeight) {
                    continue
                }
                fragment.showDialogMerchantRules(data!!,response,true)
                break
            }
        }
    }

}
