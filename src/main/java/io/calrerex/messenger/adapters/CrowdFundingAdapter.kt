/*
 * Fills a RecyclerView with a crowdfunding token list: a fixed top row, then one row per entry of
 * items, where String entries become section headers and CrowdFundingSupportedAsset entries become
 * token cards. getItemViewType picks each row's kind from the entry one position back,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the holder to a
 * configure method with that shifted index. Cards of type ADDED offer removing the trustline,
 * other assets offer adding one, and both forward to the TrustlineListener. Tapping a card writes
 * the chosen asset into the user session before opening TokenDetailsActivity, so that session is
 * state shared with the next screen.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import listeners.MenuCallback
import hb.TrustlineListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.RefundActivity
import io.calrerex.messenger.activities.RefundExceptPMNActivity
import io.calrerex.messenger.activities.TokenDetailsActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.CrowdFundingSupportedAsset
import io.calrerex.messenger.models.CrowdFundingSupportedAssetType
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils

import app.ui.AccountKeys

import java.util.ArrayList

import org.calrerex.sdk.Asset
import org.calrerex.sdk.KeyPair

/**
 * items mixes Strings, bound as section headers, and CrowdFundingSupportedAsset entries, bound as
 * cards; the adapter reads entries by index on every bind, so each String must sit where a header
 * row is expected.
 */
