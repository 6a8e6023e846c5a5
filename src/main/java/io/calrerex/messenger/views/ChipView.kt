/*
 * A scrollable view that inflates chip_view and fills its flexbox with labelled word chips.
 * addChips validates the optional labels, then calls addChip once per word. addChip inflates an
 * item, adds it to the flexbox found through the id cache, and sets its label and text.
 */
package io.calrerex.messenger.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import io.calrerex.messenger.R
import resources.ViewIds

class ChipView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    /**
     * Stores each view once it is found. A lookup that returns null is not stored, so it runs
     * again on the next call.
     */
    private val viewCache = mutableMapOf<Int, android.view.View>()

    init {
        View.inflate(context, R.layout.chip_view, this)
    }

    private fun addChip(index: String, title: String) {
        val parentView = LayoutInflater.from(context)
            .inflate(R.layout.item_view_phrase_word, null)
        val tvIndex = parentView.findViewById<TextView>(R.id.numberItem)
        val tvChip = parentView.findViewById<TextView>(R.id.wordItem)
        val flexboxLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These margins are raw pixels, not dp.
        flexboxLayoutParams.setMargins(16, 16, 16, 16)
        (findCachedView(ViewIds.chipsFlexbox) as FlexboxLayout).addView(parentView, flexboxLayoutParams)

        tvIndex.text = index
        tvChip.text = title
    }

    fun addChips(chips: List<String>, chipIndexes: List<String>? = null) {
        // When labels are given, there must be one per word, otherwise nothing is added and
        // IllegalStateException is thrown.
        if (chipIndexes != null && chips.size != chipIndexes.size)
            throw java.lang.IllegalStateException("chips list and chipIndexes list have to be equal in size.")

        for (i in 0 until chips.size) {
            // Without labels, numbering starts at one, so the third word is labelled "3.".
            addChip(chipIndexes?.let { it[i] } ?: "${i + 1}.", chips[i])
        }
    }


    private fun findCachedView(viewId: Int): android.view.View? = viewCache.getOrElse(viewId) {
        findViewById<android.view.View?>(viewId)?.also { viewCache[viewId] = it }
    }

}
