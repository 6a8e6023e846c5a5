package ir.draritra.paymentmodule.Model.responses.offline;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

public final class OfflineResponse extends PaymentResponse {
	@SerializedName("OfflineCode")
	public String offlineCode;
	public String offlineExtra;
	/** The reference shown to the user: offlineCode without its 10-character prefix. */
	public String referenceCode;
	/** The tracking code of the organization payment, from its tracking step. */
	public String trackingCode;
}
