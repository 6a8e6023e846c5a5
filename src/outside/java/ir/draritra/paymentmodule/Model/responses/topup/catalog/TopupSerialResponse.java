package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

/**
 * Adds a serial to the inherited payment fields.
 */
public final class TopupSerialResponse extends PaymentResponse {
	@SerialName(name = "Serial")
	public String serial;
}
