/*
 * Carries only a card holder user id under the CardHolderUserId key, stored as passed, including
 * null, on top of what BaseModel takes from the context.
 */
package ir.draritra.paymentmodule.Model.card;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;

public final class CardHolderRequest extends BaseModel {
    @SerializedName("CardHolderUserId")
    Long cardHolderUserId;

    public CardHolderRequest(Context context, Long cardHolderUserId) {
        super(context);
        this.cardHolderUserId = cardHolderUserId;
    }
}
