// Stand-in for the localization library (akexorcist-style LocalizationDelegate), which no registry here serves.
package localization

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import io.calrerex.messenger.models.SharedPreferencesHandler
import java.util.Locale

/**
 * Keeps a screen in the language chosen in the app: the chosen locale is kept in its own
 * preferences file, the screen's base context and resources are given that locale, and changing
 * it recreates the screen.
 */
class LocalizationDelegate(private val activity: Activity) {

    private val listeners = ArrayList<OnLocaleChangedListener>()
    private var currentLanguage: Locale? = null
    private var localeChanged = false

    fun addOnLocaleChangedListener(listener: OnLocaleChangedListener) {
        listeners.add(listener)
    }

    /**
     * Called in onCreate: remembers the locale the screen starts with, and whether it was
     * recreated by a language change.
     */
    fun initialize() {
        currentLanguage = getLanguage(activity)
        if (activity.intent?.getBooleanExtra(KEY_LOCALE_CHANGED, false) == true) {
            localeChanged = true
            activity.intent.removeExtra(KEY_LOCALE_CHANGED)
        }
    }

    /**
     * A language changed while the screen was in the background recreates it; after a recreate
     * the listeners hear that the change is done.
     */
    fun onResume(context: Context) {
        val language = getLanguage(context)
        if (currentLanguage != null && currentLanguage != language) {
            notifyLanguageChanged()
            return
        }
        if (localeChanged) {
            localeChanged = false
            listeners.forEach { it.onAfterLocaleChanged() }
        }
    }

    fun attachBaseContext(context: Context): Context {
        val locale = getLanguage(context)
        currentLanguage = locale
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    fun getApplicationContext(applicationContext: Context): Context {
        val locale = currentLanguage ?: return applicationContext
        updateResources(applicationContext.resources, locale)
        return applicationContext
    }

    fun getResources(resources: Resources): Resources {
        val locale = currentLanguage ?: return resources
        updateResources(resources, locale)
        return resources
    }

    fun setLanguage(context: Context, language: String) {
        setLanguage(context, Locale(language))
    }

    fun setLanguage(context: Context, language: String, country: String) {
        setLanguage(context, Locale(language, country))
    }

    /**
     * Stores the locale; when it differs from the screen's, the screen is recreated in it.
     */
    fun setLanguage(context: Context, locale: Locale) {
        if (locale == getLanguage(context) && locale == currentLanguage) return
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply()
        Locale.setDefault(locale)
        notifyLanguageChanged()
    }

    fun getLanguage(context: Context): Locale {
        val tag = preferences(context).getString(KEY_LANGUAGE, null)
        return if (tag.isNullOrEmpty()) savedLanguage() else Locale.forLanguageTag(tag)
    }

    /**
     * Before a language is chosen here, the app's language setting (Persian unless English was
     * chosen) stands.
     */
    private fun savedLanguage(): Locale {
        return try {
            Locale(if (SharedPreferencesHandler(null).isFa) "fa" else "en")
        } catch (e: Exception) {
            Locale.getDefault()
        }
    }

    private fun notifyLanguageChanged() {
        listeners.forEach { it.onBeforeLocaleChanged() }
        activity.intent?.putExtra(KEY_LOCALE_CHANGED, true)
        activity.recreate()
    }

    private fun updateResources(resources: Resources, locale: Locale) {
        val configuration = resources.configuration
        @Suppress("DEPRECATION")
        if (configuration.locale == locale) return
        val updated = Configuration(configuration)
        updated.setLocale(locale)
        updated.setLayoutDirection(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(updated, resources.displayMetrics)
    }

    private fun preferences(context: Context) =
        (context.applicationContext ?: context).getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES = "localization"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_LOCALE_CHANGED = "locale_changed"
    }
}
