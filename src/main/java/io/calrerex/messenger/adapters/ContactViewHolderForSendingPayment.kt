/*
 * Binds one Contact into a row of the payment contact picker: the name, an avatar and a send
 * button. The avatar follows the same path as in the contacts list: Picasso loads the profile
 * picture and an anonymous callback either reveals it or draws a colored initial badge. The
 * difference is that a null picture skips Picasso and goes straight to the badge. The send button
 * hands the whole Contact to the ContactCallback.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.abdularis.civ.CircleImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import callbacks.ContactCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.models.Contact

class ContactViewHolderForSendingPayment(inflate: View) : RecyclerView.ViewHolder(inflate) {
    private val image: CircleImageView =inflate.findViewById<CircleImageView>(R.id.rounded_iv_profile_dialog)
    private val label = inflate.findViewById<TextView>(R.id.tv_label_dialog)
    private val letter = inflate.findViewById<TextView>(R.id.contact_letter_dialog)
    private val btn_send_payment = inflate.findViewById<TextView>(R.id.btn_send)
    private var mBoundContact: Contact? = null
    /**
     * Same 11-entry palette as the other contact rows, so a given first letter gets the same color
     * in each list.
     */
    private val colors = intArrayOf(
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
     * Indexes the palette by character code modulo 11; for example, 'J' (74) gives 74 % 11 = 8,
     * paleSky.
     */
    fun getColor(context: Context, c: Char): Int {
        return ContextCompat.getColor(
            context,
            colors[c.toInt() % colors.size]
        )

    }

    /**
     * Fills a new ARGB_8888 bitmap of the given pixel size with one resolved color int.
     */
    fun createImage(width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = color
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }

    fun bind(b: Contact, chooseContactCallback: ContactCallback) {

        // Badge sizes and colors are resolved through the label's context, captured for use inside
        // the callback.
        val c: Context = label.context
        mBoundContact = b
        label.text = b.name
        // Stays invisible until Picasso succeeds or the fallback badge is drawn; with a null or
        // empty name it stays hidden.
        image.visibility = View.INVISIBLE

        itemView.context?.run {
            val callback = object :Callback {
                    override fun onSuccess() {
                        letter.text = null
                        image.visibility = View.VISIBLE
                    }

                    override fun onError() {
                        b.name?.let {
                            if (it.length > 0) {
                                letter.text = it[0].toString()
                                // getDimension yields pixels as a float, truncated here to whole
                                // pixels for the bitmap.
                                val size = c.resources.getDimension(R.dimen.badge_width)
                                    .toInt()

                                val height =
                                    c.resources.getDimension(R.dimen.badge_height)
                                        .toInt()
                                image.setImageBitmap(
                                    createImage(
                                        size,
                                        height,
                                        getColor(c, it [0])
                                    )
                                )
                                image.visibility = View.VISIBLE
                            } else {
                                letter.text = null
                            }
                        }
                    }
                }
            // Without a picture the badge is drawn at once; Picasso is called only when there is a
            // path to load.
            if (b.profilePic == null) {
                callback.onError()
            } else {
                Picasso.with(this)
                    .load(b.profilePic)
                    .into(image, callback)
            }
        }


        // The listener captures this bind's contact, so a recycled holder sends the contact it
        // currently shows.
        btn_send_payment.setOnClickListener {
            chooseContactCallback.callback(b)
        }

    }


}
