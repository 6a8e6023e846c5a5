/*
 * Runs the phone-number registration screen, with a language switch, a country code picker and
 * number field, and an agreement checkbox whose text holds three tappable links that open web
 * pages. onCreate applies the stored language and builds the agreement links. If an activation
 * code is already stored, it jumps to WalletActivity; it then wires the listeners. Tapping
 * continue joins the picked country code to the typed number, and sendPhone locks the button and
 * shows a progress bar before sendPhoneLive posts the number through WalletApiClient. The callback
 * opens VerifyDeviceActivity or shows the error, and unlocks the button either way. The typed
 * number is saved to preferences on pause and written back into the field on resume.
 */
package io.calrerex.messenger.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.rilixtech.CountryCodePicker

import callbacks.PhoneLiveCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient
import app.resources4.ViewIds

class RegisterPhoneActivity : LanguageActivity() {
    /**
     * Set by the continue handler, then read by sendPhoneLive and passed on as the PHONE extra; it
     * holds the country code digits followed by the local number without a leading zero.
     */
    var phoneNumber = ""
    /**
     * Read for isFa in onCreate and for the draft number in onPause and onResume.
     */
    var memory = SharedPreferencesHandler(null)
    private val activationTest = ""
    /**
     * Makes three character ranges of the agreement text clickable and blue, each opening its page
     * in WebViewActivity, and makes the checkbox control whether continue can be pressed.
     */
    private fun agreementManage() {
        val spannableString =
            SpannableString(getString(R.string.IAgreeToThePrivacyPolicyAndTermsOfService))
        // Each span's onClick opens WebViewActivity with a localized title and a fixed URL.
        val tos: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = "https://wallet-site.example/terms-of-service/"
                startActivity(
                    WebViewActivity.newIntent(this@RegisterPhoneActivity,
                        getString(R.string.terms_of_service),
                        url)
                )
            }
        }
        val whitePaper: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val whitePaperUrl = "https://www.wallet-org.example/wp/"
                startActivity(
                    WebViewActivity.newIntent(this@RegisterPhoneActivity,
                        getString(R.string.whitePaper),
                        whitePaperUrl)
                )
            }
        }
        val privacyPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val privacyPolicyUrl = "https://wallet-site.example/privacy-policy"
                startActivity(
                    WebViewActivity.newIntent(this@RegisterPhoneActivity,
                        getString(R.string.privacy_policy),
                        privacyPolicyUrl)
                )
            }
        }
        SharedPreferencesHandler(this@RegisterPhoneActivity)
        // Link ranges differ between the Persian and the English agreement text
        try {
            // The offsets are character indices into the localized string resource, so they must
            // be changed whenever that text changes. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
            // at either edge outside the link. If an end offset passes the string length, setSpan
            // throws, and the catch below leaves the remaining ranges without links.
            if (SettingsHelper.getInstance().isFa) {
                spannableString.setSpan(tos, 3, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE),
                    3,
                    16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(whitePaper, 41, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE),
                    41,
                    61,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(privacyPolicy, 64, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE),
                    64,
                    80,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // In the English text, for example, characters 15 to 30 become the terms link,
                // because the end index 31 is exclusive.
                spannableString.setSpan(tos, 15, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE),
                    15,
                    31,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(whitePaper, 33, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE),
                    33,
                    44,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(privacyPolicy, 49, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE),
                    49,
                    63,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
        }
        (findViewById<TextView>(ViewIds.agreementText))
            .setText(spannableString)
        (findViewById<TextView>(ViewIds.agreementText))
            .setMovementMethod(LinkMovementMethod
                .getInstance())

        // Checking the box enables continue with white text; unchecking disables it and greys the
        // text.
        val checkBox = findViewById<CheckBox>(ViewIds.agreeCheckBox)
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            AppUtils.hideKeyboard(this@RegisterPhoneActivity);
            if (isChecked) {
                (findViewById<Button>(ViewIds.continueButton))
                    .isEnabled = true
                (findViewById<Button>(ViewIds.continueButton))
                    .setTextColor(resources
                        .getColor(R.color.white))
            } else {
                (findViewById<Button>(ViewIds.continueButton))
                    .isEnabled = false
                (findViewById<Button>(ViewIds.continueButton))
                    .setTextColor(resources
                        .getColor(R.color
                            .disable_text_color))
            }
        }
    }


    /**
     * Wires the language buttons, the continue button, the back layout and the phone field's focus
     * styling; it must run after setContentView, since every lookup goes through findViewById.
     */
    fun listeners() {
        SharedPreferencesHandler(this@RegisterPhoneActivity)
        val layoutPersian = (findViewById<Button>(ViewIds.persianButton))
        layoutPersian.setOnClickListener {
            // setLanguage is followed by relaunching this activity with its own launching intent
            // and finishing the current one, so the screen is rebuilt in the chosen language.
            setLanguage("fa")
            startActivity(intent)
            finish()
        }
        val layoutEnglish = (findViewById<Button>(ViewIds.englishButton))
        layoutEnglish.setOnClickListener {
            setLanguage("en")
            startActivity(intent)
            finish()
        }
        (findViewById<Button>(ViewIds.continueButton))
            .setOnClickListener {
                AppUtils.hideKeyboard(this@RegisterPhoneActivity);
                // An empty field only shows the enter_phone toast and sends nothing.
                if ((findViewById<MyEditText>(ViewIds.phoneInput))
                        .getText().toString().length > 0
                ) {
                    try {
                        // With country code 44, the input "0123" becomes "44123", and "123" also
                        // becomes "44123", because only one leading zero is removed.
                        if ((findViewById<MyEditText>(ViewIds.phoneInput))
                                .getText().toString().startsWith("0")
                        ) {
                            // drop the leading zero before adding the country code
                            phoneNumber =
                                (findViewById<CountryCodePicker>(ViewIds.countryCodePicker))
                                    .selectedCountryCode + (findViewById<MyEditText>(ViewIds.phoneInput))
                                    .getText().toString().removeRange(0, 1).toString()
                        } else {
                            phoneNumber =
                                (findViewById<CountryCodePicker>(ViewIds.countryCodePicker))
                                    .selectedCountryCode + (findViewById<MyEditText>(ViewIds.phoneInput))
                                    .getText();
                        }
                        // sendPhone is only reached once phoneNumber has been set by one of the
                        // two branches above.
                        sendPhone()
                    } catch (e: Exception) {
                    }
                } else ToastUtils.show(this@RegisterPhoneActivity,
                    getString(R.string.enter_phone))
            }
        (findViewById<RelativeLayout>(ViewIds.backLayout))
            .setOnClickListener { AppUtils.hideKeyboard(this@RegisterPhoneActivity); };
        (findViewById<MyEditText>(ViewIds.phoneInput))
            ?.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // When the field gains focus, the phone layout and divider turn blue; when it
                    // loses focus, they go back to grey.
                    DebugLog.log("A :$hasFocus")

                    (findViewById<LinearLayout>(ViewIds.phoneLayout))?.setBackgroundResource(R.drawable.bg_corner_blue_focus)
                    (findViewById<View>(ViewIds.dividerView))?.setBackgroundResource(R.color.blue_focus)


                } else {
                    DebugLog.log("B :$hasFocus")
                    (findViewById<LinearLayout>(ViewIds.phoneLayout))?.setBackgroundResource(R.drawable.bg_corner_grey)
                    (findViewById<View>(ViewIds.dividerView))?.setBackgroundResource(R.color.gray)

                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before agreementManage and listeners look up views.
        setContentView(R.layout.activity_register_phone)
        // Re-applies the language saved in preferences each time the activity is created.
        if (memory.isFa) {
            setLanguage("fa")
        } else {
            setLanguage("en")
        }
        agreementManage()
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 this flag draws dark status bar icons for a light background.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val intent = Intent(this, WalletActivity::class.java)
        val handler = SharedPreferencesHandler(this@RegisterPhoneActivity)
        // A stored non-empty activation code means the device is already registered.
        // WalletActivity is then started in a fresh task that clears this screen from the back
        // stack.
        if (handler.loadActivationCodeReal() != null &&
            handler.loadActivationCodeReal().length > 0
        ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
        listeners()
    }

    override fun onPause() {
        super.onPause()
        // Keeps whatever the user typed, so a later onResume can restore it.
        memory.saveRGPhone((findViewById<MyEditText>(ViewIds.phoneInput))
            .getText().toString())
    }

    override fun onResume() {
        // onResume also runs right after onCreate, so the field is filled from the saved draft
        // when the screen first opens.
        super.onResume()
        (findViewById<MyEditText>(ViewIds.phoneInput))
            .setText(memory.loadRGPhone())
    }

    /**
     * Making the button unclickable and showing the progress bar before the request stops repeated
     * taps from sending several requests; sendPhoneLive's callback undoes both.
     */
    fun sendPhone() {
        if (null != findViewById<Button>(ViewIds.continueButton)) (findViewById<Button>(ViewIds.continueButton))
            .setClickable(
                false)
        if (null != findViewById<ProgressBar>(ViewIds.progressBar)) (findViewById<ProgressBar>(ViewIds.progressBar))
            .setVisibility(
                View.VISIBLE)
        sendPhoneLive()
    }

    fun sendPhoneLive() {
        // The branch depends only on isSucces. On success, VerifyDeviceActivity receives the
        // number under PHONE and activationTest under code, and this activity stays on the back
        // stack beneath it. On failure, the server's errorMessage is shown as a toast.
        WalletApiClient.getInstance(this@RegisterPhoneActivity)
            .registerDevice(phoneNumber, SplashActivity.isGoogleBuild, object : PhoneLiveCallback {
                override fun onResult(status: Boolean, errorMessage: String?, isSucces: Boolean) {
                    if (isSucces) {
                        val intent = Intent(this@RegisterPhoneActivity, VerifyDeviceActivity::class.java)
                        intent.putExtra("PHONE", phoneNumber)
                        intent.putExtra("code", activationTest)
                        startActivity(intent)
                    } else {
                        ToastUtils.show(this@RegisterPhoneActivity, errorMessage)
                    }
                    // Runs for both outcomes, hiding the progress bar and making continue
                    // clickable again.
                    findViewById<ProgressBar>(ViewIds.progressBar).setVisibility(View.INVISIBLE)
                    findViewById<Button>(ViewIds.continueButton).setClickable(true)
                }
            })
    }
}
