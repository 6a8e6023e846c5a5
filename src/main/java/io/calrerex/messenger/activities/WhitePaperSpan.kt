/*
 * A clickable text span that, when tapped, has TokenDetailsActivity open the URL held in a shared
 * Ref in a WebViewActivity titled with the white-paper string.
 */
package io.calrerex.messenger.activities

import android.text.style.ClickableSpan
import android.view.View
import io.calrerex.messenger.R
import kotlin.jvm.internal.Ref

class WhitePaperSpan(
        private val url: Ref.ObjectRef<String>,
        private val tokenDetailsActivity: TokenDetailsActivity) : ClickableSpan() {

    override fun onClick(widget: View) {
        // The ref is read at click time, so a URL set after the span was built is used. A null or
        // empty URL does nothing.
        if (url.element?.isNotEmpty() == true){
            tokenDetailsActivity.startActivity(
                    WebViewActivity.createIntent(
                            tokenDetailsActivity.context!!,
                            tokenDetailsActivity.getString(R.string.whitePaperToken),
                            url.element))
        }
    }
}
