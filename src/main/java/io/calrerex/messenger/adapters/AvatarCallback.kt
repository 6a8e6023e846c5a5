/*
 * Sets the avatar in a ChooseAddressAdapter row from Picasso's result. A loaded picture clears the
 * initial letter. A failed or absent picture gets a solid colored badge with the contact's first
 * letter, built from the adapter's contact, context, getColor and createImage.
 */
package io.calrerex.messenger.adapters

import android.view.View

import com.squareup.picasso.Callback

import io.calrerex.messenger.R

class AvatarCallback(
    private val holder: ChooseAddressAdapter.MyViewHodler,
    private val adapter: ChooseAddressAdapter

): Callback {
    /**
     * The picture is already in the image view, so only the letter overlay is cleared.
     */
    override fun onSuccess() {
        holder.letter.text = null
        holder.image.visibility = View.VISIBLE
    }

    override fun onError() {
        // A null name leaves the row unchanged; any non-empty name gets an initial and badge.
        adapter.contact.name?.let {
            if (it.length > 0) {
                holder.letter.text = it[0].toString()
                val size = adapter.context.resources.getDimension(R.dimen.badge_width)
                    .toInt()

                val height =
                    adapter.context.resources.getDimension(R.dimen.badge_height)
                        .toInt()
                holder.image.setImageBitmap(
                    adapter.createImage(
                        size,
                        height,
                        adapter.getColor(adapter.context, it [0], holder.colors)
                    )
                )
                holder.image.visibility = View.VISIBLE
            } else {
                holder.letter.text = null
            }
        }
    }
}
