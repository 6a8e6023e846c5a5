/*
 * Shows a per-asset action menu over a blurred snapshot of a screen and runs whichever action the
 * user picks. setup must run first, because it stores the activity, the views and the listeners in
 * this singleton's fields, and show and showBlur do nothing without an activity. show puts a
 * snapshot image, later blurred, into the fullscreen layout, and showBlur builds a grid from
 * buildMenuItems and adds it to the layout it is given. A grid click sends the numeric item id to
 * onMenuItemSelected and then calls hide. All state lives in the object's fields, so each setup
 * call replaces the references from the previous screen.
 */
package io.calrerex.messenger.helpers

import app.ui.AccountKeys
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hb.TrustlineListener
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.QrCodeGeneratorActivity
import io.calrerex.messenger.activities.ReceiveActivity
import io.calrerex.messenger.activities.RefundActivity
import io.calrerex.messenger.activities.RefundExceptPMNActivity
import io.calrerex.messenger.adapters.AssetsRecyclerViewAdapter
import io.calrerex.messenger.adapters.GridAdapter
import io.calrerex.messenger.models.GridModelMenu
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.Asset
import app.resources4.ViewIds

@SuppressLint("StaticFieldLeak")
object BlurMenuHelper {
    /**
     * Container that showBlur builds around the inflated menu view; it is replaced on every
     * showBlur call.
     */
    private var menuLayout: RelativeLayout? = null
    private var fullscreenLayout: RelativeLayout? = null
    private var blurImageView: ImageView? = null
    private var blurSourceView: View? = null
    /**
     * Set to true by showBlur and to false by hide, and read through isBlurVisible.
     */
    private var blurVisible = false
    private var mnemonicListener: OnMnemonicListener? = null
    private var sendListener: AssetsRecyclerViewAdapter.SendClickListener? = null
    private var shareListener: AssetsRecyclerViewAdapter.ShareClickListener? = null
    private var infoListener: AssetsRecyclerViewAdapter.ImgInfoClickListener? = null
    /**
     * Stays null until setup runs; show and showBlur both check it before building any views.
     */
    private var activity: Activity? = null
    private var trustlineListener: TrustlineListener? = null
    private fun onBlurImageClick(view: View) {
        hide()
    }
    private fun onMenuClick(view: View) {
        hide()
    }

    private fun getBitmap(view: View): Bitmap {
        return AppUtils.getBitmapFromView(view)
    }

    /**
     * The flag is cleared before the views are removed, so isBlurVisible reads false even if
     * removal throws, for example when setup has not run and fullscreenLayout is null.
     */
    fun hide() {
        blurVisible = false
        try {
            fullscreenLayout!!.removeView(menuLayout)
            fullscreenLayout!!.removeView(blurImageView)
        } catch (ex: Exception) {
        }
    }

    /**
     * The code is upper-cased before it goes into the intent, and amount must be non-null because
     * the !! throws otherwise.
     */
    fun startRefundActivity(code: String, image: String, amount: String?, issuer: String) {
        activity?.startActivity(RefundActivity.createIntent(activity!!,code.uppercase() ,
                image, amount!!, issuer))
    }

    fun startRefundExceptPMNActivity(code: String, image: String, amount: String?, issuer: String) {
        activity?.startActivity(RefundExceptPMNActivity.createIntent(activity!!, code.uppercase() ,
                image, amount!!, issuer))
    }

    /**
     * Only stores references and builds no views; it returns the object so calls can be chained.
     */
    fun setup(activity: Activity, blurSourceView: View,
              fullscreenLayout: RelativeLayout,
              listener: TrustlineListener,
              onSendBtnClicked: AssetsRecyclerViewAdapter.SendClickListener,
              onImgInfoClickListener: AssetsRecyclerViewAdapter.ImgInfoClickListener,
              onShareClickListener: AssetsRecyclerViewAdapter.ShareClickListener?,
              onMnemonicListener: OnMnemonicListener): BlurMenuHelper {
        mnemonicListener = onMnemonicListener
        this.blurSourceView = blurSourceView
        this.activity = activity
        this.fullscreenLayout = fullscreenLayout
        trustlineListener = listener
        sendListener = onSendBtnClicked
        infoListener = onImgInfoClickListener
        shareListener = onShareClickListener
        return this
    }