class CrowdFundingAdapter(var context: Activity,
                          private var listener: TrustlineListener,
                          private var items: ArrayList<Any>,
                          private var is_send_allowed: Boolean,
                          private var is_receive_allowed: Boolean,
                          private var menuListener: MenuCallback)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setOnImgInfoListener is called.
     */
    private var onImgInfoClickListener: OnImgInfoClickListener? = null
    /**
     * Null until setOnLearnMoreButtonListener is called.
     */
    private var onLearnMoreListener: OnLearnMoreListener? = null
    private var memory = SharedPreferencesHandler(null)

    interface OnLearnMoreListener {
        fun onLearnMoreClicked(link: String?)
    }

    interface OnImgInfoClickListener {
        fun onInfoImgClicked(domian: String)
    }

    /**
     * Row 0 is the top row, so row p reads items[p - 1]. For example, items = ["A", assetX(ADDED),
     * "B", assetY(other)] gives rows 0 top, 1 header, 2 asset, 3 header, 4 supported asset.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_TOP
        // The ADDED check must come before the plain type check on the next branch, or added
        // assets would be shown as supported ones.
        items[position - 1] is CrowdFundingSupportedAsset &&
                (items[position - 1] as CrowdFundingSupportedAsset).type == CrowdFundingSupportedAssetType.ADDED -> TYPE_ASSET
        items[position - 1] is CrowdFundingSupportedAsset -> TYPE_SUPPORTED_ASSET
        position > items.size -> TYPE_FOOTER
        else -> TYPE_HEADER
    }

    /**
     * Binders receive position - 1 so they index items directly; the top row needs no binding
     * because HeaderViewHolder sets its text when it is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_ASSET -> configureAssetViewHolder(holder as AssetViewHolder, position - 1)
            TYPE_SUPPORTED_ASSET -> configureSupportedAssetViewHolder(
                    holder as SupportedAssetViewHolder, position - 1)
            TYPE_TOP -> {
            }
            else -> configureAssetHeaderViewHolder(holder as AssetHeaderViewHolder, position - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        val inflater = LayoutInflater.from(parent.context)
        // Each layout is inflated with attachToRoot false because the RecyclerView attaches the
        // row itself.
        return when (viewType) {
            TYPE_TOP -> {
                val v = inflater.inflate(R.layout.item_header_irt_history, parent, false)
                DebugLog.logWithTag("skefsfesef", "TYPE_TOP")

                HeaderViewHolder(v, context)
            }
            TYPE_ASSET -> {
                val v = inflater.inflate(R.layout.item_cf_token, parent, false)
                DebugLog.logWithTag("skefsfesef", "TYPE_ASSET")

                AssetViewHolder(v)
            }
            TYPE_SUPPORTED_ASSET -> {
                DebugLog.logWithTag("skefsfesef", "TYPE_SUPPORTED_ASSET")

                val v = inflater.inflate(R.layout.item_cf_other_token, parent, false)
                SupportedAssetViewHolder(v)
            }
            TYPE_FOOTER -> {
                val v = inflater.inflate(R.layout.footer_space, parent, false)
                FooterViewHolder(v)
            }
            else -> {
                DebugLog.logWithTag("skefsfesef", "else")

                val v = inflater.inflate(R.layout.item_asset_header, parent, false)
                AssetHeaderViewHolder(v)
            }
        }
    }

    /**
     * One extra row for the fixed top row ahead of all items.
     */
    override fun getItemCount(): Int {
        return items.size + 1
    }


    /**
     * When items has exactly two entries, the header shows the no_plan_to_display text instead of
     * its own String; for example, ["A", "B"] makes both headers show that text.
     */
    private fun configureAssetHeaderViewHolder(holder: AssetHeaderViewHolder, position: Int) {
        val title = items[position] as String
        if (items.size == 2) {
            holder.title.setText(context.getString(R.string.no_plan_to_display))
        } else
            holder.title.setText(title)
    }

    fun setOnLearnMoreButtonListener(listener: OnLearnMoreListener) {
        onLearnMoreListener = listener
    }

    fun setOnImgInfoListener(listener: OnImgInfoClickListener) {
        onImgInfoClickListener = listener
    }

    /**
     * position is already an index into items. Fills the card for an asset the account holds and
     * wires its remove-trust button and item click.
     */
    private fun configureAssetViewHolder(holder: AssetViewHolder, position: Int) {
        val asset = items[position] as CrowdFundingSupportedAsset
        DebugLog.logWithTag("skefsfesef", "asset " + position + "  " + asset.code)
        DebugLog.logWithTag("skefsfesef", "amount :  " + asset.amount)
        // The amount view is only written when amount is non-null, so otherwise it keeps whatever
        // text the recycled view had.
        asset.amount?.let { holder.tv_amount.setText(AppUtils.formatAmount(it.toDouble())) }
        // The remove button appears only when the balance for this code is exactly 0.0; any
        // non-zero balance hides it.
        var balance = AccountKeys.getBalance(asset.code).toDouble()
        if (balance == 0.0)
            holder.btn_remove_trust.visibility = View.VISIBLE
        else
            holder.btn_remove_trust.visibility = View.GONE

        // The code is uppercased before it is paired with the issuer's account id to build the
        // Asset passed to changeTrustline.
        val assetCode = asset.code.uppercase()
        val assetToChange = Asset.createNonNativeAsset(assetCode,
                KeyPair.fromAccountId(asset.issuer).accountId)
        holder.btn_remove_trust.setOnClickListener {
            // The true argument marks this as the remove action; the add button in supported rows
            // passes false.
            listener.changeTrustline(assetToChange, true, asset.code, asset.name, asset.whitepaper, asset.limit, asset.fee)
        }
        holder.assetName.setText(asset.code)
        if (asset.image.length > 0) {
            holder.defaultImage.visibility = View.GONE
            holder.assetImage.visibility = View.VISIBLE
            context?.let { Picasso.with(it).load(asset.image).into(holder.assetImage) }

        } else {
            // Without an image, the first character of the name is shown as a letter placeholder.
            holder.defaultImage.setText(asset.name[0].toString())
            holder.defaultImage.visibility = View.VISIBLE
            holder.assetImage.visibility = View.GONE
        }


        // PMN always uses the image view, even with no image; ifEmpty turns an empty string into
        // null before it reaches Picasso.
        if (asset.code == "PMN") {
            holder.defaultImage.visibility = View.GONE
            holder.assetImage.visibility = View.VISIBLE
            context?.let { Picasso.with(it).load(asset.image.ifEmpty { null }).into(holder.assetImage) }
        }
        holder.tv_tokenName.text = asset.name
        holder.itemView.setOnClickListener {

            // PMN is stored in the session as the native asset with an empty issuer; every other
            // code is stored uppercased with its own name and issuer.
            if (asset.code == "PMN") {
                WalletApplication.getUserSession().currAssetCode = "native"
                WalletApplication.getUserSession().currAssetName = "Paymon"
                WalletApplication.getUserSession().currAssetIssuer = ""
            } else {
                WalletApplication.getUserSession().setCurrAssetCode(asset.code.uppercase())
                WalletApplication.getUserSession().setCurrAssetName(asset.name)
                WalletApplication.getUserSession().setCurrAssetIssuer(asset.issuer)
            }
            // The type comes from code length: "GOLD" (4) gives credit_alphanum4, "TOKENX" (6)
            // gives credit_alphanum12, and "PMN" gives credit_alphanum4 even though the session
            // holds "native".
            var assetType = if (asset.code.length > 4)
                "credit_alphanum12"
            else
                "credit_alphanum4"
            context.startActivity(TokenDetailsActivity.createIntent(context, asset.code, assetType))
        }
        holder.tv_token_price.setText(AppUtils.formatPrice(asset.irr.toString()) + " " + context.resources.getString(R.string.IRR))
        // Sign is shown by colour only: 3.2 becomes green "3.2 % ", -2.5 becomes red "2.5 % " with
        // the minus stripped, and 0 becomes "0 % " in the normal text colour.
        if (asset.divergence_24h > 0) {
            val length = holder.tv_token_price.text?.length
            holder.tv_token_divergence.setTextColor(context.resources.getColor(R.color.green))
            holder.tv_token_divergence.setText(asset.divergence_24h.toString() + " % ")
        } else if (asset.divergence_24h < 0) {
            val length = holder.tv_token_price.text?.length
            holder.tv_token_divergence.setTextColor(context.resources.getColor(R.color.red))
            holder.tv_token_divergence.setText(asset.divergence_24h.toString().replace("-", "") + " % ")
        } else {
            if (asset.divergence_24h.toString().length != 0) {
                holder.tv_token_divergence.setTextColor(context.resources.getColor(R.color.textColor))
            }
            holder.tv_token_divergence.setText("0" + " % ")
        }

        // The bar's weight and the text below come from the same participation value.
        showProgressPercent(holder.project_progress_percent, asset.participation)
        holder.tv_participation_rate.setText(asset.participation.toString() + " % ")

        // If formatting fails, the error is logged and the view is left unchanged.
        try {
            holder.tv_amount_required.setText(AppUtils.formatAmount(asset.cf_total_price)
                    + " " + context.resources.getString(R.string.IRR)
            )
        } catch (e: Exception) {
            Log.i("MyError", "error total price : " + e.message)
        }

        try {
            // Only the first ten characters of each date are formatted. A shorter string throws,
            // which also skips the end date, and both views are then cleared.
            holder.tv_project_start_date.setText(AppUtils.formatDate(asset.cf_start_date?.substring(0, 10)))
            holder.tv_project_end_date.setText(AppUtils.formatDate(asset.cf_end_date?.substring(0, 10)))
        } catch (e: Exception) {
            Log.i("MyError", "error date : " + e.message)
            holder.tv_project_start_date.setText("")
            holder.tv_project_end_date.setText("")
        }
        holder.tv_project_status.setText(asset.cf_status)
    }

    /**
     * Fills a card for an asset the account does not hold yet. The whole bind runs inside one try,
     * so any exception hides the card by collapsing ll_box.
     */
    private fun configureSupportedAssetViewHolder(holder: SupportedAssetViewHolder, position: Int) {
        try {
            // ll_box is made visible first so that a recycled holder hidden by an earlier failed
            // bind shows again.
            holder.ll_box.visibility = View.VISIBLE
            holder.ll_info.visibility = View.GONE

            // The cast throws for an entry of another type, which the outer catch turns into a
            // hidden card.
            val asset = items[position] as CrowdFundingSupportedAsset
            DebugLog.logWithTag("skefsfesef", "supported asset " + position + "  " + asset.code)

            var order_book = asset.display_info
            // ll_info, hidden a few lines above, is shown again once the entry has been read as an
            // asset.
            holder.ll_info.visibility = View.VISIBLE
            holder.tv_tokenName.text = asset.name
            holder.tv_token_price.setText(AppUtils.formatPrice(asset.irr.toString()) + " " + context.resources.getString(R.string.IRR))

            if (asset.divergence_24h > 0) {
                val length = holder.tv_token_price.text?.length
                holder.tv_token_divergence.setTextColor(context.resources.getColor(R.color.green))
                holder.tv_token_divergence.setText(asset.divergence_24h.toString() + " % ")
            } else if (asset.divergence_24h < 0) {
                val length = holder.tv_token_price.text?.length
                holder.tv_token_divergence.setTextColor(context.resources.getColor(R.color.red))
                holder.tv_token_divergence.setText(asset.divergence_24h.toString().replace("-", "") + " % ")
            } else {
                if (asset.divergence_24h.toString().length != 0) {
                    holder.tv_token_divergence.setTextColor(context.resources.getColor(R.color.textColor))
                }
                holder.tv_token_divergence.setText("0" + " % ")
            }

            val assetCode = asset.code.uppercase()
            val assetToChange = Asset.createNonNativeAsset(assetCode,
                    KeyPair.fromAccountId(asset.issuer).accountId)

            // The title combines name and uppercased code through the asset_template format
            // string.
            holder.assetName.text = String.format(
                    context.getString(R.string.asset_template),
                    asset.name,
                    asset.code.uppercase())


            // The letter fallback is never used in this row. The app logo shows while the image
            // loads or when there is none, and white_logo shows if loading fails.
            holder.defaultImage.visibility = View.GONE
            context?.let { Picasso.with(it).load(asset.image.ifEmpty { null }).placeholder(R.mipmap.ic_app_logo).error(R.drawable.white_logo).into(holder.assetImage) }

            holder.btn_add_trust.setOnClickListener {
                // The balance checked belongs to the session's current asset code, which the card
                // click handlers set, not to this row's asset. Only a value above zero calls
                // changeTrustline; otherwise a toast is shown.
                if (AccountKeys.getBalance(WalletApplication.getUserSession().currAssetCode).toDouble() > 0)
                    listener.changeTrustline(assetToChange, false, asset.code, asset.name, asset.whitepaper, asset.limit, asset.fee)
                else
                    ToastUtils.showToast(context, context.getString(R.string.Not_enough_assets))
            }


            // Same session update and type choice as the added-asset card.
            holder.itemView.setOnClickListener {

                if (asset.code == "PMN") {
                    WalletApplication.getUserSession().currAssetCode = "native"
                    WalletApplication.getUserSession().currAssetName = "Paymon"
                    WalletApplication.getUserSession().currAssetIssuer = ""
                } else {
                    WalletApplication.getUserSession().setCurrAssetCode(asset.code.uppercase())
                    WalletApplication.getUserSession().setCurrAssetName(asset.name)
                    WalletApplication.getUserSession().setCurrAssetIssuer(asset.issuer)
                }
                var assetType = if (asset.code.length > 4)
                    "credit_alphanum12"
                else
                    "credit_alphanum4"
                context.startActivity(TokenDetailsActivity.createIntent(context, asset.code, assetType))
            }

            // Same progress bar and participation text as the added-asset card.
            showProgressPercent(holder.project_progress_percent, asset.participation)
            holder.tv_participation_rate.setText(asset.participation.toString() + " % ")

            // As in the asset card, a formatting failure is logged and the amount view is left
            // unchanged.
            try {
                holder.tv_amount_required.setText(AppUtils.formatAmount(asset.cf_total_price) + " " + context.resources.getString(R.string.IRR)
                )
            } catch (e: Exception) {
                Log.i("MyError", "error total price : " + e.message)
            }

            try {
                // Dates follow the same ten-character rule and clearing as the asset card.
                holder.tv_project_start_date.setText(AppUtils.formatDate(asset.cf_start_date?.substring(0, 10)))
                holder.tv_project_end_date.setText(AppUtils.formatDate(asset.cf_end_date?.substring(0, 10)))
            } catch (e: Exception) {
                Log.i("MyError", "error date : " + e.message)
                holder.tv_project_start_date.setText("")
                holder.tv_project_end_date.setText("")
            }
            holder.tv_project_status.setText(asset.cf_status)

        } catch (e: Exception) {
            // Any failure in this bind lands here and hides the card instead of crashing the list.
            DebugLog.logWithTag("skefsfesef", "error " + e.message)
            e.printStackTrace()
            holder.ll_box.visibility = View.GONE
        }
    }


    /**
     * Shows a no-balance alert whose OK button only closes it.
     */
    private fun showBalanceErrorDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.no_balance_dialog_title))
                .setMessage(context.getString(R.string.no_balance_text_message))
                .setPositiveButton(context.getString(R.string.ok)) { dialog, which -> }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Looks up every view once when the holder is created, so binds reuse these references.
     */
    class AssetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetImage = v.findViewById<ImageView>(R.id.assetImageView)
        val defaultImage = v.findViewById<TextView>(R.id.defaultAssetView)
        val assetName = v.findViewById<TextView>(R.id.assetNameTextView)
        val tv_tokenName = v.findViewById<TextView>(R.id.tv_tokenName)
        val tv_token_price = v.findViewById<TextView>(R.id.tv_token_price)
        val tv_token_divergence = v.findViewById<TextView>(R.id.tv_token_divergence)
        val project_progress_percent = v.findViewById<LinearLayout>(R.id.project_progress_percent)
        var tv_participation_rate = v.findViewById<TextView>(R.id.tv_participation_rate)
        var tv_amount_required = v.findViewById<TextView>(R.id.tv_amount_required)
        var tv_project_start_date = v.findViewById<TextView>(R.id.tv_project_start_date)
        var tv_project_end_date = v.findViewById<TextView>(R.id.tv_project_end_date)
        var tv_project_status = v.findViewById<TextView>(R.id.tv_project_status)
        var btn_remove_trust = v.findViewById<Button>(R.id.btn_remove_trust)
        val tv_amount = v.findViewById<TextView>(R.id.tv_amount)
    }

    /**
     * Holds the title view of a section header row.
     */
    class AssetHeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title = v.findViewById<TextView>(R.id.titleText)
    }

    /**
     * A blank spacer row with no views to bind.
     */
    class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * The top row's title is set once here, because onBindViewHolder does nothing for TYPE_TOP.
     */
    class HeaderViewHolder(v: View, context: Activity) : RecyclerView.ViewHolder(v) {
        val tv_title = v.findViewById<TextView>(R.id.tv_title)

        init {
            tv_title.setText(context.resources.getString(R.string.tokens_network))
        }
    }

    /**
     * ll_box wraps the whole card so a failed bind can hide it; ll_info holds the price block.
     */
    class SupportedAssetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetImage = v.findViewById<ImageView>(R.id.assetImageView)
        val defaultImage = v.findViewById<TextView>(R.id.defaultAssetView)
        val assetName = v.findViewById<TextView>(R.id.assetNameTextView)
        val tv_tokenName = v.findViewById<TextView>(R.id.tv_tokenName)
        val ll_box = v.findViewById<RelativeLayout>(R.id.ll_box_)
        val ll_info = v.findViewById<LinearLayout>(R.id.ll_ifno)
        val tv_token_price = v.findViewById<TextView>(R.id.tv_token_price)
        val tv_token_divergence = v.findViewById<TextView>(R.id.tv_token_divergence)

        val btn_add_trust = v.findViewById<Button>(R.id.btn_add_trust)
        val project_progress_percent = v.findViewById<LinearLayout>(R.id.project_progress_percent)
        var tv_participation_rate = v.findViewById<TextView>(R.id.tv_participation_rate)
        var tv_amount_required = v.findViewById<TextView>(R.id.tv_amount_required)
        var tv_project_start_date = v.findViewById<TextView>(R.id.tv_project_start_date)
        var tv_project_end_date = v.findViewById<TextView>(R.id.tv_project_end_date)
        var tv_project_status = v.findViewById<TextView>(R.id.tv_project_status)
    }

    /**
     * Opens RefundActivity for the uppercased code; s must be non-null, or the !! throws before
     * the activity starts.
     */
    fun goRefundActivity(code: String, image: String, s: String?, issuer: String) {
        context?.let {
            context.startActivity(RefundActivity.createIntent(
                    context,
                    code.uppercase(),
                    image, s!!, issuer

            ))
        }
    }



    /**
     * Same as goRefundActivity but opens RefundExceptPMNActivity; s must also be non-null here.
     */
    fun goRefundActivityTokens(code: String, image: String, s: String?, issuer: String) {
        context?.let {
            context.startActivity(RefundExceptPMNActivity.createIntent(
                    context,
                    code.uppercase(),
                    image, s!!, issuer

            ))
        }
    }

    // The bar's layout weight is the participation percentage
    private fun showProgressPercent(view: View?, progressPercent: Int) {
        // The new params replace whatever the layout gave the bar: wrap-content width, full
        // height, and weight equal to the percent, so 40 gives weight 40f. The share of the row
        // this takes depends on the parent's other weights or weightSum.
        val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, progressPercent.toFloat())
        // The view must be non-null, or the !! throws.
        view!!.layoutParams = param
        view.setBackgroundDrawable(context.resources.getDrawable(R.drawable.bg_solid_blue))
    }

    /**
     * View type ids for getItemViewType and onCreateViewHolder. Their values only need to be
     * distinct.
     */
    companion object {
        const val TYPE_HEADER = 1;
        const val TYPE_TOP = 4;
        const val TYPE_ASSET = 0;
        const val TYPE_SUPPORTED_ASSET = 2;
        const val TYPE_FOOTER = 3;
    }
}
