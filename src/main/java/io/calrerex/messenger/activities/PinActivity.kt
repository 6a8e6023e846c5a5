package io.calrerex.messenger.activities

/**
 * Base of the screens that ask for the PIN themselves: BaseActivity starts no PIN check on them,
 * and the ten-minute re-check is not armed while they are shown.
 */
abstract class PinActivity : BaseActivity() {

    override fun onResume() {
        super.onResume()
        stopLocker()
    }
}
