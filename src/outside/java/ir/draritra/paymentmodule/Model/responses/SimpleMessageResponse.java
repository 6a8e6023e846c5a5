package ir.draritra.paymentmodule.Model.responses;

import annotation.SerialName;

/**
 * Adds a single "Message" string to the inherited "Messages" array. These are two separate keys.
 */
public final class SimpleMessageResponse extends BaseResponse {
	@SerialName(name = "Message")
	public String message;
}
