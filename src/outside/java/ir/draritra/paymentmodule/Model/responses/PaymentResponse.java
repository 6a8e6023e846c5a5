package ir.draritra.paymentmodule.Model.responses;

import android.os.Bundle;

import java.io.Serializable;

import annotation.SerialName;

/**
 * Bill, top-up and offline responses extend this class, so every field added here reaches all of
 * them.
 */
public class PaymentResponse extends ResultBase implements Serializable {
	/**
	 * The amount arrives as a string, unlike the long amount in ShortMessageResponse.
	 */
	@SerialName(name = "Amount")
	public String amount;
	/**
	 * Keep the key spelled "AmountSeprated" exactly. It is not the field name.
	 */
	@SerialName(name = "AmountSeprated")
	public String amountSeparated;
	@SerialName(name = "CardAcqId")
	public String cardAcqId;
	@SerialName(name = "ClientCode")
	private String clientCode;
	@SerialName(name = "EnableRetryPayment")
	private boolean enableRetryPayment;
	/**
	 * A primitive, so it reads false if never set.
	 */
	@SerialName(name = "IsSuccessful")
	public boolean isSuccessful;
	@SerialName(name = "IssBankCode")
	private String issBankCode;
	@SerialName(name = "IssBankName")
	public String issBankName;
	@SerialName(name = "OrderId")
	public String orderId;
	@SerialName(name = "PersianTransactionDate")
	private String persianTransactionDate;
	@SerialName(name = "PrimaryAccNo")
	private String primaryAccNo;
	/**
	 * The key "RetrivalRefNo" must stay spelled as written.
	 */
	@SerialName(name = "RetrivalRefNo")
	public String retrivalRefNo;
	@SerialName(name = "ReturnUrl")
	private String returnUrl;
	@SerialName(name = "Status")
	private String status;
	@SerialName(name = "StoreName")
	public String storeName;
	@SerialName(name = "StoreUrl")
	private String storeUrl;
	@SerialName(name = "SystemTraceNo")
	public String systemTraceNo;
	@SerialName(name = "TerminalId")
	public String terminalId;
	@SerialName(name = "TransactionDate")
	public String transactionDate;
	@SerialName(name = "TransactionType")
	private String transactionType;
	@SerialName(name = "TransactionTypeName")
	public String transactionTypeName;
	@SerialName(name = "Token")
	public String token;
	@SerialName(name = "AdditionalData")
	public String additionalData;

	public Bundle bundle;

}
