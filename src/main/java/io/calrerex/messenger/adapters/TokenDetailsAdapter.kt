/*
 * Displays a token's details as one RecyclerView list that mixes five row kinds: effect rows, an
 * information card, a reserve breakdown, a PMN reserve breakdown and an empty placeholder. Each
 * element of items carries its row kind in type_, which getItemViewType returns.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the element to its
 * model class and fills the views. The adapter's assetCode is read both when binding rows and by
 * the info card's link handlers, and the description text is held apart and applied when the info
 * row binds. Taps on effect rows go to the OperationCallback.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.ui.AmountFormatter

import listeners.EndListener
import callbacks.OperationCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.EffectType
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.tokendetailsitem.EffectsResponseModel
import io.calrerex.messenger.models.tokendetailsitem.TokenDetailsBaseModel
import io.calrerex.messenger.models.tokendetailsitem.TokenInformationModel
import io.calrerex.messenger.models.tokendetailsitem.TokenReserveModel
import io.calrerex.messenger.models.tokendetailsitem.TokenReservePMNModel

import java.util.ArrayList

import database.FeatureToggles

/**
 * Binding and the effect click handler both read items by index, so each element's type_ must
 * match its model class or the cast throws: TYPE_EFFECT with EffectsResponseModel, TYPE_INFO with
 * TokenInformationModel, TYPE_RESERVE with TokenReserveModel and TYPE_RESERVE_PMN with
 * TokenReservePMNModel.
 */
