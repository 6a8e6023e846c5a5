/*
 * Supplies the section decoration with header positions and titles, splitting contacts by whether
 * isInvited equals 4.
 */
package io.calrerex.messenger.fragments.sendfragments

import io.calrerex.messenger.R
import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.views.RecyclerSectionItemDecoration

class ContactSectionCallback(private val list: List<Contact>, private val fragment: ContactsFragment) : RecyclerSectionItemDecoration.SectionCallback {
    override fun isSectionHeader(position: Int): Boolean {
        // A header starts at 0 and wherever the isInvited == 4 test flips between neighbours:
        // flags [no, no, yes] give headers at 0 and 2. xor binds tighter than ||, and the
        // short-circuit keeps position 0 from reading index -1.
        return position == 0 || (list[position].isInvited == 4) xor (list[position - 1].isInvited == 4)
    }

    override fun getSectionTitle(position: Int): CharSequence {
        return if (!list[position].stellarAddress.isNullOrEmpty() && list[position].isInvited != 4) {
             fragment.getString(R.string.contact_header)
        } else {
             fragment.getString(R.string.online_search_header)
        }

    }
}
