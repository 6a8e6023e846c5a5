/*
 * Feeds a view pager two tabs ordered by the ordinals of RecoverTab: SECRET builds
 * RecoverWithSecretFragment and MNEMONIC builds RecoverWithMnemonicFragment. getCount takes the
 * enum size, and getItem and getPageTitle map each position back to the matching constant,
 * throwing IllegalStateException for a position that matches neither.
 */
package io.calrerex.messenger.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.calrerex.messenger.R
import io.calrerex.messenger.fragments.recover.RecoverWithMnemonicFragment
import io.calrerex.messenger.fragments.recover.RecoverWithSecretFragment
import io.calrerex.messenger.helpers.RecoverTab

class RecoverPagerAdapter(fm: FragmentManager, var context: Context) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return RecoverTab.values().size
    }

    /**
     * Neither fragment is given arguments, so a tab's fragment is built the same way each time the
     * pager asks for it.
     */
    override fun getItem(position: Int): Fragment {
        return when {
            position == RecoverTab.SECRET.ordinal -> RecoverWithSecretFragment.newInstance()
            position == RecoverTab.MNEMONIC.ordinal -> RecoverWithMnemonicFragment.newInstance()
            else -> throw IllegalStateException("position not valid for" + RecoverPagerAdapter::class.simpleName)
        }
    }


    override fun getPageTitle(position: Int): CharSequence {
        return when {
            position == RecoverTab.SECRET.ordinal -> context.resources.getString(R.string.with_secret)
            position == RecoverTab.MNEMONIC.ordinal -> context.resources.getString(R.string.with_mnemonic)
            else -> throw IllegalStateException("position not valid for" + RecoverPagerAdapter::class.simpleName)
        }
    }

}
