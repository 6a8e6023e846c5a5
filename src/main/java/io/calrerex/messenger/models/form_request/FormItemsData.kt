/*
 * Carries a form's "aes_key" string and its list of ItemForm "fields"; either may be null.
 */
package io.calrerex.messenger.models.form_request

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.ItemForm

data class FormItemsData(
    @SerializedName("aes_key")
    val aes_key: String?,
    @SerializedName("fields")
    val fields: ArrayList<ItemForm>?
)
