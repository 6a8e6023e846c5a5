/*
 * A reply carrying a CTC token and two signature data strings, one for authorization and one for
 * the transfer, along with the base error code and messages.
 */
package ir.draritra.paymentmodule.Model.responses.transfer;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class CtcTokenResponse extends BaseResponse implements Serializable {
	@SerializedName("AuthorizeSignData")
	public String authorizeSignData;
	@SerializedName("CTCToken")
	public String ctcToken;
	@SerializedName("TransferSignData")
	public String transferSignData;
}
