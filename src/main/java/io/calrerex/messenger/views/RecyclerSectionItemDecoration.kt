package io.calrerex.messenger.views

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a section title above each row where the callback starts a section, in a gap of
 * headerOffset pixels. When sticky, the title of the topmost section stays at the top of the list
 * until the next section's row pushes it up.
 */
class RecyclerSectionItemDecoration(
    private val headerOffset: Int,
    private val sticky: Boolean,
    private val sectionCallback: SectionCallback
) : RecyclerView.ItemDecoration() {

    private var headerView: TextView? = null

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSectionHeader(position)) {
            outRect.top = headerOffset
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val header = headerView ?: createHeaderView(parent).also { headerView = it }
        var previousTitle: CharSequence? = null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val title = sectionCallback.getSectionTitle(position)
            // The first visible row draws its section's title when sticky; any other row only
            // where its section starts.
            if ((sticky && previousTitle == null) || sectionCallback.isSectionHeader(position)) {
                header.text = title
                header.measure(
                    View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(headerOffset, View.MeasureSpec.EXACTLY)
                )
                header.layout(0, 0, header.measuredWidth, header.measuredHeight)
                c.save()
                val top = child.top - header.height
                c.translate(0f, (if (sticky) Math.max(0, top) else top).toFloat())
                header.draw(c)
                c.restore()
            }
            previousTitle = title
        }
    }

    private fun createHeaderView(parent: RecyclerView): TextView {
        val header = TextView(parent.context)
        header.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerOffset)
        header.gravity = android.view.Gravity.CENTER_VERTICAL
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        header.setPadding(padding, 0, padding, 0)
        header.setBackgroundColor(android.graphics.Color.WHITE)
        return header
    }

    interface SectionCallback {
        fun isSectionHeader(position: Int): Boolean

        fun getSectionTitle(position: Int): CharSequence
    }
}
