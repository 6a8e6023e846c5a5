/*
 * Single-method callback reporting success, an optional ConfigGifAddress and an optional message.
 */
package io.calrerex.messenger.models.configaddressrequest

interface ConfigAddressCallback {
    fun callback(success: Boolean , configGifAddress: ConfigGifAddress?, message: String?)
}
