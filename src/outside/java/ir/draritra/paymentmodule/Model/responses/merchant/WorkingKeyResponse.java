package ir.draritra.paymentmodule.Model.responses.merchant;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class WorkingKeyResponse extends BaseResponse {
	@SerialName(name = "IsDemo")
	private boolean isDemo;
	/**
	 * A separate code from the inherited errorCode.
	 */
	@SerialName(name = "ServiceResult")
	public int serviceResult;
	@SerialName(name = "WorkingKey")
	public String workingKey;
	@SerialName(name = "UserId")
	public String userId;

}
