/*
 * Base for the app's activities. It routes context and resources through LocalizationDelegate so
 * that the chosen locale applies, and it gates the wallet behind a PIN. On resume, if
 * WalletApplication.pinCheckPending is set and this is not a PinActivity, it clears the flag and
 * checks the stored wallet. It then either requests PIN verification from WalletManagerActivity
 * or, from LaunchActivity, opens the wallet directly. onActivityResult continues the launch after
 * a successful check, and otherwise locks or kills the app. A Handler timer asks for the PIN again
 * while the activity stays resumed, and onPause cancels it.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import app.ui.AccountKeys
import localization.LocalizationDelegate
import localization.OnLocaleChangedListener

import storage.AccountStore

import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.SharedPreferencesHandler

import java.math.BigInteger
import java.util.Locale

abstract class BaseActivity : AppCompatActivity(), OnLocaleChangedListener {

    /**
     * This request code identifies the PIN verification result in onActivityResult.
     */
    private val VERIFY_PIN_REQUEST = 1
    private var memory = SharedPreferencesHandler(null)
    /**
     * The handler holds only the lock timer, so removeCallbacksAndMessages(null) cancels that
     * timer and nothing else.
     */
    private var handler = Handler()
    private  val localizationDelegate = LocalizationDelegate(this)

    // asks for the pin again after ten minutes
    private fun startTimer() {
        // Because onPause and onResume both clear pending callbacks, the delay only fires after
        // ten uninterrupted minutes in one resumed activity; each resume restarts the count from
        // zero.
        handler.postDelayed({
            startActivityForResult(
                WalletManagerActivity.intentFor(this),
                VERIFY_PIN_REQUEST
            )
        }, 600000)
    }

    override fun onBeforeLocaleChanged() {

        //called before locale change
    }

    override fun onAfterLocaleChanged() {

        //called after locale change

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(newBase))
    }

    /**
     * This repeats the check from onResume without requiring stored accounts first. Clearing the
     * flag before acting means only one activity handles each pending check.
     */
    fun checkPinForStartHelper() {
        val lock = this !is PinActivity
        if (WalletApplication.pinCheckPending && lock) {
            WalletApplication.pinCheckPending = false
            if (isExistingWallet()) {
                if (WalletApplication.accountStore().requiresPin(AppUtils.currentAccount())){


                        startActivityForResult(WalletManagerActivity.intentFor(this),
                            VERIFY_PIN_REQUEST
                        )

                } else if (this is LaunchActivity)
                    launchWallet()
            } else {
                AccountKeys.resetWallet(getApplicationContext(), "base activity")
            }
        }
    }

    /**
     * If the delegate throws, the activity itself is returned as the context.
     */
    override fun getApplicationContext(): Context {
      return  try {
            localizationDelegate.getApplicationContext(super.getApplicationContext())
        }catch (e:Exception){
            this
        }
    }

    override fun getResources(): Resources {

        return  localizationDelegate.getResources(super.getResources())
    }

    /**
     * Outcomes: with no stored accounts it returns false and stays put. With no current account,
     * or a current account that is not in the list, it opens account management, finishes, and
     * returns false. With a valid session it returns true. For example, with accounts [A, B],
     * current account A and an invalid session, the size is 2, so account management opens; with
     * the single account [A], it just returns false.
     */
    internal fun isExistingWallet(): Boolean {
        //if the current wallet is in the list of wallets, continue normally, if not show list of wallets
        //if there is more than one account available, restart with the accounts management activity
        val memory = SharedPreferencesHandler(null)

        if (memory.accountList.isNotEmpty()) {
            //has wallets
                if ( AppUtils.currentAccount().isNullOrEmpty() ){
                    startActivity(Intent(this, AccountsManagementActivity::class.java))
                    this.finish()
                    return false
                }  else
            if ( memory.accountList.contains( AppUtils.currentAccount())) {

                if ( WalletApplication.accountStore().isSessionValid(AppUtils.currentAccount()))
                    return true
                else {
                    if (memory.accountList.size != 1) {
                        startActivity(Intent(this, AccountsManagementActivity::class.java))
                        this.finish()
                        return false
                    }  else
                        return false
                }
            } else {
                startActivity(Intent(this, AccountsManagementActivity::class.java))
                this.finish()
                return false
            }
        } else {
            //no wallets exist
            return false
        }
    }


    /**
     * NEW_TASK with CLEAR_TASK empties the task, so KillerActivity starts on a fresh task.
     */
    fun killApp() {
        val i = Intent(this, KillerActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)

    }

    /**
     * Only LaunchActivity finishes itself here; other callers rely on the task-clearing flags.
     */
    fun launchWallet() {

        val i = Intent(this, WalletActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        if (this is LaunchActivity) {
            finish()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VERIFY_PIN_REQUEST) {
            when (resultCode) {
                Activity.RESULT_OK -> if (this is LaunchActivity) {
                    launchWallet()
                }
                // A cancelled verification goes to the lock screen when a lock start time above
                // zero is stored; otherwise the app is killed. Other result codes are ignored.
                Activity.RESULT_CANCELED -> if (memory.startLockTime > BigInteger.ZERO) {
                    startActivity(LockActivity.getStartIntent(this))
                    finish()
                } else {
                    killApp()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.initialize()
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
// removing previously queued timer trigger
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        localizationDelegate.onResume(this)
        SettingsHelper.getInstance().attach(this)
// This brace-less `if` guards only the PIN check below, not the timer restart that follows.
if (memory.accountList .isNotEmpty())
        if (WalletApplication.pinCheckPending && this !is PinActivity) {
            WalletApplication.pinCheckPending = false
            if (isExistingWallet()) {
                if (WalletApplication.accountStore().requiresPin(AppUtils.currentAccount())) {


                    startActivityForResult(WalletManagerActivity.intentFor(this),
                        VERIFY_PIN_REQUEST
                    )
                } else if (this is LaunchActivity) {
                    launchWallet()
                }
            }
        }
        // The timer is restarted on every resume while the current account needs a PIN, whether or
        // not a check was pending. Clearing the handler first keeps at most one timer queued.
        if (WalletApplication.accountStore().requiresPin(AppUtils.currentAccount()) ) {
            handler.removeCallbacksAndMessages(null)
            startTimer()
        }
    }

    /**
     * This lets subclasses cancel the re-lock timer while they are still resumed.
     */
    protected fun stopLocker() {
        handler.removeCallbacksAndMessages(null)
    }
    /**
     * "fa" saves true and "en" saves false in preferences; any other code is applied but not
     * saved.
     */
    fun setLanguage(language: String) {
        if (language.equals("fa")) {
            memory.setLanguage(true)
        } else if (language.equals("en")) {
            memory.setLanguage(false)
        }
        localizationDelegate.setLanguage(this, language)
    }
    /**
     * The language is applied to the delegate only, without recording it in preferences.
     */
    fun setLanguageWithOutSave(language: String) {

        localizationDelegate.setLanguage(this, language)
    }
    fun setLanguage(language: String, country: String) {
        localizationDelegate.setLanguage(this, language, country)
    }

    fun setLanguage(locale: Locale) {
        localizationDelegate.setLanguage(this, locale)
    }

    fun getCurrentLanguage(): Locale? {
        return localizationDelegate.getLanguage(this)
    }
}
