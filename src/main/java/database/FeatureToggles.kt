package database

import android.content.Context
import io.calrerex.messenger.WalletApplication

/**
 * Named on/off switches kept in their own preferences file. A switch never set is on.
 */
object FeatureToggles {

    private const val PREFS = "feature_toggles"

    @JvmStatic
    fun isEnabled(name: String): Boolean =
        WalletApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(name, true)
}
