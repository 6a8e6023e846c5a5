/*
 * Wraps a SocketResponseModel under the data key, with a project_id alongside.
 */
package io.calrerex.messenger.models.socket

import com.google.gson.annotations.SerializedName

data class SocketSubmitModel(@SerializedName("data") var data: SocketResponseModel?, @SerializedName("project_id") var projectId: String?){}
