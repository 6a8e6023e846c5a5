/*
 * Downloads an image's bytes by appending url to a fixed IPFS gateway address. The address goes
 * through ServerOverride.rewrite, and the whole stream is read on the IO dispatcher.
 */
package io.calrerex.messenger.activities.pki

import callbacks.ImageCallback
import io.calrerex.messenger.helpers.DebugLog
import app.network.ServerOverride
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun readImage(callback: ImageCallback, url: String) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val pdf = URL(ServerOverride.rewrite("https://gateway.example/microservice/ipfs/" + url)).openStream().use { it.readBytes() }
            // The callback runs on the IO worker thread. Any exception is logged and reported as a
            // null result.
            callback.onResult(pdf)
        } catch (error: java.lang.Exception) {
            DebugLog.logWithTag("MyLog", "error in read image ${error.message}")
            callback.onResult(null)
        }
    }
}
