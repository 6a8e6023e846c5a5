/*
 * Adds a single "Message" string to the error code and messages of BaseResponse.
 */
package ir.draritra.paymentmodule.Model.responses;

import com.google.gson.annotations.SerializedName;

public final class SimpleMessageResponse extends BaseResponse {
	@SerializedName("Message")
	public String message;
}
