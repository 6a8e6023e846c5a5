/*
 * Loads one operation's details through two chained asynchronous requests and hands a typed model
 * to a view. fetchOperations requests the operation URL, reads its type and the linked transaction
 * href, and passes both with the parsed body to fetchTransactionFee. That method requests the
 * transaction, stores fee_charged in the shared feeCharged field and then picks a sub-model by the
 * operation type. Results reach the view only through helper1View: onSuccess with a model, onError
 * with an HTTP code and body text, or onFailure with a throwable's message. The locale sent with
 * both requests comes from the stored language preference.
 */
package database

import android.util.Log
import com.google.gson.JsonObject
import json.JsonRequestBody
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.AccountMergeOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.ChangeTrustOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.CreateAccountOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.ManageDataOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.ManageOfferOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.PathPaymentReceiveOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.PathPaymentSendOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.PaymentOperationSubModel
import io.calrerex.messenger.models.SharedPreferencesHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Besides prefs, the only state kept between calls is the view reference and the last fee read.
 * Each fetchOperations call starts its own request chain, and every chain writes to the same
 * feeCharged field.
 */
class OperationDetailsPresenter {
    /**
     * setView must run before any response arrives. Otherwise the first callback that touches
     * the view throws UninitializedPropertyAccessException.
     */
    private lateinit var helper1View: OperationView
    /**
     * Written only in fetchTransactionFee's success path and read right after in that same
     * callback, so the initial 0 is never what a branch reports. It is nullable so a failed fee
     * read is marked as null before the branches fold it to 0.
     */
    private var feeCharged: Int? = 0
    /**
     * Used only by getLocale, to read the language preference.
     */
    private val prefs = SharedPreferencesHandler(null)

    /**
     * Evaluated on every request, so a language change between calls applies from the next
     * request. A true result from isFa gives "fa-IR" and anything else gives "en-US"; the value is
     * sent as the locale argument of both service calls.
     */
    private fun getLocale() = if (prefs.isFa()) "fa-IR" else "en-US"


    /**
     * Entry point of the chain. The url is used as given, with no check, and the method returns at
     * once while the response arrives later in the callback.
     */
    fun fetchOperations(url: String) {
        // Logs the raw url before the request goes out, so the address is recorded even when the
        // request fails.
        DebugLog.log(url)
        // enqueue makes the call asynchronous; the anonymous Callback refers to helper1View, so it
        // captures the presenter until one of its two methods runs.
        ApiClient.getService().getOperations(url, getLocale()).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // isSuccessful holds for HTTP codes 200 through 299; any other code goes to
                // onError below.
                if (response.isSuccessful) {
                    // Converts the Gson tree back to text and wraps it, so the same parsed body
                    // can be carried into the fee callback and read there field by field.
                    val json = JsonRequestBody(response.body().toString())
                    // Read now only to choose the branch later; each branch reads type again from
                    // the same body for its model.
                    val operationType = json.getString("type")
                    // Walks _links and then transaction to reach href; that URL and the locale are
                    // the only inputs of the second request.
                    val obj = json.getObject("_links")
                    val obj2 = obj.getObject("transaction")
                    val transactionHref = obj2.getString("href")
                    // On a successful response the view is reached only through this call.
                    fetchTransactionFee(json, operationType, transactionHref)

                } else {
                    // A non-2xx reply ends the chain here. The view gets the status code, for
                    // example 404, plus the error body as text, or an empty string when there is
                    // no error body.
                    helper1View.onError(response.code(), response.errorBody()?.string() ?: "")
                }
            }

