/*
 * Mutable asset record with no SerializedName annotations, so any Gson mapping uses the property
 * names as written.
 */
package io.calrerex.messenger.models.rapsaAssetModel

data class RapsaAssetModel(
    var image: String?,
    var assetCode: String?,
    var availableIrrPrice: String?,
)
