package ir.draritra.paymentmodule.Model.responses.card;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

import java.util.ArrayList;

public final class CardTokensResponse extends BaseResponse {
	/**
	 * May be null if never set.
	 */
	@SerialName(name = "CardTokens")
	public ArrayList<CardInfo> cardTokens;
	/**
	 * Keep the key spelled "Succssed". It is not the field name.
	 */
	@SerialName(name = "Succssed")
	public boolean succeeded;
}
