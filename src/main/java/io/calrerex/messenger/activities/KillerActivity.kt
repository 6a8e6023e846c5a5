package io.calrerex.messenger.activities

import android.app.Activity
import android.os.Bundle
import android.os.Process

/**
 * Closes the app: started with a cleared task, it removes that task and ends the process, so the
 * next start begins at the splash and asks for the PIN again.
 */
class KillerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAndRemoveTask()
        Process.killProcess(Process.myPid())
    }
}