            // Transport failures land here instead of onResponse, so the fee request is never
            // made.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // t.message can be null and is passed on unchanged; the stack trace is printed
                // after the view has been told.
                helper1View.onFailure(t.message)
                t.printStackTrace()
            }
        })
    }

    /**
     * Replaces any earlier view. Callbacks read helper1View when they run, so a response that
     * arrives after a second setView goes to the new view.
     */
    fun setView(helper1View: OperationView) {
        this.helper1View = helper1View
    }

    /**
     * Second step of the chain. json and operationType come from the first response and are only
     * read here; the fee response supplies nothing but fee_charged, and every model field comes
     * from json.
     */
    private fun fetchTransactionFee(json: JsonRequestBody, operationType: String, transactionHref: String) {
        // Sends the same locale as the first request, computed again here; transactionHref is
        // passed as the full address.
        ApiClient.getService().getTransactionFeePaid(transactionHref, getLocale()).enqueue(object : Callback<JsonObject> {
            // A failed fee request also ends the chain, even though the operation itself was
            // fetched, so no partial model is delivered.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                helper1View.onFailure(t.message)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // responseJson is read for one field only; all model fields below come from
                    // json.
                    val responseJson = JsonRequestBody(response.body().toString())
                    try {
                        // feeCharged is a field, not a local. When fee_charged is missing or can't
                        // be read, the exception is swallowed and the field is cleared to null.
                        // A null result becomes 0 where each case reads it; for
                        // example, fee_charged 100 gives fee_paid 100 and a null gives 0.
                        feeCharged = responseJson.getInt("fee_charged")
                    } catch (e: Exception) {
                        feeCharged = null
                    }

                    // Logs the whole operation body at info level under the tag MyError on every
                    // successful fee response, whatever the type.
                    Log.i("MyError", "trade : $json")

                    // Exact, case-sensitive match on the type string. A type not listed falls to
                    // the empty else branch, and then the view receives nothing at all for this
                    // call.
                    when (operationType) {
                        "manage_buy_offer" -> {
                            // Logs the body again before reading it. The three offer types build
                            // the same ManageOfferOperationSubModel from the same fields, so the
                            // view can tell them apart only by the type string the model carries.
                            Log.i("MyError", "obj   : $json")
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val amount: String = json.getString("amount") ?: ""
                            val price: String = json.getString("price") ?: ""
                            val buying_asset_type: String = json.getString("buying_asset_type")
                                    ?: ""
                            val selling_asset_type: String = json.getString("selling_asset_type")
                                    ?: ""
                            // offer_id is read with getInt and has no fallback, unlike the string
                            // fields around it.
                            val offer_id = json.getInt("offer_id")
                            // price_r is not read from the response; it is always PriceR(-1, -1)
                            // in this branch and in both other offer branches.
                            val price_r: ManageOfferOperationSubModel.PriceR =
                                ManageOfferOperationSubModel.PriceR(-1, -1)
                            val fee_paid: Int = feeCharged ?: 0
                            // The arguments are positional. The two empty strings sit between
                            // buying_asset_type and selling_asset_type, so no response data
                            // reaches those two slots.
                            helper1View.onSuccess(
                                ManageOfferOperationSubModel(
                                    source_account,
                                    type,
                                    created_at,
                                    transaction_hash,
                                    amount,
                                    price, buying_asset_type, "", "", selling_asset_type,
                                    offer_id, price_r, fee_paid
                                )
                            )


                        }
                        "manage_sell_offer" -> {
                            // Same reads and same model as manage_buy_offer; only the type string
                            // taken from the body differs.
                            Log.i("MyError", "obj   : $json")
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val amount: String = json.getString("amount") ?: ""
                            val price: String = json.getString("price") ?: ""
                            val buying_asset_type: String = json.getString("buying_asset_type")
                                    ?: ""
                            val selling_asset_type: String = json.getString("selling_asset_type")
                                    ?: ""
                            val offer_id = json.getInt("offer_id")
                            val price_r: ManageOfferOperationSubModel.PriceR =
                                ManageOfferOperationSubModel.PriceR(-1, -1)
                            val fee_paid: Int = feeCharged ?: 0
                            helper1View.onSuccess(
                                ManageOfferOperationSubModel(
                                    source_account,
                                    type,
                                    created_at,
                                    transaction_hash,
                                    amount,
                                    price, buying_asset_type, "", "", selling_asset_type,
                                    offer_id, price_r, fee_paid
                                )
                            )


                        }
                        "manage_offer" -> {
                            // Handles the plain manage_offer type with the same reads as the two
                            // offer branches above.
                            Log.i("MyError", "obj   : $json")
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val amount: String = json.getString("amount") ?: ""
                            val price: String = json.getString("price") ?: ""
                            val buying_asset_type: String = json.getString("buying_asset_type")
                                    ?: ""
                            val selling_asset_type: String = json.getString("selling_asset_type")
                                    ?: ""
                            val offer_id = json.getInt("offer_id")
                            val price_r: ManageOfferOperationSubModel.PriceR =
                                ManageOfferOperationSubModel.PriceR(-1, -1)
                            val fee_paid: Int = feeCharged ?: 0
                            helper1View.onSuccess(
                                ManageOfferOperationSubModel(
                                    source_account,
                                    type,
                                    created_at,
                                    transaction_hash,
                                    amount,
                                    price, buying_asset_type, "", "", selling_asset_type,
                                    offer_id, price_r, fee_paid
                                )
                            )


                        }
                        "path_payment" -> {
                            // The !! turns a null from getString into an exception, so both a null
                            // result and a throwing read end in an empty string; for example, a
                            // null source_asset_code gives "".
                            val source_asset_code: String = try {
                                json.getString("source_asset_code")!!
                            } catch (e: Exception) {
                                ""
                            }

                            val source_asset_issuer: String = try {
                                json.getString("source_asset_issuer")!!
                            } catch (e: Exception) {
                                ""
                            }
                            // asset_code gets the same try fallback. The other strings in this
                            // branch use only ?:, so an exception thrown by getString for them is
                            // not caught here.
                            val asset_code: String = try {
                                json.getString("asset_code")!!
                            } catch (e: Exception) {
                                ""
                            }
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val from: String = json.getString("from") ?: ""
                            val to: String = json.getString("to") ?: ""

                            val fee_paid: Int = feeCharged ?: 0

                            val amount: String = json.getString("amount") ?: ""
                            val source_amount: String = json.getString("source_amount") ?: ""
                            val asset_type: String = json.getString("asset_type") ?: ""
                            val source_asset_type: String = json.getString("source_asset_type")
                                    ?: ""
                            val source_max: String = json.getString("source_max") ?: ""

                            // path_payment and path_payment_strict_receive both build
                            // PathPaymentReceiveOperationSubModel from identical reads; source_max
                            // is read here but not in the send branch.
                            helper1View.onSuccess(
                                PathPaymentReceiveOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, from, to, fee_paid, amount,
                                    source_amount, asset_type, asset_code, source_asset_type,
                                    source_max, source_asset_code, source_asset_issuer
                                )
                            )
                        }
                        "path_payment_strict_receive" -> {
                            // Mirrors the path_payment branch field for field, with the same three
                            // guarded reads before the plain ones.
                            val source_asset_code: String = try {
                                json.getString("source_asset_code")!!
                            } catch (e: Exception) {
                                ""
                            }

                            val source_asset_issuer: String = try {
                                json.getString("source_asset_issuer")!!
                            } catch (e: Exception) {
                                ""
                            }
                            val asset_code: String = try {
                                json.getString("asset_code")!!
                            } catch (e: Exception) {
                                ""
                            }
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val from: String = json.getString("from") ?: ""
                            val to: String = json.getString("to") ?: ""

                            val fee_paid: Int = feeCharged ?: 0

                            val amount: String = json.getString("amount") ?: ""
                            val source_amount: String = json.getString("source_amount") ?: ""
                            val asset_type: String = json.getString("asset_type") ?: ""
                            val source_asset_type: String = json.getString("source_asset_type")
                                    ?: ""
                            val source_max: String = json.getString("source_max") ?: ""

                            helper1View.onSuccess(
                                PathPaymentReceiveOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, from, to, fee_paid, amount,
                                    source_amount, asset_type, asset_code, source_asset_type,
                                    source_max, source_asset_code, source_asset_issuer
                                )
                            )
                        }
                        "path_payment_strict_send" -> {
                            // The send branch guards the same three fields but reads
                            // destination_min instead of source_max.
                            val source_asset_code: String = try {
                                json.getString("source_asset_code")!!
                            } catch (e: Exception) {
                                ""
                            }

                            val source_asset_issuer: String = try {
                                json.getString("source_asset_issuer")!!
                            } catch (e: Exception) {
                                ""
                            }
                            val asset_code: String = try {
                                json.getString("asset_code")!!
                            } catch (e: Exception) {
                                ""
                            }
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val from: String = json.getString("from") ?: ""
                            val to: String = json.getString("to") ?: ""

                            val fee_paid: Int = feeCharged ?: 0

                            val destination_min: String = json.getString("destination_min")
                                    ?: ""
                            val amount: String = json.getString("amount") ?: ""
                            val source_asset_type: String = json.getString("source_asset_type")
                                    ?: ""
                            val source_amount: String = json.getString("source_amount") ?: ""
                            val asset_type: String = json.getString("asset_type") ?: ""

                            // PathPaymentSendOperationSubModel takes asset_code right after
                            // fee_paid and asset_type last, an order unlike the receive model, so
                            // the positions here must follow the send constructor.
                            helper1View.onSuccess(
                                PathPaymentSendOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, from, to, fee_paid,
                                    asset_code, destination_min, amount, source_asset_type,
                                    source_amount, source_asset_code, source_asset_issuer, asset_type
                                )
                            )
                        }


                        "create_account" -> {
                            // Reads starting_balance, funder and account; the fee is passed last
                            // and is folded from null to 0, as in every other branch that takes
                            // one.
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val starting_balance: String = json.getString("starting_balance")
                                    ?: ""
                            val funder: String = json.getString("funder") ?: ""
                            val account: String = json.getString("account") ?: ""
                            val fee: Int = feeCharged ?: 0
                            helper1View.onSuccess(
                                CreateAccountOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, starting_balance, funder,
                                    account, fee
                                )
                            )
                        }
                        "payment" -> {
                            // A plain payment carries a single asset_type and no code or issuer.
                            // With fee_charged null, fee_paid here is 0.
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val asset_type: String = json.getString("asset_type") ?: ""
                            val from: String = json.getString("from") ?: ""
                            val to: String = json.getString("to") ?: ""
                            val amount: String = json.getString("amount") ?: ""
                            val fee_paid: Int = feeCharged ?: 0

                            helper1View.onSuccess(
                                PaymentOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, asset_type, from, to,
                                    amount, fee_paid
                                )
                            )
                        }
                        "change_trust" -> {
                            // Asset code, issuer and limit are read as strings with empty
                            // fallbacks, so a null limit reaches the model as "" rather than as a
                            // number.
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val asset_type: String = json.getString("asset_type") ?: ""
                            val asset_code: String = json.getString("asset_code") ?: ""
                            val asset_issuer: String = json.getString("asset_issuer") ?: ""
                            val limit: String = json.getString("limit") ?: ""
                            val trustee: String = json.getString("trustee") ?: ""
                            val trustor: String = json.getString("trustor") ?: ""
                            val fee: Int = feeCharged ?: 0
                            helper1View.onSuccess(
                                ChangeTrustOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, asset_type, asset_code,
                                    asset_issuer, limit, trustee, trustor, fee
                                )
                            )
                        }
                        "account_merge" -> {
                            // The only branch that passes no fee. The fee request still has to
                            // succeed before this model is built, but its value is not used.
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val account: String = json.getString("account") ?: ""
                            val into: String = json.getString("into") ?: ""

                            helper1View.onSuccess(
                                AccountMergeOperationSubModel(
                                    source_account,
                                    type, created_at, transaction_hash, account, into
                                )
                            )
                        }
                        "manage_data" -> {
                            // name and value are passed on exactly as getString returns them;
                            // value is not decoded or converted here.
                            val source_account: String = json.getString("source_account")
                                    ?: ""
                            val type: String = json.getString("type") ?: ""
                            val created_at: String = json.getString("created_at") ?: ""
                            val transaction_hash: String = json.getString("transaction_hash")
                                    ?: ""
                            val name: String = json.getString("name") ?: ""
                            val value: String = json.getString("value") ?: ""
                            val fee: Int = feeCharged ?: 0

                            helper1View.onSuccess(
                                ManageDataOperationSubModel(
                                    source_account, type, created_at, transaction_hash, name,
                                    value, fee
                                )
                            )
                        }
                        else -> {
                        }
                    }
                } else {
                    // An error on the fee request reports the fee response's own code and body
                    // through the same onError that the first request uses.
                    helper1View.onError(response.code(), response.errorBody()?.string() ?: "")
                }
            }
        })
    }

}
