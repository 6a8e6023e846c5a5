/*
 * Gson model for a request body listing layers, where each layer pairs an address and layer id
 * with one self-signature and a list of authority signatures, every field nullable so absent keys
 * stay null.
 */
package io.calrerex.messenger.models.layersSigners

import com.google.gson.annotations.SerializedName

data class GetLayersSignersRequestModel(
        @SerializedName("layers")
        val layers: List<Layer>?) {

    data class Layer(
            @SerializedName("address")
            val address: String?,
            @SerializedName("auth_sign_data")
            val authSignData: List<AuthSignData>?,
            @SerializedName("layer_id")
            val layerId: String?,
            @SerializedName("self_sign_data")
            val selfSignData: SelfSignData?) {

        data class SelfSignData(
                @SerializedName("datetime")
                val datetime: String?,
                @SerializedName("public")
                val `public`: String?,
                @SerializedName("signature")
                val signature: String?)

        /**
         * Unlike the other fields, name has no SerializedName and is a var, so Gson reads and
         * writes it under its own field name, and it can be set after construction.
         */
        data class AuthSignData(
                @SerializedName("datetime")
                val datetime: String?,
                @SerializedName("public")
                val `public`: String?,
                @SerializedName("signature")
                val signature: String?,
                var name: String? = null)

    }
}
