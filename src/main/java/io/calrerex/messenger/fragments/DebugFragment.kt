/*
 * Preference screen whose entries come only from the debug_preferences XML resource.
 */
package io.calrerex.messenger.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import io.calrerex.messenger.R

class DebugFragment : PreferenceFragmentCompat()
{
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    )
    {
        // rootKey is ignored, so the whole resource is always loaded.
        addPreferencesFromResource(R.xml.debug_preferences)
    }
}
