package ir.draritra.paymentmodule.Model.responses;

import annotation.SerialName;

/**
 * "ResCode" is a separate key from the inherited "ResponseCode" and "ExternalResCode".
 */
public final class InquiryResponse extends ResultBase {
	@SerialName(name = "AddData")
	private String addData;
	@SerialName(name = "AllowRetryVerify")
	private boolean allowRetryVerify;
	@SerialName(name = "RequestUniqueId")
	public String requestUniqueId;
	@SerialName(name = "ResCode")
	private String resCode;
	@SerialName(name = "Token")
	public String token;
	@SerialName(name = "InquiryToken")
	public String inquiryToken;

	/**
	 * Returns the same inherited field as the base getter. Being final, no subclass can change it.
	 */
	@Override
	public final String getExternalResCode() {
		return externalResCode;
	}
}
