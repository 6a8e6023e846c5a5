package io.calrerex.messenger.activities

import android.content.Context
import android.content.res.Resources
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import localization.LocalizationDelegate
import localization.OnLocaleChangedListener

import io.calrerex.messenger.models.SharedPreferencesHandler

/**
 * Base of the sign-up screens (phone and code), which come before any wallet exists: the chosen
 * language through the localization delegate, with no PIN check.
 */
abstract class LanguageActivity : AppCompatActivity(), OnLocaleChangedListener {

    private val localizationDelegate = LocalizationDelegate(this)

    override fun onBeforeLocaleChanged() {
    }

    override fun onAfterLocaleChanged() {
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(newBase))
    }

    override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return localizationDelegate.getResources(super.getResources())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.initialize()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        localizationDelegate.onResume(this)
    }

    /**
     * "fa" or "en" is also saved as the app's language setting.
     */
    fun setLanguage(language: String) {
        if (language == "fa") {
            SharedPreferencesHandler(null).setLanguage(true)
        } else if (language == "en") {
            SharedPreferencesHandler(null).setLanguage(false)
        }
        localizationDelegate.setLanguage(this, language)
    }
}
