// Stand-in for the localization library (akexorcist-style OnLocaleChangedListener), which no registry here serves.
package localization

import android.content.Context
import android.content.res.Resources

/**
 * A screen whose language the LocalizationDelegate manages: told before and after the locale
 * changes, and handing out its own context and resources.
 */
interface OnLocaleChangedListener {

    fun onBeforeLocaleChanged()

    fun onAfterLocaleChanged()

    fun getApplicationContext(): Context

    fun getResources(): Resources
}
