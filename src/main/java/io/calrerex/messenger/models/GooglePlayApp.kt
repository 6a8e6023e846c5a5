package io.calrerex.messenger.models

class GooglePlayApp(
    private val packageName: String) {
    val deepLink: String get() = "market://details?id=$packageName"
    val url: String get() = "https://play.google.com/store/apps/details?id=$packageName"
}
