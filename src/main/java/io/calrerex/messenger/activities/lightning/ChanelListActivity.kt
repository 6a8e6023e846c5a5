/*
 * Lists the stored payment channels in which the current account is the creator or the joiner, and
 * lets the user create a new channel through a dialog. The dialog reads its fields into a
 * RoomChannelModel and hands it to manageToSubmitTransaction. That method builds and submits one
 * transaction that creates and locks three new accounts. Only after that submission succeeds is
 * the channel inserted into ChanelRepository, and then getSn fetches the three accounts' sequence
 * numbers and inserts the channel again with derived values. allChanel is the single list shared
 * by the adapter, refreshList and both click callbacks, and et_joinerAddress links the dialog to
 * the QR scan result.
 */
package io.calrerex.messenger.activities.lightning

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.AccountCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.ChanelListAdapter
import io.calrerex.messenger.database.tables.room.ChanelRepository
import io.calrerex.messenger.database.tables.room.RoomChannelModel
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import app.ui.AccountKeys
import hb.MyItemClickListener
import listeners.ItemClickListener
import hb.SubmitTransactionListener
import mnemonic.MnemonicGenerator
import app.network.HorizonClient
import app.network.PaymentChannelMessages
import app.network.WalletApiClient
import org.calrerex.sdk.Asset
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.CreateAccountOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.SubmitTransactionResponse
import pp.NetworkConfig
import pp.NetworkProvider
import app.resources4.ViewIds
import scanner.QrScanner

class ChanelListActivity : BaseActivity(), ItemClickListener, MyItemClickListener {

