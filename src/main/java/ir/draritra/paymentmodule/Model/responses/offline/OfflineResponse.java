package ir.draritra.paymentmodule.Model.responses.offline;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

public final class OfflineResponse extends PaymentResponse {
	@SerializedName("OfflineCode")
	public String offlineCode;
	public String offlineExtra;
}
