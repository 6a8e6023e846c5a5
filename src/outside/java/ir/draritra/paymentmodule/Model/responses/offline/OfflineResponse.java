package ir.draritra.paymentmodule.Model.responses.offline;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

public final class OfflineResponse extends PaymentResponse {
	@SerialName(name = "OfflineCode")
	public String offlineCode;
	public String offlineExtra;
}
