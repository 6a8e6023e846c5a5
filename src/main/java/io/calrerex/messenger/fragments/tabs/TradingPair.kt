package io.calrerex.messenger.fragments.tabs

import android.content.Context
import app.ui.AccountKeys
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative

/**
 * The pair the trading tabs work on and the account that trades it, chosen as the exchange screen
 * chooses them: PMN against the first asset of the registry that is shown and open for trade.
 */
internal object TradingPair {

    const val BASE = "PMN"

    /** Null while the registry holds no tradable asset. */
    fun counterCode(): String? {
        for ((code, asset) in AssetRegistry.getInstance().allMap) {
            if (code == BASE) continue
            if (asset.display_trade && asset.display) return code
        }
        return null
    }

    fun asset(code: String): Asset {
        if (code == BASE) return AssetTypeNative()
        return Asset.createNonNativeAsset(code, AssetRegistry.getInstance().getIssuer(code))
    }

    /** The live network takes the account id from AppUtils, the test network from the wallet. */
    fun accountId(): String {
        return if (AppUtils.isLiveNetwork()) AppUtils.getAccountId() else WalletApplication.wallet.getAccountId()
    }

    fun secretSeed(context: Context): CharArray {
        return if (AppUtils.isLiveNetwork()) AccountKeys.getDecryptedSeed(context) else AccountKeys.getTestSecretSeed(context)
    }
}
