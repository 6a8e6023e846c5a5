/*
 * Clickable text span that, when tapped, opens url in WebViewActivity with the white-paper string
 * as its title.
 */
package io.calrerex.messenger.fragments

import android.text.style.ClickableSpan
import android.view.View
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.WebViewActivity

class WhitePaperLinkSpan(private val url:String?,private val fragment:NewWalletFragment) : ClickableSpan() {
    override fun onClick(textView: View) {
        // A null or empty url makes the click do nothing.
        if (url != null && url.isNotEmpty()) {
            // context!! throws if the fragment is detached at the moment of the click.
            val context = fragment.context!!
            val title = fragment.getString(R.string.whitePaperToken)
            fragment.startActivity(WebViewActivity.newIntent(context, title, url))
        }
    }
}
