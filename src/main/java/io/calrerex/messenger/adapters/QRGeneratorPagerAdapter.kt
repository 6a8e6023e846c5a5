/*
 * Feeds a view pager one tab per DisplayMode value, building QrFRagment for NORMAL and
 * RapsaQrFragment for RAPSA, both from the same asset code. getItem and getPageTitle match
 * positions against enum ordinals, so reordering DisplayMode reorders the tabs and their titles
 * together.
 */
package io.calrerex.messenger.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.calrerex.messenger.R
import io.calrerex.messenger.fragments.qrFragments.QrFRagment
import io.calrerex.messenger.fragments.qrFragments.RapsaQrFragment
import io.calrerex.messenger.helpers.DisplayMode

import java.util.ArrayList

class QRGeneratorPagerAdapter(fm: FragmentManager, var context: Context, var assetCode: String) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int {
        return DisplayMode.values().size
    }

    /**
     * For example, if NORMAL is declared first its ordinal is 0, so position 0 yields
     * QrFRagment.create(assetCode); any position equal to no handled ordinal throws
     * IllegalStateException.
     */
    override fun getItem(position: Int): Fragment {
        return when {
            position == DisplayMode.NORMAL.ordinal -> QrFRagment.create(assetCode)
            position == DisplayMode.RAPSA.ordinal -> RapsaQrFragment.newInstance(assetCode)
            else -> throw IllegalStateException("position not valid for" + QRGeneratorPagerAdapter::class.simpleName)
        }
    }


    override fun getPageTitle(position: Int): CharSequence {
        return when {
            position == DisplayMode.NORMAL.ordinal -> context.resources.getString(R.string.customQr)
            position == DisplayMode.RAPSA.ordinal -> context.resources.getString(R.string.rapsa_qr)
            else -> throw IllegalStateException("position not valid for" + QRGeneratorPagerAdapter::class.simpleName)
        }
    }

}
