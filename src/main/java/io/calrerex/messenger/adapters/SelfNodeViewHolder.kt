package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import io.calrerex.messenger.R

/**
 * The user's own node, under the inviter; the people the user invited hang below it.
 */
class SelfNodeViewHolder(context: Context) : TreeNode.BaseNodeViewHolder<SelfNodeViewHolder.SelfItem>(context) {

    class SelfItem(val self: String?)

    override fun createNodeView(node: TreeNode, value: SelfItem): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_self, null, false)
        view.findViewById<TextView>(R.id.tv_self).text = value.self ?: ""
        return view
    }
}
