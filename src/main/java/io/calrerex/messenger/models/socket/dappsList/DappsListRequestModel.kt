/*
 * Gson binds the data, meta and message keys of a JSON envelope onto this class.
 */
package io.calrerex.messenger.models.socket.dappsList

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta
import io.calrerex.messenger.models.dapps.DappsCategoryModel

data class DappsListRequestModel(

    @SerializedName("data")
    val data: ArrayList<DappsCategoryModel>?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: String?
)
