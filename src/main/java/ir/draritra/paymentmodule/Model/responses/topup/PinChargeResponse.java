/*
 * A payment result that also carries a pin charge value and its serial, read by Gson.
 */
package ir.draritra.paymentmodule.Model.responses.topup;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

public final class PinChargeResponse extends PaymentResponse {
	@SerializedName("PinCharge")
	public String pinCharge;
	@SerializedName("Serial")
	public String serial;
}
