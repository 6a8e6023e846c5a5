/*
 * Screen where the user confirms their phone number with a code sent by SMS. The code is either
 * typed or read from an SMS Retriever broadcast, and reaching six characters triggers verification
 * through WalletApiClient, whose result LoginCallback handles. A new user without an invitation
 * code then sees a referral dialog, whose submission ReferralCallback handles, and both paths lead
 * to WalletActivity. The SMS receiver is registered in onResume and unregistered in onPause, and
 * isLive tracks that window so the dialog is built only while the screen is resumed. A two-minute
 * countdown gates the resend link, which requests a fresh code.
 */
package io.calrerex.messenger.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.iwgang.countdownview.CountdownView
import com.google.android.gms.auth.api.phone.SmsRetriever
import hb.AccountCreationListener
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient
import callbacks.PhoneLiveCallback
import app.resources4.ViewIds
import va.SmsReceiver

class VerifyDeviceActivity : LanguageActivity(), AccountCreationListener {

    /**
     * Filled by sendCode from the input field, and read back by LoginCallback to store it after a
     * successful verification.
     */
    var code: String = ""

    var codeTest: String? = ""
    /**
     * Holds the number after setPhoneNumber has dropped any leading "98" or "0"; LoginCallback
     * saves it and sendPhoneLive sends it again.
     */
    @JvmField
    var phoneNumber = ""

    var memory = SharedPreferencesHandler(this)

    /**
     * The referral dialog currently on screen, kept so that onPause and the dialog's back button
     * can dismiss that exact instance.
     */
    private var show: AlertDialog? = null

    val intentFilter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
    /**
     * True only between onResume and onPause; showReferralDialog does nothing while it is false,
     * so a login result arriving on a paused screen opens no dialog.
     */
    var isLive = false

    /**
     * A single receiver instance, registered in onResume and unregistered in onPause, so the two
     * calls must stay paired.
     */
    val appSMSBroadcastReceiver = SmsReceiver()

    /**
     * Clearing the task and starting a new one removes this screen and earlier ones from the back
     * stack, so Back from the wallet does not return here.
     */
    fun goHomePage() {
        val mainIntent = Intent(this@VerifyDeviceActivity, WalletActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntent)
        finish()
    }

    private fun sendCode() {
        AppUtils.hideKeyboard(this@VerifyDeviceActivity)
        code = findViewById<MyEditText>(ViewIds.codeInput).text.toString()

        // An empty field shows a prompt instead of a request; the spinner shown here is hidden
        // again through stopLoading, which LoginCallback calls.
        if (code.length > 0) {
            verifyDeviceRequest()
            findViewById<ProgressBar>(ViewIds.loadingBar)?.visibility = View.VISIBLE
        } else {
            ToastUtils.showError(this@VerifyDeviceActivity, getString(R.string.enter_code))
        }
    }

