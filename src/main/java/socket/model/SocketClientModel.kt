/*
 * Gson-mapped client identity with a required project id and meta, and an optional network.
 */
package socket.model

import com.google.gson.annotations.SerializedName

data class SocketClientModel(
    @SerializedName("project_id")
    val projectId:String,
    @SerializedName("meta")
    val meta:DappsMeta,
    @SerializedName("network")
    val network:String?,
)
