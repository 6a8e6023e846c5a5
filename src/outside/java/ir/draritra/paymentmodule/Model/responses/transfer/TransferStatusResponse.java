package ir.draritra.paymentmodule.Model.responses.transfer;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

/**
 * Lower camel keys, like AccountTransferResponse.
 */
public final class TransferStatusResponse extends BaseResponse {
	/**
	 * The amount is a string, not a number.
	 */
	@SerialName(name = "amount")
	public String amount;
	@SerialName(name = "destinationPAN")
	public String destinationPan;
	@SerialName(name = "referenceNo")
	public String referenceNo;
	/**
	 * Separate from the inherited errorCode. Both are primitives and read 0 if never set.
	 */
	@SerialName(name = "responseCode")
	public int responseCode;
	@SerialName(name = "serverDateTime")
	public String serverDateTime;
	@SerialName(name = "sourcePAN")
	public String sourcePan;
	@SerialName(name = "status")
	public String status;
	@SerialName(name = "statusMessage")
	public String statusMessage;
	@SerialName(name = "traceNo")
	public String traceNo;
}
