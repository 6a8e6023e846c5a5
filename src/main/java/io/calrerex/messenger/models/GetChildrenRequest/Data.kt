package io.calrerex.messenger.models.GetChildrenRequest

import com.google.gson.annotations.SerializedName

/**
 * The invitation tree of the user: who invited them (father, may be empty), their own id (self), and the
 * people they invited (child), each with the people those invited (grand_child).
 */
data class Data(
    @SerializedName("father")
    val father: String?,
    @SerializedName("self")
    val self: String?,
    @SerializedName("child")
    val child: List<Child>?
) {
    data class Child(
        @SerializedName("mobile")
        val mobile: String?,
        @SerializedName("created_at")
        val createdAt: String?,
        @SerializedName("grand_child")
        val grandChild: List<String>?
    )
}
