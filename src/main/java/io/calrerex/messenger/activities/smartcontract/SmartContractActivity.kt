/*
 * Builds, shows, signs and submits multi-operation ledger transactions as named smart contracts. A
 * list backs a RecyclerView: its first entry is the transaction header and its last entry is an
 * add-operation row. The adapter reports clicks back through the SmartContractListener methods.
 * Opened without a transaction id, the screen starts an empty draft; with an id, it loads the
 * stored envelope so the user can sign or edit it. The create button then either validates the
 * list, builds an envelope and posts it, or, after WalletManagerActivity returns OK, signs the
 * loaded envelope and sends only this wallet's signature. A separate time-based payment flow first
 * funds an escrow account, then builds a payment-and-merge transaction whose source is that
 * account.
 */
package io.calrerex.messenger.activities.smartcontract

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.integration.android.IntentIntegrator
import com.jaredrummler.materialspinner.MaterialSpinner

import callbacks.ContractCreateCallback
import listeners.ItemClickListener
import callbacks.SmartContractListener
import hb.SubmitTransactionListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.ReadyContractAdapter
import io.calrerex.messenger.adapters.SmartContractAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.smartcontract.AddOperation
import io.calrerex.messenger.models.smartcontract.CreateContractResponseData
import io.calrerex.messenger.models.smartcontract.Op_account_merge
import io.calrerex.messenger.models.smartcontract.Op_create_account
import io.calrerex.messenger.models.smartcontract.Op_manage_data
import io.calrerex.messenger.models.smartcontract.Op_payment
import io.calrerex.messenger.models.smartcontract.SmartContractItem
import io.calrerex.messenger.models.smartcontract.TransactionBody
import io.calrerex.messenger.views.EditTextCalrerexId
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import app.network.HorizonClient
import app.network.WalletApiClient
import app.ui.AccountKeys

import scanner.QrScanResult
import scanner.QrScanner

import encoding.Base64Utils

import callbacks.AccountCallback

import org.calrerex.sdk.AbstractTransaction
import org.calrerex.sdk.AccountMergeOperation
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.CreateAccountOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.ManageDataOperation
import org.calrerex.sdk.Memo
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.TimeBounds
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.AccountResponse

/**
 * Receives adapter callbacks for add, remove, details, time bound and sequence number clicks. It
 * changes transactionDetails in place and refreshes sac_list after each change, so the adapter and
 * the builders below read the same list.
 */
class SmartContractActivity : BaseActivity(), SmartContractListener {

    /**
     * Row model for sac_list. Index 0 is cast to TransactionBody wherever the code reads it,
     * entries of type 2 to 5 are operations, and an AddOperation row is kept last. Every get(0)
     * read relies on the header staying first.
     */
    var transactionDetails: ArrayList<SmartContractItem>? = null
    private var context: Context? = this
    /**
     * Titles of the ready-made templates. onClicked compares the clicked title with the
     * time_based_payment string to choose the flow.
     */
    var readyContractList = ArrayList<String>()
    var memory = SharedPreferencesHandler(null)
    /**
     * Add-operation dialog, kept so addOperation can dismiss it after a type is picked.
     */
    private var dilaog: AlertDialog? = null
    /**
     * Envelope, title and flags of a contract loaded through getTransaction. signXdr decodes this
     * xdr again before signing.
     */
    var xdr = ""
    var name = ""
    /**
     * Flags copied into the header and operation rows that initTransaction builds. getTransaction
     * replaces a null flag with true before that happens.
     */
    var editable = false
    var signable = false
    /**
     * Request code for WalletManagerActivity before a loaded contract is signed. RESULT_OK leads
     * to signXdr.
     */
    val verfi_code: Int = 101
    /**
     * Request code for WalletManagerActivity in the time-based flow. RESULT_OK leads to
     * createTreasuryAccount.
     */
    val TIME_BASED_PAYMENT_CODE: Int = 1003
    /**
     * Preview, and later the final payment-and-merge transaction, of the time-based flow. Once it
     * is set, clickAddOperation stops adding operations.
     */
    var timeBasedPayment_transaction: Transaction? = null
    /**
     * Escrow account creation, which createTreasuryAccount signs and submits.
     */
    var treasuryAccount_transaction: Transaction? = null
    /**
     * Timestamps picked in showDatePicker, kept as strings and parsed with toLong in
     * createTxFromList. The header row only holds the display text.
     */
    var minTimeBoundHolder: String = ""
    var maxTimeBoundHolder: String = ""
    /**
     * Per-instance copy of the flow mode. onResume copies it back into the shared companion mode,
     * which onPause resets.
     */
    var mode_holder = SmartContractMode.NORMAL
    /**
     * Receiver field of the time-based dialog. onActivityResult fills it from a scanned QR code.
     */
    var receiverEditText: EditTextCalrerexId? = null
    /**
     * Inputs of the time-based payment, saved by createTxTimeBasedPayment so createTreasuryAccount
     * can rebuild the transaction once the escrow account has been funded.
     */
    var destination =""
    var token =""
    var amount =""
    var treasuryAccount =""
    var date :Long = 0


    /**
     * setup creates transactionDetails and attaches both adapters. listeners only registers click
     * handlers that read that state later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_contract)
        setup()
        listeners()
    }

    /**
     * Wires the create button and the help icon. What the create button does depends on the shared
     * mode and, in NORMAL mode, on the button's current text.
     */
    private fun listeners() {
        findViewById<Button>(R.id.sac_create_contract).setOnClickListener {

            // The header row must carry a name before any path runs. An empty title stops here
            // with a toast.
            var holderModel = transactionDetails?.get(0) as TransactionBody
            DebugLog.log("${mode}")


            if (holderModel.name.isNullOrEmpty()) {
                ToastUtils.showError(this, getString(R.string.enter_the_contract_title))
            } else {
                // mode is the companion value, restored from mode_holder in onResume. It therefore
                // reflects whether the time-based dialog was confirmed on this screen.
                when (mode) {
                    SmartContractMode.NORMAL -> {

                        // The button text separates the two NORMAL actions. create_contract
                        // validates, builds and posts a new envelope. Any other text, such as
                        // sign_contract set by getTransaction, opens WalletManagerActivity first
                        // and signs on its OK result.
                        if (findViewById<Button>(R.id.sac_create_contract).text == getString(R.string.create_contract)) {

                            if (checkNecessaryField()) {
                                createTxFromList()
                            } else {
                                ToastUtils.showError(context, getString(R.string.enter_all_necessary_data))
                            }
                        } else {
                            // Progress stays visible while the other screen is open. onResume
                            // hides it again on return.
                            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.VISIBLE
                            startActivityForResult(WalletManagerActivity.newIntent(context!!), verfi_code)

                        }

                    }
                    // The escrow account creation is signed and submitted only after
                    // WalletManagerActivity returns OK.
                    SmartContractMode.TIME_BASED_PAYMENT -> {
                        startActivityForResult(WalletManagerActivity.newIntent(this), TIME_BASED_PAYMENT_CODE)
                    }

                }
            }
        }


        // Opens the smart contract help page in WebViewActivity. The page path includes
        // WalletApplication.appVersion.
        findViewById<ImageView>(R.id.sac_help).setOnClickListener {

            var title = getString(R.string.smart_contract)
            var address = "https://wallet-docs.example/help/android_v" + WalletApplication.appVersion + "_smart_contract/"
            startActivity(WebViewActivity.newIntent(this, title, address))

        }

    }

