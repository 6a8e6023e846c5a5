/*
 * A payment result that also carries the bill id and pay id of a bill inquiry.
 */
package ir.draritra.paymentmodule.Model.responses.bill;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

public final class BillInquiryResponse extends PaymentResponse {
	@SerializedName("BillId")
	public String billId;
	@SerializedName("PayId")
	public String payId;
}
