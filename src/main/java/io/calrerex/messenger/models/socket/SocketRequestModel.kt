/*
 * Groups a type, a SocketClientModel client and data of any type under matching JSON keys.
 */
package io.calrerex.messenger.models.socket

import com.google.gson.annotations.SerializedName

data class SocketRequestModel(@SerializedName("type") var type: String?, @SerializedName("client") var client: SocketClientModel?, @SerializedName("data") var data: Any?) {}
