package ir.draritra.paymentmodule.Model.responses.offline;

import java.io.Serializable;

import annotation.SerialName;

public final class ShortMessageResponse implements Serializable {
	/**
	 * A primitive long, so it reads 0 if never set, unlike the string amount in PaymentResponse.
	 */
	@SerialName(name = "Amount")
	public long amount;
	@SerialName(name = "Message")
	public String message;
	@SerialName(name = "ResponseCode")
	public String responseCode;
	@SerialName(name = "ShortMessage")
	public String shortMessage;
	@SerialName(name = "Token")
	public String token;
}
