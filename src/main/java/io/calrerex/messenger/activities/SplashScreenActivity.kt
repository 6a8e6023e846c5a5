/*
 * Runs the launch screen: the logo slides in, and when that animation ends the push token is
 * fetched if none is stored and the launch link, if there is one, is decoded. Payment,
 * token-purchase and direct-debit links are stored in the shared deep-link manager, and an update
 * link goes to a store or to the server's update flow. The other paths then ask the server for
 * version rules. With no forced or optional update, goNextPage animates the circles away and opens
 * the welcome screen; otherwise a non-cancelable dialog offers update or skip/exit.
 * isActivityLive, set by onPause and onResume, controls whether that dialog may appear.
 */
package io.calrerex.messenger.activities

import android.animation.Animator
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import callbacks.FieldsCallback
import encoding.Base64Utils
import com.google.firebase.messaging.FirebaseMessaging
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.DeepLink
import io.calrerex.messenger.models.DeepLinkDataModel
import io.calrerex.messenger.models.DeepLinkManagerCalrerex
import io.calrerex.messenger.models.FieldTO
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import json.JsonRequestBody
import app.network.WalletApiClient
import resources.ViewIds

class SplashScreenActivity : AppCompatActivity() {
    companion object {
        private var isFromGoogle = false
    }

    /**
     * True only between onResume and onPause; showDialogUpdate shows nothing while it is false, so
     * a version reply that arrives while the screen is paused leaves it without a dialog.
     */
    var isActivityLive = false
    /**
     * Holds the stored push token; in this class only getTokenFCM reads and writes it.
     */
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(this)

    /**
     * The link's path is Base64 text holding a JSON object with "type" and "value".
     * Every type except "update" ends in getVersionRequest. If anything throws, the error is
     * logged and the version request still follows.
     */
    private fun checkDeepLinkData() {
        if (intent.data != null) {
            try {
                val uri = intent?.data
                // Example: path "/abc/def" splits into ["", "abc", "def"]; drop(1) removes the
                // empty first piece and the join gives "abc/def". A missing path leaves uri_array
                // null, so the !! below throws into the catch.
                val uri_array = uri?.path?.split("/")
                // The whole path after its leading "/" is the Base64 text, which may itself hold "/".
                val uri_id = uri_array!!.drop(1).joinToString("/")
                // The decoded bytes are read as UTF-8 JSON text; bad Base64 or malformed JSON
                // throws here or on the next lines.
                var content = String(Base64Utils.decodeBase64(uri_id.toByteArray()), Charsets.UTF_8)
                DebugLog.log(content)
                val deep_link_data = JsonRequestBody(content)
                val value = deep_link_data.getJson("value")
                // A missing type becomes empty, which falls to the final else and only runs the
                // version check.
                var type = deep_link_data.getString("type");
                if (type == null) {
                    type = "";
                }
                if (type == "update") {
                    //download apk
                    if (SplashActivity.isGoogleBuild) {
                        try {
                            val uri1 =
                                Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                            startActivity(Intent(Intent.ACTION_VIEW, uri1))
                            AnalyticsLogger.logMarket("play store")
                        } catch (e: ActivityNotFoundException) {

                        }
                    } else {
                        getUpdateLink();
                    }
                } else if (type == "payment") {

                    //deep link for payment
                    var destination = value.getString("destination")
                    if (destination == null) {
                        destination = "";
                    }
                    var amount = value.getString("amount")
                    if (amount == null) {
                        amount = "";
                    }
                    var code = value.getString("code")
                    if (code == null) {
                        code = "";
                    }
                    // memo and issuer are passed on exactly as read, null included, unlike the
                    // three fields above, which default to empty.
                    var memo = value.getString("memo-value")
                    var issuer = value.getString("issuer")
                    var deepLink = DeepLink(type, destination, amount, code, memo, issuer)
                    var deepLinkDataModel = DeepLinkDataModel(deepLink)
                    // The link is kept only when both destination and amount are non-empty. For
                    // example, destination "X" with amount "" clears any stored link instead of
                    // saving this one.
                    if (deepLinkDataModel.deepLink?.destination != null && deepLinkDataModel.deepLink?.destination!!.length > 0 && deepLinkDataModel.deepLink?.amount != null && deepLinkDataModel.deepLink?.amount!!.length > 0) {
                        DeepLinkManagerCalrerex.getInstance().setDeeplink(deepLinkDataModel);
                    } else {
                        DeepLinkManagerCalrerex.getInstance().clearDeepLink()
                    }
                    getVersionRequest();
                } else if (type == "buy_token") {
                    //deep link for buy_shop
                    var shop_hash = value.getString("code")
                    if (shop_hash == null) {
                        shop_hash = "";
                    }
                    // Only the shop code is carried and the other fields are empty; the link is
                    // stored even when the code is empty.
                    var deepLink = DeepLink(type, "", "", shop_hash, "", "")
                    var deepLinkDataModel = DeepLinkDataModel(deepLink)
                    DeepLinkManagerCalrerex.getInstance().setDeeplink(deepLinkDataModel);
                    getVersionRequest();
                }else if (type == "direct_debit") {
                    //deep link for direct_debit
                    var deepLink = DeepLink(type, "", "", "", "", "")
                    var deepLinkDataModel = DeepLinkDataModel(deepLink)
                    DeepLinkManagerCalrerex.getInstance().setDeeplink(deepLinkDataModel);
                    getVersionRequest();
                } else {
                    getVersionRequest();
                }


            } catch (e: Exception) {
                DebugLog.log("deeplink erroe : ${e.message}");
                e.printStackTrace();
                getVersionRequest()
            }
        } else {
            getVersionRequest()
        }
    }

