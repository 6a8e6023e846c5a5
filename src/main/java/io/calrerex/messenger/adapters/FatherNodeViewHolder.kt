package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import io.calrerex.messenger.R

/**
 * Top node of the invitation tree: who invited the user, under the label saying so. With no
 * inviter the activity passes "..." and the not-invited label.
 */
class FatherNodeViewHolder(context: Context) : TreeNode.BaseNodeViewHolder<FatherNodeViewHolder.FatherItem>(context) {

    class FatherItem(val father: String?, val label: String)

    override fun createNodeView(node: TreeNode, value: FatherItem): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_father, null, false)
        view.findViewById<TextView>(R.id.tv_father_label).text = value.label
        view.findViewById<TextView>(R.id.tv_father).text = value.father ?: ""
        return view
    }
}
