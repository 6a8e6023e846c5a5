package ir.draritra.paymentmodule.Model.responses.bill;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

/**
 * Adds bill and pay ids to every inherited payment field.
 */
public final class BillInquiryResponse extends PaymentResponse {
	@SerialName(name = "BillId")
	public String billId;
	@SerialName(name = "PayId")
	public String payId;
}
