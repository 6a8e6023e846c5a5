package io.calrerex.messenger.models.selfSign

import com.google.gson.annotations.SerializedName

/**
 * Fields serialize under the snake_case keys given in the annotations, and layers keep their list
 * order. signed_file_name and old_ipfs_address may be null.
 */
data class SubmitSelfSign(

    @SerializedName("applicant_public")
    var applicant_public: String, // ... کلید عمومی مجری

    @SerializedName("authenticator_public")
    var authenticator_public: String,// ...  کلید عمومی شخص

    // تاریخ
    @SerializedName("datetime")
    var datetime: String,

    @SerializedName("layers")
    var layers: ArrayList<SkycReqLayer>,// ...  ارایه لیست لایه ها

    @SerializedName("signed_file_name")
    var signed_file_name: String?,// ...   نام فایل امضا شده

    @SerializedName("old_ipfs_address")
    var old_ipfs_address: String?// ... آدرس قبلی بر روی آی پی اف اس

)
