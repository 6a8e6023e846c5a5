package io.calrerex.messenger.models

import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeCreditAlphaNum
import org.calrerex.sdk.AssetTypeNative

/**
 * Asset codes as the exchange screens compare them, and the order-book tasks' assets.
 */
object AssetUtil {

    /**
     * The code of an issued asset; the native asset is named "PMN", as the screens' token codes name it.
     */
    @JvmStatic
    fun getCode(asset: Asset?): String? = when (asset) {
        is AssetTypeNative -> "PMN"
        is AssetTypeCreditAlphaNum -> asset.code
        else -> null
    }

    /**
     * The asset that a DataAsset describes: native by its type, otherwise its code and issuer.
     */
    @JvmStatic
    fun toAssetFrom(dataAsset: DataAsset): ir.bamboosoft.stellarsdk.sdk.Asset =
        if (dataAsset.type == "native")
            ir.bamboosoft.stellarsdk.sdk.Asset(org.stellar.sdk.AssetTypeNative())
        else
            ir.bamboosoft.stellarsdk.sdk.Asset(org.stellar.sdk.Asset.create(null, dataAsset.code, dataAsset.issuer))
}
