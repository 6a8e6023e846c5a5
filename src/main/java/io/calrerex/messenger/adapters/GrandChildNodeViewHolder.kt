/*
 * Builds the view of a grandchild node in the invitation tree by inflating
 * item_invitation_grand_child without a parent and writing the item's mobile number into
 * tv_grand_child.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import io.calrerex.messenger.R

/**
 * One person invited by someone the user invited, shown under that child.
 */
class GrandChildNodeViewHolder(context: Context) : TreeNode.BaseNodeViewHolder<GrandChildNodeViewHolder.GrandChildItem>(context) {

    class GrandChildItem(val mobile: String?)

    override fun createNodeView(node: TreeNode, value: GrandChildItem): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_grand_child, null, false)
        /**
         * A missing mobile leaves the field blank.
         */
        view.findViewById<TextView>(R.id.tv_grand_child).text = value.mobile ?: ""
        return view
    }
}
