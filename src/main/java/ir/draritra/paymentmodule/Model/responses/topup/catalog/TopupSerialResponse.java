/*
 * A payment result that also carries a serial string read from the "Serial" key.
 */
package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

public final class TopupSerialResponse extends PaymentResponse {
	@SerializedName("Serial")
	public String serial;
}
