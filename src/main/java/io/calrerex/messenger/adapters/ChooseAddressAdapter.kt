/*
 * Lists one contact's addresses in a RecyclerView, one row per string, and each row's choose
 * button passes that row's address to the AddressCallback. Every row shows the same contact's
 * avatar. Picasso loads the profile picture into the row's circle image, and AvatarCallback falls
 * back to a colored badge with the name's first letter. That fallback uses this adapter's getColor
 * and createImage.
 */
package io.calrerex.messenger.adapters

import android.annotation.SuppressLint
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
import com.squareup.picasso.Picasso

import callbacks.AddressCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.models.Contact

class ChooseAddressAdapter(
    var context: Context,
    private var addressList: List<String>,
    private var chooseAddressCallback: AddressCallback,
    var contact: Contact
) :
    RecyclerView.Adapter<ChooseAddressAdapter.MyViewHodler>() {

    class MyViewHodler(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Item layout views
        var tv_address: TextView
        var btn_choose_address: Button
        val image: CircleImageView
        val letter: TextView
        /**
         * Badge palette of 11 entries; getColor picks one by a character's code.
         */
        val colors = intArrayOf(
            R.color.terracotta,
            R.color.lightBlue,
            R.color.puce,
            R.color.mantis,
            R.color.brown,
            R.color.purple,
            R.color.pink,
            R.color.lightBlue,
            R.color.paleSky,
            R.color.apricot,
            R.color.cornflowerBlue
        )

        /**
         * Constructor, initializing views.
         *
         * @param itemView
         */
        init {
            tv_address = itemView.findViewById(
                R.id.tv_address
            )
            btn_choose_address = itemView.findViewById(
                R.id.btn_choose_address
            )
            image = itemView.findViewById(R.id.rounded_iv_profile_dialog)
            letter = itemView.findViewById(R.id.contact_letter_dialog)
        }
    }


    /**
     * Rows are inflated with the adapter's own context and attachToRoot false, because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHodler {
        // Create layout inflater from context
        val inflater = LayoutInflater.from(context)
        val itemView: View = inflater.inflate(
            R.layout.choose_address_item,
            parent, false
        )
        return MyViewHodler(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHodler, position: Int) {
        // Get item
        val address = addressList[position]

        holder.tv_address.text = address
        // The listener captures this row's address, so rebinding a recycled holder replaces it
        // with the new row's value.
        holder.btn_choose_address.setOnClickListener {
            chooseAddressCallback.callback(address)
        }
        // Kept so the AvatarCallback instances built inside the run block receive the adapter,
        // since this refers to the context there.
        val adapter = this

        holder.itemView.context?.run {
            // Picasso reports nothing for a missing picture, so fall back to the letter here.
            if (contact.profilePic == null) {
                AvatarCallback(holder, adapter).onError()
            } else {
                Picasso.with(this)
                    .load(contact.profilePic)
                    .into(holder.image, AvatarCallback(holder, adapter))
            }
        }
    }

    /**
     * Picks a palette entry by the character's code modulo the array size, so any character gives
     * a valid index. For example, 'A' (65) with 11 colors gives 65 % 11 = 10, cornflowerBlue, and
     * 'B' (66) wraps to 0, terracotta.
     */
    fun getColor(context: Context,c: Char, colors : IntArray): Int {
        return ContextCompat.getColor(context,
            colors[c.toInt() % colors.size])

    }

    /**
     * Returns a new width by height ARGB_8888 bitmap filled with the given color int, which must
     * be a resolved color and not a resource id.
     */
    fun createImage(width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = color
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }
    override fun getItemCount(): Int {
        return addressList.size
    }
}
