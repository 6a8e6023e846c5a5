/*
 * One card entry read by Gson: its account number, a token and a flag from the HasExpDate key.
 */
package ir.draritra.paymentmodule.Model.responses.card;

import com.google.gson.annotations.SerializedName;

public final class CardInfo {
	@SerializedName("HasExpDate")
	public boolean hasExpDate;
	@SerializedName("PrimaryAccNo")
	public String primaryAccNo;
	@SerializedName("Token")
	public String token;
}
