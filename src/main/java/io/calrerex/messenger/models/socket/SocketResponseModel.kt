/*
 * Holds a required status plus optional message, type and JsonObject data.
 */
package io.calrerex.messenger.models.socket

import com.google.gson.JsonObject

data class SocketResponseModel (var status: String, var message: String?, var type: String?, var data: JsonObject?){}
