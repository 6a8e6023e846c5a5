package ir.draritra.paymentmodule.Model.responses.offline;

import java.io.Serializable;

import annotation.SerialName;

/**
 * Does not extend BaseResponse, so it has no errorCode or messages.
 */
public final class TokenResponse implements Serializable {
	@SerialName(name = "RequestUniqueId")
	public String requestUniqueId;
	@SerialName(name = "ResponseCode")
	public String responseCode;
	@SerialName(name = "Token")
	public String token;
}
