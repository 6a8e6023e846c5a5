package ir.draritra.paymentmodule.Model.responses.transfer;

import java.io.Serializable;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

/**
 * Keys here are lower camel case, unlike the Pascal case used elsewhere.
 */
public final class AccountTransferResponse extends BaseResponse implements Serializable {
	@SerialName(name = "accountNumber")
	private String accountNumber;
	@SerialName(name = "branchCode")
	private String branchCode;
	@SerialName(name = "destinationPAN")
	public String destinationPan;
	@SerialName(name = "fullName")
	public String fullName;
	/**
	 * This int response code is separate from the inherited errorCode. Both default to 0.
	 */
	@SerialName(name = "responseCode")
	private int responseCode;
	@SerialName(name = "serverDateTime")
	private String serverDateTime;
	@SerialName(name = "sourcePAN")
	public String sourcePan;
	@SerialName(name = "status")
	public String status;
	@SerialName(name = "statusMessage")
	public String statusMessage;
	@SerialName(name = "traceNo")
	private String traceNo;
}
