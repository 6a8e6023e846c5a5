/*
 * Gson-mapped inquiry reply that adds request id, token, inquiry token, order and reference fields
 * to the message and code fields of ResultBase.
 */
package ir.draritra.paymentmodule.Model.responses;

import com.google.gson.annotations.SerializedName;

public final class InquiryResponse extends ResultBase {
	@SerializedName("AddData")
	private String addData;
	@SerializedName("AllowRetryVerify")
	private boolean allowRetryVerify;
	@SerializedName("RequestUniqueId")
	public String requestUniqueId;
	@SerializedName("ResCode")
	private String resCode;
	@SerializedName("Token")
	public String token;
	@SerializedName("InquiryToken")
	public String inquiryToken;
	@SerializedName("OrderId")
	public String orderId;
	@SerializedName("ReferenceNumber")
	public String referenceNumber;

	/**
	 * Reads the package-private externalResCode from ResultBase directly, so it gives the same
	 * value as the parent getter; final stops further overrides.
	 */
	@Override
	public final String getExternalResCode() {
		return externalResCode;
	}
}
