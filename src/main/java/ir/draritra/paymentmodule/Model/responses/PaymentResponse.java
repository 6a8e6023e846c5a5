/*
 * Holds a payment result read from JSON by Gson: amounts, card, bank, store, terminal, trace and
 * date fields, on top of the message, response code and external code from ResultBase. It is
 * Serializable so the whole object can be passed along. The Bundle field is transient, so both
 * Java serialization and Gson's default mapping leave it out.
 */
package ir.draritra.paymentmodule.Model.responses;

import android.os.Bundle;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse extends ResultBase implements Serializable {
	@SerializedName("Amount")
	public String amount;
	/**
	 * Gson matches keys by their exact text, so this value must stay "AmountSeprated" as the
	 * server sends it.
	 */
	@SerializedName("AmountSeprated")
	public String amountSeparated;
	@SerializedName("CardAcqId")
	public String cardAcqId;
	@SerializedName("ClientCode")
	private String clientCode;
	@SerializedName("EnableRetryPayment")
	private boolean enableRetryPayment;
	/**
	 * A missing key leaves this false, the default for a boolean.
	 */
	@SerializedName("IsSuccessful")
	public boolean isSuccessful;
	@SerializedName("IssBankCode")
	private String issBankCode;
	@SerializedName("IssBankName")
	public String issBankName;
	@SerializedName("OrderId")
	public String orderId;
	@SerializedName("PersianTransactionDate")
	private String persianTransactionDate;
	@SerializedName("PrimaryAccNo")
	private String primaryAccNo;
	/**
	 * As with the amount key, "RetrivalRefNo" must match the server text exactly.
	 */
	@SerializedName("RetrivalRefNo")
	public String retrivalRefNo;
	@SerializedName("ReturnUrl")
	private String returnUrl;
	@SerializedName("Status")
	private String status;
	@SerializedName("StoreName")
	public String storeName;
	@SerializedName("StoreUrl")
	private String storeUrl;
	@SerializedName("SystemTraceNo")
	public String systemTraceNo;
	@SerializedName("TerminalId")
	public String terminalId;
	@SerializedName("TransactionDate")
	public String transactionDate;
	@SerializedName("TransactionType")
	private String transactionType;
	@SerializedName("TransactionTypeName")
	public String transactionTypeName;
	@SerializedName("Token")
	public String token;
	@SerializedName("AdditionalData")
	public String additionalData;

	// Filled by the presenter, not read from JSON; a Bundle is not Serializable.
	public transient Bundle bundle;

}
