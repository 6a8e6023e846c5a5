/*
 * Runs an asynchronous KYC submission chain and reports its outcome through the Checker.
 * getAssetsRequest obtains a nonce, fetches the supported-asset directory for the address, merges
 * it with the wallet's balances and looks for the SKYC entry. getAccount then loads the account
 * through Horizon, and submitTransaction requests a second nonce and hands everything to
 * Horizon.getSendKyc. Each step starts the next only from its own success callback, so they run
 * strictly in that order. Every failure branch reports checker.check(false), and the only
 * check(true) is in getSendKyc's success callback.
 */
package io.calrerex.messenger.helpers.kyc_holders

import android.content.Context
import android.util.Log

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.interfaces.OnLoadAccount
import io.calrerex.messenger.interfaces.SuccessErrorCallback
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.SupportedAssetType
import app.network.ApiClient
import io.calrerex.messenger.remote.Horizon
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.remote.RetrofitClientInstance
import io.calrerex.messenger.remote.SupportedAssetsApi

import org.calrerex.sdk.Asset
import ir.bamboosoft.stellarsdk.sdk.requests.ErrorResponse
import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SenderTransaction {

    companion object {

        /**
         * Entry point of the chain. secretSeed and hash are only carried through to getSendKyc,
         * while address is used both for the directory request and for the submission.
         */
        fun getAssetsRequest(
            context: Context,
            secretSeed: CharArray,
            address: String,
            hash: String,
            checker: Checker
        ) {

            CalrerexRequestHandler.getInstance(context)
                .requestNonce(object : RequestNonceCallback {
                    // Only the success flag is read here; the nonce that is actually submitted is
                    // requested again in submitTransaction.
                    override fun checkRequestNonceCallback(nonce: String?, success: Boolean, message: String?) {
                        if (success) {
                            Log.i("KYC_BUY","1")
                        val api =
                            ApiClient.createService(SupportedAssetsApi::class.java)
                        // The request carries the stored token, the app version, a locale chosen
                        // from the language setting, and the address.
                        val call = api.getAssets(
                            RetrofitClientInstance.memory
                                .loadTokenReal(), PublicMethods.getAppVersion(context),
                            if (RetrofitClientInstance.memory.isFa()) "fa-IR" else "en-US", address
                        )
                        call.enqueue(object : Callback<AssetsResponse> {
                            override fun onResponse(
                                call: Call<AssetsResponse>,
                                response: Response<AssetsResponse>
                            ) {
                                Log.i("KYC_BUY","2")
                                // The directory's list, keyed by the lowercased asset code.
                                val supportedAssets = response.body()?.data?.associateBy { it.code.lowercase() } ?: run { checker.check(false); return }
                                // Mixed list of SupportedAsset entries and, when there are
                                // directory-only assets, a String header placed before them. The
                                // loop below must skip that header.
                                val list = ArrayList<Any>()
                                // The wallet's balances are wrapped as AccountResponse.Balance and
                                // merged with the directory map. This runs before the filter, so
                                // it has already written into the map's objects.
                                val convert: List<SupportedAsset> =
                                    convertBalanceToSupportedAsset(
                                        WalletApplication.wallet.balances.map { AccountResponse.Balance(it) }.toTypedArray(),
                                        supportedAssets
                                    )
                                list.addAll(convert)
                                // Directory entries the wallet holds no balance for. They come
                                // straight from the map, so their asset field is whatever the
                                // directory supplied.
                                val unsupported: List<SupportedAsset> =
                                    getFilteredSupportedAssets(supportedAssets)
                                if (!unsupported.isEmpty()) {
                                    list.add(context.getString(R.string.supported_assets_header))
                                    list.addAll(unsupported)
                                }

                                // Non-asset entries are skipped; a null code throws inside the try
                                // and goes to the catch.
                                for (obj in list) {
                                        try {
                                            var asset = obj as? SupportedAsset ?: continue

                                            // Only these two spellings match. The return makes
                                            // getAccount run at most once per response.
                                            if (asset.code!!.equals("skyc") || asset.code!!.equals("SKYC")) {
                                                Log.i("KYC_BUY","3")
                                                // For a held SKYC, the asset was set by
                                                // convertBalanceToSupportedAsset. If the matched
                                                // entry has no asset, the !! throws and the catch
                                                // reports false.
                                                getAccount(context, secretSeed, address,
                                                    hash,asset.asset!!,checker)
                                                return
                                            }
                                        }catch (e: Exception){
                                            checker.check(false)
                                            return
                                        }
                                    }
                                    // Reached when no entry matched, for example when neither the
                                    // wallet nor the directory has an SKYC code.
                                    checker.check(false)
                                }

                            // Covers network or parsing failures of the directory call;
                            // non-success HTTP responses arrive in onResponse instead.
                            override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                                checker.check(false)
                                Log.i("KYC_BUY","4")
                            }
                        })
                } else {
                    checker.check(false)
                }
                    }
                })


        }

        /**
         * Loads the account through Horizon and forwards the response to submitTransaction. A null
         * result or an error reports false.
         */
        private fun getAccount(
            context: Context?,
            secretSeed: CharArray?,
            address: String?,
            hash: String?,
            asset: Asset?,
            checker: Checker
        ) {
            // Header values are packed into a JSON object and passed to the load task as a string.
            var objectRequest = JSONObject()
            try {
                objectRequest.put("Content-Type", "application/json")
                objectRequest
                    .put(
                        "Authorization",
                        RetrofitClientInstance.memory
                            .loadTokenReal()
                    )
                objectRequest.put("platform-version", PublicMethods.getAppVersion(context!!))
            } catch (e: JSONException) {
                // A JSONException is only logged, and the task still runs with whatever headers
                // were already put.
                e.printStackTrace()
            }

            val asyncTask =
                Horizon.getLoadAccountTaskCalrerex(object : OnLoadAccount {
                    override fun onLoadAccount(result: AccountResponse?) {
                        Log.i("KYC_BUY","5")
                        if(result != null) {
                            Log.i("KYC_BUY","6")
                            submitTransaction(
                                result, secretSeed, context, address,
                                hash,asset,checker)
                        }else
                        {
                            checker.check(false)
                            Log.i("KYC_BUY","7")
                        }
                    }

                    override fun onError(error: ErrorResponse) {
                        Log.i("KYC_BUY","8")
                        checker.check(false)
                    }

                }, objectRequest.toString())
            // Starts the load asynchronously; the callbacks above continue the chain.
            asyncTask.execute()
        }

        /**
         * Requests a fresh nonce and submits the KYC transaction with the loaded account, the
         * token store and the chosen asset.
         */
        private fun submitTransaction(
            mAccount: AccountResponse,
            secretSeed: CharArray?,
            context: Context?,
            address: String?,
            hash: String?,
            asset: Asset?,
            checker: Checker
        ) {
            CalrerexRequestHandler.getInstance(context!!)
                .requestNonce(object : RequestNonceCallback {
                    override fun checkRequestNonceCallback(nonce: String?, success: Boolean, message: String?) {
                        // Unlike the first nonce request, this one also requires a non-null nonce,
                        // because the nonce is passed to getSendKyc.
                        if (!success || nonce == null) {
                            checker.check(false)
                            return
                        }
                        Horizon.getSendKyc(object : SuccessErrorCallback {
                            override fun onSuccess() {
                                Log.i("KYC_BUY","submitTransaction")
                                checker.check(true)
                            }

                            override fun onError(exception: HorizonException) {
                                Log.i("SendKYC","9")
                                checker.check(false)
                            }
                        }, address,
                            secretSeed,
                            hash,
                            "1",
                            mAccount, RetrofitClientInstance.memory,
                            nonce!!,
                            context,
                            asset
                        ).execute()
                    }
                })

        }

        /**
         * Builds the held-asset list. The native entry is always first, followed by one entry per
         * non-native balance. An entry reuses the directory's object when its lowercased code is a
         * key, and otherwise a new one is made. Example: balances [native 10, USD 5] with an empty
         * map give [native amount "10", code "usd" amount "5"].
         */
        private fun convertBalanceToSupportedAsset(
            balances: Array<AccountResponse.Balance>,
            supportedAssetsMap: Map<String, SupportedAsset>
        ): List<SupportedAsset> {
            val balanceOfNative = SupportedAsset("PMN", "").apply {
                image = "https://cdn.example/images/native-asset@3x.png"
                name = "Peymon"
                // Stays "0" when no balance has assetType native.
                amount = "0"
                type = SupportedAssetType.ADDED
            }
            val assets: MutableList<SupportedAsset> = ArrayList()
            assets.add(balanceOfNative)
            if (balances.isNotEmpty()) {
                assets.addAll(
                    balances
                        .map { b ->
                            if (b.assetType == "native") {
                                // The native balance updates the first entry in place and returns
                                // null, which filterNotNull removes, so native never appears
                                // twice.
                                assets[0].amount = b.balance
                                return@map null
                            }
                            return@map if (supportedAssetsMap.containsKey(
                                    b.assetCode.lowercase()
                                )
                            ) {
                                val supportedAsset =
                                    supportedAssetsMap[b.assetCode.lowercase()]
                                // This mutates the shared map entry, and
                                // getFilteredSupportedAssets and the loop in getAssetsRequest see
                                // the change afterwards.
                                supportedAsset!!.amount = b.balance
                                supportedAsset.type = SupportedAssetType.ADDED
                                supportedAsset.asset = b.asset
                                return@map supportedAsset
                            } else {
                                // Balances unknown to the directory keep their limit and use the
                                // original code as name, but the lowercased code as code.
                                return@map SupportedAsset(b.assetCode.lowercase(), b.assetIssuer.accountId).apply {
                                    limit = b.limit
                                    name = b.assetCode
                                    amount = b.balance
                                    type = SupportedAssetType.ADDED
                                    asset = b.asset
                                }
                            }
                        }
                        .filterNotNull()

                )
            }
            return assets
        }

        /**
         * Keeps directory entries whose uppercased code matches no balance's assetCode. Only the
         * directory side is uppercased, so the balance code is compared as it stands. Example: a
         * directory code "skyc" and a balance code "SKYC" exclude that entry.
         */
        private fun getFilteredSupportedAssets(
            supportedAssetsMap: Map<String, SupportedAsset>
        ): List<SupportedAsset> {
            // The balance code list is rebuilt from WalletApplication.wallet for every directory
            // entry tested.
            return supportedAssetsMap.values
                .filter { s ->
                    !WalletApplication
                        .wallet.balances.map { b -> AccountResponse.Balance(b).assetCode }
                        .contains(s.code!!.uppercase())
                }
        }
    }
}
