/*
 * Holds the user on a countdown until a lock period ends, then requires PIN verification before
 * the wallet opens. Each onResume computes the remaining time from the stored lock start and
 * timeLock. A positive remainder starts the countdown, whose end listener opens the PIN
 * verification intent; otherwise that intent opens at once. isLive keeps a countdown that ends in
 * the background from opening it, and an OK result from it calls launchWallet.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import cn.iwgang.countdownview.CountdownView

import app.resources4.ViewIds

import io.calrerex.messenger.R
import io.calrerex.messenger.models.SharedPreferencesHandler

import java.math.BigInteger

class LockActivity : BaseActivity() {

    var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)

    /**
     * Request code that ties the PIN verification result back to onActivityResult.
     */
    private val VERIFY_PIN_REQUEST = 1

    var isLive = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VERIFY_PIN_REQUEST && resultCode == Activity.RESULT_OK) {
            launchWallet()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }


    override fun onPause() {
        super.onPause()
        isLive = false
    }

    override fun onResume() {
        super.onResume()
        isLive = true

        val currentTime = BigInteger.valueOf(System.currentTimeMillis())

        // remainTime = start + timeLock − now, in milliseconds. For example, a lock that started
        // 300000 ms ago leaves 1200000 − 300000 = 900000 ms, a 15-minute countdown.
        val lockTime = memory.getStartLockTime()
        val endTime = lockTime.add(timeLock)
        val remainTime = endTime.subtract(currentTime)

        findViewById<CountdownView>(ViewIds.countdownView).setOnCountdownEndListener { cv -> // finally unlock

            if (isLive)
                startActivityForResult(WalletManagerActivity.getVerifyPinIntent(this@LockActivity), VERIFY_PIN_REQUEST)
        }
        if (remainTime.signum() > 0)
            findViewById<CountdownView>(ViewIds.countdownView).start(remainTime.toLong())
        else
            // No countdown runs for a lock that has passed, so the PIN screen opens here, once.
            startActivityForResult(WalletManagerActivity.getVerifyPinIntent(this@LockActivity), VERIFY_PIN_REQUEST)
    }

    companion object {
        fun getStartIntent(context: Context): Intent {
            return Intent(context, LockActivity::class.java)
        }

        // 20 minutes
        private var timeLock: BigInteger = BigInteger("1200000")

        fun getTimeLock(): BigInteger {
            return timeLock
        }
    }
}
