/*
 * Binds a list of RapsaAssetModel rows into a RecyclerView, showing each asset code and its
 * availableIrrPrice text plus either a remote image or, when no image is set, the code as text.
 * Tapping a row passes that row's asset code to the RapsaAssetClickListener.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import listeners.RapsaAssetClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.rapsaAssetModel.RapsaAssetModel

class RapsaAssetsListAdapter(
    context: Activity,
    private var list: List<RapsaAssetModel>,
    listener: RapsaAssetClickListener
) : RecyclerView.Adapter<RapsaAssetsListAdapter.RapsaViewHolder>() {

    private var context: Activity? = context
    private var listener: RapsaAssetClickListener? = listener

    var memory = SharedPreferencesHandler(null)


    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each branch sets the visibility of both views because holders are recycled: a row without an
     * image may reuse a holder that an earlier row left with its image view showing.
     */
    override fun onBindViewHolder(holder: RapsaViewHolder, position: Int) {
        val listItem = list[position]
        holder.tv_assetNameTextView.text = listItem.assetCode
        holder.tv_irrPrice.text = listItem.availableIrrPrice
        if (listItem.image.isNullOrEmpty()) {
            holder.assetImageView.visibility = View.GONE
            holder.tv_defaultAssetView.visibility = View.VISIBLE
            holder.tv_defaultAssetView.text = listItem.assetCode
        } else {
            holder.tv_defaultAssetView.visibility = View.GONE
            holder.assetImageView.visibility = View.VISIBLE
            // Picasso loads the image asynchronously into the view; when context is null nothing
            // is loaded and the view keeps what it showed before.
            context?.let { Picasso.with(it).load(listItem.image).into(holder.assetImageView) }
        }
        // The listener is replaced on every bind so that it captures this row's item; a null
        // assetCode throws NullPointerException when the row is tapped.
        holder.itemView.setOnClickListener {
            listener?.onRapsaAssetClicked(listItem.assetCode!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RapsaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rapsa_asset_item, parent, false)
        return RapsaViewHolder(view)
    }

    /**
     * The views are looked up once per created holder, so binding only sets text, visibility and
     * images.
     */
    class RapsaViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_assetNameTextView = v.findViewById<TextView>(R.id.tv_assetNameTextView)
        var tv_defaultAssetView = v.findViewById<TextView>(R.id.tv_defaultAssetView)
        var tv_irrPrice = v.findViewById<TextView>(R.id.tv_irrPrice)
        var assetImageView = v.findViewById<ImageView>(R.id.img_assetImageView)


    }

}
