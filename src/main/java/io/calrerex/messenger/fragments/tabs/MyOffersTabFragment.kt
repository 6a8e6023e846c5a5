/*
 * Lists the account's open offers page by page and cancels one on request. onResume loads the
 * first page and the adapter's endList asks for the next; showOffers appends each page to offers
 * and keeps the raw responses by id. onDelete remembers the chosen response and opens the PIN
 * screen, and only a confirmed PIN leads to deleteOffer, which fetches the account, builds, signs
 * and submits the transaction, after which a success reloads the list.
 */
package io.calrerex.messenger.fragments.tabs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.adapters.MyOffersAdapter
import io.calrerex.messenger.models.AssetUtil
import io.calrerex.messenger.models.Currency
import io.calrerex.messenger.models.MyOffer
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import listeners.EndListener
import listeners.OfferDeleteListener
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.ManageSellOfferOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.OfferResponse

/**
 * The account's open offers, a page of 15 at a time. Deleting one asks for the PIN, then submits
 * the offer again with amount 0, which removes it.
 */
class MyOffersTabFragment : Fragment(), OfferDeleteListener, EndListener {

    private lateinit var fragmentView: View
    /**
     * Built without a context and passed to HorizonClient for the network and to the submit task.
     */
    private val memory = SharedPreferencesHandler(null)
    private val offers = ArrayList<MyOffer>()
    /**
     * Raw responses by offer id, so a delete rebuilds the operation from the offer's own assets;
     * cleared with offers on a first page.
     */
    private val responses = HashMap<String, OfferResponse>()
    /**
     * Link of the last page loaded, handed back on the next non-first request; empty before the
     * first page.
     */
    private var nextPageUrl = ""
    private var isEnded = false
    /**
     * Set by onDelete before the PIN screen opens and read when its result returns.
     */
    private var offerToDelete: OfferResponse? = null
    private val requestcode_delete_offer = 103

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_my_offers_tab, container, false)
        val list = fragmentView.findViewById<RecyclerView>(R.id.rv_my_offers_tab)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = MyOffersAdapter(offers, context, this, this)
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from the first page, replacing what was shown.
        loadOffers(true)
    }

    private fun loadOffers(isFirstRequest: Boolean) {
        fragmentView.findViewById<ProgressBar>(R.id.pb_my_offers_tab).visibility = View.VISIBLE
        HorizonClient.loadOffers(object : HorizonClient.OffersListener {
            override fun onOffers(offers: ArrayList<OfferResponse>, currentLink: String) {
                activity?.runOnUiThread {
                    // Results are moved to the UI thread and dropped if the fragment has lost its
                    // context by then.
                    if (context != null) showOffers(offers, currentLink, isFirstRequest)
                }
            }

            override fun onError(message: String) {
                activity?.runOnUiThread {
                    if (context != null) {
                        fragmentView.findViewById<ProgressBar>(R.id.pb_my_offers_tab).visibility = View.GONE
                        ToastUtils.show(context, getString(R.string.server_error))
                    }
                }
            }
        }, isFirstRequest, nextPageUrl, 15)
    }

    private fun showOffers(page: ArrayList<OfferResponse>, currentLink: String, isFirstRequest: Boolean) {
        fragmentView.findViewById<ProgressBar>(R.id.pb_my_offers_tab).visibility = View.GONE
        if (isFirstRequest) {
            // A first page replaces everything: offers, responses and the end flag reset before it
            // is added.
            offers.clear()
            responses.clear()
            isEnded = false
        }
        // An empty page is the only sign that no more offers exist.
        if (page.isEmpty()) isEnded = true
        nextPageUrl = currentLink
        page.forEach {
            // The id string keys both responses and MyOffer, so onDelete(offerId) finds the tapped
            // row's response; the exact price fraction travels beside the float price.
            val id = it.id.toString()
            val price = it.price_r
            responses[id] = it
            offers.add(MyOffer(id, currency(it.selling), currency(it.buying), it.amount.toFloat(),
                it.price.toFloat(), price.numerator, price.denominator))
        }
        fragmentView.findViewById<TextView>(R.id.tv_my_offers_tab_empty).visibility =
            if (offers.isEmpty()) View.VISIBLE else View.GONE
        fragmentView.findViewById<RecyclerView>(R.id.rv_my_offers_tab).adapter?.notifyDataSetChanged()
    }

    private fun currency(asset: org.calrerex.sdk.Asset): Currency {
        // An asset AssetUtil gives no code for is labelled with TradingPair.BASE.
        val code = AssetUtil.getCode(asset) ?: TradingPair.BASE
        return Currency(0, code, code, 0.0, asset)
    }

    /**
     * Example: 30 offers loaded and not ended fetch the next page; 37 offers (37 % 15 = 7) fetch
     * nothing.
     */
    override fun endList() {
        // Only a full page of 15 offers means another page may follow.
        if (!isEnded && offers.size % 15 == 0) loadOffers(false)
    }

    override fun onDelete(offerId: String) {
        // An unknown id returns here without opening the PIN screen.
        offerToDelete = responses[offerId] ?: return
        startActivityForResult(WalletManagerActivity.createPinIntent(requireContext()), requestcode_delete_offer)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled PIN entry leaves the offer in place.
        if (resultCode == Activity.RESULT_OK && requestCode == requestcode_delete_offer) {
            offerToDelete?.let { deleteOffer(it) }
        }
    }

    private fun deleteOffer(offer: OfferResponse) {
        fragmentView.findViewById<ProgressBar>(R.id.pb_my_offers_tab).visibility = View.VISIBLE
        // The account is fetched fresh for each delete and handed to Transaction.Builder as the
        // source.
        WalletApiClient.getInstance(context).getAccountInfo(TradingPair.accountId(),
            AccountCallback { accountResponse, success, _, _ ->
                activity?.runOnUiThread {
                    if (context == null) return@runOnUiThread
                    if (!success) {
                        fragmentView.findViewById<ProgressBar>(R.id.pb_my_offers_tab).visibility = View.GONE
                        ToastUtils.show(context, getString(R.string.server_error))
                        return@runOnUiThread
                    }
                    // Valid for 60*60*3 = 10800 seconds at base fee 50000; the one operation
                    // repeats the offer's own selling and buying assets, with amount "0" and price
                    // "1", under its offer id.
                    val transaction = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                        .setTimeout(60L * 60 * 3)
                        .setBaseFee(50000)
                        .addOperation(
                            ManageSellOfferOperation.Builder(offer.selling, offer.buying, "0", "1")
                                .setOfferId(offer.id).build())
                        .build()
                    // requireContext cannot throw here, since a null context already returned
                    // above.
                    transaction.sign(KeyPair.fromSecretSeed(TradingPair.secretSeed(requireContext())))
                    submit(transaction)
                }
            })
    }

    private fun submit(transaction: Transaction) {
        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
            override fun onSuccess() {
                activity?.runOnUiThread {
                    // Success reloads the list from the first page, so the removed offer
                    // disappears.
                    if (context != null) loadOffers(true)
                }
            }

            override fun onFailure() {
                activity?.runOnUiThread {
                    if (context != null)
                        // Failure only hides the spinner; any message arrives through the
                        // TransactionCallback below.
                        fragmentView.findViewById<ProgressBar>(R.id.pb_my_offers_tab).visibility = View.GONE
                }
            }
        }, TransactionCallback { _, message ->
            activity?.runOnUiThread {
                // No toast for an empty message or the literal "empty".
                if (context != null && !message.isNullOrEmpty() && message != "empty")
                    ToastUtils.showWithIcon(context, message, R.drawable.info_white)
            }
        }, memory, transaction).execute()
    }
}
