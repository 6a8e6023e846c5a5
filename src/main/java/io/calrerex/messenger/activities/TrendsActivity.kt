/*
 * An activity that shows a trends web page in a WebView, requested with an encoded account value
 * and the chosen language. load configures the WebView, applies RTL or LTR layout, starts the
 * request, and then installs a client that clears the progress bar and the swipe-refresh spinner.
 * Pulling to refresh runs load again from scratch. The back key walks the web history before the
 * activity closes.
 */
package io.calrerex.messenger.activities

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources4.ViewIds
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils

class TrendsActivity : BaseActivity() {
    /**
     * Read in load to pick the page language.
     */
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trends)
        if (Build.VERSION.SDK_INT >= 23) {
            //light status bar: dark status bar icons and text
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.trendsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // load runs first so the page is requested at once; listener then lets a pull re-run it.
        load()
        listener()
    }

    private fun listener() {
        findViewById<SwipeRefreshLayout>(ViewIds.trendsRefresh).setOnRefreshListener {
            load()
        }

        findViewById<WebView>(ViewIds.trendsWebView)?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key release is handled. Returning false when there is no history lets
                // the key reach the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                    if (findViewById<WebView>(ViewIds.trendsWebView)?.canGoBack()!!) {
                        findViewById<WebView>(ViewIds.trendsWebView).goBack()
                        return true;
                    }
                }
                return false;
            }

        })
    }

    fun load() {
        // A Persian setting yields lang=fa; any other setting yields lang=en.
        val lng = if (memory.isFa()) {
            "fa"
        } else {
            "en"
        }
        // The query carries public=<encoded account value from AppUtils.ca()> and lang=<fa or en>.
        var trends = "https://trends.wallet.example/?public=" + WalletApplication.accountStore().encode(AppUtils.ca()) + "&lang=" + lng;

        findViewById<WebView>(ViewIds.trendsWebView)?.settings?.javaScriptEnabled = true;
        findViewById<WebView>(ViewIds.trendsWebView)?.settings?.setAppCacheEnabled(false)
        // LOAD_NO_CACHE makes every load and refresh fetch the page from the network rather than
        // from cache.
        findViewById<WebView>(ViewIds.trendsWebView)?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        // This plain client is replaced after loadUrl. Because page callbacks arrive later on the
        // main thread, the replacement receives them.
        findViewById<WebView>(ViewIds.trendsWebView)?.webViewClient = WebViewClient();
        // Layout direction is reapplied to the activity on every load, following SettingsHelper.
        if (SettingsHelper.getInstance().isRtl()) {
            SettingsHelper.getInstance().applyRtl(this)
        } else {
            SettingsHelper.getInstance().applyLtr(this)
        }
        findViewById<WebView>(ViewIds.trendsWebView)?.loadUrl(trends);

        findViewById<WebView>(ViewIds.trendsWebView)?.webViewClient = object : WebViewClient() {
            // This older overload only calls super. The indicators are cleared by the
            // request-based overload and by onPageFinished.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            // This overload fires from API 23 and also for subresources, so any failing resource
            // hides the spinner and shows the server-error toast.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                findViewById<ProgressBar>(ViewIds.trendsProgress)?.visibility = View.GONE
                findViewById<SwipeRefreshLayout>(ViewIds.trendsRefresh)?.isRefreshing = false
                ToastUtils.show(this@TrendsActivity, getString(R.string.server_error));
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Clears both indicators, so the progress bar and a pull-to-refresh spinner stop once
            // the page finishes.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(ViewIds.trendsProgress)?.visibility = View.GONE
                findViewById<SwipeRefreshLayout>(ViewIds.trendsRefresh)?.isRefreshing = false
            }

        }
    }

    /**
     * Back
     */
    override fun onBackPressed() {
        // The activity closes only when the WebView is missing or has no history; otherwise back
        // goes to the previous page.
        if (findViewById<WebView>(ViewIds.trendsWebView) != null && findViewById<WebView>(ViewIds.trendsWebView).canGoBack()) {
            findViewById<WebView>(ViewIds.trendsWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
