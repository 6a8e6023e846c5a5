/*
 * A Serializable reply that holds a request unique id, a response code and a token, each as a
 * string.
 */
package ir.draritra.paymentmodule.Model.responses.offline;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class TokenResponse implements Serializable {
	@SerializedName("RequestUniqueId")
	public String requestUniqueId;
	@SerializedName("ResponseCode")
	public String responseCode;
	@SerializedName("Token")
	public String token;
}