    val isBlurVisible: Boolean
        get() = blurVisible

    /**
     * hide runs first so a repeated show does not stack a second image, and a new ImageView
     * starting with the plain snapshot is made each time. On API 23 and above a BlurTask gets a
     * second snapshot and the value 10f, and its callback swaps in the returned bitmap and fades
     * alpha from 0 to 1 over 300 ms. Below API 23 the snapshot stays unblurred. Any exception is
     * swallowed, and the object is returned either way.
     */
    fun show(): BlurMenuHelper {
        try {
            if (activity == null) return this
            hide()
            blurImageView = ImageView(activity)
            blurImageView?.setImageBitmap(getBitmap(blurSourceView!!))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val blurTask = BlurTask()
                try {

                    var animator:ObjectAnimator?=null

                    blurTask.setParams(object : BlurTask.BlurCallback {
                        @SuppressLint("ObjectAnimatorBinding")
                        override fun onBlurred(bitmap: Bitmap?) {
                            blurImageView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                            blurImageView?.setImageBitmap(bitmap)
                            animator = ObjectAnimator.ofFloat(blurImageView, "alpha",  0f, 1f).setDuration(300)
                            animator?.start()
                        }
                    }, activity, getBitmap(blurSourceView!!), 10f)
                    blurTask.execute()
                } catch (ignored: Exception) {
                }
            }
            // The image is added here whether or not the blur branch ran, and a click on it hides
            // the whole overlay.
            fullscreenLayout?.addView(blurImageView)
            blurImageView?.setOnClickListener { v: View -> onBlurImageClick(v) }
        } catch (ignored: Exception) {
        }
        return this
    }

    /**
     * Item ids 1 to 9 are the keys that onMenuItemSelected switches on, and the list follows the
     * order of the checks below. Balances are read as strings and parsed: a non-PMN asset missing
     * from AssetRegistry gets id 1, and one present with balance "0" gets id 2 but not refund or
     * upgrade. If any step throws, for example when a balance string cannot be parsed, the error
     * is logged and the items added so far are returned.
     */
    fun buildMenuItems(assetCode: String): ArrayList<GridModelMenu> {
        val list = ArrayList<GridModelMenu>()
        DebugLog.log("share "+ AssetRegistry.getInstance().isShareDisplayed(assetCode))
        try {
            // PMN's balance is stored under the key "native", while every other asset uses its own
            // code.
            val balanceCode = if (assetCode == "PMN") "native" else assetCode
            if (!assetCode.equals("PMN") && !AssetRegistry.getInstance().hasAsset(assetCode)) {
                list.add(GridModelMenu(1, R.mipmap.icon_add_asset, activity?.getString(R.string.add_asset)))
            }
            if (!assetCode.equals("PMN") && AssetRegistry.getInstance().hasAsset(assetCode)) {
                // Double.compare at or below zero covers both zero and negative balances.
                if (java.lang.Double.compare(java.lang.Double.parseDouble(AccountKeys.getBalance(balanceCode)), 0.0) <= 0) {
                    list.add(GridModelMenu(2, R.mipmap.icon_remove_asset, activity?.getString(R.string.remove_token)))
                }
            }
            if(AssetRegistry.getInstance().isSaleDisplayed(assetCode)){
                list.add(GridModelMenu(3, R.mipmap.icon_buy_asset, activity?.getString(R.string.buy)))
            }
            if(AssetRegistry.getInstance().isSendDisplayed(assetCode)){
                list.add(GridModelMenu(4, R.mipmap.icon_send_asset, activity?.getString(R.string.send)))
            }
            // Refund needs the registry flag, the global switch from AppUtils and a positive
            // balance; for example, a balance of "12.5" passes.
            if(AssetRegistry.getInstance().isRefundDisplayed(assetCode) && AppUtils.isRefundEnabled()){
                if (java.lang.Double.compare(java.lang.Double.parseDouble(AccountKeys.getBalance(balanceCode)), 0.0) > 0) {
                    list.add(GridModelMenu(5, R.mipmap.icon_refund_asset, activity?.getString(R.string.refund)))
                }
            }
            // Codes starting with IRR or KLT both add the same id 6 when the balance is positive.
            if (assetCode.startsWith("IRR")) {
                if (java.lang.Double.compare(java.lang.Double.parseDouble(AccountKeys.getBalance(balanceCode)), 0.0) > 0) {
                    list.add(GridModelMenu(6, R.mipmap.icon_upgrade, activity?.getString(R.string.upgrade)))
                }
            }
            if (assetCode.startsWith("KLT")) {
                if (java.lang.Double.compare(java.lang.Double.parseDouble(AccountKeys.getBalance(balanceCode)), 0.0) > 0) {
                    list.add(GridModelMenu(6, R.mipmap.icon_upgrade, activity?.getString(R.string.upgrade)))
                }
            }
            if(AssetRegistry.getInstance().isQrDisplayed(assetCode)){
                list.add(GridModelMenu(7, R.mipmap.icon_qr, activity?.getString(R.string.transactionQr)))
            }
            if(AssetRegistry.getInstance().isInfoDisplayed(assetCode)){
                list.add(GridModelMenu(8, R.mipmap.icon_info, activity?.getString(R.string.info)))
            }
            if(AssetRegistry.getInstance().isShareDisplayed(assetCode)){
                list.add(GridModelMenu(9, R.mipmap.icon_share, activity?.getString(R.string.share_image)))
            }
        } catch (e: Exception) {
            AnalyticsLogger.logTryCatch("BlurMenuHelper", assetCode + " " + e.message, activity)
        }
        return list
    }

    /**
     * Ids match those from buildMenuItems, and an id with no branch does nothing. The registry
     * lookups use !!, so a missing name, whitepaper, limit, fee, image or issuer throws here.
     */
    fun onMenuItemSelected(id: Int, assetCode: String, isCf: Boolean) {
        when (id) {
            1 -> {
                // Ids 1 and 6 make the same changeTrustline call with the flag false, while id 2
                // passes true.
                val asset = Asset.createNonNativeAsset(assetCode, AssetRegistry.getInstance().getIssuer(assetCode))
                var name = AssetRegistry.getInstance().getAssetName(assetCode)!!
                var whitepaper = AssetRegistry.getInstance().getWhitepaper(assetCode)!!
                var assetLimit = AssetRegistry.getInstance().getAssetLimit(assetCode)!!
                var fee = AssetRegistry.getInstance().getFee(assetCode)!!
                trustlineListener?.changeTrustline(asset, false, assetCode, name,whitepaper,assetLimit,fee)
            }
            2 -> {
                val asset = Asset.createNonNativeAsset(assetCode, AssetRegistry.getInstance().getIssuer(assetCode))
                var name = AssetRegistry.getInstance().getAssetName(assetCode)!!
                var whitepaper = AssetRegistry.getInstance().getWhitepaper(assetCode)!!
                var assetLimit = AssetRegistry.getInstance().getAssetLimit(assetCode)!!
                var fee = AssetRegistry.getInstance().getFee(assetCode)!!
                val balance = java.lang.Double.parseDouble(
                        AccountKeys.getBalance(WalletApplication.getUserSession().getCurrAssetCode()))
                // The trustline change goes ahead only when the parsed balance is above zero;
                // otherwise a toast is shown.
                if (balance > 0) {
                    trustlineListener?.changeTrustline(asset, true, assetCode,name,whitepaper,assetLimit,fee)
                } else {
                    ToastUtils.show(activity, activity?.getString(R.string.Not_enough_assets))
                }
            }
            3 -> {
                // When the first-ask flag is set, the receive screen opens only if the current
                // account is not backed up. When the flag is not set, it always opens.
                val isFristAsk = SharedPreferencesHandler(null).getIsFirstAskMnemonics(AppUtils.ca())
                if (isFristAsk) {
                    val keys = WalletApplication.accountStore()
                    val accountId = AppUtils.ca()
                    if (!keys.isBackedUp(accountId!!)) {
                        activity?.startActivity(ReceiveActivity.createIntentWithCode(activity!!, false, assetCode, isCf))
                    }
                } else {
                    activity?.startActivity(ReceiveActivity.createIntentWithCode(activity!!, false, assetCode, isCf))
                }
            }
            4 -> {
                // Nothing happens if setup was given no send listener.
                if (sendListener != null) {
                    var name = AssetRegistry.getInstance().getAssetName(assetCode)!!
                    var issuer = AssetRegistry.getInstance().getIssuer(assetCode)!!
                    sendListener!!.onSendClicked(assetCode, name, issuer)
                }
            }
            5 -> {
                var image = AssetRegistry.getInstance().getImage(assetCode)!!
                var issuer = AssetRegistry.getInstance().getIssuer(assetCode)!!
                // PMN reads the "native" balance and opens RefundActivity; every other asset reads
                // its own balance and opens the other refund screen.
                if (assetCode.equals("PMN")) {
                    val amount = AccountKeys.getBalance("native")
                    startRefundActivity(assetCode, image, amount, issuer)
                } else {
                    val amount = AccountKeys.getBalance(assetCode)
                    startRefundExceptPMNActivity(assetCode, image, amount, issuer)
                }
            }
            6 -> {
                val asset = Asset.createNonNativeAsset(assetCode, AssetRegistry.getInstance().getIssuer(assetCode))
                var name = AssetRegistry.getInstance().getAssetName(assetCode)!!
                var whitepaper = AssetRegistry.getInstance().getWhitepaper(assetCode)!!
                var assetLimit = AssetRegistry.getInstance().getAssetLimit(assetCode)!!
                var fee = AssetRegistry.getInstance().getFee(assetCode)!!
                trustlineListener?.changeTrustline(asset, false, assetCode, name,whitepaper,assetLimit,fee)
            }
            7 -> {
                activity?.startActivity(QrCodeGeneratorActivity.createIntent(activity, assetCode))
            }
            8 -> {
                if (infoListener != null) {
                    // A code with the prefix CF gets the crowdfunding project page address, and
                    // any other code gets the token page address.
                    val isCrowdFunding = assetCode.startsWith("CF")
                    if(isCrowdFunding){
                        infoListener!!.onInfoImgClicked("https://cf.wallet.example/landing/project/$assetCode")
                    }else{
                        infoListener!!.onInfoImgClicked("https://www.wallet.example/tokens/$assetCode")
                    }
                }
            }
            9 -> {
                shareListener?.onShareClickListener(assetCode)
            }
        }
    }

    /**
     * Requires setup first, and when activity is null it adds nothing but still returns the
     * object. Each call inflates a new view and a new item list. A grid click runs the action
     * first and then hide, which removes the views from fullscreenLayout.
     */
    fun showBlur(myLayout: RelativeLayout, assetCode: String, isCf: Boolean): BlurMenuHelper {
        if (activity != null) {
            val blurView = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = blurView.inflate(R.layout.blur_view, null)

            var list: ArrayList<GridModelMenu> = ArrayList()
            list.addAll(buildMenuItems(assetCode))
            val adapter = GridAdapter(activity!!, list, assetCode, object : GridAdapter.ItemClickListener {
                override fun click(id: Int) {
                    onMenuItemSelected(id, assetCode, isCf)
                    hide()
                }
            })
            // Five columns, so seven items fill one row of five and a second row of two.
            val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 5)
            val recyclerView: RecyclerView = dialogView.findViewById(ViewIds.menuGrid)
            recyclerView.setLayoutManager(mLayoutManager)
            recyclerView.setAdapter(adapter)
            // The wrapper is centred in myLayout, and blurVisible turns true only once it has been
            // added.
            menuLayout = activity?.let { RelativeLayout(it) }
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Centres the menu in myLayout.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            menuLayout?.setLayoutParams(params)
            menuLayout?.addView(dialogView)
            myLayout.addView(menuLayout)
            blurVisible = true
            val title = dialogView.findViewById<TextView>(ViewIds.assetTitle)
            title?.setText(assetCode)
            // A click on the grid view closes the overlay through onMenuClick.
            dialogView.findViewById<RecyclerView>(ViewIds.menuGrid)?.setOnClickListener(View.OnClickListener { v: View -> onMenuClick(v) })
        }
        return this
    }


    /**
     * OnMnemonicListener has no members; OnClosedListener extends it and adds onClosed.
     */
    interface OnMnemonicListener

    interface OnClosedListener : OnMnemonicListener {
        fun onClosed()
    }


}
