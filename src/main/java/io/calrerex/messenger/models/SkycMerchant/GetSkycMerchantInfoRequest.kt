/*
 * Gson envelope carrying merchant data and Meta, with message read as a plain string rather than a
 * Message object; all three are nullable.
 */
package io.calrerex.messenger.models.SkycMerchant

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class GetSkycMerchantInfoRequest(@SerializedName("data")
                                  val data: GetSkycMerchantData?,
                                  @SerializedName("meta")
                                  val meta: Meta?,
                                  @SerializedName("message")
                                  val message: String?)
