/*
 * Pairs a raw JsonObject payload with a project id read from the project_id key.
 */
package io.calrerex.messenger.models.socket

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SocketConnectModel(@SerializedName("data") var data: JsonObject?, @SerializedName("project_id") var projectId: String?) {}
