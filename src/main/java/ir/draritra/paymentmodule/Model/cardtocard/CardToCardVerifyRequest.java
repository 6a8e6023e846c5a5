/*
 * Builds the card-to-card verification body from the CTC token. The caller fills the public
 * verification code after construction. The description is private and never assigned here, so it
 * stays null.
 */
package ir.draritra.paymentmodule.Model.cardtocard;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

import java.io.Serializable;

public final class CardToCardVerifyRequest extends BaseModel implements Serializable {
    @SerializedName("verificationCode")
    public String verificationCode;
    @SerializedName("description")
    private String description;
    @SerializedName("CTCToken")
    private String ctcToken;

    public CardToCardVerifyRequest(Context context, String ctcToken) {
        super(context);
        this.ctcToken = ctcToken;
    }
}