    /**
     * Loads a stored contract by id and fills the screen from it on the UI thread. The envelope
     * goes to initTransaction, which rebuilds the rows. A signable contract gets the sign label;
     * an editable one gets create_contract. The editable check runs second, so it wins when both
     * flags are true and sends the button to the build path instead of signing. Any server message
     * is shown in a dialog.
     */
    private fun getTransaction(txId: String) {

        WalletApiClient.getInstance(this).getXdrById({ response, data, message ->
            if (response) {
                if (context != null){

                    runOnUiThread {


                        // name, editable and signable must be set before initTransaction runs,
                        // because it copies them into the header and operation rows.
                        xdr = data.envelope ?: "".replace("\\", "")
                        name = data.name ?: ""
                        editable = data.editable ?: true
                        signable = data.signable ?: true

                        initTransaction(xdr)

                        if (data.signable == true) {
                            findViewById<Button>(R.id.sac_create_contract).text = getString(R.string.sign_contract)
                            findViewById<Button>(R.id.sac_create_contract).visibility = View.VISIBLE
                        }
                        if (data.editable == true) {
                            findViewById<Button>(R.id.sac_create_contract).text = getString(R.string.create_contract)
                            findViewById<Button>(R.id.sac_create_contract).visibility = View.VISIBLE
                        }

                        if (!data.message.isNullOrEmpty()) showDialogMessage(data.message)

                    }
                }
            } else {
                // A failed load only shows the server message. The list stays empty, since setup
                // does not build a draft on this path.
                if (context != null){

                    runOnUiThread {
                        ToastUtils.showError(context, message)
                    }
                }

            }

        }, txId)


    }

    /**
     * Sets up the toolbar, the row list and the ready-contract strip. With a tx_key extra, the
     * bottom create area is hidden and the contract is fetched. Without one, an empty draft is
     * built at once.
     */
    private fun setup() {

        // The light status bar flag exists from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.sac_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(false)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)

        transactionDetails = ArrayList()

        // createIntentWithTxId always puts this extra, even as an empty string for a null id, so
        // hasExtra alone selects the load path.
        if (intent.hasExtra(tx_key)) {
            findViewById<LinearLayout>(R.id.sac_bottom_create_contract).visibility = View.GONE
            getTransaction(intent.getStringExtra(tx_key).toString())

        } else {
            findViewById<LinearLayout>(R.id.sac_bottom_create_contract).visibility = View.VISIBLE
            findViewById<Button>(R.id.sac_create_contract).visibility = View.VISIBLE
            initTransaction(null)
        }

        // The adapter is attached after initTransaction(null) has filled the list, so the draft
        // rows appear without a notify call.
        findViewById<RecyclerView>(R.id.sac_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.sac_list).adapter = SmartContractAdapter(this, transactionDetails!!, this)

        // Only one template is offered. The strip's reverseLayout flag follows memory.isFa(),
        // which flips the horizontal order.
        readyContractList.clear()
        readyContractList.add(getString(R.string.time_based_payment))
        findViewById<RecyclerView>(R.id.sac_ready_contract_rv).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, memory.isFa())




