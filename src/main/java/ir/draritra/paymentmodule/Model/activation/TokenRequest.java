package ir.draritra.paymentmodule.Model.activation;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Carries the token under the "Token" key, with the transaction it belongs to.
 */
public final class TokenRequest extends BaseModel {
    @SerializedName("Token")
    private String token;
    @SerializedName("TransactionId")
    public String transactionId;
    @SerializedName("RequestUniqueId")
    public String requestUniqueId;

    public TokenRequest(Context context, String token) {
        super(context);
        this.token = token;
    }
}
