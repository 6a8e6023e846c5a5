/*
 * Gson-mapped connect message carrying a raw JSON object payload and an optional project id.
 */
package socket.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SocketConnectModel(
    @SerializedName("data")
    val data:JsonObject?,
    @SerializedName("project_id")
    val projectId:String?
)