class TokenDetailsAdapter(
    var context: Context, var assetCode: String,
    var items: ArrayList<TokenDetailsBaseModel>,
    var listener: OperationCallback,
    private var endListener: EndListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row kinds compared against each model's type_. onCreateViewHolder builds an effect row for
     * any unlisted value, but onBindViewHolder does not bind it.
     */
    companion object {
        const val TYPE_EFFECT = 0
        const val TYPE_INFO = 1
        const val TYPE_RESERVE = 2
        const val TYPE_RESERVE_PMN = 3
        const val TYPE_EMPTY = 4
    }

    /**
     * Read only when the info row is bound, so a new value from updateDescription shows after that
     * row is rebound.
     */
    private var description = ""

    /**
     * Keeps the same items list as the adapter, so the click handler reads the model at the
     * holder's current position.
     */
    class EffectViewHolder(
        v: View,
        items: ArrayList<TokenDetailsBaseModel>,
        listener: OperationCallback
    ) : RecyclerView.ViewHolder(v) {
        val img_effect_type: ImageView = itemView.findViewById(R.id.img_effect_type)
        val tv_trx_type: TextView = itemView.findViewById(R.id.tv_trx_type)
        val tv_token_amount: TextView = itemView.findViewById(R.id.tv_token_amount)
        val tv_date: TextView = itemView.findViewById(R.id.tv_date)
        /**
         * Captures the layout's own text colors before any bind. Received and sent rows restore
         * them, because trade and other rows set grey on the same recycled view.
         */
        val trxTypeColors = tv_trx_type.textColors

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or the data is
                // changing, and the tap is then ignored instead of indexing items.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = items[position] as EffectsResponseModel
                // With the "trade" toggle on, the bought and sold amounts pass through
                // displayAssetCode, with null first turned into an empty string. With it off, both
                // are sent as empty strings alongside the link.
                if (FeatureToggles.isEnabled("trade")) {
                    listener.click(
                        item.link, AmountFormatter.displayAssetCode(item.bought_amount ?: ""),
                        AmountFormatter.displayAssetCode(item.sold_amount ?: "")
                    )

                } else {
                    listener.click(
                        item.link, "",
                        ""
                    )

                }
            }
        }
    }

    class EmptyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_no_data: TextView = itemView.findViewById(R.id.tv_no_data)
        val ll_no_data: LinearLayout = itemView.findViewById(R.id.ll_no_data)
    }

    /**
     * Wires its link handlers once at creation, and each one looks up the asset by the assetCode
     * given here rather than at bind time.
     */
    class InfoViewHolder(v: View, context: Context, assetCode: String) :
        RecyclerView.ViewHolder(v) {
        val tv_token_description: TextView = itemView.findViewById(R.id.tv_token_description)
        val tv_whitepaper: TextView = itemView.findViewById(R.id.tv_whitepaper)
        val tv_contract: TextView = itemView.findViewById(R.id.tv_contract)
        val tv_issuer_account: TextView = itemView.findViewById(R.id.tv_issuer_account)
        val tv_website: TextView = itemView.findViewById(R.id.tv_website)
        val lv_token_info: ListView = itemView.findViewById(R.id.lv_token_info)


        init {
            lv_token_info.divider = null
            lv_token_info.dividerHeight = 0
            // For the asset code "PMN" the issuer account link is hidden. Every other code shows
            // it.
            if (assetCode.equals("PMN")) {
                tv_issuer_account.visibility = View.GONE
            } else {
                tv_issuer_account.visibility = View.VISIBLE
            }
            // Opens the asset's whitepaper with ACTION_VIEW and uses a fixed fallback address when
            // the asset isn't registered or has no whitepaper. Exceptions, such as no activity
            // that can handle the intent, are caught, so the tap then does nothing.
            tv_whitepaper.setOnClickListener {
                try {
                    val asset =
                        AssetRegistry.getInstance().supportedAssets[assetCode]
                    val url = asset?.whitepaper ?: "https://www.tokenwallet.example"

                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {

                }
            }
            // Same pattern as the whitepaper link, using the asset's contract field.
            tv_contract.setOnClickListener {
                try {
                    val asset =
                        AssetRegistry.getInstance().supportedAssets[assetCode]
                    val url = asset?.contract ?: "https://www.tokenwallet.example"

                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {

                }
            }
            // Same pattern, using the asset's domain field.
            tv_website.setOnClickListener {
                try {
                    val asset =
                        AssetRegistry.getInstance().supportedAssets[assetCode]
                    val url = asset?.domain ?: "https://www.tokenwallet.example"

                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {

                }
            }
            // Builds an account page address by inserting whatever getIssuer returns for this
            // asset code into the path.
            tv_issuer_account.setOnClickListener {
                try {
                    val asset =
                        AssetRegistry.getInstance().getIssuer(assetCode)
                    val url = "https://explorer.tokenwallet.example/account/${asset}"
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                        Uri.parse(url)
                    ))
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Used for assets other than PMN. It shows the asset code, the sell offer and the total
     * amount.
     */
    class ReserveViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_asset_code: TextView = itemView.findViewById(R.id.tv_asset_code)
        val tv_sellOffer: TextView = itemView.findViewById(R.id.tv_sellOffer)
        val minimumBalanceTextView: TextView = itemView.findViewById(R.id.minimumBalanceTextView)
    }

    /**
     * Gives base reserve, trustlines, offers, signers and data two text views each, plus the sell
     * offer, minimum balance and asset code.
     */
    class ReservePMNViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val baseReserveXLMTextView: TextView = itemView.findViewById(R.id.baseReserveXLMTextView)
        val baseReserveAmountTextView: TextView = itemView.findViewById(R.id.baseReserveAmountTextView)
        val trustlinesXLMTextView: TextView = itemView.findViewById(R.id.trustlinesXLMTextView)
        val trustlinesAmountTextView: TextView = itemView.findViewById(R.id.trustlinesAmountTextView)
        val signersXLMTextView: TextView = itemView.findViewById(R.id.signersXLMTextView)
        val signersAmountTextView: TextView = itemView.findViewById(R.id.signersAmountTextView)
        val dataXLMTextView: TextView = itemView.findViewById(R.id.dataXLMTextView)
        val dataAmountTextView: TextView = itemView.findViewById(R.id.dataAmountTextView)
        val tv_sellOffer: TextView = itemView.findViewById(R.id.tv_sellOffer)
        val minimumBalanceTextView: TextView = itemView.findViewById(R.id.minimumBalanceTextView)
        val offersXLMTextView: TextView = itemView.findViewById(R.id.offersXLMTextView)
        val offersAmountTextView: TextView = itemView.findViewById(R.id.offersAmountTextView)
        val tv_asset_code: TextView = itemView.findViewById(R.id.tv_asset_code)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The model's stored type_ chooses the layout. RecyclerView passes this value to
     * onCreateViewHolder and exposes it as holder.itemViewType.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type_
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Switches on the holder's own view type, so the cast always matches the holder that was
        // created. TYPE_EMPTY rows have no bind step and show only what item_no_data contains.
        when (holder.itemViewType) {
            TYPE_EFFECT -> {
                configureEffectViewHolder(holder as EffectViewHolder, position)
            }
            TYPE_INFO -> {
                configureInfoViewHolder(holder as InfoViewHolder, position)
            }
            TYPE_RESERVE -> {
                configureReserveViewHolder(holder as ReserveViewHolder, position)
            }
            TYPE_RESERVE_PMN -> {
                configureReservePMNViewHolder(holder as ReservePMNViewHolder, position)
            }
        }

    }

    /**
     * Creates a new TokenInfoAdapter from the model's info list on every bind and replaces the
     * ListView's previous adapter.
     */
    private fun configureInfoViewHolder(holder: InfoViewHolder, position: Int) {
        val tokenInformationModel = items[position] as TokenInformationModel
        val adapter = TokenInfoAdapter(context, tokenInformationModel.infoModel.info)
        holder.lv_token_info.adapter = adapter
        holder.tv_token_description.text = description
    }

    /**
     * The asset code label comes from the adapter rather than the model.
     */
    private fun configureReserveViewHolder(holder: ReserveViewHolder, position: Int) {
        val model = items[position] as TokenReserveModel
        holder.tv_asset_code.text = assetCode
        holder.tv_sellOffer.text = model.sellOffer
        holder.minimumBalanceTextView.text = model.totalAmount

    }
    /**
     * For trustlines, offers, signers and data, the count goes into the view named
     * ...AmountTextView and the amount into ...XLMTextView. The base reserve instead puts
     * baseReserveAmount into the Amount view.
     */
    private fun configureReservePMNViewHolder(holder: ReservePMNViewHolder, position: Int) {
        val model = items[position] as TokenReservePMNModel
        holder.tv_asset_code.text = assetCode

        holder.baseReserveAmountTextView.text = model.baseReserveAmount
        holder.baseReserveXLMTextView.text = model.baseReserveXlm

        holder.trustlinesAmountTextView.text = model.trustLineCount
        holder.trustlinesXLMTextView.text = model.trustLineAmount

        holder.offersAmountTextView.text = model.offersCount
        holder.offersXLMTextView.text = model.offersAmount

        holder.signersAmountTextView.text = model.signersCount
        holder.signersXLMTextView.text = model.signersAmount

        holder.dataAmountTextView.text = model.dataCount
        holder.dataXLMTextView.text = model.dataAmount

        holder.tv_sellOffer.text = model.sellOffer
        holder.minimumBalanceTextView.text = model.totalAmount
    }

    /**
     * Binds an effect row in three steps: the date, the amount text for effects that are not
     * trades, then the label, icon tint and colors by effect type. Holders are recycled, so each
     * branch sets every color it shows.
     */
    private fun configureEffectViewHolder(holder: EffectViewHolder, position: Int) {
        val model = items[position] as EffectsResponseModel
        // A null created_at is formatted as an empty string, and isFa() comes from a handler built
        // with null.
        holder.tv_date.text =
            AppUtils.formatDate(model.created_at?:"", SharedPreferencesHandler(null).isFa())
        // Trade rows get their amount in the trade branch below, which picks between the sold and
        // bought amounts.
        if (!model.type.equals(EffectType.TRADE.value)) {
            // The amount's text is formatted as it is, with no rounding.
            val amount = model.amount?.let { AppUtils.formatAmount(it) + " " + model.asset_code } ?: ""

            holder.tv_token_amount.text = amount

        }
        // Received rows get a green icon and amount, and the label goes back to the layout's
        // original colors.
        if (model.type == EffectType.RECEIVED.value) {
            holder.tv_trx_type.text = context.resources.getString(R.string.receive)
            holder.img_effect_type.setColorFilter(
                ContextCompat.getColor(context, R.color.green),
                PorterDuff.Mode.SRC_IN
            )
            holder.tv_token_amount.setTextColor(context.resources.getColor(R.color.green))
            holder.tv_trx_type.setTextColor(holder.trxTypeColors)
        } else if (model.type == EffectType.SENT.value) {
            // Sent rows follow the same pattern as received rows, in red.
            holder.tv_trx_type.text = context.resources.getString(R.string.send)
            holder.img_effect_type.setColorFilter(
                ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN
            )
            holder.tv_token_amount.setTextColor(context.resources.getColor(R.color.red))
            holder.tv_trx_type.setTextColor(holder.trxTypeColors)
        } else if (model.type == EffectType.TRADE.value) {
            // An asset type of "native" is shown as "PMN". Any other type requires a non-null
            // asset code.
            val soldAssetCode =
                if (model.sold_asset_type.equals("native"))
                    "PMN" else model.sold_asset_code!!
            val boughtAssetCode =
                if (model.bought_asset_type.equals("native"))
                    "PMN" else model.bought_asset_code!!
            // Shows the side of the trade that matches this screen's asset. For example, on the
            // "PMN" screen a trade that sold native shows sold_amount. If neither side matches,
            // the amount text is left as it was.
            if (soldAssetCode.equals(assetCode)) {
                val amount = AppUtils.formatAmount(model.sold_amount)
                holder.tv_token_amount.text = amount
            } else if (boughtAssetCode.equals(assetCode)) {
                val amount = AppUtils.formatAmount(model.bought_amount)
                holder.tv_token_amount.text = amount
            }

            // Fills trade_item_template with the sold code first and the bought code second, each
            // passed through displayAssetCode.
            holder.tv_trx_type.text = String.format(
                context.getString(R.string.trade_item_template),
                AmountFormatter.displayAssetCode(soldAssetCode),
                AmountFormatter.displayAssetCode(boughtAssetCode)
            )
            holder.img_effect_type.setColorFilter(
                ContextCompat.getColor(context, R.color.frenchGray), PorterDuff.Mode.SRC_IN
            )
            holder.tv_token_amount.setTextColor(context.resources.getColor(R.color.grey_text))
            holder.tv_trx_type.setTextColor(context.resources.getColor(R.color.grey_text))

        } else {
            // Any other effect type shows its raw type string (empty if null) in grey. The amount
            // text set before the branches stays.
            holder.tv_trx_type.text = model.type ?: ""
            holder.img_effect_type.setColorFilter(
                ContextCompat.getColor(context, R.color.frenchGray), PorterDuff.Mode.SRC_IN
            )
            holder.tv_trx_type.setTextColor(context.resources.getColor(R.color.grey_text))
            holder.tv_token_amount.setTextColor(context.resources.getColor(R.color.grey_text))
        }
        // Logs when the second-to-last row binds. With 10 items, that is position 8.
        if (position == items.size - 2) {

            DebugLog.log("position : $position")

        }


    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflates with the parent's context, while InfoViewHolder gets the adapter's context for
        // starting activities.
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_INFO -> {
                val v1 = inflater.inflate(R.layout.item_token_information, parent, false)
                viewHolder = InfoViewHolder(v1, context, assetCode)
            }
            TYPE_RESERVE -> {
                val v1 = inflater.inflate(R.layout.item_reserve_details, parent, false)
                viewHolder = ReserveViewHolder(v1)
            }
            TYPE_RESERVE_PMN -> {
                val v1 = inflater.inflate(R.layout.item_reserve_pmn_details, parent, false)
                viewHolder = ReservePMNViewHolder(v1)
            }

            TYPE_EMPTY -> {
                val v1 = inflater.inflate(R.layout.item_no_data, parent, false)
                viewHolder = EmptyViewHolder(v1)
            }
            TYPE_EFFECT -> {
                val v1 =
                    inflater.inflate(R.layout.item_transaction_history, parent, false)
                viewHolder = EffectViewHolder(v1,items,listener)
            }
            else -> {
                val v1 =
                    inflater.inflate(R.layout.item_transaction_history, parent, false)
                viewHolder =
                    EffectViewHolder(v1,items,listener)
            }
        }
        return viewHolder
    }

    /**
     * Stores the text without notifying the adapter, so the caller must trigger a rebind for it to
     * appear.
     */
    fun updateDescription(description: String) {
        this.description = description
    }
}
