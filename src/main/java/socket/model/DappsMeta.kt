/*
 * Gson-mapped title, logo and url of a client, all of them nullable.
 */
package socket.model

import com.google.gson.annotations.SerializedName

data class DappsMeta(
    @SerializedName("title")
    val title:String?,
    @SerializedName("logo")
    val logo:String?,
    @SerializedName("url")
    val url:String?
)
