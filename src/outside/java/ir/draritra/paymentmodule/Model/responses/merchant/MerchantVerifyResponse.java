package ir.draritra.paymentmodule.Model.responses.merchant;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class MerchantVerifyResponse extends BaseResponse {
	/**
	 * Null if never set, so check it before reading isValid.
	 */
	@SerialName(name = "MerchantVerify")
	public StoreInfo merchantVerify;
}
