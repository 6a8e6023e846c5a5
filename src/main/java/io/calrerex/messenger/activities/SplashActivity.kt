/*
 * Shows a fullscreen splash layout with a text label, then immediately launches
 * SplashScreenActivity. The class also holds the startup routines: parsing a deep link from the
 * intent path into the shared DeepLinkManagerCalrerex, asking the server for version info through
 * checkVersion, and either showing an update dialog or moving on to WelcomeActivity. Further
 * routines route an update to a store app or a direct download, move a single legacy account into
 * the multi-account list kept in memory, and cache the FCM token. isActivityLive, set in onResume
 * and cleared in onPause, gates the update dialog. The companion flag isFromGoogle picks the store
 * path and is passed to every checkVersion call.
 */
package io.calrerex.messenger.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import encoding.Base64Utils
import com.google.firebase.messaging.FirebaseMessaging
import json.JsonRequestBody
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.lightning.ChanelListActivity
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.DeepLink
import io.calrerex.messenger.models.DeepLinkDataModel
import io.calrerex.messenger.models.DeepLinkManagerCalrerex
import io.calrerex.messenger.models.FieldTO
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import mnemonic.MnemonicException
import mnemonic.MnemonicGenerator
import app.network.WalletApiClient
import callbacks.FieldsCallback
import app.resources4.ViewIds

class SplashActivity : AppCompatActivity() {
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(this)
    /**
     * True only between onResume and onPause. showDialogUpdate reads it so a dialog is never built
     * while the activity is in the background.
     */
    var isActivityLive: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SettingsHelper.getInstance().applyTo(this)
        setContentView(R.layout.activity_splash)
        val window = this.window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The label shows the value from AppUtils.getLanguage; if that call throws, it falls back
        // to the app version.
        try {
            findViewById<TextView>(ViewIds.txtVersion).text = AppUtils.getLanguage(applicationContext)
        }catch (e:Exception){
            findViewById<TextView>(ViewIds.txtVersion).text = WalletApplication.appVersion
        }

