/*
 * Reads a title and URL from the extras that createIntent puts on the intent, then loads that URL
 * into a WebView with JavaScript and DOM storage turned on. The anonymous WebViewClient is the
 * only code that hides the progress bar, either when the page finishes or when the main page
 * itself fails to load.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

/**
 * Shows one web page (a guide, the terms, a white paper, a news item ...) under the title the
 * caller gives. Back steps through the page's own history first, then closes the screen.
 */
class WebViewActivity : BaseActivity() {

    /**
     * Assigned in onCreate; onBackPressed relies on it having been set by then.
     */
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<TextView>(R.id.webViewTitle).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<ImageView>(R.id.webViewBack).setOnClickListener { finish() }

        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Until onPageFinished or a main-frame error fires, the progress bar stays visible.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.webViewProgress).visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only the page itself counts; a failed image or script leaves the page as it is.
                if (request?.isForMainFrame == true) {
                    findViewById<ProgressBar>(R.id.webViewProgress).visibility = View.GONE
                    ToastUtils.show(this@WebViewActivity, getString(R.string.server_error))
                }
            }
        }
        // A missing URL extra falls back to an empty string, so loadUrl is never handed null.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    /**
     * Only when the WebView has no earlier page in its history does the default back action finish
     * the screen.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        /**
         * The title must not be null, but the URL may be; a null URL reaches onCreate as a missing
         * extra.
         */
        fun createIntent(context: Context, title: String, url: String?): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }

        /**
         * Builds the same intent as createIntent.
         */
        fun newIntent(context: Context, title: String, url: String?): Intent = createIntent(context, title, url)
    }
}
