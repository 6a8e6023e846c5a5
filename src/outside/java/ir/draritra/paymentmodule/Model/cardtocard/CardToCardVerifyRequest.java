package ir.draritra.paymentmodule.Model.cardtocard;

import serialization.JsonKey;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

import java.io.Serializable;

/**
 * Verification request for a transfer named by ctcToken. Only ctcToken is set here.
 * verificationCode is public so callers can fill it, and description stays null.
 */
public final class CardToCardVerifyRequest extends BaseModel implements Serializable {
    @JsonKey("verificationCode")
    public String verificationCode;
    @JsonKey("description")
    private String description;
    @JsonKey("CTCToken")
    private String ctcToken;

    public CardToCardVerifyRequest(Context context, String ctcToken) {
        super(context);
        this.ctcToken = ctcToken;
    }
}