        findViewById<RecyclerView>(R.id.sac_ready_contract_rv).adapter = ReadyContractAdapter(this,
                readyContractList,
                object : ItemClickListener {
                    override fun onClicked(position: Int) {
                        // Picking the time-based template first asks the server for an escrow
                        // account id. The dialog opens only after the id arrives, with an empty id
                        // if the server returned null.
                        if (readyContractList[position] == getString(R.string.time_based_payment)) {

                            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.VISIBLE
                            // Progress shows until the escrow id request ends, whether it succeeds
                            // or fails.
                            WalletApiClient.getInstance(this@SmartContractActivity).getEscrowAccount { response, accountId, errorMessage ->
                                if (response){
                                    runOnUiThread {
                                        if (context != null){
                                            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE
                                            showDialogCreateTimeBasedPayment(accountId ?: "")
                                        }
                                    }
                                }else{
                                    runOnUiThread {
                                        if (context != null){
                                            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE
                                            ToastUtils.showError(context, errorMessage)
                                        }
                                    }
                                }

                            }

                        }
                    }

                }
        )
    }



    /**
     * Checks every row before the NORMAL build. A failing check only sets the flag to false, so
     * all rows are still visited and no later row can set it back to true. Example: a header with
     * a valid source but an empty fee, followed by a valid payment, returns false.
     */
    private fun checkNecessaryField(): Boolean {
        var havingAccount = true

            transactionDetails?.forEach { t ->

            when (t.type) {
                // Header row: sequence, fee, source and name are required, and the source must
                // parse as an account id. KeyPair.fromAccountId throws on a malformed id, which is
                // treated like missing data.
                1 -> {
                    var holderModel = t as TransactionBody
                    if (holderModel.sequence_number.isNullOrEmpty()
                            || holderModel.base_fee.isNullOrEmpty()
                            || holderModel.source_account.isNullOrEmpty()
                            || holderModel.name.isNullOrEmpty()) {
                        havingAccount = false
                    }

                    try {
                        KeyPair.fromAccountId(holderModel.source_account)
                    } catch (exception: Exception) {
                       havingAccount = false
                    }

                }

                // Create-account row: destination and starting balance are required. The
                // destination, and the source when it is not empty, must parse as account ids.
                2 -> {

                    var holderModel = t as Op_create_account
                    if (holderModel.destination.isNullOrEmpty()
                            || holderModel.starting_balance.isNullOrEmpty()) {
                        havingAccount = false
                    }
                    try {
                        KeyPair.fromAccountId(holderModel.destination)

                        if (!holderModel.source_account.isNullOrEmpty())
                            KeyPair.fromAccountId(holderModel.source_account)
                    } catch (exception: Exception) {
                        havingAccount = false
                    }
                }

                // Payment row: an asset must also be picked. The source is optional but must parse
                // when given.
                3 -> {

                    var holderModel = t as Op_payment
                    if (holderModel.destination.isNullOrEmpty()
                            || holderModel.amount.isNullOrEmpty()
                            || holderModel.asset == null
                    )
                        havingAccount = false


                    try {
                        KeyPair.fromAccountId(holderModel.destination)

                        if (!holderModel.source_account.isNullOrEmpty())
                            KeyPair.fromAccountId(holderModel.source_account)
                    } catch (exception: Exception) {
                       havingAccount = false
                    }



                }
                // Manage-data row: only the entry name is required. An empty value is allowed and
                // becomes null in createTxFromList.
                4 -> {
                    var holderModel = t as Op_manage_data
                    if (holderModel.entry_name.isNullOrEmpty()
                    )
                        havingAccount = false

                    try {

                        if (!holderModel.source_account.isNullOrEmpty()) KeyPair.fromAccountId(holderModel.source_account)
                    } catch (exception: Exception) {
                        havingAccount = false
                    }

                }
                // Merge row: the destination is required and must parse as an account id.
                5 -> {
                    var holderModel = t as Op_account_merge
                    if (holderModel.destination.isNullOrEmpty()
                    )
                        havingAccount = false
                    try {
                        KeyPair.fromAccountId(holderModel.destination)

                        if (!holderModel.source_account.isNullOrEmpty())
                            KeyPair.fromAccountId(holderModel.source_account)
                    } catch (exception: Exception) {
                        havingAccount = false
                    }
                }

            }


        }
        return havingAccount

    }

    /**
     * Called from the adapter's remove click. The whole list is redrawn because the indexes of the
     * rows after the removed one shift.
     */
    fun removeOperation(position: Int) {
        transactionDetails?.removeAt(position)
        findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyDataSetChanged()
    }

    /**
     * Fetches the header's source account, or the current wallet account when the source is unset.
     * Its sequence number is stored as text in the header row, and the NORMAL build later passes
     * that text to AccountResponse.
     */
    fun getSequenceNumber() {

        var holderModel2 = transactionDetails?.get(0) as TransactionBody
        var acountId = holderModel2.source_account ?: AppUtils.getCurrentAccountId()

        WalletApiClient.getInstance(context).getAccountInfo(acountId, object : AccountCallback {
            override fun onResult(response: AccountResponse?, status: Boolean, message: String?, responseCode: Int) {
                if (status) {
                    // Row 0 is read again when the response arrives, so the value lands in
                    // whichever header is first at that moment.
                    var holderModel = transactionDetails?.get(0) as TransactionBody
                    holderModel.sequence_number = response?.sequenceNumber?.toString()
                            ?: ""
                    findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyDataSetChanged()
                } else {
                    ToastUtils.showError(context, message)
                }
            }

        })
    }

    /**
     * Returns the asset code text of a payment. The native type yields PMN, the code this class
     * uses for native throughout. Otherwise the code bytes are read in the 4-byte form, then in
     * the 12-byte form. A read that throws is ignored, so a later success overwrites an earlier
     * one. Padding zero bytes are cut off: USD followed by one zero byte becomes USD.
     */
    fun getAsstetCodeFromOp(operation: PaymentOperation): String {

        if (operation.asset.type == "native") {
            return "PMN"
        }

        var xxx = ""
        try {
            xxx = String(operation.asset.toXdr().alphaNum4.assetCode.assetCode4, Charsets.UTF_8).split("\u0000").toTypedArray()[0]
        } catch (exception: Exception) {

        }
        try {
        xxx = String(operation.asset.toXdr().alphaNum12.assetCode.assetCode12, Charsets.UTF_8).split("\u0000").toTypedArray()[0]
        } catch (exception: Exception) {

        }
        DebugLog.log("codee $xxx")

        return xxx
    }

    /**
     * Static state and intent builders. mode lives here rather than on the instance, so every
     * instance shares it and onPause resets it.
     */
    companion object {
        private var mode: SmartContractMode = SmartContractMode.NORMAL
        fun createIntent(context: Context): Intent {
            return Intent(context, SmartContractActivity::class.java)
        }

        private var tx_key = "tx_key"
        fun createIntentWithTxId(context: Context, txId: String?): Intent {
            val intent = Intent(context, SmartContractActivity::class.java)
            intent.putExtra(getTxKey(), txId ?: "")
            return intent

        }

        fun getTxKey() = tx_key
        fun getMode()=mode
    }

    /**
     * Rebuilds transactionDetails from scratch. With no envelope, it makes a draft header (current
     * account as source, fee 50000) plus the add row, then fetches the sequence number. With an
     * envelope, it decodes it on the network taken from memory, converts both time bounds to
     * Persian date text, and copies the header fields and the stored name and flags. It then maps
     * each supported operation to a row and ends with the add row.
     */
    fun initTransaction(xdr: String?) {
        DebugLog.log("xdr $xdr")

        transactionDetails?.clear()
        if (xdr.isNullOrEmpty()) {

            transactionDetails?.add(
                    TransactionBody(
                            AppUtils.getCurrentAccountId(), null
                            , "50000", null
                            , null
                            , null,
                            null,
                            null,
                            null))


            transactionDetails?.add(AddOperation(null))
            getSequenceNumber()


        } else {
            var transaction = AbstractTransaction.fromEnvelopeXdr(xdr, HorizonClient.networkOf(memory)) as Transaction
            // Each bound becomes date text, and '/' is replaced by '-' before the Persian
            // conversion. That matches the separator showDatePicker writes into the header.
            var minTimeBoundTxt = AppUtils.timestampToDate(transaction.timeBounds.minTime)
            var maxTimeBoundTxt = AppUtils.timestampToDate(transaction.timeBounds.maxTime)

            var minTimeBound = AppUtils.toPersianDate(minTimeBoundTxt.replace("/", "-"))
            var maxTimeBound = AppUtils.toPersianDate(maxTimeBoundTxt.replace("/", "-"))


            transactionDetails?.add(
                    TransactionBody(
                            transaction.sourceAccount, transaction.sequenceNumber
                            .toString(), transaction.fee
                            .toString(), transaction.memo
                            .toString(),
                            minTimeBound,
                            maxTimeBound,
                            name,
                            editable,
                            signable))

            // Operations of any other type get no row. They are not shown, and they are left out
            // if this list is rebuilt into an envelope.
            transaction.operations.forEach {
                when (it) {
                    is CreateAccountOperation -> {

                        transactionDetails?.add(
                                Op_create_account(
                                        it.destination,
                                        it.startingBalance,
                                        it.sourceAccount,
                                        editable))
                    }
                    is PaymentOperation -> {

                        // The issuer is looked up by code in the local AssetRegistry rather than
                        // taken from the operation. An unknown code gives an empty issuer.
                        var assetItem = SupportedAsset(getAsstetCodeFromOp(it), AssetRegistry.getInstance().getIssuer(getAsstetCodeFromOp(it))
                                ?: "")

                        transactionDetails?.add(
                                Op_payment(
                                        it.destination,
                                        assetItem,
                                        it.amount
                                        , it.sourceAccount,
                                        editable

                                ))
                    }
                    is ManageDataOperation -> {
                        // A null data value becomes an empty string here, and createTxFromList
                        // turns an empty value back into null.
                        transactionDetails?.add(
                                Op_manage_data(
                                        it.name,
                                        if (it.value == null) "" else String(it.value, Charsets.UTF_8),
                                        it.sourceAccount,
                                        editable
                                ))
                    }
                    is AccountMergeOperation -> {
                        transactionDetails?.add(
                                Op_account_merge(
                                        it.destination,
                                        it.sourceAccount,
                                        editable
                                ))
                    }
                }


            }

            // The add row goes last, matching the list shape that addOperation keeps.
            transactionDetails?.add(AddOperation(null))
            findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyDataSetChanged()


        }


    }

    /**
     * Adding is blocked while a loaded contract is shown, or after a time-based payment has been
     * prepared, so those lists keep the rows they were built with.
     */
    override fun clickAddOperation() {
        if (!intent.hasExtra(tx_key) && timeBasedPayment_transaction == null){
            showDialogAddOperation()
        }
    }

    override fun clickRemoveOperation(position: Int) {
        removeOperation(position)
    }

    override fun clickDetails(details: String) {
        showDescriptionDialog(details)
    }

    /**
     * 1 and 2 select which header bound showDatePicker updates.
     */
    override fun clickMinTimeBound() {
        showDatePicker(1)
    }

    override fun clickMaxTimeBound() {
        showDatePicker(2)
    }

    override fun clickGetSequenceNumber() {
        getSequenceNumber()
    }


    /**
     * Shows a help-style dialog with the given text, a single close button and a transparent
     * window background.
     */
    private fun showDescriptionDialog(details: String) {
        val alertDialog = AlertDialog.Builder(context)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogHolderView = inflater.inflate(R.layout.dialog_warning_clear, null)
        alertDialog.setView(dialogHolderView)
        alertDialog.create()
        val dialog = alertDialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialogHolderView?.findViewById<ImageView>(R.id.dwc_logo)?.setImageDrawable(context?.resources?.getDrawable(R.drawable.help_icon))
        dialogHolderView?.findViewById<TextView>(R.id.dwc_text)?.movementMethod = ScrollingMovementMethod()
        dialogHolderView?.findViewById<TextView>(R.id.dwc_text)?.text = details
        dialogHolderView?.findViewById<TextView>(R.id.dwc_cancel)?.visibility = View.GONE
        dialogHolderView?.findViewById<Button>(R.id.dwc_yes)?.visibility = View.GONE
        dialogHolderView?.findViewById<Button>(R.id.dwc_no)?.text = context?.resources?.getString(R.string.close)
        dialogHolderView.findViewById<Button>(R.id.dwc_no).setOnClickListener { dialog?.dismiss() }
    }

    /**
     * NORMAL builds or signs from the list. TIME_BASED_PAYMENT routes the create button into the
     * escrow flow.
     */
    enum class SmartContractMode {
        TIME_BASED_PAYMENT,
        NORMAL
    }

    /**
     * Success-only callback for getAccount. On failure, getAccount handles the UI itself and does
     * not call it.
     */
    interface AccountListener {
        fun onAccount(response: AccountResponse?)
    }


    /**
     * Loads account info and delivers it on the UI thread. A failure shows server_error, hides
     * progress and re-enables the create button.
     */
    private fun getAccount(it: String, account: AccountListener) {
        WalletApiClient.getInstance(this).getAccountInfo(it, object : AccountCallback {
            override fun onResult(response: AccountResponse?, status: Boolean, message: String?, responseCode: Int) {

                if (status){
                    runOnUiThread {
                        if (context != null){

                            account.onAccount(response)
                        }
                    }
                }else{
                    runOnUiThread {
                        if (context != null){

                            ToastUtils.showError(context, getString(R.string.server_error))
                            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE
                            findViewById<Button>(R.id.sac_create_contract).isEnabled = true
                        }
                    }
                }

            }

        })

    }

    /**
     * Collects receiver, token, amount and date for a time-based payment; message is the escrow
     * account id. On confirm, it switches the mode, loads the current account and prepares the
     * escrow creation transaction. It also shows a preview of the payment, built against the
     * escrow id with sequence 0. createTreasuryAccount rebuilds the real transaction later.
     */
    private fun showDialogCreateTimeBasedPayment(message: String) {

        var gregorianDate = ""
        val alertDialog = AlertDialog.Builder(this@SmartContractActivity)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog_holder_view = inflater.inflate(R.layout.dialog_time_based_payment, null)
        alertDialog.setView(dialog_holder_view)
        alertDialog.create()
        val dialog = alertDialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))


        receiverEditText = dialog_holder_view.findViewById(R.id.dtbp_receiver)
        // The scan result arrives in onActivityResult, which writes it into receiverEditText.
        dialog_holder_view?.findViewById<ImageButton>(R.id.dav_qr_reader)?.setOnClickListener { initiateScan() }

        dialog_holder_view.findViewById<MyEditText>(R.id.dtbp_date).setOnClickListener {

          // The picker returns both Persian display text and a Gregorian value. Only the Gregorian
          // value is kept, for the timestamp.
          PersianDateDialog.showDatePickerDialog(this, memory.isFa()) { persianData, gregorianData ->
                dialog_holder_view.findViewById<MyEditText>(R.id.dtbp_date).setText(persianData ?: "")
                gregorianDate = gregorianData
            }

        }

        // Spinner titles mirror the send balances. Native shows as PMN, which
        // createTxTimeBasedPayment maps back to the native asset.
        val spinnerTitle = ArrayList<String>()
        AssetRegistry.getInstance().getSendBalances()?.let {
            for (baln in it) {

                if (baln.assetType == "native") {
                    spinnerTitle.add("PMN")
                } else {

                    spinnerTitle.add(
                            baln.assetCode.get()
                    )
                }
            }
        }

        dialog_holder_view.findViewById<MaterialSpinner>(R.id.dtbp_select_spinner).setItems(spinnerTitle)
        dialog_holder_view?.findViewById<Button>(R.id.dtbp_cancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog_holder_view?.findViewById<Button>(R.id.dtbp_yes)?.setOnClickListener {

            var tempReceiver = dialog_holder_view.findViewById<EditTextCalrerexId>(R.id.dtbp_receiver).text()
            var tempSpinnerPosition = dialog_holder_view.findViewById<MaterialSpinner>(R.id.dtbp_select_spinner).selectedIndex
            var tempToken = spinnerTitle[tempSpinnerPosition]
            var tempAmount = dialog_holder_view.findViewById<MyEditText>(R.id.dtbp_amount).text()
            // The check below rejects any timestamp of zero or less, as well as an empty receiver,
            // token or amount.
            var tempDate = AppUtils.dateToTimestamp(gregorianDate)


            if (tempReceiver.isNullOrEmpty() || tempToken.isNullOrEmpty() || tempAmount.isNullOrEmpty() || tempDate<= 0 ) {
                ToastUtils.showError(this@SmartContractActivity, getString(R.string.enter_all_data))
                return@setOnClickListener
            }

            // The receiver must be a valid account id whether it was typed or scanned.
            if (!AppUtils.isValidAccountId(tempReceiver)) {
                ToastUtils.showError(this@SmartContractActivity, this@SmartContractActivity.getString(R.string.your_public_key_is_not_valid_address))
                return@setOnClickListener
            }


            dialog.dismiss()

            // Both are set: mode so the create button uses the time-based path now, and
            // mode_holder so onResume restores it after WalletManagerActivity.
            mode_holder = SmartContractMode.TIME_BASED_PAYMENT
            mode = SmartContractMode.TIME_BASED_PAYMENT
            getAccount(AppUtils.getCurrentAccountId(), object : AccountListener {
                override fun onAccount(response: AccountResponse?) {
                    if (response != null) {
                        // The escrow creation is built with the current account as source. It is
                        // signed and sent only later, in createTreasuryAccount.
                        createTreasuryAccountTx(message, response)

                        var rec_account = AccountResponse(message, 1)
                        // Placeholder account for the escrow id with sequence 0. It is used only
                        // to build the preview envelope before createTreasuryAccount has funded
                        // the escrow account.
                        var treasuryAccount = AccountResponse(message, 0)
                        createTxTimeBasedPayment(tempReceiver, tempToken, tempAmount, tempDate, message, treasuryAccount)



                       var xdr = timeBasedPayment_transaction?.toEnvelopeXdrBase64()

                       DebugLog.log("$xdr ??")

                        // Loading the preview through initTransaction shows it as rows.
                        // timeBasedPayment_transaction is now set, so no operations can be added.
                        initTransaction(xdr)
                    }

                }
            })



        }
    }

    /**
     * Stores the inputs for the later rebuild, then builds the time-based transaction with account
     * as source. It pays amount of token from the current wallet account to destination, then
     * merges the escrow account (source treasuryAccount) into the current wallet account. Time
     * bounds run from date to 3 × date; for date 1,000 that is 1,000 to 3,000.
     */
    private fun createTxTimeBasedPayment(destination: String, token: String, amount: String, date: Long, treasuryAccount: String, account: AccountResponse) {


        this.destination = destination
        this.token = token
        this.amount = amount
        this.treasuryAccount = treasuryAccount
        this.date = date

        DebugLog.log("destination : $destination   token  $token     amount  $amount     treasuryAccount  $treasuryAccount      date  $date"  )

        // PMN means the native asset. Any other code becomes a non-native asset whose issuer comes
        // from AssetRegistry.
        var asset = if (token == "PMN") AssetTypeNative() else Asset.createNonNativeAsset(token, AssetRegistry.getInstance().getIssuer(
                token))

        timeBasedPayment_transaction = Transaction.Builder(account, HorizonClient.networkOf(memory))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(date, 3 * date))
                .addOperation(PaymentOperation.Builder(destination , asset, amount).setSourceAccount(AppUtils.getCurrentAccountId()).build())
                .addOperation(AccountMergeOperation
                        .Builder(AppUtils.getCurrentAccountId()).setSourceAccount(treasuryAccount).build())
                .build()





        DebugLog.log("XDR : "+ timeBasedPayment_transaction?.toEnvelopeXdrBase64())


    }

    /**
     * Builds the escrow creation with account (the current wallet account) as source. It holds one
     * CreateAccountOperation that creates account it with a starting balance of 2, uses base fee
     * 50000 and sets a timeout of 10800.
     */
    private fun createTreasuryAccountTx(it: String,account: AccountResponse) {
        treasuryAccount_transaction = Transaction.Builder(account, HorizonClient.networkOf(memory))
                .setBaseFee(50000)
                .setTimeout(10800)
                .addOperation(CreateAccountOperation.Builder(it, "2").build())
                .build()

    }

    /**
     * Builds the NORMAL envelope from the rows and posts it. The header row creates the builder,
     * and operation rows are added only once a builder exists. An operation whose address fails to
     * parse shows a toast and is left out, while the other rows are still added. Posting needs
     * more than two rows and a header whose time bounds were set without error.
     */
    private fun createTxFromList() {

        // Set only by the header branch: true once the time bounds have been added without an
        // exception.
        var isPropered = false

        var builder: Transaction.Builder? = null
        var final = ""




        transactionDetails?.forEach {

            when (it.type) {
                1 -> {
                    var holderModel = it as TransactionBody
                    // The sequence text from getSequenceNumber becomes the builder account's
                    // sequence. A null sequence gives 0.
                    val account = AccountResponse(holderModel.source_account, holderModel.sequence_number?.toLong() ?: 0L)
                    builder = Transaction.Builder(account, HorizonClient.networkOf(memory))
                    // A null memo adds nothing. Any text, even an empty string, becomes a text
                    // memo.
                    holderModel.memo?.let { memoText -> builder!!.addMemo(Memo.text(memoText)) }
                    if (holderModel.base_fee.isNullOrEmpty())
                        builder!!.setBaseFee(50000)
                    else builder!!.setBaseFee(holderModel.base_fee?.toInt() ?: 50000)


                    try {
                        var holderModel = transactionDetails?.get(0) as TransactionBody

                        // A bound counts as set when the header shows its date text, and its value
                        // then comes from the holder that showDatePicker wrote. If that holder is
                        // empty, toLong throws; the exception is caught below and leads to the
                        // timeBound_error toast.
                        val minTimeBound = if (holderModel.timeBoundStart.isNullOrEmpty()) null else minTimeBoundHolder.toLong()
                        val maxTimeBound = if (holderModel.timeBoundEnd.isNullOrEmpty()) null else maxTimeBoundHolder.toLong()
                        DebugLog.log("time   :  $minTimeBound    $maxTimeBound")

                        // Four cases, with now = 1,000. None set gives 1,000 to 2,000. Only max
                        // 1,500 gives 0 to 1,500, while a max of 900 is replaced by a 10800
                        // timeout. Only min 1,200 gives 1,200 to 2,000. Both set are used as
                        // picked.
                        if (minTimeBound == null || maxTimeBound == null) {
                            if (minTimeBound == null && maxTimeBound == null) {
                                val minTime = System.currentTimeMillis() / 1000
                                val maxTime = System.currentTimeMillis() / 1000 * 2
                                builder!!.addTimeBounds(TimeBounds(minTime, maxTime))
                            } else if (minTimeBound == null && maxTimeBound != null) {
                                val currentSeconds = (System.currentTimeMillis() / 1000)
                                if (maxTimeBound > currentSeconds) {
                                    builder!!.addTimeBounds(TimeBounds(0, maxTimeBound))
                                } else {
                                    builder!!.setTimeout(10800)

                                }
                            } else if (minTimeBound != null && maxTimeBound == null) {
                                val currentSeconds = (System.currentTimeMillis() / 1000)
                                val maxTime = 2 * currentSeconds
                                builder!!.addTimeBounds(TimeBounds(minTimeBound, maxTime))
                            }
                        } else {
                            builder!!.addTimeBounds(TimeBounds(minTimeBound, maxTimeBound))
                        }
                        isPropered = true
                    } catch (e: Exception) {

                        DebugLog.log(e.toString())
                        isPropered = false
                    }


                }

                // Create-account rows: with no source, only the destination is checked. With a
                // source, both are checked before the operation is added with that source. A null
                // balance becomes 0.
                2 -> {
                    if (builder != null) {
                        var holderModel = it as Op_create_account
                        if (holderModel.source_account.isNullOrEmpty()) {
                            try {
                                KeyPair.fromAccountId(holderModel.destination)
                                builder!!.addOperation(
                                        CreateAccountOperation
                                                .Builder(holderModel.destination
                                                        ?: "", holderModel.starting_balance
                                                ?: "0").build()
                                )
                            } catch (exception: Exception) {
                                ToastUtils.showError(context, getString(R.string.account_address_is_not_valid))
                            }

                        } else {
                            try {
                                KeyPair.fromAccountId(holderModel.source_account)
                                KeyPair.fromAccountId(holderModel.destination)

                                builder!!.addOperation(
                                        CreateAccountOperation
                                                .Builder(holderModel.destination
                                                        ?: "", holderModel.starting_balance
                                                ?: "0")
                                                .setSourceAccount(holderModel.source_account).build()
                                )
                            } catch (exception: Exception) {
                                ToastUtils.showError(context, getString(R.string.account_address_is_not_valid))
                            }
                        }
                    }

                }

                // Payment rows: code PMN maps to the native asset, and any other code to a
                // non-native asset built from the row's code and issuer.
                3 -> {
                    if (builder != null) {
                        var holderModel = it as Op_payment
                        if (holderModel.source_account.isNullOrEmpty()) {
                            try {
                                KeyPair.fromAccountId(holderModel.destination)
                                builder!!.addOperation(
                                        PaymentOperation.Builder(holderModel.destination ?: ""
                                                , if (holderModel.asset?.code.equals("PMN")) AssetTypeNative() else
                                            Asset.createNonNativeAsset(holderModel.asset?.code, holderModel.asset?.issuer)
                                                , holderModel.amount).build()
                                )
                            } catch (exception: Exception) {
                                ToastUtils.showError(context, getString(R.string.account_address_is_not_valid))
                            }

                        } else {
                            try {
                                KeyPair.fromAccountId(holderModel.source_account)
                                KeyPair.fromAccountId(holderModel.destination)
                                builder!!.addOperation(
                                        PaymentOperation.Builder(holderModel.destination ?: ""
                                                , if (holderModel.asset?.code.equals("PMN")) AssetTypeNative() else
                                            Asset.createNonNativeAsset(holderModel.asset?.code, holderModel.asset?.issuer)
                                                , holderModel.amount)
                                                .setSourceAccount(holderModel.source_account).build()
                                )
                            } catch (exception: Exception) {
                                ToastUtils.showError(context, getString(R.string.account_address_is_not_valid))
                            }

                        }

                    }
                }
                // Manage-data rows: an empty value is passed as null, and the source is checked
                // only when given.
                4 -> {
                    if (builder != null) {
                        var holderModel = it as Op_manage_data
                        if (holderModel.source_account.isNullOrEmpty()) {

                            builder!!.addOperation(
                                    ManageDataOperation
                                            .Builder(holderModel.entry_name ?: "",
                                                    if (holderModel.entry_value.isNullOrEmpty())
                                                        null
                                                    else holderModel.entry_value?.toByteArray(Charsets.UTF_8)
                                            ).build()
                            )
                        } else {
                            try {
                                KeyPair.fromAccountId(holderModel.source_account)

                                builder!!.addOperation(
                                        ManageDataOperation
                                                .Builder(holderModel.entry_name ?: "",
                                                        if (holderModel.entry_value.isNullOrEmpty())
                                                            null
                                                        else holderModel.entry_value?.toByteArray(Charsets.UTF_8)
                                                )
                                                .setSourceAccount(holderModel.source_account).build())
                            } catch (exception: Exception) {
                                ToastUtils.showError(context, getString(R.string.account_address_is_not_valid))
                            }
                        }


                    }


                }
                // Merge rows: without a source, the destination is not parsed here. This method
                // runs only after checkNecessaryField passes, and that check already parsed the
                // destination.
                5 -> {
                    if (builder != null) {
                        var holderModel = it as Op_account_merge
                        if (holderModel.source_account.isNullOrEmpty()) {
                            builder!!.addOperation(
                                    AccountMergeOperation
                                            .Builder(holderModel.destination ?: "").build()
                            )
                        } else {
                            try {
                                KeyPair.fromAccountId(holderModel.source_account)
                                KeyPair.fromAccountId(holderModel.destination)

                                builder!!.addOperation(
                                        AccountMergeOperation
                                                .Builder(holderModel.destination ?: "")
                                                .setSourceAccount(holderModel.source_account).build()
                                )
                            } catch (exception: Exception) {
                                ToastUtils.showError(context, getString(R.string.account_address_is_not_valid))
                            }

                        }


                    }


                }


            }


        }
        // The minimum size of 3 means header, one operation and the add row. A header plus the add
        // row alone shows min_op_is_one.
        if ((transactionDetails?.size ?: 0) > 2) {
            if (isPropered) {
                var holderModel2 = transactionDetails?.get(0) as TransactionBody

                // Backslashes are stripped from the encoded envelope before it is posted.
                final = builder?.build()?.toEnvelopeXdrBase64()?.replace("\\","") ?: ""


                Log.i("MyError","xdr: $final")

                findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.VISIBLE
                createContractRequest(holderModel2.name, final)
            } else {
                ToastUtils.showError(context, getString(R.string.timeBound_error))
            }
        } else {
            ToastUtils.showError(context, getString(R.string.min_op_is_one))
        }


    }

    // Signs and submits the treasury account creation, then builds and sends the time based payment contract
    private fun createTreasuryAccount() {

        // Does nothing unless createTreasuryAccountTx has run. The decrypted wallet seed signs the
        // escrow creation. The button stays disabled until the submission fails or the final
        // contract post returns.
        treasuryAccount_transaction?.let { transaction ->
            transaction.sign(KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(context!!)))
            findViewById<Button>(R.id.sac_create_contract).isEnabled = false
            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.VISIBLE


            // The submission result comes back through this listener. The two-argument lambda
            // shows a message only when the text is neither empty nor the word empty.
            HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
                override fun onFailure() {
                    runOnUiThread {
                        if (context != null) {
                            findViewById<Button>(R.id.sac_create_contract).isEnabled = true
                            findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE


                        }
                    }
                }

                override fun onSuccess() {
                    runOnUiThread {
                        if (context != null) {
                            // Once the escrow account exists, it is fetched for its real sequence
                            // number. The time-based transaction is then rebuilt from the saved
                            // fields with that account as source, and posted as the contract named
                            // in the header.
                            getAccount(treasuryAccount, object : AccountListener {
                                override fun onAccount(response: AccountResponse?) {

                                    if (response != null) {
                                        createTxTimeBasedPayment(destination, token,amount,date,treasuryAccount,response)
                                        var holderModel = transactionDetails?.get(0) as TransactionBody
                                        val final = timeBasedPayment_transaction?.toEnvelopeXdrBase64()
                                        Log.i("MyCheck",final!! )
                                        createContractRequest(holderModel.name, final)
                                    }


                                }

                            })

                        }
                    }
                }
            }, { arg1, arg2 ->

                runOnUiThread {
                    if (context != null) {

                        if (!arg2.isNullOrEmpty() && arg2 != "empty")
                            ToastUtils.showWithIcon(context, arg2, R.drawable.info_white)

                    }
                }

            },memory,transaction).execute()
        }
    }



    /**
     * Posts a contract name and envelope to the server. Success closes the screen. Failure shows
     * the message and re-enables the button disabled here.
     */
    private fun createContractRequest(name: String?, xdr: String) {
        findViewById<Button>(R.id.sac_create_contract).isEnabled = false
        WalletApiClient.getInstance(this).createSmartContract(name, xdr, object : ContractCreateCallback {
            override fun onResult(response: Boolean, contract: CreateContractResponseData?, message: String?) {
                if (response) {
                    findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE
                    findViewById<Button>(R.id.sac_create_contract).isEnabled = true
                    ToastUtils.showSuccess(this@SmartContractActivity, this@SmartContractActivity.resources.getString(R.string.contract_created))
                    finish()
                } else {
                    findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE
                    ToastUtils.showError(this@SmartContractActivity, message)
                    findViewById<Button>(R.id.sac_create_contract).isEnabled = true
                }
            }
        })
    }

    /**
     * Shows the server message of a loaded contract with a single close button.
     */
    private fun showDialogMessage(details: String?) {
        val alertDialog = AlertDialog.Builder(context)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogHolderView = inflater.inflate(R.layout.dialog_warning_clear, null)
        alertDialog.setView(dialogHolderView)
        alertDialog.create()
        val dialog = alertDialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialogHolderView?.findViewById<ImageView>(R.id.dwc_logo)?.visibility = View.GONE
        dialogHolderView?.findViewById<Button>(R.id.dwc_no)?.visibility = View.GONE
        dialogHolderView?.findViewById<TextView>(R.id.dwc_cancel)?.visibility = View.GONE
        dialogHolderView?.findViewById<TextView>(R.id.dwc_text)?.movementMethod = ScrollingMovementMethod()
        dialogHolderView?.findViewById<TextView>(R.id.dwc_text)?.text = details

        dialogHolderView?.findViewById<Button>(R.id.dwc_yes)?.text = context?.resources?.getString(R.string.close)
        dialogHolderView.findViewById<Button>(R.id.dwc_yes).setOnClickListener { dialog.dismiss() }
    }

    /**
     * mode 1 sets the start bound and 2 the end bound. The timestamp goes into the holder as text,
     * and the Persian date, with '/' changed to '-', goes into the header; then row 0 is redrawn.
     * The end bound adds 86200 to the picked day, so a picked timestamp T is stored as T + 86200.
     * This picker always passes true as its Persian flag, while the time-based dialog passes
     * memory.isFa().
     */
    fun showDatePicker(mode: Int) {
        AppUtils.hideKeyboard(this)
        context?.let { datePickerContext ->

            PersianDateDialog.showDatePickerDialog(datePickerContext, true) { persianDate, gregorianData ->
                when (mode) {
                    1 -> {
                        transactionDetails?.let { details ->
                            minTimeBoundHolder = AppUtils.dateToTimestamp(gregorianData).toString()
                            val holderModel = details[0] as TransactionBody
                            holderModel.timeBoundStart = persianDate.replace("/", "-")
                            findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyItemChanged(0)
                        }
                    }
                    2 -> {
                        transactionDetails?.let { details ->
                            maxTimeBoundHolder = (AppUtils.dateToTimestamp(gregorianData) + 86200).toString()
                            val holderModel = details[0] as TransactionBody
                            holderModel.timeBoundEnd = persianDate.replace("/", "-")
                            findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyItemChanged(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers the four operation types. Each choice appends an empty row of that type through
     * addOperation.
     */
    private fun showDialogAddOperation() {
        val alertDialog = AlertDialog.Builder(this)
        val inflater = getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog_holder_view = inflater.inflate(R.layout.dialog_add_operation, null)
        alertDialog.setView(dialog_holder_view)
        alertDialog.create()
        // Kept in dilaog so addOperation can close it.
        dilaog = alertDialog.show()
        dilaog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog_holder_view.findViewById<LinearLayout>(R.id.daao_icCreateAccount).setOnClickListener {
            addOperation(Op_create_account())
        }
        dialog_holder_view.findViewById<LinearLayout>(R.id.daao_icPayment).setOnClickListener {
            addOperation(Op_payment())
        }
        dialog_holder_view.findViewById<LinearLayout>(R.id.daao_icMergeAccount).setOnClickListener {
            addOperation(Op_account_merge())
        }
        dialog_holder_view.findViewById<LinearLayout>(R.id.daao_ManageData).setOnClickListener {
            addOperation(Op_manage_data())
        }
    }

    /**
     * Removes every add row, appends op, then appends one new add row, so the add row stays last
     * and appears only once. Example: [header, add] becomes [header, op, add].
     */
    fun addOperation(op: SmartContractItem) {
        transactionDetails?.removeAll { it.type == SmartContractAdapter.addOpType }


        transactionDetails?.add(op)
        transactionDetails?.add(AddOperation(null))
        findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyDataSetChanged()
        try {
            dilaog?.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * Handles three request codes independently: the signing check, the QR scan and the time-based
     * check. Only RESULT_OK continues any of them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("MyError","? $requestCode")

        if (requestCode == verfi_code && resultCode == RESULT_OK) {
            signXdr()
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK){

            // Null contents means the scan was cancelled. Scanned text is copied into the receiver
            // field only if it parses as an account id.
            var result: QrScanResult? = QrScanner.parseActivityResult(requestCode, resultCode, data)

            if (result != null){
                if (result.contents == null){
                    //cancelled by user
                    ToastUtils.showError(this, resources.getString(R.string.scan_canceled))
                }else{
                    try {
                        KeyPair.fromAccountId(result.contents)
                        receiverEditText?.setText(result.contents)
                    }catch (e: Exception){
                        ToastUtils.showError(this, this.getString(R.string.server_error))
                    }
                }
            }
        }
        if (requestCode == TIME_BASED_PAYMENT_CODE && resultCode == RESULT_OK) {
            createTreasuryAccount()

        }

    }

    /**
     * Starts a QR-only scan without a beep. The result comes back with
     * IntentIntegrator.REQUEST_CODE.
     */
    private fun initiateScan() {
        QrScanner(this).setBeepEnabled(false).setDesiredBarcodeFormats("QR_CODE").initiateScan()
    }


    /**
     * Signs the loaded envelope with the wallet's decrypted seed and sends only this wallet's
     * signature. After signing, the signature whose hint matches this key's hint is picked from
     * the envelope and base64-encoded. If none matches, an empty string is sent. The contract id
     * is the tx_key extra parsed as an Int.
     */
    private fun signXdr() {

        val transaction = AbstractTransaction.fromEnvelopeXdr(xdr, HorizonClient.networkOf(memory)) as Transaction
        val v_keyPair = KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(context!!))
        transaction.sign(v_keyPair)

        // Hints are compared as the base64 text of each signature hint's bytes.
        val cuurent_pk = String(Base64Utils.encodeBase64(v_keyPair.signatureHint.signatureHint), Charsets.UTF_8)
        var Verisigns = ""
        transaction.signatures.forEach {
            if (cuurent_pk == String(Base64Utils.encodeBase64(it.hint.signatureHint), Charsets.UTF_8)) {
                Verisigns = String(Base64Utils.encodeBase64(it.signature.signature), Charsets.UTF_8)
                Log.i("MyError", "0 ${String(Base64Utils.encodeBase64(it.hint.signatureHint), Charsets.UTF_8)}")

            }
        }


        val tx_num = intent?.extras?.getString("tx_key")?.toInt()
        // The button stays disabled until the server answers, whatever the result.
        findViewById<Button>(R.id.sac_create_contract).isEnabled = false


         var walletApiClient = WalletApiClient.getInstance(this@SmartContractActivity)
            walletApiClient.signSmartContract(tx_num!!, Verisigns, object : ContractCreateCallback {
                override fun onResult(response: Boolean, contract: CreateContractResponseData?, message: String?) {
                    if (response){
                        runOnUiThread {
                            if (context != null){
                                findViewById<Button>(R.id.sac_create_contract).isEnabled = true
                                findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE

                                ToastUtils.showSuccess(this@SmartContractActivity , this@SmartContractActivity.resources.getString(R.string.done_successfully))

                                finish()
                            }
                        }
                    }else{
                        runOnUiThread {
                            if (context != null){
                                findViewById<Button>(R.id.sac_create_contract).isEnabled = true
                                findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE

                                ToastUtils.showError(context , message)

                            }
                        }
                    }
                }

            })



    }


    /**
     * The shared mode falls back to NORMAL while this screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        mode = SmartContractMode.NORMAL
    }

    /**
     * Restores the mode this instance chose, hides any progress left over from launching
     * WalletManagerActivity, and redraws the header row.
     */
    override fun onResume() {
        super.onResume()
        mode = mode_holder
        findViewById<ProgressBar>(R.id.sac_progressBar).visibility = View.GONE
        findViewById<RecyclerView>(R.id.sac_list).adapter?.notifyItemChanged(0)

    }



    /**
     * The toolbar up arrow behaves like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }



}
