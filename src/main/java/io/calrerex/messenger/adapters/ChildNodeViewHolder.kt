/*
 * Builds the row for one ChildItem in the tree view by inflating the child layout and filling its
 * two text fields, with a null value shown as empty text.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import io.calrerex.messenger.R

/**
 * One person the user invited: their mobile number and the date they joined.
 */
class ChildNodeViewHolder(context: Context) : TreeNode.BaseNodeViewHolder<ChildNodeViewHolder.ChildItem>(context) {

    class ChildItem(val mobile: String?, val date: String?)

    override fun createNodeView(node: TreeNode, value: ChildItem): View {
        /**
         * No parent is passed here, so the view comes back unattached for the caller to place.
         */
        val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_child, null, false)
        view.findViewById<TextView>(R.id.tv_child_mobile).text = value.mobile ?: ""
        view.findViewById<TextView>(R.id.tv_child_date).text = value.date ?: ""
        return view
    }
}
