/*
 * Drives the wallet screen's list: a top row with the portfo total and action buttons, a tab row,
 * then one row per entry of items. getItemViewType turns an adapter position into a row type from
 * the entry's class, its type fields and tabMode. onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder passes the position to a configure method that reads items at
 * position minus 2. The flag that shows or hides balances sits in the companion object, and
 * toggling it from the top row rebinds every row, so amounts show either their values or starText.
 * Taps on TYPE_ASSET and TYPE_PMN rows store the chosen asset in the user session before
 * TokenDetailsActivity opens, and trustline changes go out through the TrustlineListener.
 * setTabMode and updateTabMode only store the mode, so the caller has to notify the adapter before
 * the rows change.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.google.android.material.tabs.TabItem
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import listeners.GuidanceListener
import listeners.MenuCallback
import listeners.SendReceiveButtonListener
import listeners.TabListener
import hb.TrustlineListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.RefundActivity
import io.calrerex.messenger.activities.RefundExceptPMNActivity
import io.calrerex.messenger.activities.TokenDetailsActivity
import io.calrerex.messenger.activities.nft.NftViewerActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.BlurMenuHelper
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.InstanceHolder
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.SupportedAssetType

import resources.ViewIds

import java.math.BigDecimal
import java.util.Locale

import net.cachapa.expandablelayout.ExpandableLayout

import org.calrerex.sdk.Asset
import org.calrerex.sdk.KeyPair

/**
 * items mixes SupportedAsset entries with other objects, and entries that are not SupportedAsset
 * become TYPE_HEADER rows that are cast to String when bound. tabMode 1 picks the NFT placeholder
 * for an empty list and tabMode 0 the blank one. In tabMode 0 the first entry, if it is a
 * SupportedAsset, is drawn as the PMN row.
 */
