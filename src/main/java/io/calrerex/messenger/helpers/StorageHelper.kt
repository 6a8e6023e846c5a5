/*
 * Reports whether the app holds all-files access, via Environment.isExternalStorageManager.
 */
package io.calrerex.messenger.helpers

import android.os.Environment

class StorageHelper {
    companion object {
        fun isStorageManager(): Boolean {
            return Environment.isExternalStorageManager()
        }
    }
}