    /**
     * Opens the link through ACTION_VIEW, so the system picks the app that handles its scheme.
     */
    private fun downloadAPK(link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    /**
     * Requests a token only when none is saved. A failed task saves nothing, so the next call
     * requests a token again.
     */
    private fun getTokenFCM() {
        if (memory.loadFireBaseToken().length == 0) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val newToken = task.result
                        memory.saveFireBaseToken(newToken)
                        Log.i("MyPush", "first token saved")
                    }
                }
        } else {
            Log.i("MyPush", "saved token present")
        }
    }

    /**
     * Used only for update links on non-Google builds. A successful reply whose latestUpdate is
     * false opens its link directly. When latestUpdate is true, the reply follows the same rule as
     * getVersionRequest. A failed reply shows a toast.
     */
    private fun getUpdateLink() {
        WalletApiClient.getInstance(this).checkVersion(object: FieldsCallback {
           override fun onResult(p0: FieldTO?, p1: Boolean, p2: String?, p3: Int) {
               if (p1) {
                   if (!p0?.latestUpdate!!) {
                       downloadAPK(p0.link);
                   } else {
                       if (!p0!!.isForceUpdate && !p0.isShowUpdate) {
                           goNextPage();
                       } else {
                           showDialogUpdate(p0);
                       }
                   }
               } else {
                   ToastUtils.showToast(this@SplashScreenActivity, p2);
               }
           }

       }, SplashActivity.isGoogleBuild);
    }

    /**
     * Checks connectivity first. When offline it shows a network-error toast and stops, leaving
     * the splash on screen. When online, the version reply decides: with neither the force flag
     * nor the optional flag it calls goNextPage, either flag opens the update dialog, and a failed
     * request shows a toast.
     */
    private fun getVersionRequest() {
        // Captured because inside the callback object, this refers to the FieldsCallback rather
        // than the activity.
        val activity = this;
        WalletApiClient.getInstance(this).checkNetwork { isNetworkConnected ->
            if (isNetworkConnected) {
                WalletApiClient.getInstance(activity)
                    .checkVersion(object : FieldsCallback {
                        override fun onResult(p0: FieldTO?, p1: Boolean, p2: String?, p3: Int) {
                            if (p1) {
                                if (!p0!!.isForceUpdate && !p0.isShowUpdate) {
                                    activity.goNextPage()
                                } else {
                                    activity.showDialogUpdate(p0)
                                }
                            } else {
                                ToastUtils.showToast(activity , p2)
                            }
                        }
            }, SplashActivity.isGoogleBuild)
            } else {
                ToastUtils.showToast(
                    this,
                    getString(R.string.network_error)
                );
            }
        }
    }

    /**
     * Tries the stores in order. Google builds open the Play listing and do nothing more if it
     * cannot open. Other builds try a store app bound by package, then a store reached through its
     * own URI scheme, and finally fall back to opening the server's link. Each step that gets past
     * startActivity logs which market was used.
     */
    private fun manageUpdateApp(link: String) {
        val appPackageName = packageName
        if (SplashActivity.isGoogleBuild) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
                AnalyticsLogger.logMarket("play store")
            } catch (anfe: ActivityNotFoundException) {

            }
        } else {
            try { //autoUpdate : cafe bazar
                val intentBazaar = Intent(Intent.ACTION_VIEW)
                intentBazaar.data = Uri.parse("bazaar://details?id=$appPackageName")
                // setPackage limits the intent to that one app, so if it is not installed
                // startActivity throws and the next store is tried.
                intentBazaar.setPackage("com.farsitel.bazaar")
                startActivity(intentBazaar)
                AnalyticsLogger.logMarket("cafe bazaar")
            } catch (activityNotFountBazaar: Exception) {
                try { //autoUpdate : Myket
                    val intentMyket = Intent()
                    intentMyket.action = Intent.ACTION_VIEW
                    intentMyket.data = Uri.parse("myket://details?id=$appPackageName")
                    startActivity(intentMyket)
                    AnalyticsLogger.logMarket("myket")
                } catch (activityNotFountMyket: Exception) {
                    // Reached only when neither store app could be opened.
                    downloadAPK(link)
                    AnalyticsLogger.logMarket("calrerex")
                }
            }
        }
    }

    /**
     * Over 500 ms, slides the three circles off screen and lifts the logo by its offset from
     * ll_logo. The welcome screen opens only from the logo animation's end callback.
     */
    private fun startAnimationForCirclesAndLogo() {
        /* make all things with animation */
        findViewById<LinearLayout>(ViewIds.leftCircle).animate().translationX(-1000f).setDuration(500)
        findViewById<LinearLayout>(ViewIds.rightCircle).animate().translationX(1000f).setDuration(500)
        findViewById<LinearLayout>(ViewIds.topCircle).animate().translationX(-1000f).translationY(-1000f)
            .setDuration(500)
        // Example: with the logo at y 600 and ll_logo at y 200, y is 400, so translationY(-400)
        // lifts the logo onto ll_logo's top edge.
        val y = findViewById<ImageView>(ViewIds.ivKKLogo).y -
                findViewById<View>(ViewIds.ll_logo).y
        findViewById<ImageView>(ViewIds.ivKKLogo).animate().translationY(-y)
            .setDuration(500)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator?) {}
                override fun onAnimationEnd(p0: Animator?) {
                    runOnUiThread {
                        startActivity(
                            Intent(
                                applicationContext,
                                WelcomeActivity::class.java
                            )
                        )
                        // finish removes the splash, so pressing back on the welcome screen does
                        // not return here.
                        finish()
                    }
                }

                override fun onAnimationCancel(p0: Animator?) {}
                override fun onAnimationRepeat(p0: Animator?) {}
            });
    }

    /**
     * This 800 ms slide-in starts the whole launch flow, because only its end triggers the token
     * fetch and the link and version checks.
     */
    private fun startAnimationForLogo() {
        /* load animation */
        val slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up)
        slideInUp.duration = 800
        /* start animation */
        findViewById<ImageView>(ViewIds.ivKKLogo).startAnimation(slideInUp)
        slideInUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                getTokenFCM()
                checkDeepLinkData()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Reached from the version replies and from the dialog's skip button when the update is not
     * forced.
     */
    fun goNextPage() {
        /** to next page */
        startAnimationForCirclesAndLogo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the layout and the logo animation, and so before the link and version checks
        // that follow the animation.
        SettingsHelper.getInstance().init(this);

        setContentView(R.layout.activity_splash_screen);
        // Hides the status bar while the splash is shown.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        startAnimationForLogo()
    }

    override fun onPause() {
        super.onPause()
        isActivityLive = false
    }

    override fun onResume() {
        super.onResume()
        isActivityLive = true
    }

    /**
     * Shows nothing while the activity is paused. setCancelable(false) means back presses and
     * outside touches do not close the dialog, so the user must press one of its two buttons.
     */
    fun showDialogUpdate(data: FieldTO) {
        /* make dialog for update version */
        if (isActivityLive) {
            val builder = AlertDialog.Builder(this)
            val inflater =
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView =
                inflater.inflate(
                    R.layout.dialog_update_version,
                    null
                )
            builder.setView(dialogView)
            builder.create()
            val dialog = builder.show()
            val window = dialog.window
            // Make the dialog background transparent
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false)

            (dialogView.findViewById<View>(R.id.update_dialog_title) as TextView).text =
                getString(R.string.new_version_is_available)
            // For a forced update, the skip button reads Exit; otherwise it reads Skip.
            if (data.isForceUpdate) {
                dialogView.findViewById<Button>(ViewIds.btnSkip)
                    ?.setText(R.string.exit)
            } else {
                dialogView.findViewById<Button>(ViewIds.btnSkip)
                    ?.setText(R.string.skip)
            }
            dialogView.findViewById<Button>(ViewIds.btnSkip)
                ?.setOnClickListener {
                    dialog.dismiss();
                    // A forced update leaves through onBackPressed without continuing; every other
                    // case continues with goNextPage.
                    if (data.isForceUpdate) {
                        /**it's force update*/
                        onBackPressed()
                    } else if (data.isShowUpdate) {
                        /**it's optional update*/
                        goNextPage()
                    } else {
                        goNextPage()
                    }
                }
            dialogView.findViewById<Button>(ViewIds.btnUpdate)
                ?.setOnClickListener {
                    dialog.dismiss();
                    // The splash does not continue after this; manageUpdateApp opens a store or
                    // the update link.
                    manageUpdateApp(data.link);
                }
        }
    }
}
