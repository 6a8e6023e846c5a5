package ir.draritra.paymentmodule.Model.responses.topup;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

/**
 * Adds the pin and serial to the inherited payment fields.
 */
public final class PinChargeResponse extends PaymentResponse {
	@SerialName(name = "PinCharge")
	public String pinCharge;
	@SerialName(name = "Serial")
	public String serial;
}
