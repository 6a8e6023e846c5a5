/*
 * A standalone Serializable reply, not a BaseResponse or ResultBase, holding an amount, message
 * text, a response code, a short message and a token.
 */
package ir.draritra.paymentmodule.Model.responses.offline;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ShortMessageResponse implements Serializable {
	@SerializedName("Amount")
	public long amount;
	@SerializedName("Message")
	public String message;
	@SerializedName("ResponseCode")
	public String responseCode;
	@SerializedName("ShortMessage")
	public String shortMessage;
	@SerializedName("Token")
	public String token;
}
