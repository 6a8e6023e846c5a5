/*
 * Reply carrying a working key, a user id, a numeric service result and a demo flag, besides the
 * base error code and messages.
 */
package ir.draritra.paymentmodule.Model.responses.merchant;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class WorkingKeyResponse extends BaseResponse {
	@SerializedName("IsDemo")
	private boolean isDemo;
	@SerializedName("ServiceResult")
	public int serviceResult;
	@SerializedName("WorkingKey")
	public String workingKey;
	@SerializedName("UserId")
	public String userId;

}
