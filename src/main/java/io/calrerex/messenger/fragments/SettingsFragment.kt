package io.calrerex.messenger.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import io.calrerex.messenger.R

/**
 * The "More" tab of the wallet: the language choice. The host hands in its setLanguage, which saves
 * the choice and switches the locale.
 */
class SettingsFragment : Fragment() {

    private var onLanguageSelected: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // The host's setLanguage saves the choice and recreates the screen in the new language.
        view.findViewById<Button>(R.id.persianButton).setOnClickListener {
            onLanguageSelected?.invoke("fa")
        }
        view.findViewById<Button>(R.id.englishButton).setOnClickListener {
            onLanguageSelected?.invoke("en")
        }
        return view
    }

    companion object {
        fun newInstance(setLanguage: (String) -> Unit): SettingsFragment {
            val fragment = SettingsFragment()
            fragment.onLanguageSelected = setLanguage
            return fragment
        }
    }
}