    /**
     * Assigned each time the add dialog opens and null before that. onActivityResult writes a
     * scanned address into it through a safe call, so a scan result with no dialog open is
     * dropped.
     */
    var et_joinerAddress: MyEditText? = null
    /**
     * The same instance is given to the adapter in setup. refreshList clears and refills it in
     * place, so assigning a new list here would leave the adapter showing stale data. The click
     * callbacks index into it by adapter position.
     */
    private val allChanel = ArrayList<RoomChannelModel>()
    /**
     * Passed to HorizonClient.networkOf and to the submit task, which choose the network from it.
     */
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)

    /**
     * Parallel to stringIssuer: index i in both lists describes the same balance, and the spinner
     * position indexes both. The native balance appears as "PMN" with an empty issuer.
     */
    var stringAssets = ArrayList<String>()
    var stringIssuer = ArrayList<String>()

    /**
     * Runs three account lookups one after another (GM, then GMA, then GMB), each started only
     * from the previous one's success. If any lookup fails the chain stops silently and nothing is
     * inserted. When all succeed, the four next-sequence fields are all derived from the GM
     * account's sequence, not from GMA or GMB. For example, currentSeqGm 1000 gives
     * creatorNextBumpSn 1103, creatorNextMergeSn 1101, joinerNextBumpSn 1105 and joinerNextMergeSn
     * 1099.
     */
    fun getSn(channel: RoomChannelModel) {
        val ctx = this
        WalletApiClient.getInstance(this)
            .getAccountInfo(channel.gmPub, object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    success: Boolean, errorMessage: String?,
                    errorCode: Int
                ) {
                    if (success) {
                        Log.i("MyError",response?.sequenceNumber?.toString()?:"")
                        channel.currentSeqGm = response?.sequenceNumber?.toString()
                        WalletApiClient.getInstance(ctx)
                            .getAccountInfo(channel.gmaPub, object : AccountCallback {
                                override fun onResult(
                                    response: AccountResponse?,
                                    success: Boolean, errorMessage: String?,
                                    errorCode: Int
                                ) {
                                    if (success) {
                                        Log.i("MyError",response?.sequenceNumber?.toString()?:"")
                                        channel.currentSeqGma = response?.sequenceNumber?.toString()
                                        WalletApiClient.getInstance(ctx)
                                            .getAccountInfo(channel.gmbPub, object : AccountCallback {
                                                override fun onResult(
                                                    response: AccountResponse?,
                                                    success: Boolean, errorMessage: String?,
                                                    errorCode: Int
                                                ) {
                                                    if (success) {
                                                        Log.i("MyError",response?.sequenceNumber?.toString()?:"")
                                                        channel.currentSeqGmb = response?.sequenceNumber?.toString()
                                                        // currentSeqGm was set by the first callback in this
                                                        // chain, so it is present whenever this line runs
                                                        // from a full chain of successes.
                                                        channel.creatorNextBumpSn = (channel.currentSeqGm!!.toLong() + 103).toString()
                                                        channel.creatorNextMergeSn = (channel.currentSeqGm!!.toLong() + 101).toString()
                                                        channel.joinerNextBumpSn = (channel.currentSeqGm!!.toLong() + 105).toString()
                                                        channel.joinerNextMergeSn = (channel.currentSeqGm!!.toLong() + 99).toString()
                                                        // Called on the same object that onSuccess already
                                                        // inserted, now carrying the sequence fields.
                                                        ChanelRepository.getInstance().insertChanel(channel)

                                                    }
                                                }

                                            })
                                    }
                                }

                            })
                    }
                }

            })
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ChanelListActivity::class.java)
        }
    }

    /**
     * The scanner's result comes back through onActivityResult, which fills et_joinerAddress. Only
     * QR codes are read, and the beep is off.
     */
    private fun initiateScan() {
        QrScanner(this)
            .setBeepEnabled(false)
            .setDesiredBarcodeFormats("QR_CODE")
            .start()
    }

    private fun listeners() {
        // Opens the create dialog and also logs the repository's channels.
        this.findViewById<Button>(ViewIds.btn_add).setOnClickListener {
            showDialogAddChanel()
            ChanelRepository.getInstance().logChanels()
        }
        this.findViewById<Button>(ViewIds.btn_openDetail).setOnClickListener {
            // Opens the detail screen with "PMN" and an empty channel id.
            this.startActivity(ChanelDetailActivity.createIntent(this,"PMN",""))
        }
        this.findViewById<Button>(ViewIds.btn_clear).setOnClickListener {
            // Clears every stored channel, including those that the list filter hides, and then
            // redraws the list.
            ChanelRepository.getInstance().clearAll()
            refreshList()
        }

        this.findViewById<ImageView>(ViewIds.img_help).setOnClickListener {
            this.startActivity(
                WebViewActivity.createIntent(
                    this,
                    getString(R.string.lightning),
                    "https://wallet-help.example/help/android_v" + WalletApplication.appVersion + "_lightning/"
                )
            )
        }

    }


    /**
     * Runs asynchronously. The button and progress bar that the dialog changed are restored by
     * whichever path ends the work: lookup failure, onFailure, onSuccess or the transaction
     * callback.
     */
    private fun manageToSubmitTransaction(
        joinerAddress: String,
        channel: RoomChannelModel
    ) {

        // Each of the three accounts gets a key pair from its own freshly generated mnemonic. Only
        // the account ids are copied onto the channel, and the key pairs are used below just to
        // sign.
        val creatorGMKeypair =
            AccountKeys.createStellarKeyPair(
                MnemonicGenerator.generate().toString(),
                null
            )
        val starterGmAKeypair =
            AccountKeys.createStellarKeyPair(
                MnemonicGenerator.generate().toString(),
                null
            )
        val joinerGMBKeypair =
            AccountKeys.createStellarKeyPair(
                MnemonicGenerator.generate().toString(),
                null
            )

        channel.gmPub = creatorGMKeypair.accountId
        channel.gmaPub = starterGmAKeypair.accountId
        channel.gmbPub = joinerGMBKeypair.accountId

        val ctx = this
        // Loads the wallet account so that Transaction.Builder can use its current sequence number
        // as the transaction source.
        WalletApiClient.getInstance(this)
            .getAccountInfo(AppUtils.accountAddress, object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    success: Boolean, errorMessage: String?,
                    errorCode: Int
                ) {
                    if (success) {

                        // This has no source account, so the transaction source (the wallet
                        // account) funds the new account with a starting balance of "3".
                        val createCreatorGMAccount =
                            CreateAccountOperation.Builder(
                                creatorGMKeypair.accountId,
                                "3"
                            )
                                .build()

                        // Runs as the new account and adds the wallet account as a signer with
                        // weight 1. It also drops the master key weight to 0 and sets all
                        // thresholds to 1, so afterwards only the wallet key can authorise this
                        // account. It must follow its create operation, because its source account
                        // does not exist before that.
                        val blockCreatorGMAccount =
                            SetOptionsOperation.Builder()
                                .setSourceAccount(creatorGMKeypair.accountId)
                                .setSigner(
                                    KeyPair.fromAccountId(AppUtils.accountAddress).xdrSignerKey, 1
                                )
                                .setMasterKeyWeight(0)
                                .setLowThreshold(1)
                                .setMediumThreshold(1)
                                .setHighThreshold(1)
                                .build()

                        val createCreatorGMAAccount =
                            CreateAccountOperation.Builder(
                                starterGmAKeypair.accountId,
                                "3"
                            )
                                .build()

                        val blockCreatorGMAAccount =
                            SetOptionsOperation.Builder()
                                .setSourceAccount(starterGmAKeypair.accountId)
                                .setSigner(
                                    KeyPair.fromAccountId(AppUtils.accountAddress).xdrSignerKey, 1
                                )
                                .setMasterKeyWeight(0)
                                .setLowThreshold(1)
                                .setMediumThreshold(1)
                                .setHighThreshold(1)
                                .build()


                        val createCreatorGMBAccount =
                            CreateAccountOperation.Builder(
                                joinerGMBKeypair.accountId,
                                "3"
                            )
                                .build()

                        val blockCreatorGMBAccount =
                            SetOptionsOperation.Builder()
                                .setSourceAccount(joinerGMBKeypair.accountId)
                                .setSigner(
                                    KeyPair.fromAccountId(AppUtils.accountAddress).xdrSignerKey, 1
                                )
                                .setMasterKeyWeight(0)
                                .setLowThreshold(1)
                                .setMediumThreshold(1)
                                .setHighThreshold(1)
                                .build()


                        // Operations run in order, as a create then a lock for each account. The
                        // timeout is 3 × 3600 = 10800 seconds, and the base fee is 50000.
                        val The_transaction = Transaction.Builder(
                            response,
                            HorizonClient.networkOf(memory)
                        )
                            .addOperation(createCreatorGMAccount)
                            .addOperation(blockCreatorGMAccount)
                            .addOperation(createCreatorGMAAccount)
                            .addOperation(blockCreatorGMAAccount)
                            .addOperation(createCreatorGMBAccount)
                            .addOperation(blockCreatorGMBAccount)
                            .setTimeout(3 * 3600L)
                            .setBaseFee(50000)

                        // "PMN" is the label that showDialogAddChanel gives the native balance, so
                        // only a non-native asset gets trust lines. The limit falls back to an
                        // empty string when the registry has none for the code.
                        if (channel.assetShortCode != "PMN") {
                            val limitVal =
                                AssetRegistry.getInstance()
                                    .getSupportedAssetLimit(channel.assetShortCode) ?: ""

                            // The three trust lines go on the GM, GMA and GMB accounts in that
                            // order, each for the channel's asset and issuer.
                            val createTrustLineOnAccountA =
                                ChangeTrustOperation.Builder(
                                    ChangeTrustAsset.create(
                                        Asset.createNonNativeAsset(
                                            channel.assetShortCode,
                                            channel.assetIssuer
                                        )
                                    ),
                                    limitVal
                                )
                                    .setSourceAccount(creatorGMKeypair.accountId)
                                    .build()


                            val createTrustLineOnAccountB =
                                ChangeTrustOperation.Builder(
                                    ChangeTrustAsset.create(
                                        Asset.createNonNativeAsset(
                                            channel.assetShortCode,
                                            channel.assetIssuer
                                        )
                                    ),
                                    limitVal
                                )
                                    .setSourceAccount(starterGmAKeypair.accountId)
                                    .build()


                            val createTrustLineOnAccountGMA =
                                ChangeTrustOperation.Builder(
                                    ChangeTrustAsset.create(
                                        Asset.createNonNativeAsset(
                                            channel.assetShortCode,
                                            channel.assetIssuer
                                        )
                                    ),
                                    limitVal
                                )
                                    .setSourceAccount(joinerGMBKeypair.accountId)
                                    .build()


                            The_transaction.addOperation(createTrustLineOnAccountA)
                            The_transaction.addOperation(createTrustLineOnAccountB)
                            The_transaction.addOperation(createTrustLineOnAccountGMA)
                        }
                        val build = The_transaction.build()

                        // Each new account's key signs for the operations that run with that
                        // account as source. The result then goes through
                        // PaymentChannelMessages.signTransaction, and the !! throws if that
                        // returns null.
                        build.sign(creatorGMKeypair)
                        build.sign(starterGmAKeypair)
                        build.sign(joinerGMBKeypair)

                        val transactionSigned =
                            PaymentChannelMessages.signTransaction(build, ctx)!!

                        val submitTransactionCallback = object : SubmitTransactionListener {
                            // On failure the UI is only restored, and the channel is never stored.
                            override fun onFailure() {
                                ctx.runOnUiThread {
                                    ctx.findViewById<Button>(ViewIds.btn_add).isEnabled =
                                        true
                                    ctx.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                                        View.GONE
                                }
                            }

                            override fun onSuccess() {
                                ctx.runOnUiThread {
                                    // Storage happens only here, after a successful submit. getSn
                                    // then continues asynchronously, and the list is refreshed
                                    // 1000 ms later, whether or not getSn has finished by then.
                                    ChanelRepository.getInstance()
                                        .insertChanel(channel)
                                    ctx.findViewById<Button>(ViewIds.btn_add).isEnabled =
                                        true
                                    ctx.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                                        View.GONE
                                    getSn(channel)
                                    Handler()
                                        .postDelayed({ ctx.refreshList() }, 1000)
                                }
                            }
                        }

                        // Restores the UI. It shows resultXdr as a toast unless it is null, empty
                        // or the literal text "empty".
                        val transactionCallback = object : TransactionCallback {
                            override fun callback(
                                resultCodes: SubmitTransactionResponse.Extras.ResultCodes?,
                                resultXdr: String?
                            ) {
                                ctx.runOnUiThread {
                                    ctx.findViewById<Button>(ViewIds.btn_add).isEnabled =
                                        true
                                    ctx.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                                        View.GONE
                                    if (!resultXdr.isNullOrEmpty() && resultXdr != "empty")
                                        ToastUtils.show(ctx,resultXdr)
                                }
                            }
                        }

                        // Starts the submission. The callbacks above run on a background path,
                        // which is why each one switches to the UI thread.
                        HorizonClient.newSubmitTransactionTask(
                            submitTransactionCallback,
                            transactionCallback,
                            memory,
                            transactionSigned
                        ).execute()
                    } else {
                        // This failure branch covers the wallet-account lookup. The channel is not
                        // stored, and no key pair generated above is kept.
                        ctx.findViewById<Button>(ViewIds.btn_add).isEnabled = true
                        ctx.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                            View.GONE
                        ToastUtils.show(ctx,getString(R.string.server_error))
                    }
                }

            })

    }


    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status-bar icons are set only on API 23 and above, where the flag exists.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<RecyclerView>(ViewIds.rv_chanels).layoutManager =
            LinearLayoutManager(this)
        allChanel.clear()

        // Shows only channels where the current account is the creator or the joiner. Admin mode
        // compares against AppUtils.accountAddress, otherwise against
        // WalletApplication.wallet.publicKey. refreshList repeats this rule, and both must stay
        // in step.
        for (channel in ChanelRepository.getInstance().getAllChanels()) {

            if (AppUtils.isAdminMode) {
                if (channel.creatorPublic == AppUtils.accountAddress || channel.joinerPublic == AppUtils.accountAddress) {
                    allChanel.add(channel)
                }
            } else {
                if (channel.creatorPublic == WalletApplication.wallet.publicKey || channel.joinerPublic == WalletApplication.wallet.publicKey) {
                    allChanel.add(channel)
                }
            }

        }
        // The activity is passed twice because it implements both listener interfaces. The two
        // onClicked overloads below receive the adapter's clicks.
        findViewById<RecyclerView>(ViewIds.rv_chanels).adapter = ChanelListAdapter(
            this, allChanel,
            this, this
        )


    }

    private fun showDialogAddChanel() {
        val dialogBuilder =
            AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_addchanel, null)
        dialogBuilder.setView(dialogView)

        // show() below is what displays the dialog and returns the AlertDialog that is used to
        // dismiss it.
        dialogBuilder.create()

        val alertDialog = dialogBuilder.show()
        // Makes the dialog window's background transparent, so only the inflated layout's own
        // drawing shows.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val assetList =
            AssetRegistry.getInstance().sendBalances

        stringAssets.clear()
        stringIssuer.clear()

        for (item in assetList) {
            // Any balance whose type is not "native" adds its code and issuer. The native one adds
            // "PMN" with an empty issuer, which keeps both lists the same length.
            if (item.assetType != "native") {
                stringAssets.add(item.assetCode.get())
                stringIssuer.add(item.assetIssuer.get())
            } else {
                stringAssets.add("PMN")
                stringIssuer.add("")
            }
        }

        val adapterAsset =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item, stringAssets
            )
        adapterAsset
            .setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
            )

        et_joinerAddress = dialogView.findViewById(ViewIds.et_joinerAddress)
        dialogView.findViewById<Spinner>(ViewIds.spinner_asset).adapter =
            adapterAsset

        dialogView.findViewById<Button>(ViewIds.btn_add)
            ?.setOnClickListener {
                val joinerAddress =
                    dialogView.findViewById<MyEditText>(ViewIds.et_joinerAddress)
                        ?.text()
                val creatorShare =
                    dialogView.findViewById<MyEditText>(ViewIds.et_creatorShare)
                        ?.text()
                val joinerShare =
                    dialogView.findViewById<MyEditText>(ViewIds.et_joinerShare)
                        ?.text()
                val durationDays =
                    dialogView.findViewById<MyEditText>(ViewIds.et_duration)
                        ?.text()
                val chanelName =
                    dialogView.findViewById<MyEditText>(ViewIds.et_chanelName)
                        ?.text()



                AppUtils.hideKeyboard(this@ChanelListActivity)
                // All five fields are required. Any empty one shows a toast and leaves the dialog
                // open.
                if (joinerAddress.isNullOrEmpty() || creatorShare.isNullOrEmpty() || joinerShare.isNullOrEmpty() || durationDays.isNullOrEmpty()
                    || chanelName.isNullOrEmpty()
                ) {
                    ToastUtils.show(this, this.getString(R.string.enter_all_data))
                    return@setOnClickListener
                }
                // The joiner may not be the wallet's own account and must pass isValidAddress.
                if (joinerAddress == AppUtils.accountAddress || !AppUtils.isValidAddress(
                        joinerAddress
                    )
                ) {
                    ToastUtils.show(this, this.getString(R.string.account_address_is_not_valid))
                    return@setOnClickListener
                }

                // The dialog closes before the network work starts. The activity's add button
                // stays disabled until a callback in manageToSubmitTransaction enables it again.
                alertDialog.dismiss()
                findViewById<Button>(ViewIds.btn_add).isEnabled = false
                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE

                // The duration in days plus one. It feeds totalDuration, not any share amount.
                val totalDays =
                    durationDays!!.toDouble() + 1

                val channel = RoomChannelModel()

                // The same time-based id (epoch seconds) is used as both the channel id and its
                // creation marker.
                val nextId = NetworkProvider
                    .create(NetworkConfig.DEFAULT)
                    .timestamp.toString()

                channel.id = nextId
                channel.createdAt = nextId
                channel.name = chanelName

                // This one position indexes both parallel lists, so the asset code and issuer
                // always come from the same balance.
                val selectPosition = dialogView.findViewById<Spinner>(ViewIds.spinner_asset).selectedItemPosition
                channel.assetShortCode = stringAssets[selectPosition]
                // Moves the spinner back to the last "PMN" entry. This runs after the selection is
                // read, so the channel keeps the asset the user chose.
                for ((index,asset) in stringAssets.withIndex()){
                    if (asset=="PMN"){
                        dialogView.findViewById<Spinner>(ViewIds.spinner_asset).setSelection(index)
                    }
                }

                channel.assetIssuer = stringIssuer[selectPosition]

                // With durationDays "2", creatorShare "10" and joinerShare "5", totalDays is 3.0.
                // That gives totalDuration "259200", paymentDuration "172800" and capacity "15.0".
                channel.totalDuration = (totalDays * (24 * 60 * 60)).toLong().toString()
                channel.paymentDuration =
                    (durationDays.toDouble() * (24 * 60 * 60)).toLong().toString()
                channel.capacity =
                    (creatorShare.toDouble() + joinerShare.toDouble()).toString()

                // The creator is always AppUtils.accountAddress. This matches the admin-mode
                // filter, while the non-admin filter compares against the wallet public key.
                channel.joinerPublic = joinerAddress
                channel.creatorPublic = AppUtils.accountAddress
                channel.creatorShareVolume = creatorShare
                channel.joinerShareVolume = joinerShare
                // These are the starting values for a channel created on this device: an empty
                // state, agreement "0" and isOwner "1".
                channel.state = ""
                channel.agreement = "0"
                channel.isOwner = "1"

                manageToSubmitTransaction(
                    joinerAddress, channel
                )
            }

        // Closes the dialog without saving; the typed values are lost.
        dialogView.findViewById<Button>(ViewIds.btn_cancel).setOnClickListener {
            alertDialog.dismiss()
        }

        dialogView.findViewById<ImageButton>(ViewIds.btn_scan)
            ?.setOnClickListener {
                initiateScan()
            }

    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * setup must run before listeners, and it installs the adapter that refreshList later
     * notifies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chanel_list)
        setup()
        listeners()
    }

    /**
     * With access, this opens the detail screen for the channel at this position, always passing
     * "PMN" whatever the channel's asset, and an empty id if the channel has none. Without access,
     * a toast is shown.
     */
    override fun onClicked(position: Int, hasAccess: Boolean) {

        if (hasAccess){
            val channel = allChanel[position]
            this.startActivity(ChanelDetailActivity.createIntent(this,"PMN",channel.id?:""))
        }else{
            ToastUtils.show(this,"you don't have access to this channel")
        }

    }

    /**
     * Re-reads the repository each time the screen returns to the foreground, so changes made on
     * the detail screen are shown.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseResult returns null for results that did not come from the scanner, and those are
        // ignored.
        val scanResult = QrScanner.parseResult(
            requestCode,
            resultCode,
            data
        )
        if (scanResult != null) {
            // A result with no contents means the scan was cancelled.
            if (scanResult.getContents() == null) {
                Toast.makeText(
                    this,
                    getString(R.string.scan_canceled),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                try {
                    val address = scanResult.getContents()
                    et_joinerAddress?.setText(address)
                } catch (e: Exception) {
                    ToastUtils.show(this,getString(R.string.server_error))
                }

            }
        }
    }

    /**
     * Posts to the UI thread because it is called from network callbacks and a delayed Handler. It
     * uses the same filter as setup and refills allChanel in place. The adapter safe call skips
     * the notify if no adapter is set.
     */
    fun refreshList() {
        this.runOnUiThread {
            allChanel.clear()
            for (channel in ChanelRepository.getInstance().getAllChanels()) {
                if (AppUtils.isAdminMode) {
                    if (channel.creatorPublic == AppUtils.accountAddress || channel.joinerPublic == AppUtils.accountAddress) {
                        allChanel.add(channel)
                    }
                } else {
                    if (channel.creatorPublic == WalletApplication.wallet.publicKey || channel.joinerPublic == WalletApplication.wallet.publicKey) {
                        allChanel.add(channel)
                    }
                }
            }
            findViewById<RecyclerView>(ViewIds.rv_chanels).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Deletes the channel at this position from the repository, then rebuilds the list, so the
     * positions shift after each delete.
     */
    override fun onClicked(position: Int) {
        ChanelRepository.getInstance().deleteChanel(allChanel[position])
        refreshList()
    }

}
