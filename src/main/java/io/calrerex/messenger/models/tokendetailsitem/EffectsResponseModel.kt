/*
 * Carries one effect entry as nullable string fields, tagged 0 through the inherited type_ value.
 */
package io.calrerex.messenger.models.tokendetailsitem

/**
 * The type field here is separate from the base class's type_ tag.
 */
data class EffectsResponseModel(
    var type: String?,
    var amount:String?,
    var created_at:String?,
    var asset_code:String?,
    var sold_asset_type:String?,
    var bought_asset_type:String?,
    var sold_asset_code:String?,
    var bought_asset_code:String?,
    var sold_amount:String?,
    var bought_amount:String?,
    var link:String?
):TokenDetailsBaseModel(0)
