/*
 * Gson-mapped submission that wraps a SocketResponseModel under data, with an optional project id.
 */
package socket.model

import com.google.gson.annotations.SerializedName

data class SocketSubmitModel(
    @SerializedName("data")
    val data:SocketResponseModel?,
    @SerializedName("project_id")
    val projectId:String?
)
