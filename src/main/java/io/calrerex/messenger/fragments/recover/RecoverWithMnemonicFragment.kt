/*
 * Lets the user enter a recovery mnemonic and shares it through the companion fetcher, which
 * onCreateView sets and onDestroyView clears. Other code calls fillMnemonic to prefill the text
 * and key, and readRecoveryObject to read the current text with that key. Each edit collapses
 * double spaces, then colors every word by whether it is in the Persian or English word list,
 * chosen by the text's script.
 */
package io.calrerex.messenger.fragments.recover

import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.RecoverAccountActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.SimpleTextWatcher
import io.calrerex.messenger.models.RecoveryObject
import kotlinx.android.synthetic.main.fragment_recover_with_mnemonic.view.*
import nb.Language

class RecoverWithMnemonicFragment : Fragment() {

    lateinit var fragmentView: View

    private var ownFetcher: MnemonicFetcher? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_recover_with_mnemonic, container, false)

        // Until the first view is inflated, fetcher stays null; each new view replaces it with an
        // object bound to this fragment.
        fetcher = object : MnemonicFetcher {
            // The key passed to fillMnemonic is returned unchanged by readRecoveryObject, and it
            // is null until fill is called.
            private var storedKey: String? = null

            override fun readRecoveryObject(): RecoveryObject {
                return RecoveryObject(
                    fragmentView.mnemonic_editText?.text.toString(), storedKey
                )
            }

            override fun fillMnemonic(mnemonic: String, key: String?) {
                storedKey = key
                fragmentView.mnemonic_editText.setText(mnemonic)
            }

        }

        ownFetcher = fetcher
        listeners()

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared fetcher is cleared only if it still belongs to this fragment, so a newer
        // fragment that already replaced it keeps its own.
        if (fetcher === ownFetcher) fetcher = null
        ownFetcher = null
    }

    interface MnemonicFetcher {
        fun readRecoveryObject(): RecoveryObject
        fun fillMnemonic(mnemonic: String, key: String?)
    }

    companion object {
        var fetcher: MnemonicFetcher? = null
            private set

        fun newInstance(): RecoverWithMnemonicFragment {
            return RecoverWithMnemonicFragment()
        }
    }


    /**
     * Returns true at the first code point in 0x600..0x6E0, so one such character among Latin
     * words is enough.
     */
    fun isProbablyPersian(s: String): Boolean {
        var index = 0

        while (index < s.length) {
            val codePoint = s.codePointAt(index)
            if (codePoint in 0x600..0x6E0) {
                return true
            }
            // Stepping by charCount reads a two-char supplementary character as one code point.
            index += Character.charCount(codePoint)
        }

        return false
    }


    private fun listeners() {
        fragmentView.mnemonic_editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // setText fires this watcher again, so the nested call repeats the collapse: three
                // spaces become two, then one.
                if (text.toString().contains("  ")) {
                    val x = text.toString().replace("  ", " ")
                    fragmentView.mnemonic_editText?.setText(x)
                    fragmentView.mnemonic_editText?.setSelection(
                        fragmentView.mnemonic_editText.text?.length!!
                    )
                }

                highlightMnemonic()
            }
        })



        fragmentView.mnemonic_editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) fragmentView.parent_row_edt_mnemonic.setBackgroundResource(R.drawable.bg_corner_blue_focus)
            else fragmentView.parent_row_edt_mnemonic.setBackgroundResource(R.drawable.bg_corner_grey)
        }
        fragmentView.fr_rcvr_mnm_lnr?.setOnClickListener {
            if (context != null) {
                AppUtils.closeKeyboard(activity)
                fragmentView.mnemonic_editText?.clearFocus()
            }
        }


        // The activity's isClickable listener learns whether the text is non-empty; a host of
        // another type throws ClassCastException.
        fragmentView.mnemonic_editText?.addMyTextWatcher { text ->
            (activity as RecoverAccountActivity).isClickable
                ?.onEnabledChanged(!text.isNullOrEmpty())

        }
    }

    private fun highlightMnemonic() {
        val words =
            if (isProbablyPersian(fragmentView.mnemonic_editText?.text.toString()))
                Language.PERSIAN.words.toHashSet()
            else
                Language.ENGLISH.words.toHashSet()
        @Suppress("NAME_SHADOWING")
        var start = 0
        var ss = 0


        // Trailing empty pieces are dropped, so a final space adds no span.
        for (s in fragmentView.mnemonic_editText.text?.split(" ".toRegex())
            ?.dropLastWhile { it.isEmpty() }!!) {
            // start becomes the word's end offset and ss its start: for "abc de", "abc" spans
            // 0..3, then both move to 4 and "de" spans 4..6.
            start += s.length

            // The lookup is exact, so a word whose case differs from its list entry turns apricot.
            val foregroundColorSpan = if (!words.contains(s))
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.apricot
                    )
                )
            else
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.regularTextColor
                    )
                )
            fragmentView.mnemonic_editText.text?.setSpan(
                foregroundColorSpan, ss, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // Skipping one separator keeps the offsets aligned with the text, which relies on
            // double spaces having been collapsed.
            ss += s.length + 1

            start++
        }
    }


}
