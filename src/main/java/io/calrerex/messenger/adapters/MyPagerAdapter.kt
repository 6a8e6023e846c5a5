/*
 * Pager adapter for a two-page send screen with an AddressFragment page and a QRAddressFragment
 * page. The page count comes from SendPage, and each position is matched against a SendPage
 * ordinal, so getItem and getPageTitle must stay in step with that enum. Whichever fragment is
 * built receives the same mode and listener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import enums.SendPage
import callbacks.AddressSelectListener
import io.calrerex.messenger.R
import io.calrerex.messenger.fragments.sendfragments.AddressFragment
import io.calrerex.messenger.fragments.sendfragments.QRAddressFragment

class MyPagerAdapter(
    fm: FragmentManager,
    var context: Context,
    var mode: String,
    var listener: AddressSelectListener
) :
    FragmentPagerAdapter(fm) {
    private var fragments: MutableList<Fragment> = ArrayList()
    private var titles: MutableList<String> = ArrayList()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int {
        return SendPage.values().size
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is already held by
     * the manager. Each call builds a new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            SendPage.ADDRESS.ordinal -> {
                AddressFragment.newInstance(mode, listener)
            }
            SendPage.QR.ordinal -> {
                QRAddressFragment.create(mode, listener)
            }
            else -> {
                // Any position other than the two handled ordinals ends here with an exception,
                // both here and in getPageTitle.
                throw IllegalStateException("position not valid for" + MyPagerAdapter::class.simpleName)

            }

        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            SendPage.ADDRESS.ordinal -> context.getString(R.string.accoint_id)

            SendPage.QR.ordinal -> context.getString(R.string.scanner)
            else -> {
                throw IllegalStateException("position not valid for" + MyPagerAdapter::class.simpleName)
            }

        }
    }
}
