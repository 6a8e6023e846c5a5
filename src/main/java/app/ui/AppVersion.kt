package app.ui

/**
 * Exposes the app's version string.
 */
class AppVersion {
    companion object {
        /**
         * Hard-coded literal that must be updated by hand to match each build.
         */
        fun getVersionName(): String = "2.0.0 (49)"
    }
}
