/*
 * Binds one Contact into a contacts-list row: the name label, an avatar and click handling. The
 * avatar starts invisible. Picasso then loads the profile picture, and an anonymous callback
 * either reveals it or draws a colored badge with the name's first letter through getColor and
 * createImage. Tapping the row or the add-address button opens ShowAddressesActivity for the
 * contact, and the invite button passes the phone to the ContactActionCallback.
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

import callbacks.ContactActionCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.ShowAddressesActivity
import io.calrerex.messenger.models.Contact

class ContactViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
    private val image = inflate.findViewById<CircleImageView>(R.id.rounded_iv_profile)
    private val label: TextView = inflate.findViewById(R.id.tv_label)
    private val letter: TextView = inflate.findViewById(R.id.contact_letter)
    private val button: TextView = inflate.findViewById(R.id.button_add_address)
    private val btnInvite: TextView = inflate.findViewById(R.id.btn_invite)
    /**
     * Set on each bind; the row click opens the addresses screen only once a contact has been
     * bound.
     */
    private var mBoundContact: Contact? = null
    /**
     * Eleven-entry palette that getColor indexes by a character code.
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
     * Maps a character to a color by its code modulo 11. 'M' is 77 and 77 % 11 = 0, so it gets
     * terracotta; 'C' is 67 and 67 % 11 = 1, so it gets lightBlue.
     */
    fun getColor(context: Context, c: Char): Int {
        return ContextCompat.getColor(
            context,
            colors[c.toInt() % colors.size]
        )

    }

    /**
     * Makes a solid rectangle bitmap of the given pixel size in the resolved color, used as the
     * fallback avatar behind the initial.
     */
    fun createImage(width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = color
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }

    /**
     * Listeners are set again on every bind, so a recycled holder acts on the new contact b.
     */
    fun bind(b: Contact, callback: ContactActionCallback) {

        val c: Context = label.context
        mBoundContact = b
        label.text = b.name
        // Hidden until the picture loads or the badge is drawn, so a recycled row does not briefly
        // show the previous contact's picture.
        image.visibility = View.INVISIBLE

        itemView.context?.run {
            val avatarCallback = object :Callback {
                    override fun onSuccess() {
                        letter.text = null
                        image.visibility = View.VISIBLE
                    }

                    override fun onError() {
                        // With a null or empty name the avatar stays hidden after a failed load.
                        b.name?.let {
                            if (it.length > 0) {
                                letter.text = it[0].toString()
                                // getDimension returns pixels as a float; toInt truncates it for
                                // the bitmap size.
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
            // The load runs before the null check so that into() cancels any request still pending
            // from this view's previous binding before the badge is drawn.
            Picasso.with(this)
                .load(b.profilePic)
                .into(image, avatarCallback)
            // Picasso reports nothing for a missing address, so fall back to the letter here.
            if (b.profilePic == null) avatarCallback.onError()
        }


        //TODO: remove this duplication
        button.setBackgroundResource(R.drawable.ripple)
        // The add-address button and the whole row open the same screen for this contact.
        button.setOnClickListener {
            it.context.startActivity(
                ShowAddressesActivity.newIntent(
                    it.context, b
                )
            )
        }

        // The invite button hands the contact's phone to the screen's invite dialog.
        btnInvite.setOnClickListener { callback.callback(b.phone) }

        itemView.setOnClickListener {
            if (mBoundContact != null) {

                it.context.startActivity(
                    ShowAddressesActivity.newIntent(
                        it.context, b
                    )
                )


            }
        }
    }


}
