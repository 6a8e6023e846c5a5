package ir.draritra.paymentmodule.Model.responses.card;

import annotation.SerialName;

public final class CardInfo {
	/**
	 * A primitive, so it reads false if never set.
	 */
	@SerialName(name = "HasExpDate")
	public boolean hasExpDate;
	@SerialName(name = "PrimaryAccNo")
	public String primaryAccNo;
	@SerialName(name = "Token")
	public String token;
}
