/*
 * Feeds a view pager two tabs whose positions are the ordinals of MessageDirection: SEND builds
 * FragmentPathSend and RECEIVE builds FragmentPathReceive, both for the same address. getCount
 * takes its size from the enum, and getItem and getPageTitle map a position back to a constant, so
 * the tab order follows the order the enum declares its values in.
 */
package io.calrerex.messenger.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.calrerex.messenger.R
import io.calrerex.messenger.fragments.pathpayment.FragmentPathReceive
import io.calrerex.messenger.fragments.pathpayment.FragmentPathSend
import io.calrerex.messenger.helpers.MessageDirection

import java.util.ArrayList

/**
 * address is handed unchanged to whichever fragment getItem creates, so both tabs work on the same
 * address.
 */
class PathPaymentPagerAdapter(fm: FragmentManager, var context: Context, var address: String) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int {
        return MessageDirection.values().size
    }

    /**
     * FragmentPagerAdapter calls this only when its FragmentManager does not already hold the
     * fragment for a position, so each call builds a new instance; a position matching neither
     * ordinal throws IllegalStateException.
     */
    override fun getItem(position: Int): Fragment {
        return when {
            position == MessageDirection.SEND.ordinal -> FragmentPathSend.newInstance(address)
            position == MessageDirection.RECEIVE.ordinal -> FragmentPathReceive.newInstance(address)
            else -> throw IllegalStateException("position not valid for" + PathPaymentPagerAdapter::class.simpleName)
        }
    }


    override fun getPageTitle(position: Int): CharSequence {
        return when {
            position == MessageDirection.SEND.ordinal -> context.resources.getString(R.string.path_p_send)
            position == MessageDirection.RECEIVE.ordinal -> context.resources.getString(R.string.path_p_receive)
            else -> throw IllegalStateException("position not valid for" + PathPaymentPagerAdapter::class.simpleName)
        }
    }

}
