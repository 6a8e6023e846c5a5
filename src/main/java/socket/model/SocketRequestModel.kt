/*
 * Gson-mapped request holding a type, a client and data of any shape, all of them nullable.
 */
package socket.model

import com.google.gson.annotations.SerializedName

data class SocketRequestModel(
    @SerializedName("type")
    val type:String?,
    @SerializedName("client")
    val client: SocketClientModel?,
    @SerializedName("data")
    val data:Any?,
)
