package ir.draritra.paymentmodule.Model.card;

import serialization.JsonKey;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

/**
 * Carries only the card holder id. Its key is "CardHolderUserId", which differs in case from
 * "CardHolderUserID" in CardDetailsRequest.
 */
public final class CardHolderRequest extends BaseModel {
    @JsonKey("CardHolderUserId")
    Long cardHolderUserId;

    public CardHolderRequest(Context context, Long cardHolderUserId) {
        super(context);
        this.cardHolderUserId = cardHolderUserId;
    }
}