        // Starts the next screen without calling finish, so this activity stays on the back stack.
        startActivity(Intent(this, SplashScreenActivity::class.java))

    }

    private fun checkDeepLinkData() {
        // With no intent data, the flow goes straight to the version check.
        if (intent.data != null) {
            try {
                // Splits the path on "/" and keeps the last element. For example, "/pay/abc" gives
                // ["", "pay", "abc"], so type is "abc", while a trailing slash leaves an empty
                // last element.
                val scheme = intent?.data?.path?.split("/")
                val type = scheme!![scheme.size - 1]

                // the last path segment carries base64 encoded JSON
                val myData = String(Base64Utils.decode(type.toByteArray()))
                DebugLog.log(myData)
                val map = JsonRequestBody(myData)
                val objValue = map.getObject("value")
                // An "update" link opens the Play listing on Google builds and asks the server
                // otherwise. This branch never calls getVersionRequest; only getUpdateLink can
                // move the app on from here.
                if (map.getString("type") == "update") {
                    if (isFromGoogle){
                        try {
                            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            this.startActivity(goToMarket)
                            AnalyticsLogger.logMarket("play store")

                        } catch (e: ActivityNotFoundException) {

                        }
                    }else{
                        getUpdateLink()
                    }
                } else if (map.getString("type") == "payment") {
                    // Missing type, destination, amount or code default to "", but memo-value and
                    // issuer are asserted non-null. A link without either one throws into the
                    // catch below.
                    val obj =
                            DeepLink((map.getString("type") ?: ""), (objValue.getString("destination") ?: ""), (objValue.getString("amount") ?: ""), (objValue.getString("code") ?: ""), objValue.getString("memo-value")!!, objValue.getString("issuer")!!)
                    val dataModel = DeepLinkDataModel(obj)
                    val deeplinkManager = DeepLinkManagerCalrerex.getInstance()

                    // A link with an empty destination or amount clears any stored deep link
                    // instead of keeping a partial one.
                    if (dataModel.deepLink?.destination.isNullOrEmpty() || dataModel.deepLink?.amount.isNullOrEmpty()) {
                        deeplinkManager.clearDeepLink()
                    } else {
                        deeplinkManager.deeplink = dataModel
                    }
                    getVersionRequest()

                } else if (map.getString("type") == "buy_token") {
                    // buy_token keeps only the type and the code; the other fields are empty.
                    val obj =
                            DeepLink((map.getString("type") ?: ""), "", "", (objValue.getString("code") ?: ""), "", "")
                    val dataModel = DeepLinkDataModel(obj)
                    val deeplinkManager = DeepLinkManagerCalrerex.getInstance()

                    deeplinkManager.deeplink = dataModel
                    getVersionRequest()
                } else if (map.getString("type") == "direct_debit") {
                    // direct_debit carries only its type.
                    val obj =
                            DeepLink((map.getString("type") ?: ""), "", "", "", "", "")
                    val dataModel = DeepLinkDataModel(obj)
                    val deeplinkManager = DeepLinkManagerCalrerex.getInstance()

                    deeplinkManager.deeplink = dataModel

                    getVersionRequest()
                } else {
                    // Unknown types are ignored, and startup continues with the normal version
                    // check.
                    getVersionRequest()

                }

            } catch (e: Exception) {
                // Any failure in decoding, JSON parsing or field access ends up here. Only a log
                // is written and no version request is made, so nothing navigates away from this
                // screen.
                DebugLog.log("deeplink erroe : " + e.message)
                e.printStackTrace()
            }
        } else {
            getVersionRequest()

        }


    }


    /**
     * Copies an account kept in the single-account fields into per-account entries keyed by its
     * name. It then appends that name to memory.accountList and makes it the current account.
     */
    fun checkIsSingleAccount() {
        val oldAccountName = WalletApplication.accountStore().accountName

        if (!oldAccountName.isNullOrEmpty()) {
            var _password = WalletApplication.accountStore().password
            var _keyHash = WalletApplication.accountStore().keyHash
            var _accountName = WalletApplication.accountStore().accountName
            var _balances = WalletApplication.accountStore().balances
            var _publicKey = WalletApplication.accountStore().publicKey
            var _address = WalletApplication.accountStore().address
            var _deviceId = WalletApplication.accountStore().getDeviceId()
            var _calrerexId = memory.loadCalrerexId()
            var _isRegister = true
            var _appVersion = WalletApplication.appVersion

            // Password, key hash, balances and public key are copied only when non-empty, while
            // the address, device id, id, registered flag and version are always written.
            if (!_password.isNullOrEmpty()) {
                WalletApplication.accountStore().setPassword(oldAccountName, _password)
            }
            if (!_keyHash.isNullOrEmpty()) {
                WalletApplication.accountStore().setKeyHash(oldAccountName, _keyHash)
            }
            WalletApplication.accountStore().setAccountName(oldAccountName, _accountName!!)
            if (!_balances.isNullOrEmpty()) {
                WalletApplication.accountStore().setBalances(oldAccountName, _balances)
            }
            if (!_publicKey.isNullOrEmpty()) {
                WalletApplication.accountStore().setPublicKey(oldAccountName, _publicKey)
            }
            WalletApplication.accountStore().setAddress(oldAccountName, _address)
            WalletApplication.accountStore().setDeviceId(oldAccountName, _deviceId)
            WalletApplication.accountStore().setCalrerexId(oldAccountName, _calrerexId)
            WalletApplication.accountStore().setRegistered(oldAccountName, _isRegister)
            WalletApplication.accountStore().setVersion(oldAccountName, _appVersion)

            val accontList = memory.accountList
            accontList.add(oldAccountName)
            memory.accountList = accontList
            memory.currentAccount = oldAccountName
            WalletApplication.accountStore().setCurrentAccount("")

        }

        // One-time pass: the flag is cleared first, then every listed account is marked registered
        // with the current app version.
        if (memory.isRegister) {
            memory.setIsRegister(false)
            val accountList = memory.accountList
            accountList.forEach {
                WalletApplication.accountStore().setRegistered(it, true)
                WalletApplication.accountStore().setVersion(it, WalletApplication.appVersion)

            }
        }


        // Runs whether or not a migration took place.
        checkAllAccountRegistered()
    }

    fun checkAllAccountRegistered() {
        try {
            val accountList = memory.accountList
            // setCurrentAccount is called for each listed name without a stored account, so the
            // last such name is the one left set.
            accountList.forEach { name ->
                if (!WalletApplication.accountStore().hasAccount(name)) {
                    WalletApplication.accountStore().setCurrentAccount(name)

                }
            }
            // A current account not in the list falls back to the first entry. With an empty list,
            // indexing throws, and the catch below swallows it.
            if (!AppUtils.getCurrentAccount().isNullOrEmpty() && !memory.accountList.contains(AppUtils.getCurrentAccount()))
                memory.currentAccount = memory.accountList[0]
        } catch (e: Exception) {

        }
    }


    private fun lsiteners() {

        // Opens the channel list and finishes the splash, so back does not return here.
        findViewById<Button>(ViewIds.btnCreateChannel).setOnClickListener {
            startActivity(ChanelListActivity.createIntent(this))
            finish()
        }
    }

    private fun getUpdateLink() {

        // Works like getVersionRequest but checks latestUpdate first. False opens the download
        // link directly, and true falls through to the dialog or the next page.
        WalletApiClient.getInstance(this).checkVersion(object : FieldsCallback {
            override fun onResult(
                    data: FieldTO?,
                    success: Boolean,
                    message: String?,
                    code: Int
            ) {
                if (success) {

                    // latestUpdate is asserted with !!, so null data or a null flag throws inside
                    // the callback.
                    if (!data?.latestUpdate!!) {
                        //                ##DOWNLOAD FROM SERVER
                        downloadAPK(data!!.link)
                    } else if (data!!.isForceUpdate || data.isShowUpdate) {
                        //        SHOW UPDATE DIALOG
                        showDialogUpdate(data)
                    } else {
                        goNextPage()

                    }

                } else {
                    // On failure it only shows a toast and does not navigate.
                    ToastUtils.show(applicationContext, message)
                }
            }
        }, isFromGoogle)

    }

    private fun getVersionRequest() {
        WalletApiClient.getInstance(this).checkVersion(object : FieldsCallback {
            override fun onResult(
                    data: FieldTO?,
                    success: Boolean,
                    message: String?,
                    code: Int
            ) {
                if (success) {

                    // Either update flag shows the dialog; with neither set, WelcomeActivity
                    // opens.
                    if (data!!.isForceUpdate || data.isShowUpdate) {
                        showDialogUpdate(data)
                    } else {
                        goNextPage()
                    }

                } else {
                    // On failure the create-channel button is hidden and the server message is
                    // shown.
                    findViewById<Button>(ViewIds.btnCreateChannel).visibility = View.GONE
                    ToastUtils.show(applicationContext, message)
                }
            }
        }, isFromGoogle)
    }

    fun showDialogUpdate(data: FieldTO) {
        // While paused nothing is shown, and no navigation happens either.
        if (isActivityLive){
            val mBuilder = AlertDialog.Builder(this)
            val inflater =
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mView = inflater.inflate(R.layout.dialog_update_version, null)
            mBuilder.setView(mView)
            mBuilder.create()
            val alertDialog = mBuilder.show()
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Not cancelable, so the user has to press one of the two buttons.
            alertDialog.setCancelable(false)
            mView.findViewById<TextView>(R.id.update_dialog_title).text =
                    getString(R.string.new_version_is_available)
            // A forced update labels the cancel button "exit" and backs out of the activity.
            // Otherwise it reads "skip" and both remaining branches continue to WelcomeActivity.
            if (data.isForceUpdate) {
                mView.findViewById<Button>(ViewIds.btnCancelUpdate)?.setText(R.string.exit)
            } else {
                mView.findViewById<Button>(ViewIds.btnCancelUpdate)?.setText(R.string.skip)
            }
            mView.findViewById<Button>(ViewIds.btnCancelUpdate)?.setOnClickListener {

                alertDialog.dismiss()

                if (data.isForceUpdate) {
                    onBackPressed()
                } else if (data.isShowUpdate) {
                    goNextPage()
                } else {
                    goNextPage()
                }
            }

            // Update hands the link to manageUpdateApp and does not open the next page.
            mView.findViewById<Button>(ViewIds.btnUpdate)?.setOnClickListener {
                alertDialog.dismiss()
                manageUpdateApp(data.link)
            }


        }

    }

    override fun onPause() {
        super.onPause()
        isActivityLive = false
    }

    override fun onResume() {
        super.onResume()
        isActivityLive = true
    }

    @Throws(MnemonicException::class)
    fun crash() {
        val p = "".toCharArray()
        MnemonicGenerator.createSeed(p)
    }

    /**
     * Finishes the splash so back does not return to it.
     */
    fun goNextPage() {

        var intent = Intent(applicationContext, WelcomeActivity::class.java)
        startActivity(intent)
        finish()

    }

    private fun downloadAPK(link: String) {
        // No catch here, so a device with nothing able to open the link throws
        // ActivityNotFoundException.
        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(link))
        startActivity(viewIntent)
    }

    /**
     * Google builds open the Play listing and silently ignore a missing store. Other builds first
     * try a store app pinned by package, then a second store URI scheme, then the direct link.
     * Each fallback is triggered by an exception from the previous startActivity, and the
     * analytics label is logged only after a start succeeds.
     */
    private fun manageUpdateApp(link: String) {


        val packagName = this.packageName

        if (isFromGoogle) {
            try {
                val uri = Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + packagName
                )
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                this.startActivity(goToMarket)
                AnalyticsLogger.logMarket("play store")

            } catch (e: ActivityNotFoundException) {

            }
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("bazaar://details?id=$packagName")

                intent.setPackage("com.farsitel.bazaar")

                this.startActivity(intent)
                AnalyticsLogger.logMarket("cafe bazaar")

            } catch (e: Exception) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse("myket://details?id=$packagName")

                    this.startActivity(intent)
                    AnalyticsLogger.logMarket("myket")

                } catch (e: Exception) {
                    downloadAPK(link)
                    AnalyticsLogger.logMarket("calrerex")

                }
            }
        }
    }


    private fun getTokenFCM() {
        // The token is fetched only when none is cached. A failed task saves nothing, so the next
        // call tries again.
        if (memory.loadFireBaseToken().isEmpty()) {
            FirebaseMessaging.getInstance()
                    .token
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            return@addOnCompleteListener
                        }
                        val token = task.result
                        memory.saveFireBaseToken(token)
                        Log.i("MyPush", "first")
                    }
        } else {
            Log.i("MyPush", "saved")
        }

    }

    companion object {
        /**
         * Process-wide flag, false by default; isGoogleBuild is a read-only view of the same
         * value.
         */
        var isFromGoogle = false

        val isGoogleBuild: Boolean
            get() = isFromGoogle
    }
}
