/*
 * Lets the user enter a recovery secret and shares it through the companion fetcher, which
 * onCreateView sets and onDestroyView clears. Other code calls fillSecret to prefill the field and
 * readSecret to read what it currently holds. Focus and tap listeners restyle the field and hide
 * the keyboard, and a non-empty field is reported to the hosting RecoverAccountActivity.
 */
package io.calrerex.messenger.fragments.recover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.RecoverAccountActivity
import io.calrerex.messenger.helpers.AppUtils
import kotlinx.android.synthetic.main.fragment_recover_with_secret.view.*

class RecoverWithSecretFragment : Fragment() {

    lateinit var fragmentView: View

    private var ownFetcher: SecretFetcher? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_recover_with_secret, container, false)

        // Until the first view is inflated, fetcher stays null; each new view replaces it with an
        // object bound to this fragment.
        fetcher = object : SecretFetcher {
            private var storedSecret: String? = null


            override fun fillSecret(secret: String) {
                storedSecret = secret
                fragmentView.secret_editText.setText(secret)
            }

            // Returns the field's current text, so user edits after fillSecret are included.
            override fun readSecret(): String {
                return fragmentView.secret_editText.text.toString()
            }

        }

        ownFetcher = fetcher

        listeners()

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared fetcher is cleared only if it is still this fragment's, so a newer fragment's
        // fetcher survives.
        if (fetcher === ownFetcher) fetcher = null
        ownFetcher = null
    }

    interface SecretFetcher {
        fun fillSecret(secret : String)
        fun readSecret(): String
    }

    companion object {
        /**
         * Only this class can assign fetcher; other code can only read it.
         */
        var fetcher: SecretFetcher ? =null
            private set
        fun newInstance(): RecoverWithSecretFragment {
            return RecoverWithSecretFragment()
        }
    }

    private fun listeners() {

        fragmentView.secret_editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) fragmentView.parent_row_edt_secret.setBackgroundResource(R.drawable.bg_corner_blue_focus)
            else fragmentView.parent_row_edt_secret.setBackgroundResource(R.drawable.bg_corner_grey)
        }
        // Tapping the container hides the keyboard and drops focus, which restores the grey
        // background.
        fragmentView.fr_rcvr_mnm_lnr?.setOnClickListener {
            if (context != null) {
                AppUtils.closeKeyboard(activity)
                fragmentView.secret_editText?.clearFocus()
            }
        }



        // The activity's isClickable listener learns whether the text is non-empty; a host of
        // another type throws ClassCastException.
        fragmentView.secret_editText.addMyTextWatcher { text ->
            (activity as RecoverAccountActivity).isClickable
                ?.onEnabledChanged(!text.isNullOrEmpty())
        }
    }
}
