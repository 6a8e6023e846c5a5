/*
 * Wraps the StoreInfo object found under the "MerchantVerify" key, beside the base error code and
 * messages.
 */
package ir.draritra.paymentmodule.Model.responses.merchant;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class MerchantVerifyResponse extends BaseResponse {
	@SerializedName("MerchantVerify")
	public StoreInfo merchantVerify;
}