class AssetsRecyclerViewAdapter(
        var context: Activity,
        private val listener: TrustlineListener,
        private val items: ArrayList<Any>,
        private val guidanceListener: GuidanceListener,
        private var onSendReceiveButtonListener: SendReceiveButtonListener,
        private val menuListener: MenuCallback,
        private var tabListener: TabListener,
        private var tabMode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tracks whether each row's SwipeRevealLayout is open, keyed by a string (here the asset id),
     * so a recycled holder shows the state of the asset it now binds. The setOpenOnlyOne(true)
     * call in init makes opening one row close any other open row.
     */
    private val viewBinderHelper = ViewBinderHelper()
    private var activity: Activity
    private var onImgInfoClickListener: ImgInfoClickListener? = null
    private var onSendBtnClicked: SendClickListener? = null
    private var onLearnMoreListener: LearnMoreListener? = null
    /**
     * Text shown in tv_portfo and set through updatePortfoValue; a null value is drawn as empty
     * text.
     */
    private var portfoValue: String? = ""

    /**
     * Mask drawn in place of every amount and IRR value while isShowPortfo is false.
     */
    private var starText: String = "******"

    companion object {
        const val TYPE_TOP = 5
        const val TYPE_HEADER = 1
        const val TYPE_ASSET = 0
        const val TYPE_SUPPORTED_ASSET = 2
        const val TYPE_NFT = 6
        const val TYPE_PMN = 4
        const val TYPE_NO_NFT = 8
        const val TYPE_FOOTER = 3
        const val TYPE_WHITE = 9
        const val TYPE_TABS = 7
        /**
         * Kept in the companion, so one value is shared by every adapter instance and carries over
         * to newly created adapters. True shows amounts and false shows starText.
         */
        private var isShowPortfo = true
    }

    init {
        activity = context
        viewBinderHelper.setOpenOnlyOne(true)
    }


    fun setOnLearnMoreButtonListener(listener: LearnMoreListener) {
        onLearnMoreListener = listener
    }

    fun setOnSendBtnListener(listener: SendClickListener) {
        onSendBtnClicked = listener
    }


    fun setOnImgInfoListener(listener: ImgInfoClickListener) {
        onImgInfoClickListener = listener
    }


    interface LearnMoreListener {

    }


    interface ImgInfoClickListener {
        fun onInfoImgClicked(tip: String)
    }

    interface SendClickListener {
        fun onSendClicked(token: String, assetFee: String, balance: String)
    }

    interface ShareClickListener {
        fun onShareClickListener(message: String)
    }

    /**
     * Read on each bind of the top row; an empty accountList leaves the action buttons in the
     * disabled state that TopViewHolder sets at creation.
     */
    private var memory = SharedPreferencesHandler(null)


    /**
     * Holds the header row. The adapter reference lets the eye toggle rebind every row. Send, buy,
     * trade and receive start disabled here and are enabled only by configureTopAssetViewHolder
     * once an account exists.
     */
    class TopViewHolder(v: View,adapter: AssetsRecyclerViewAdapter) : RecyclerView.ViewHolder(v) {
        val ll_send = v.findViewById<LinearLayout>(R.id.ll_send)
        val ll_buy = v.findViewById<LinearLayout>(R.id.ll_buy)
        val ll_receive = v.findViewById<LinearLayout>(R.id.ll_receive)
        val ll_trade = v.findViewById<LinearLayout>(R.id.ll_trade)
        val tv_send = v.findViewById<TextView>(R.id.tv_send)
        val tv_buy = v.findViewById<TextView>(R.id.tv_buy)
        val tv_receive = v.findViewById<TextView>(R.id.tv_receive)
        val tv_trade = v.findViewById<TextView>(R.id.tv_trade)
        val tv_portfo = v.findViewById<TextView>(R.id.tv_portfo)
        val ll_balance = v.findViewById<LinearLayout>(R.id.ll_balance)
        val pb_loader = v.findViewById<ProgressBar>(R.id.pb_loader)
        val ll_top = v.findViewById<LinearLayout>(R.id.ll_top)
        val ll_buy_all = v.findViewById<LinearLayout>(R.id.ll_buy_all)
        val img_show_portfo = v.findViewById<ImageView>(R.id.img_show_portfo)
        var expand_button= v.findViewById<LinearLayout>(R.id.expand_button)
        var expandable_layout= v.findViewById<ExpandableLayout>(R.id.expandable_layout)
        var tv_more = v.findViewById<TextView>(R.id.tv_more)
        var expand_view = v.findViewById<View>(R.id.expand_view)
        var btn_cancel  = v.findViewById<Button>(R.id.btn_cancel)
        var btn_add_account = v.findViewById<Button>(R.id.btn_add_account)
        init {

            // Shows the add-account panel when no accounts are stored. configureTopAssetViewHolder
            // repeats this check on every bind, because this init runs only once, when the holder
            // is created.
            if (SharedPreferencesHandler(null).accountList.isEmpty()) {
                expand_view.setVisibility(View.VISIBLE)
            } else {
                expand_view.setVisibility(View.GONE)
            }
            // Per-holder flag captured by both click lambdas below, so expand and cancel stay
            // paired for this one header.
            var isExpand = false

            ll_send.setEnabled(false)
            ll_buy.setEnabled(false)
            ll_trade.setEnabled(false)
            ll_receive.setEnabled(false)

            tv_send.setEnabled(false)
            tv_buy.setEnabled(false)
            tv_trade.setEnabled(false)
            tv_receive.setEnabled(false)

            // Flips the shared isShowPortfo flag and swaps the eye icon. notifyDataSetChanged then
            // rebinds all rows, so each amount switches between its value and starText.
            img_show_portfo.setOnClickListener { view ->

                if (Companion.isShowPortfo) {
                    Companion.isShowPortfo = false
                    img_show_portfo.setImageResource(R.drawable.portfo_eye_off)
                } else {
                    Companion.isShowPortfo = true
                    img_show_portfo.setImageResource(R.drawable.portfo_eye)
                }

                adapter.notifyDataSetChanged()
            }


            // Expands only while collapsed, so repeated taps do nothing; tv_more stays hidden
            // while the panel is open.
            expand_button.setOnClickListener { view ->
                if (!isExpand!!) {
                    isExpand = true
                    expandable_layout.expand()
                    tv_more.setVisibility(View.GONE)
                }
            }
            // Cancel collapses the panel, brings back tv_more and clears isExpand, so the next tap
            // on expand_button opens the panel again.
            btn_cancel.setOnClickListener { view ->
                isExpand = false
                expandable_layout.collapse()
                tv_more.setVisibility(View.VISIBLE)
            }
        }
    }

    class AssetHeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title = v.findViewById<TextView>(R.id.titleText)
    }

    class TabsViewHolder(v: View, tabListener: TabListener, context: Context) : RecyclerView.ViewHolder(v) {
        var tabs = v.findViewById<TabLayout>(ViewIds.tabs)
        var nft_tab = v.findViewById<TabItem>(ViewIds.nft_tab)
        var token_tab = v.findViewById<TabItem>(ViewIds.token_tab)

        init {
            // The isFa setting picks the starting tab: index 1 when true, index 0 otherwise. The
            // tab is selected before the listener below is added, so this choice does not call
            // tabListener.
            if (SharedPreferencesHandler(null).isFa) {
                val tab = tabs.getTabAt(1)
                tab?.select();
            } else {
                val tab = tabs.getTabAt(0)
                tab?.select();
            }

            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Finds the selected tab by its visible text, compared against the tokens and
                    // NFTs strings rather than by index, so the callback follows the label
                    // wherever the tab sits. A tab with any other text triggers no call.
                    val tab3 = tabs.getTabAt(tabs.selectedTabPosition)
                    if (tab3?.text == context.getString(R.string.tokens)) {
                        tabListener.onTokensClicked()
                    } else {
                        if (tab3?.text == context.getString(R.string.NFTs)) {
                            tabListener.onNftClicked()
                        }
                    }

                }


                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        }
    }

    /**
     * AssetImageCallback also reads defaultImage and assetImage, to swap them when an image load
     * fails.
     */
    class AssetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetImage = v.findViewById<ImageView>(R.id.assetImageView)
        val tv_token_irt = v.findViewById<TextView>(R.id.tv_token_irt)
        val defaultImage = v.findViewById<TextView>(R.id.defaultAssetView)
        val assetName = v.findViewById<TextView>(R.id.assetNameTextView)
        val assetAmount = v.findViewById<TextView>(R.id.assetAmountTextView)
        val tv_tokenName = v.findViewById<TextView>(R.id.tv_tokenName)
        val tv_token_price = v.findViewById<TextView>(R.id.tv_token_price)
        val tv_token_divergence = v.findViewById<TextView>(R.id.tv_token_divergence)
        val ll_box_ = v.findViewById<LinearLayout>(R.id.ll_box_)
        val ll_remove_trust = v.findViewById<LinearLayout>(R.id.ll_remove_trust)
        val swipe_left_layout = v.findViewById<SwipeRevealLayout>(R.id.swipe_left_layout)
    }

    /**
     * Uses the same item_token layout as AssetViewHolder, but init locks the swipe and no bind
     * unlocks it, so the remove-trust panel cannot be revealed on this row.
     */
    class PmnAssetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetImage = v.findViewById<ImageView>(R.id.assetImageView)
        val tv_token_irt = v.findViewById<TextView>(R.id.tv_token_irt)
        val defaultImage = v.findViewById<TextView>(R.id.defaultAssetView)
        val assetName = v.findViewById<TextView>(R.id.assetNameTextView)
        val assetAmount = v.findViewById<TextView>(R.id.assetAmountTextView)
        val tv_tokenName = v.findViewById<TextView>(R.id.tv_tokenName)
        val ll_box_ = v.findViewById<LinearLayout>(R.id.ll_box_)
        val tv_token_price = v.findViewById<TextView>(R.id.tv_token_price)
        val tv_token_divergence = v.findViewById<TextView>(R.id.tv_token_divergence)
        val ll_remove_trust = v.findViewById<LinearLayout>(R.id.ll_remove_trust)
        val swipe_left_layout = v.findViewById<SwipeRevealLayout>(R.id.swipe_left_layout)

        init {
            swipe_left_layout.setLockDrag(true)
        }
    }

    class NftAssetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetImage = v.findViewById<ImageView>(R.id.assetImageView)
        val defaultImage = v.findViewById<TextView>(R.id.defaultAssetView)
        val assetName = v.findViewById<TextView>(R.id.assetNameTextView)
        val assetHome = v.findViewById<TextView>(R.id.assetHome)
        val ll_box_ = v.findViewById<RelativeLayout>(R.id.ll_box_)
        val tv_tokenName = v.findViewById<TextView>(R.id.tv_tokenName)
        val button_expandable = v.findViewById<LinearLayout>(R.id.button_expandable)
        val tv_tokenIssuer = v.findViewById<TextView>(R.id.tv_tokenIssuer)
    }

    class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v)


    /**
     * Shown in tabMode 1 when items is empty; its button passes the tap to menuListener.goBita.
     */
    class NoNftViewHolder(v: View, menuListener: MenuCallback) : RecyclerView.ViewHolder(v) {
        val btn_go_nft = v.findViewById<Button>(R.id.btn_go_nft)

        init {
            btn_go_nft.setOnClickListener(View.OnClickListener { view -> menuListener.goBita() })
        }
    }

    class WhiteViewHolder(v: View) : RecyclerView.ViewHolder(v)


    /**
     * Has no swipe or remove-trust views. SupportedAssetImageCallback reads its image views when a
     * load fails.
     */
    class SupportedAssetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assetImage = v.findViewById<ImageView>(R.id.assetImageView)
        val defaultImage = v.findViewById<TextView>(R.id.defaultAssetView)
        val assetName = v.findViewById<TextView>(R.id.assetNameTextView)
        val assetAmount = v.findViewById<TextView>(R.id.assetAmountTextView)
        val tv_tokenName = v.findViewById<TextView>(R.id.tv_tokenName)
        val ll_box_ = v.findViewById<LinearLayout>(R.id.ll_box_)
        val tv_token_price = v.findViewById<TextView>(R.id.tv_token_price)
        val tv_token_divergence = v.findViewById<TextView>(R.id.tv_token_divergence)

    }

    /**
     * Adds the top and tab rows to the entry count. An empty list gets one more row at position 2
     * for the placeholder, so 0 items give 3 rows and 5 items give 7.
     */
    override fun getItemCount(): Int {
        return if (items.size == 0) items.size + 3 else items.size + 2
    }

    // positions 0 and 1 are the wallet header and the tab bar; items start at position 2
    override fun getItemViewType(position: Int): Int {
        // i indexes items, and the first check that matches wins. In tabMode 0, with items
        // [SupportedAsset, String, ADDED SupportedAsset], positions 2, 3 and 4 give TYPE_PMN,
        // TYPE_HEADER and TYPE_ASSET. The NFT test lowercases asset_type, so NFT and nft both
        // match, but it runs after the PMN test.
        val i = position - 2
        return if (position == 0) TYPE_TOP
        else if (position == 1) TYPE_TABS
        else if (i == 0 && items.size == 0 && tabMode == 1) TYPE_NO_NFT
        else if (i == 0 && items.size == 0 && tabMode == 0) TYPE_WHITE
        else if (items[i] is SupportedAsset && i == 0 && tabMode == 0) TYPE_PMN
        else if (items[i] is SupportedAsset && (items[i] as SupportedAsset).asset_type.lowercase() == "nft") TYPE_NFT
        else if (items[i] is SupportedAsset && (items[i] as SupportedAsset).type == SupportedAssetType.ADDED) TYPE_ASSET
        else if (items[i] is SupportedAsset) TYPE_SUPPORTED_ASSET
        else if (items.size < i) TYPE_FOOTER
        else TYPE_HEADER
    }

    /**
     * Dispatches on the holder's view type and passes the adapter position along; each configure
     * method subtracts 2 to reach items. TYPE_TABS, TYPE_NO_NFT, TYPE_WHITE and TYPE_FOOTER are
     * not bound here, so those rows keep whatever their holder set at creation.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (holder.itemViewType) {
            TYPE_ASSET -> configureAssetViewHolder(holder as AssetViewHolder, i)
            TYPE_SUPPORTED_ASSET -> configureSupportedAssetViewHolder(holder as SupportedAssetViewHolder, i)
            TYPE_HEADER -> configureAssetHeaderViewHolder(holder as AssetHeaderViewHolder, i)
            TYPE_TOP -> configureTopAssetViewHolder(holder as TopViewHolder, i)
            TYPE_NFT -> configureNftAssetViewHolder(holder as NftAssetViewHolder, i)
            TYPE_PMN -> configurePmnAssetViewHolder(holder as PmnAssetViewHolder, i)
        }
    }

    /**
     * Runs on every header bind. The click lambdas read onSendReceiveButtonListener when tapped,
     * so a listener swapped in through setOnSendReceiveButtonListener applies right away.
     */
    private fun configureTopAssetViewHolder(holder: TopViewHolder, i: Int) {
        holder.ll_buy.setOnClickListener { view -> onSendReceiveButtonListener.onBuyButtonClicked() }
        holder.tv_buy.setOnClickListener { view -> onSendReceiveButtonListener.onBuyButtonClicked() }

        holder.ll_receive.setOnClickListener { view -> onSendReceiveButtonListener.onReceiveButtonClicked() }
        holder.ll_trade.setOnClickListener { view -> onSendReceiveButtonListener.onTradeButtonClicked() }

        holder.tv_receive.setOnClickListener { view -> onSendReceiveButtonListener.onReceiveButtonClicked() }

        holder.ll_send.setOnClickListener { v -> onSendReceiveButtonListener.onSendButtonClicked() }
        holder.tv_send.setOnClickListener { v -> onSendReceiveButtonListener.onSendButtonClicked() }
        holder.tv_trade.setOnClickListener { view -> onSendReceiveButtonListener.onTradeButtonClicked() }
        holder.btn_add_account.setOnClickListener { view -> onSendReceiveButtonListener.createAccount() }
        holder.expand_view.setVisibility(if (SharedPreferencesHandler(null).accountList.isEmpty()) View.VISIBLE else View.GONE)
        // Both branches hide pb_loader; only the text and the eye icon depend on isShowPortfo.
        if (Companion.isShowPortfo) {
            holder.tv_portfo.setText(portfoValue ?: "")
            holder.img_show_portfo.setImageResource(R.drawable.portfo_eye)
            holder.pb_loader.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_portfo.setText(starText)
            holder.img_show_portfo.setImageResource(R.drawable.portfo_eye_off)
            holder.pb_loader.setVisibility(View.INVISIBLE);
        }
        // Send, buy and trade follow the display_send, display_sale and display_trade flags of the
        // PMN entry in AssetRegistry, and are disabled when that entry is missing. Receive is
        // enabled whenever any account exists. With no accounts none of this runs, and the buttons
        // keep their current state.
        if (!memory.accountList.isEmpty()) {
            holder.ll_send.setEnabled(AssetRegistry.getInstance().supportedAssets.get("PMN")?.display_send
                    ?: false)
            holder.tv_send.setEnabled(AssetRegistry.getInstance().supportedAssets.get("PMN")?.display_send
                    ?: false)
            holder.ll_buy.setEnabled(AssetRegistry.getInstance().supportedAssets.get("PMN")?.display_sale
                    ?: false)
            holder.tv_buy.setEnabled(AssetRegistry.getInstance().supportedAssets.get("PMN")?.display_sale
                    ?: false)
            holder.ll_trade.setEnabled(AssetRegistry.getInstance().supportedAssets.get("PMN")?.display_trade
                    ?: false)
            holder.tv_trade.setEnabled(AssetRegistry.getInstance().supportedAssets.get("PMN")?.display_trade
                    ?: false)
            holder.ll_receive.setEnabled(true)
            holder.tv_receive.setEnabled(true)
        }
        // ll_buy_all is shown or hidden only when the PMN entry exists; without that entry the
        // view keeps its current visibility.
        if (AssetRegistry.getInstance().supportedAssets.get("PMN") != null) {
            if (!AssetRegistry.getInstance().supportedAssets.get("PMN")!!.display_sale) {
                holder.ll_buy_all.setVisibility(View.GONE)
            } else {
                holder.ll_buy_all.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Fills a row for a SupportedAsset that is not of ADDED type: name, IRR price and 24h change,
     * with no amount. Any exception in the try, an invalid issuer included, hides the whole row
     * through ll_box_ instead of failing the bind.
     */
    private fun configureSupportedAssetViewHolder(holder: SupportedAssetViewHolder, i: Int) {
        val asset = items[i - 2] as SupportedAsset
        try {
            // Set back to visible first, because a recycled holder may still be GONE from the
            // catch below.
            holder.ll_box_.setVisibility(View.VISIBLE)


            holder.tv_tokenName.setText(asset.name)
            holder.tv_token_price.setText(AppUtils.formatPrice(asset.irr.toString()) + " " + context.getString(R.string.IRR))

            // The sign picks the color and the minus sign is dropped, so 2.5 shows as 2.5 % in
            // green, -2.5 as 2.5 % in red, and zero as 0 % in textColor.
            if (asset.divergence_24h > 0) {
                holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.green)!!)
                holder.tv_token_divergence.setText("" + asset.divergence_24h + " %")

            } else if (asset.divergence_24h < 0) {
                holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.red)!!)
                holder.tv_token_divergence.setText("" + asset.divergence_24h.toString().replace("-", "") + " %")
            } else {
                if (!asset.divergence_24h.toString().isEmpty()) {
                    holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.textColor)!!)
                }

                holder.tv_token_divergence.setText("0 %")
            }
            // throws for an invalid issuer, which hides the row in the catch below
            Asset.createNonNativeAsset(asset.code.uppercase(),KeyPair.fromAccountId(asset.issuer).getAccountId())

            holder.assetName.setText(java.lang.String.format(context.getString(R.string.asset_template), asset.name, asset.code.uppercase(Locale.ROOT)))

            holder.assetAmount.setVisibility(View.GONE)


            // With an image URL, Picasso shows the logo placeholder while loading, and
            // SupportedAssetImageCallback switches to the letter badge if the load fails. Without
            // a URL the badge shows the first character of the code, and an empty code throws into
            // the catch.
            if (!asset.image.isNullOrEmpty()) {
                holder.assetImage.setVisibility(View.VISIBLE)
                holder.defaultImage.setVisibility(View.INVISIBLE)

                holder.assetImage.setVisibility(View.VISIBLE)
                if (context != null) {
                    Picasso.with(context).load(asset.image).placeholder(context.getResources().getDrawable(R.mipmap.calrerex_logo_transparent)).into(holder.assetImage,
                            io.calrerex.messenger.adapters.SupportedAssetImageCallback(holder, asset))
                }
            } else {
                holder.assetImage.setVisibility(View.INVISIBLE)
                holder.defaultImage.setText(asset.code[0].toString()
                )
                holder.defaultImage.setVisibility(View.VISIBLE)
                holder.assetImage.setVisibility(View.INVISIBLE)
            }


            // Codes longer than 4 characters are sent as credit_alphanum12 and the rest as
            // credit_alphanum4, so ABCD gives credit_alphanum4 and ABCDE gives credit_alphanum12.
            // This tap neither checks BlurMenuHelper nor writes the user session.
            holder.ll_box_.setOnClickListener { view ->
                val assetTypeClick: String
                assetTypeClick = if (asset.code.length > 4) {
                    "credit_alphanum12"
                } else {
                    "credit_alphanum4"
                }
                context.startActivity(TokenDetailsActivity.createIntent(context, asset.code, assetTypeClick))

            }
        } catch (e: Exception) {
            holder.ll_box_.setVisibility(View.GONE)
            DebugLog.log("AssetCatch asset coce : " + asset.code + "  " + e.message)
        }
    }

    /**
     * Entries that reach this holder are cast to String. When items holds exactly two entries, the
     * not_token message replaces the title.
     */
    private fun configureAssetHeaderViewHolder(holder: AssetHeaderViewHolder, i: Int) {
        val title = items[i - 2] as String
        if (items.size == 2) {
            holder.title.setText(context.getString(R.string.not_token))

        } else holder.title.setText(title)
    }

    /**
     * Binds an ADDED asset with swipe-to-remove, tap-to-open and a long-press trustline change.
     * Failures in the first try are only logged, and the amount section after it still runs.
     */
    private fun configureAssetViewHolder(holder: AssetViewHolder, i: Int) {

        val asset = items[i - 2] as SupportedAsset

        try {


            viewBinderHelper.bind(holder.swipe_left_layout, asset.id.toString())
            // A positive balance locks the swipe, so remove_trust can be reached only for zero or
            // negative amounts. A null amount leaves the lock setting the holder already had, and
            // an unparsable one throws into the catch.
            if (asset.amount!=null) {
                if (asset.amount!!.toDouble() > 0.0) {
                    holder.swipe_left_layout.setLockDrag(true)
                } else {
                    holder.swipe_left_layout.setLockDrag(false)
                }
            }
            holder.assetName.setText(asset.code)

            // Uses the same image rule as supported rows, but a failed load falls back through
            // AssetImageCallback.
            if (!asset.image.isNullOrEmpty()) {
                holder.assetImage.setVisibility(View.VISIBLE)
                holder.defaultImage.setVisibility(View.INVISIBLE)

                holder.assetImage.setVisibility(View.VISIBLE)
                if (context != null) {
                    Picasso.with(context).load(asset.image).placeholder(context.getResources().getDrawable(R.mipmap.calrerex_logo_transparent)).into(holder.assetImage,
                            io.calrerex.messenger.adapters.AssetImageCallback(holder, asset))
                }
            } else {
                holder.assetImage.setVisibility(View.INVISIBLE)
                holder.defaultImage.setText(asset.code[0].toString()
                )
                holder.defaultImage.setVisibility(View.VISIBLE)
                holder.assetImage.setVisibility(View.INVISIBLE)
            }


            holder.tv_tokenName.setText(asset.name)

            // Taps are ignored while the blur menu is visible. PMN is stored in the session as
            // native with an empty issuer; other codes are stored uppercased with their name and
            // issuer before details open, using the same 4-character rule for the asset type.
            holder.ll_box_.setOnClickListener { view ->
                if (!BlurMenuHelper.isBlurVisible) {
                    if (asset.code=="PMN") {
                        WalletApplication.getUserSession().setCurrAssetCode("native")
                        WalletApplication.getUserSession().setCurrAssetName("Paymon")
                        WalletApplication.getUserSession().setCurrAssetIssuer("")
                    }else{
                        WalletApplication.getUserSession().setCurrAssetCode(asset.code.uppercase())
                        WalletApplication.getUserSession().setCurrAssetName(asset.name)
                        WalletApplication.getUserSession().setCurrAssetIssuer(asset.issuer)
                    }
                    val assetTypeClick: String
                    assetTypeClick = if (asset.code.length > 4) {
                        "credit_alphanum12"
                    } else {
                        "credit_alphanum4"
                    }

                    context.startActivity(TokenDetailsActivity.createIntent(context, asset.code, assetTypeClick))
                }
            }

            // Offers the same trustline change as remove_trust, but only for a zero or negative
            // balance. Returning true consumes the press, so no tap fires after it.
            holder.ll_box_.setOnLongClickListener { view ->
                if (asset.amount!=null) {
                    if (asset.amount!!.toDouble() <= 0.0) {
                        listener!!.changeTrustline(Asset.createNonNativeAsset(asset.code ?: "", asset.issuer
                                ?: ""), true, asset.code, asset.name, asset.whitepaper ?: "", asset.limit, asset.fee)
                    }
                }
                true
            }
            holder.tv_token_price.setText(AppUtils.formatPrice(asset.irr.toString()) + " " + context.getString(R.string.IRR))

            // Same sign-to-color rule as in configureSupportedAssetViewHolder.
            if (asset.divergence_24h > (0).toFloat()) {
                holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.green)!!)
                holder.tv_token_divergence.setText("" + asset.divergence_24h + " %")

            } else if (asset.divergence_24h < (0).toFloat()) {
                holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.red)!!)
                holder.tv_token_divergence.setText("" + asset.divergence_24h.toString().replace("-", "") + " %")
            } else {
                if (!asset.divergence_24h.toString().isEmpty()) {
                    holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.textColor)!!)
                }
                holder.tv_token_divergence.setText("0 %")
            }

            // Closes this asset's swipe panel before asking the listener to change the trustline.
            // The button has no balance check of its own; the drag lock set above decides whether
            // it can be reached.
            holder.ll_remove_trust.setOnClickListener { view ->
                viewBinderHelper.close(asset.id.toString())
                listener!!.changeTrustline(Asset.createNonNativeAsset(asset.code ?: "", asset.issuer
                        ?: ""), true, asset.code, asset.name, asset.whitepaper ?: "", asset.limit, asset.fee)
            }
        } catch (e: Exception) {
            DebugLog.log("AssetCatch 2 asset coce : " + asset.code + "  " + e.message)
        }
        // Sits outside the first try, so amounts are still set even when the block above threw.
        if (Companion.isShowPortfo) {
            try {
                holder.assetAmount.setText(AppUtils.formatAmount(asset.amount))
                // The value is amount × irr cut to a whole number by toBigInteger. For amount 2.5 and
                // irr 1001.3 that is 2503.25, shown as 2503. A null or unparsable amount throws
                // here, and the catch clears both views.
                holder.tv_token_irt.setText(AppUtils.formatPrice(BigDecimal(asset.amount).multiply(BigDecimal(asset.irr)).toBigInteger().toString()) + " " + context?.getResources()?.getString(R.string.IRR))
            } catch (e: Exception) {
                holder.assetAmount.setText("")
                holder.tv_token_irt.setText("")
                DebugLog.log("AssetCatch 3 asset coce : " + asset.code + "  " + e.message)
            }
        } else {
            holder.tv_token_irt.setText(starText)
            holder.assetAmount.setText(starText)
        }
    }

    /**
     * Binds an NFT row: the image or the first letter of the name, the domain as home text, a
     * masked issuer, a tap that opens NftViewerActivity and a menu button. No price or amount is
     * shown.
     */
    private fun configureNftAssetViewHolder(holder: NftAssetViewHolder, i: Int) {
        val asset = items[i - 2] as SupportedAsset

        holder.assetName.setText(asset.code)
        if (asset.image!!.length > 0) {
            holder.assetImage.setVisibility(View.VISIBLE)
            holder.defaultImage.setVisibility(View.GONE)

            holder.assetImage.setVisibility(View.VISIBLE)
            if (context != null) {
                Picasso.with(context).load(asset.image).placeholder(context.getResources().getDrawable(R.mipmap.calrerex_logo_transparent)).into(holder.assetImage)
            }
        } else {
            holder.assetImage.setVisibility(View.INVISIBLE)
            holder.defaultImage.setText(asset.name[0].toString())
            holder.defaultImage.setVisibility(View.VISIBLE)
            holder.assetImage.setVisibility(View.GONE)

        }
        holder.tv_tokenName.setText(asset.name)
        holder.assetHome.setText(asset.domain)
        holder.itemView.setOnClickListener { view -> context.startActivity(NftViewerActivity.createIntent(context, asset.code)) }
        try {
            // Keeps the first and last 4 characters around ****, so ABCD1234WXYZ becomes
            // ABCD****WXYZ. A null issuer, or one shorter than 4 characters, throws, and the label
            // keeps its previous text.
            holder.tv_tokenIssuer.setText(asset.issuer!!.substring(0, 4) + "****" + asset.issuer!!.substring(asset.issuer!!.length - 4))
        } catch (e: Exception) {
        }
        holder.button_expandable.setOnClickListener(View.OnClickListener { view -> menuListener.showMenu(asset.code) })
    }

    /**
     * Binds the first token-mode row. Its name is always set to PMN, and a tap opens
     * TokenDetailsActivity with the native type whatever the entry's code is.
     */
    private fun configurePmnAssetViewHolder(holder: PmnAssetViewHolder, i: Int) {
        val asset = items[i - 2] as SupportedAsset
        holder.assetName.setText(if (InstanceHolder.Companion != null) "PMN" else null)
        if (asset.image!!.length > 0) {
            holder.assetImage.setVisibility(View.VISIBLE)
            holder.defaultImage.setVisibility(View.GONE)

            holder.assetImage.setVisibility(View.VISIBLE)
            if (context != null) {
                Picasso.with(context)
                        .load(asset.image)
                        .placeholder(context.getResources().getDrawable(R.mipmap.calrerex_logo_transparent))
                        .into(holder.assetImage)
            }
        } else {
            holder.assetImage.setVisibility(View.INVISIBLE)
            holder.defaultImage.setText(asset.name[0].toString())
            holder.defaultImage.setVisibility(View.VISIBLE)
            holder.assetImage.setVisibility(View.GONE)

        }
        holder.tv_tokenName.setText(asset.name)
        // Writes the native code, a fixed name and an empty issuer to the session before details
        // open; taps are ignored while the blur menu is visible.
        holder.ll_box_.setOnClickListener { view ->
            if (!BlurMenuHelper.isBlurVisible) {
                WalletApplication.getUserSession().setCurrAssetCode("native")
                WalletApplication.getUserSession().setCurrAssetName("Paymon")
                WalletApplication.getUserSession().setCurrAssetIssuer("")
                context.startActivity(TokenDetailsActivity.createIntent(context, asset.code, "native"))
            }
        }
        holder.tv_token_price.setText(AppUtils.formatPrice(asset.irr.toString()) + " " + context.getString(R.string.IRR))

        // Same sign-to-color rule as in configureSupportedAssetViewHolder.
        if (asset.divergence_24h > (0).toFloat()) {
            holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.green)!!)
            holder.tv_token_divergence.setText("" + asset.divergence_24h + " %")

        } else if (asset.divergence_24h < (0).toFloat()) {
            holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.red)!!)
            holder.tv_token_divergence.setText("" + asset.divergence_24h.toString().replace("-", "") + " %")
        } else {
            if (!asset.divergence_24h.toString().isEmpty()) {
                holder.tv_token_divergence.setTextColor(context?.resources?.getColor(R.color.textColor)!!)
            }
            holder.tv_token_divergence.setText("0 %")
        }
        // A null amount counts as 0, so the value is 0. If the BigDecimal math throws, the error
        // is dropped; tv_token_irt is set before assetAmount, so both fields keep their earlier
        // text.
        if (Companion.isShowPortfo) {
            try {

                holder.tv_token_irt.setText(AppUtils.formatPrice(BigDecimal(asset.amount
                        ?: "0").multiply(BigDecimal(asset.irr)).toBigInteger().toString()) + " " + context?.getResources()?.getString(R.string.IRR))
                holder.assetAmount.setText(asset.amount ?: "0")
            } catch (e: Exception) {

            }
        } else {
            holder.tv_token_irt.setText(starText)
            holder.assetAmount.setText(starText)
        }
    }

    /**
     * Shows a titled message with one OK button whose handler is empty, so tapping it only closes
     * the dialog.
     */
    private fun showBalanceErrorDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.no_balance_dialog_title))
                .setMessage(context.getString(R.string.no_balance_text_message))
                .setPositiveButton(context.getString(R.string.ok)) { _, _ -> }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Opens RefundActivity with the code uppercased. balance must not be null, because the !!
     * throws on null.
     */
    fun goRefundActivity(code: String, image: String, balance: String?, issuer: String) {
        if (context != null) {
            context.startActivity(RefundActivity.createIntent(context, code.uppercase(), image, balance!!, issuer))
        }
    }

    /**
     * Same as goRefundActivity, but opens RefundExceptPMNActivity.
     */
    fun goRefundActivityTokens(code: String, image: String, balance: String?, issuer: String) {
        if (context != null) {
            context.startActivity(RefundExceptPMNActivity.createIntent(context, code.uppercase(), image, balance!!, issuer))
        }
    }

    fun getTabMode(): Int {
        return tabMode
    }

    /**
     * Only stores the mode. getItemViewType reads it at the next layout pass, so rows change only
     * after the adapter is notified.
     */
    fun setTabMode(tabMode: Int) {
        this.tabMode = tabMode
    }

    /**
     * TYPE_ASSET and TYPE_PMN inflate the same item_token layout with different holders.
     * TYPE_HEADER and any type not listed fall through to the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val lf = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_TOP -> {
                val view = lf.inflate(R.layout.header_wallet, parent, false)
                TopViewHolder(view,this)
            }
            TYPE_ASSET -> {
                val view = lf.inflate(R.layout.item_token, parent, false)
                AssetViewHolder(view)
            }
            TYPE_WHITE -> {
                val view = lf.inflate(R.layout.white_view, parent, false)
                WhiteViewHolder(view)
            }
            TYPE_NFT -> {
                val view = lf.inflate(io.calrerex.messenger.R.layout.item_nft, parent, false)
                NftAssetViewHolder(view)
            }
            TYPE_TABS -> {
                val view = lf.inflate(io.calrerex.messenger.R.layout.item_tablayout, parent, false)
                TabsViewHolder(view, tabListener, context)
            }
            TYPE_NO_NFT -> {
                val view = lf.inflate(R.layout.item_no_nft, parent, false)
                NoNftViewHolder(view, menuListener)
            }
            TYPE_PMN -> {
                val view = lf.inflate(R.layout.item_token, parent, false)
                PmnAssetViewHolder(view)
            }
            TYPE_SUPPORTED_ASSET -> {
                val view = lf.inflate(R.layout.item_other_asset, parent, false)
                SupportedAssetViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = lf.inflate(R.layout.footer_space, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = lf.inflate(R.layout.item_asset_header, parent, false)
                AssetHeaderViewHolder(view)
            }
        }
    }

    fun getTabListener(): TabListener {
        return tabListener
    }

    /**
     * Affects only TabsViewHolder instances created later; existing ones keep the listener they
     * were built with.
     */
    fun setTabListener(tabListener: TabListener) {
        this.tabListener = tabListener
    }

    fun getOnSendReceiveButtonListener(): SendReceiveButtonListener {
        return onSendReceiveButtonListener
    }

    /**
     * Top-row click lambdas read this field at tap time, so the new listener takes effect without
     * a rebind.
     */
    fun setOnSendReceiveButtonListener(onSendReceiveButtonListener: SendReceiveButtonListener) {
        this.onSendReceiveButtonListener = onSendReceiveButtonListener
    }

    /**
     * Stores the text and rebinds every row, not only the top one.
     */
    fun updatePortfoValue(portfoValue: String?) {
        this.portfoValue = portfoValue
        notifyDataSetChanged()
    }

    /**
     * Same as setTabMode: the mode is stored and nothing is refreshed.
     */
    fun updateTabMode(tabMode: Int) {
        this.tabMode = tabMode
    }

}
