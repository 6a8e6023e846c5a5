/*
 * Displays one secret string that arrives in an intent extra, with buttons to copy it to the
 * clipboard or to close the screen. Callers build the intent with newIntent, and onCreate reads
 * the same extra key back.
 */
package io.calrerex.messenger.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

/**
 * Shows the account's secret (the phrase or seed that the PIN check decrypted), with copy. The
 * window is kept out of screenshots and the recent-apps preview.
 */
class ViewSecretSeedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout is inflated, so the window already has the flag when its content
        // is first drawn.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_view_secret_seed)

        // A missing extra shows an empty text, and copying then puts an empty string on the
        // clipboard.
        val secret = intent.getStringExtra(EXTRA_SECRET) ?: ""
        findViewById<TextView>(R.id.secret_seed_text).text = secret

        findViewById<Button>(R.id.secret_seed_copy).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("", secret))
            ToastUtils.showWithIcon(this, resources.getString(R.string.copied), R.drawable.copy_success)
        }
        findViewById<Button>(R.id.secret_seed_close).setOnClickListener {
            finish()
        }
    }

    companion object {
        private const val EXTRA_SECRET = "secret"

        /**
         * Pairs decryptedPhrase with EXTRA_SECRET, the key that onCreate reads.
         */
        fun newIntent(context: Context, decryptedPhrase: String): Intent {
            return Intent(context, ViewSecretSeedActivity::class.java).putExtra(EXTRA_SECRET, decryptedPhrase)
        }
    }
}
