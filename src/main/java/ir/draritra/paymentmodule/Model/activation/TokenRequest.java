package ir.draritra.paymentmodule.Model.activation;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Carries a single token under the "Token" key.
 */
public final class TokenRequest extends BaseModel {
    @SerializedName("Token")
    private String token;

    public TokenRequest(Context context, String token) {
        super(context);
        this.token = token;
    }
}
