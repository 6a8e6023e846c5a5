package ir.draritra.paymentmodule.Model.responses.transfer;

import java.io.Serializable;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

/**
 * All three values are strings and may be null if never set.
 */
public final class CtcTokenResponse extends BaseResponse implements Serializable {
	@SerialName(name = "AuthorizeSignData")
	public String authorizeSignData;
	@SerialName(name = "CTCToken")
	public String ctcToken;
	@SerialName(name = "TransferSignData")
	public String transferSignData;
}
