/*
 * Feeds a list of Contact objects to RecyclerView rows of ContactViewHolderForSendingPayment. The
 * same ContactCallback goes to every row, so each row's send button reports the tapped contact.
 */
package io.calrerex.messenger.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import callbacks.ContactCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.models.Contact

class ContactsAdapterForSendingPayment(
    private val contacts: ArrayList<Contact>,
    private var chooseContactCallback: ContactCallback
) :
    RecyclerView.Adapter<ContactViewHolderForSendingPayment>() {

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(contactViewHolder: ContactViewHolderForSendingPayment, position: Int) {
        val o = contacts[position]
        contactViewHolder.bind(o, chooseContactCallback)

    }

    /**
     * The view type argument is ignored: every row inflates item_contact_for_sending_payment, not
     * yet attached to the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int):ContactViewHolderForSendingPayment {
        return ContactViewHolderForSendingPayment(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_contact_for_sending_payment, parent, false)
        )
    }

}
