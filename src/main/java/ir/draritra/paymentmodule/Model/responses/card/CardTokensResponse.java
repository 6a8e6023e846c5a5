/*
 * A list of CardInfo entries plus a success flag, on top of the base error code and messages.
 */
package ir.draritra.paymentmodule.Model.responses.card;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

import java.util.ArrayList;

public final class CardTokensResponse extends BaseResponse {
	@SerializedName("CardTokens")
	public ArrayList<CardInfo> cardTokens;
	/**
	 * The server key is spelled "Succssed", and Gson needs that exact text.
	 */
	@SerializedName("Succssed")
	public boolean succeeded;
}
