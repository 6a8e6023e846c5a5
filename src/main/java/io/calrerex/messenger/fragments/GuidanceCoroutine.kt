package io.calrerex.messenger.fragments

import kotlinx.coroutines.CoroutineScope

// Coroutine body started from NewWalletFragment.showGuidance; it does no work.
internal val guidanceCoroutine: suspend CoroutineScope.() -> Unit = {
}
