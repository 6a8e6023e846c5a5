/*
 * Feeds the contact list to a RecyclerView: the item count is the list's size, and binding passes
 * the contact at that position plus the one shared action callback to its holder.
 */
package io.calrerex.messenger.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import callbacks.ContactActionCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.models.Contact

/**
 * The address-book rows of ContactActivity; each row is bound by ContactViewHolder.
 */
class ContactsAdapter(
    private val contacts: ArrayList<Contact>,
    private val callback: ContactActionCallback
) : RecyclerView.Adapter<ContactViewHolder>() {

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(contacts[position], callback)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed so
     * the layout's parameters are applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        )
    }
}
