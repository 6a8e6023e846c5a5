/*
 * Works like readImage but for PDF bytes: the path is read in full on the IO dispatcher. The
 * callback receives null on any exception, and nothing is logged.
 */
package io.calrerex.messenger.activities.pki

import callbacks.PdfCallback
import app.network.ServerOverride
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun readPdf(callback: PdfCallback, url: String) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val pdf = URL(ServerOverride.rewrite("https://gateway.example/microservice/ipfs/" + url)).openStream().use { it.readBytes() }
            callback.onResult(pdf)
        } catch (error: java.lang.Exception) {
            callback.onResult(null)
        }
    }
}
