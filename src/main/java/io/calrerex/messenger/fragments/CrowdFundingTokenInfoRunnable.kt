/*
 * Applies token info to the crowdfunding screen. It hides the pb_crowd_funding spinner, copies the
 * asset, code, name, link, limit, fee, fee destination and info into the fragment's fields, and
 * then opens the trustline dialog with the same values. Because the fields are set before the
 * dialog is shown, code that reads them later sees the same values the dialog was given.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoData
import app.resources4.ViewIds
import org.calrerex.sdk.Asset

class CrowdFundingTokenInfoRunnable(
    private val fragment: CrowdFundingFragment,
    private val asset: Asset,
    private val code: String,
    private val name: String,
    private val link: String,
    private val limit: String,
    private val fee: String,
    private val data: TokenInfoData?,
    private val isTrustline: Boolean
) : Runnable
{
    override fun run()
    {

        // The safe calls skip hiding the spinner if the fragment has no view or the spinner is not
        // found.
        fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_crowd_funding)?.visibility =
            View.GONE

        fragment.asset = asset
        fragment.code = code
        fragment.name = name
        fragment.link = link
        fragment.limit = limit
        fragment.fee = fee
        // Fee destination and info are null when data, or its nested data, is null; the dialog
        // gets the same nulls.
        fragment.fee_destination = data?.data?.fee_destination
        fragment.info = data?.info

        // isTrustline is not stored on the fragment; it is only passed to the dialog.
        fragment.showDialogTrustLineNew(asset,
                                        isTrustline,
                                        code,
                                        name,
                                        link,
                                        limit,
                                        data?.info,
                                        fee,
                                        data?.data?.fee_destination)
    }
}
