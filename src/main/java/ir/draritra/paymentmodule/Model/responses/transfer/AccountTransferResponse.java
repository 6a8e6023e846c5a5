/*
 * An account transfer reply with source and destination PAN values, the holder's full name, and
 * status, trace and time details. Its keys are camelCase, unlike the capitalised keys of most
 * replies here.
 */
package ir.draritra.paymentmodule.Model.responses.transfer;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class AccountTransferResponse extends BaseResponse implements Serializable {
	@SerializedName("accountNumber")
	private String accountNumber;
	@SerializedName("branchCode")
	private String branchCode;
	@SerializedName("destinationPAN")
	public String destinationPan;
	@SerializedName("fullName")
	public String fullName;
	/**
	 * An int read from "responseCode", held apart from the errorCode that BaseResponse reads from
	 * "ErrorCode".
	 */
	@SerializedName("responseCode")
	private int responseCode;
	@SerializedName("serverDateTime")
	private String serverDateTime;
	@SerializedName("sourcePAN")
	public String sourcePan;
	@SerializedName("status")
	public String status;
	@SerializedName("statusMessage")
	public String statusMessage;
	@SerializedName("traceNo")
	private String traceNo;
}
