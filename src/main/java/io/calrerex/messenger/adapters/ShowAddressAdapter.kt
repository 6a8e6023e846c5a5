/*
 * Shows a list of address strings as rows, each with its address, a send button, an edit button
 * and a picture for one shared contact. A row's send button starts SendActivity with that row's
 * address, and its edit button passes the row position to contactEditCallback. The picture is
 * loaded by Picasso when contact.profilePic is set. When it is not set, or the load fails, a
 * solid-colored bitmap from createImage and getColor is shown with the first letter of the name.
 * Every row reads the same contact field, so every row shows the same picture or badge.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.abdularis.civ.CircleImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import callbacks.ContactEditCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.SendActivity
import io.calrerex.messenger.models.Contact

class ShowAddressAdapter(var context: Context, private val addressList: List<String>, private val contactEditCallback: ContactEditCallback, var contact: Contact?) : RecyclerView.Adapter<ShowAddressAdapter.ViewHolder>() {

    //for drawing contact image
    fun createImage(width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.setColor(color)
        // The rectangle spans the whole bitmap, so the result is a single solid color.
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }
    //getting color value, picked from colors by the character code
    fun getColor(context: Context, c: Char, colors: IntArray): Int {
        // The modulo keeps the index between 0 and size-1, and a Char code is never negative; for
        // example 'A' has code 65, and 65 % 11 = 10 selects the last entry. An empty array would
        // throw, because it divides by zero.
        return ContextCompat.getColor(context, colors[c.code % colors.size])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv_address: TextView = itemView.findViewById(R.id.tv_label_dialog)
        val btn_send: Button = itemView.findViewById(R.id.btn_send)
        val btn_edit: Button = itemView.findViewById(R.id.btn_edit)
        val image: CircleImageView = itemView.findViewById(R.id.rounded_iv_profile_dialog)
        val label: TextView = itemView.findViewById(R.id.tv_label_dialog)
        val letter: TextView = itemView.findViewById(R.id.contact_letter_dialog)
        /**
         * These are resource ids, resolved to color values by getColor; their order matters
         * because the index comes from the character code.
         */
        val colors = intArrayOf(R.color.terracotta, R.color.lightBlue, R.color.puce, R.color.mantis, R.color.brown, R.color.purple, R.color.pink, R.color.lightBlue, R.color.paleSky, R.color.apricot, R.color.cornflowerBlue)
    }


    override fun getItemCount(): Int {
        return addressList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The row's address is captured here so each listener below uses the address of this
        // binding, even when the view is recycled.
        val address = addressList[position]
        holder.tv_address.text = address
        holder.btn_send.setOnClickListener { v -> context.startActivity(SendActivity.newIntent(context, address)) }
        // The callback gets the position this row was bound with.
        holder.btn_edit.setOnClickListener { v -> contactEditCallback.callback(position) }

        //load the contact picture with picasso; if loading fails, draw a colored badge
        //with the first letter of contact.name, the color chosen from colors by that letter
        holder.itemView.context?.let {
            val callback = object : Callback {
                override fun onSuccess() {
                    // Clearing the letter keeps a badge letter left from an earlier binding of
                    // this recycled view from showing over a loaded photo.
                    holder.letter.text = null
                    holder.image.visibility = View.VISIBLE
                }

                override fun onError() {

                    // With no contact or a null name, nothing in the holder is changed.
                    if (contact != null) {
                        val name = contact?.name
                        if (name != null) {
                            // Only non-empty names get a badge. Otherwise the
                            // letter is cleared and the image is left unchanged.
                            if(name.length > 0){
                                holder.letter.text = contact?.name?.get(0).toString()
                                // Dimensions come back in pixels as Float and are truncated to Int
                                // for the bitmap size.
                                val width: Int = context.resources.getDimension(R.dimen.badge_width).toInt()
                                val height: Int = context.resources.getDimension(R.dimen.badge_height).toInt()
                                holder.image.setImageBitmap(createImage(width, height, getColor(context, name[0], holder.colors)))
                                holder.image.visibility = View.VISIBLE
                            }else{
                                holder.letter.text = null
                            }
                        }
                    }

                }
            }
            val pic = contact?.profilePic
            if (pic == null) {
                // Cancelling any pending Picasso request on this recycled view stops a late load
                // from replacing the badge drawn by the direct onError call.
                Picasso.with(it).cancelRequest(holder.image)
                callback.onError()
            } else {
                // Picasso calls onSuccess or onError on the callback once the load ends.
                Picasso.with(it).load(pic).into(holder.image, callback)
            }
        }

    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_show_address, parent, false)
    )
}
