/*
 * When Picasso fails to load an asset row's image, onError hides the image and shows the first
 * character of the asset code in defaultImage instead.
 */
package io.calrerex.messenger.adapters

import android.view.View

import com.squareup.picasso.Callback

import io.calrerex.messenger.models.SupportedAsset

internal class AssetImageCallback(
        private val holder: AssetsRecyclerViewAdapter.AssetViewHolder,
        private val asset: SupportedAsset
) : Callback {
    override fun onSuccess() {}
    override fun onError() {
        holder.defaultImage.setText(asset.code[0].toString()
        )
        holder.defaultImage.setVisibility(View.VISIBLE)
        holder.assetImage.setVisibility(View.INVISIBLE)
    }

}
