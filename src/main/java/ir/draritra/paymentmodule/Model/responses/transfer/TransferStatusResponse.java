/*
 * The status of a transfer, read with camelCase keys: amount, source and destination PAN,
 * reference and trace numbers, server time, status text and an int response code.
 */
package ir.draritra.paymentmodule.Model.responses.transfer;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class TransferStatusResponse extends BaseResponse {
	@SerializedName("amount")
	public String amount;
	@SerializedName("destinationPAN")
	public String destinationPan;
	@SerializedName("referenceNo")
	public String referenceNo;
	/**
	 * Kept apart from the inherited errorCode, because the two come from different keys.
	 */
	@SerializedName("responseCode")
	public int responseCode;
	@SerializedName("serverDateTime")
	public String serverDateTime;
	@SerializedName("sourcePAN")
	public String sourcePan;
	@SerializedName("status")
	public String status;
	@SerializedName("statusMessage")
	public String statusMessage;
	@SerializedName("traceNo")
	public String traceNo;
}
