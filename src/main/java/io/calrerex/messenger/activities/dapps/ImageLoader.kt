package io.calrerex.messenger.activities.dapps

import callbacks.ImageCallback
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Downloads the raw bytes of an IPFS object on the IO dispatcher; the callback gets null on failure.
internal class ImageLoader(
        private val callback: ImageCallback,
        private val url: String
) {

    /**
     * Runs on an IO thread, so the callback is invoked off the caller's thread; url is appended to
     * the path unencoded.
     */
    fun load() {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val bytes = URL("https://esb.example/microservice/ipfs/$url").openStream().use { it.readBytes() }
                    callback.onResult(bytes)
                } catch (e: Exception) {
                    callback.onResult(null)
                }
            }
        } catch (e: Exception){
            // Reached only if launching the coroutine itself throws.
            callback.onResult(null)
        }
    }
}