    private fun setPhoneNumber() {
        val b = intent.extras
        phoneNumber = (if (b != null) b.getString("PHONE") else null) ?: ""

        // Only one prefix is removed, checked in this order: "989121234567" becomes "9121234567",
        // and "09121234567" also becomes "9121234567".
        if (phoneNumber.startsWith("98")) {
            phoneNumber = phoneNumber.substring(2, phoneNumber.length)
        } else if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length)
        }
        findViewById<MyEditText>(ViewIds.phoneInput).setText(phoneNumber)

    }


    fun showReferralDialog() {
        if (isLive) {
            val builder = AlertDialog.Builder(this@VerifyDeviceActivity)

            val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val dialogView = inflater.inflate(R.layout.dialog_referral, null)
            builder.setView(dialogView)
            builder.create()
            builder.setCancelable(false)
            // show() both builds and displays the dialog; its return value is the instance that
            // onPause and the back button later dismiss.
            show = builder.show()
            show?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val REFERRAL_INPUT = ViewIds.referralInput
            val LOADER = ViewIds.referralLoader
            dialogView.findViewById<TextView>(ViewIds.dialogTitle).text = getString(R.string.enter_inviter_phone)

            dialogView.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
                // The input is trimmed both for the empty check and for the value sent, so input
                // made only of whitespace is rejected.
                if (dialogView.findViewById<MyEditText>(REFERRAL_INPUT).text.toString().trim().isEmpty())
                    ToastUtils.showError(
                        this@VerifyDeviceActivity,
                        getString(R.string.enter_inviter_phone)
                    )
                else {
                    dialogView.findViewById<ProgressBar>(LOADER).visibility = View.VISIBLE
                    submitReferralCodeRequest(
                        show as AlertDialog,
                        dialogView.findViewById<MyEditText>(REFERRAL_INPUT).text.toString().trim(),
                        dialogView.findViewById<ProgressBar>(LOADER)
                    )
                }
            }

            // Leaving the dialog abandons this flow: it dismisses the dialog, opens LaunchActivity
            // and finishes this screen.
            dialogView.findViewById<Button>(ViewIds.backButton).setOnClickListener {
                show?.dismiss()
                val intro = Intent(this@VerifyDeviceActivity, LaunchActivity::class.java)
                startActivity(intro)
                finish()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_device)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(8192); // flag for dark status bar icons
        }
        smsListener()

        memory = SharedPreferencesHandler(this)
        // Starts the resend countdown at once, which keeps the resend link hidden until the
        // countdown ends.
        startTimer()

        val b = intent.extras
        codeTest = (if (b != null) b.getString("code") else null)!!

        setPhoneNumber()

        listeners()
    }

    /**
     * Asks Play services to watch for an incoming SMS. The task's result is only logged; the
     * message itself reaches the broadcast receiver registered in onResume.
     */
    private fun smsListener() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()
        run {
            task.addOnSuccessListener {
                DebugLog.log("sms : " + "A")
            }
            task.addOnFailureListener {
                DebugLog.log("sms : " + "B")
            }
        }
    }

    private fun startTimer() {
        findViewById<LinearLayout>(ViewIds.timerLayout).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.resendText).visibility = View.GONE
        // 2 * 60 * 1000 ms is 120000 ms, a two-minute wait before the resend link reappears.
        findViewById<CountdownView>(ViewIds.countdownView).start(2 * 60 * 1000L)
        findViewById<CountdownView>(ViewIds.countdownView).setOnCountdownEndListener {
            findViewById<LinearLayout>(ViewIds.timerLayout).visibility = View.GONE
            findViewById<TextView>(ViewIds.resendText).visibility = View.VISIBLE
        }
    }

    private fun submitReferralCodeRequest(
        dialog: AlertDialog,
        referralPhone: String,
        bar: ProgressBar
    ) {
        WalletApiClient.getInstance(this).registerInvitationCode(
            referralPhone,
            ReferralCallback(bar, this@VerifyDeviceActivity, dialog)
        )
    }

    /**
     * Result from AccountCreationListener: true starts verification with the current code, and
     * false prompts for the code.
     */
    override fun isCreateAccount(isCreateAccount: Boolean) {
        if (isCreateAccount) {
            verifyDeviceRequest()
        } else {
            ToastUtils.showError(this, getString(R.string.enter_code))
        }
    }

    fun listeners() {
        findViewById<ImageView>(ViewIds.backImage).setOnClickListener {
            memory.saveRGPhone("")
            onBackPressed()
        }

        findViewById<TextView>(ViewIds.resendText).setOnClickListener {
            // Restarting the countdown first hides the resend link again while the new code is
            // requested.
            startTimer()
            sendPhoneLive()
        }

        findViewById<Button>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(ViewIds.rootLayout).setOnClickListener {
            AppUtils.hideKeyboard(this)
        }


        findViewById<MyEditText>(ViewIds.codeInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(code: Editable?) {
                // Fires once the field holds more than five characters, for example on the sixth
                // digit; each further edit past that length submits again.
                if (code.toString().length > 5) sendCode()
            }

        })

        findViewById<MyEditText>(ViewIds.codeInput)?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    findViewById<MyEditText>(ViewIds.codeInput).setBackgroundResource(R.drawable.bg_corner_blue_focus)
                } else {
                    findViewById<MyEditText>(ViewIds.codeInput).setBackgroundResource(R.drawable.bg_corner_gray_edittext)
                }
            }

        // The second line of the SMS is taken as the code. Writing it into the field triggers the
        // text watcher, which submits it once it is long enough.
        appSMSBroadcastReceiver.setListener(
            object : SmsReceiver.SmsListener {
                override fun onSmsReceived(messageText: String?) {
                    // A message with fewer than two lines throws on get(1); the exception is
                    // caught and logged, so the receiver keeps working.
                    try {
                        val splitter = messageText?.let { it.split("\n") }
                        findViewById<MyEditText>(ViewIds.codeInput).setText(splitter?.get(1))
                    } catch (e: Exception) {
                        DebugLog.log("sms : " + e.message)
                    }
                }
            }
        )

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onPause() {
        super.onPause()
        isLive = false
        // Dismisses a visible referral dialog so it does not outlive the paused screen; setting
        // isLive to false also keeps a new one from appearing.
        show?.apply {
            if (show!!.isShowing)
                dismiss()
        }
        // Undoes the registration made in onResume, which runs before every onPause.
        unregisterReceiver(appSMSBroadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        isLive = true
        // The retrieved SMS comes from Play services, another app, so the receiver is exported
        // (Android 14 refuses a receiver registered without saying so).
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(appSMSBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        else registerReceiver(appSMSBroadcastReceiver, intentFilter)
    }

    /**
     * Requests a new code for phoneNumber; either result hides the spinner and reports through a
     * toast.
     */
    fun sendPhoneLive() {
        WalletApiClient.getInstance(this).registerDevice(
            this!!.phoneNumber,
            SplashActivity.isGoogleBuild,
            PhoneLiveCallback { _: Boolean, errorText: String?, isSent: Boolean ->
                if (isSent) {
                    findViewById<ProgressBar>(ViewIds.loadingBar).setVisibility(View.INVISIBLE)
                    ToastUtils.showSuccess(this, getString(R.string.codeSended))
                } else {
                    findViewById<ProgressBar>(ViewIds.loadingBar).setVisibility(View.INVISIBLE)
                    ToastUtils.showError(this, errorText)
                }
            })
    }

    fun verifyDeviceRequest() {
        verifyLive()
    }

    /**
     * Any exception from the lookup is ignored, so LoginCallback can call this whatever state the
     * layout is in.
     */
    fun stopLoading() {
        try {
            findViewById<ProgressBar>(ViewIds.loadingBar).setVisibility(View.INVISIBLE)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds its own preferences handler and passes it, together with this activity, to
     * LoginCallback, which reads phoneNumber and code back from the activity.
     */
    fun verifyLive() {
        val memory = SharedPreferencesHandler(this)
        WalletApiClient.getInstance(this).verifyDevice(
            "notNeeded",
            code,
            "",
            io.calrerex.messenger.activities.LoginCallback(memory, this@VerifyDeviceActivity)
        )
    }
}
