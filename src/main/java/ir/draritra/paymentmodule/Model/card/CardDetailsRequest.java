/*
 * Builds a card details body. The card number, expiry date and, when not empty, the CVV2 pass
 * through the auth provider's encrypt before they are stored. The card holder id and extra data
 * are stored as given.
 */
package ir.draritra.paymentmodule.Model.card;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import ir.draritra.paymentmodule.Model.request.BaseModel;
import ir.draritra.paymentmodule.Rest.ApiClient;

public final class CardDetailsRequest extends BaseModel {
    @SerializedName("CardHolderUserID")
    Long cardHolderUserId;
    @SerializedName("CVV2")
    String cvv2;
    @SerializedName("ExpireDate")
    String expireDate;
    @SerializedName("PrimaryAccNo")
    String primaryAccNo;
    @SerializedName("ExtraData")
    String extraData;

    public CardDetailsRequest(Context context, Long cardHolderUserId, String cvv2, String expireDate, String primaryAccNo, String extraData) {
        super(context);
        this.cardHolderUserId = cardHolderUserId;
        // An empty CVV2 stays empty rather than being encrypted; a null one throws
        // NullPointerException from equals, so callers must pass "" when there is none.
        if (cvv2.equals("")) {
            this.cvv2 = "";
        } else {
            this.cvv2 = ApiClient.getAuthProvider().encrypt(cvv2);
        }
        // Expiry date and card number are encrypted on every call, even when empty.
        this.expireDate = ApiClient.getAuthProvider().encrypt(expireDate);
        this.primaryAccNo = ApiClient.getAuthProvider().encrypt(primaryAccNo);
        this.extraData = extraData;
    }
}
