/*
 * Fetches the user's invitation tree from the wallet API and draws it as an expandable tree.
 * onCreate inflates the layout, and setUp configures the toolbar before calling getData. On
 * success the callback hands the result to setData, which builds a father node with the user's own
 * node under it. manageNodes then hangs one node per invited child, each with its grandchild
 * nodes, under the self node. Both methods add to the shared root field, and manageNodes wraps
 * that root in an AndroidTreeView only after every node has been added.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.unnamed.b.atv.view.AndroidTreeView
import com.unnamed.b.atv.model.TreeNode
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.ChildNodeViewHolder
import io.calrerex.messenger.adapters.FatherNodeViewHolder
import io.calrerex.messenger.adapters.GrandChildNodeViewHolder
import io.calrerex.messenger.adapters.SelfNodeViewHolder
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.GetChildrenRequest.Data
import io.calrerex.messenger.models.GetChildrenRequest.GetChildrenCallback
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient
import app.resources4.ViewIds

class ShowChildrenActivity : BaseActivity() {

    companion object {
        /**
         * Returns an explicit intent; the caller decides how to start it.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ShowChildrenActivity::class.java)
        }
    }

    /**
     * Invisible library root that both setData and manageNodes add to; each setData call appends
     * another father branch under it.
     */
    private var root: TreeNode = TreeNode.root()
    private fun getData() {

        // Both outcomes hide the progress bar. On success data is asserted non-null with !!, so a
        // success reported with null data throws inside the callback.
        WalletApiClient.getInstance(this).getChildren(object : GetChildrenCallback {
            override fun callback(success: Boolean, data: Data?, message: String?) {
                if (success) {
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    setData(data!!)
                } else {
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    ToastUtils.show(this@ShowChildrenActivity, message)
                }
            }

        })

    }

    fun setData(data: Data) {

        // A null or empty father shows a "..." placeholder labelled no_invited. Otherwise the
        // father's value is shown with the you_invited_by label, and the self label gets a
        // trailing space.
        if (data.father.isNullOrEmpty()) {
            val fatherItem = FatherNodeViewHolder.FatherItem("...", getString(R.string.no_invited))
            val _fatherNode = TreeNode(fatherItem).setViewHolder(FatherNodeViewHolder(this))
            _fatherNode.isExpanded = true
            val selfItem = SelfNodeViewHolder.SelfItem(data.self)
            val selfNode = TreeNode(selfItem).setViewHolder(SelfNodeViewHolder(this))
            selfNode.isExpanded = true
            _fatherNode.addChild(selfNode)
            root.addChild(_fatherNode)
            // manageNodes also creates and attaches the tree view, so it must run after the father
            // branch is added to root.
            manageNodes(selfNode, data)
        } else {
            val fatherItem = FatherNodeViewHolder.FatherItem(data.father, getString(R.string.you_invited_by))
            val _fatherNode = TreeNode(fatherItem).setViewHolder(FatherNodeViewHolder(this))
            _fatherNode.isExpanded = true
            val selfItem = SelfNodeViewHolder.SelfItem(data.self + " ")
            val selfNode = TreeNode(selfItem).setViewHolder(SelfNodeViewHolder(this))
            selfNode.isExpanded = true
            _fatherNode.addChild(selfNode)
            root.addChild(_fatherNode)
            manageNodes(selfNode, data)
        }
    }

    fun manageNodes(node: TreeNode, data: Data) {

        // data.child is asserted non-null. An empty list still renders the father and self nodes
        // with nothing beneath them.
        for (item in data.child!!){
            val childItem = ChildNodeViewHolder.ChildItem(item.mobile, AppUtils.formatDate(item.createdAt))
            val childNode = TreeNode(childItem).setViewHolder(ChildNodeViewHolder(this))
            // grandChild may be null, and in that case the child node is added with no children.
            if (item.grandChild!=null){
                for (grandChild in item.grandChild){
                    val grandChildItem = GrandChildNodeViewHolder.GrandChildItem(grandChild)
                    val _grandChildNode = TreeNode(grandChildItem).setViewHolder(GrandChildNodeViewHolder(this))
                    childNode.addChild(_grandChildNode)
                }
            }
            node.addChild(childNode)
        }
        // The view is built from root only after all nodes exist; nodes marked isExpanded start
        // open.
        val treeView = AndroidTreeView(this, root)
        var viewGroup = findViewById<RelativeLayout>(ViewIds.treeContainer)

        // Every call adds a further tree view to the container rather than replacing the previous
        // one.
        viewGroup.addView(treeView.view)

    }

    private fun setUp() {
        // The light status bar flag exists only from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        var toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        // Shows the up arrow but hides the home icon and title; onOptionsItemSelected handles the
        // up press.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The request starts only after the toolbar is set up, so the screen is fully configured
        // before the callback can fire.
        getData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_children)
        setUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen. Returning false for any other item leaves it to other
        // handlers.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> false
        }
    }

}
