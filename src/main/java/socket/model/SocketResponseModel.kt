/*
 * Gson-mapped response where status is declared non-null, while message, type and data are
 * nullable strings.
 */
package socket.model

import com.google.gson.annotations.SerializedName

data class SocketResponseModel(
    @SerializedName("status")
    val status:String,
    @SerializedName("message")
    val message:String?,
    @SerializedName("type")
    val type:String?,
    @SerializedName("data")
    val data:String?
)
